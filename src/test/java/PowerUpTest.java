/*
 * Drops each falling item kind onto paddle 0 and checks its effect. Kinds 1 and 2 change ball
 * speed, 3 and 4 paddle width, and 5 reverses the controls. Kind 6 adds two balls, 7 holds the
 * ball, 8 adds a second paddle, and 9 makes the paddle grow and shrink. One game runs for the
 * whole class. Before each case, ball 0 is set flying level across the screen so the case starts
 * with the ball clear of the cars and the paddle. threeBalls removes the balls it adds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PowerUpTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.startToMenu(false);
        GameHarness.newGame();
    }

    /** Ball 0 flies level across the middle of the screen, clear of the cars and the paddle. */
    @Before
    public void parkBall() throws Exception {
        GameHarness.placeBall(100, 200, 3, 0);
    }

    /** Drops item kind just above paddle 0 and waits for the paddle to catch it. */
    private static void catchItem(int kind) throws Exception {
        // Item slot 0 is written while the run loop is held, so kind and position change together.
        // The item starts 12 above the paddle and 5 left of its centre, and catching it clears its
        // kind to 0.
        final int[][] items = (int[][]) GameHarness.get("fallingItems");
        GameHarness.hold();
        items[0][0] = kind;
        items[0][1] = GameHarness.ints("paddleX")[0] - 5;
        items[0][2] = GameHarness.ints("paddleY")[0] - 12;
        GameHarness.release();
        GameHarness.waitFor("item " + kind + " caught", () -> items[0][0] == 0);
    }

    private static int paddleMode() {
        return GameHarness.intValue("paddleMode");
    }

    private static void bounceOnPaddle() throws Exception {
        GameHarness.placeBall(GameHarness.ints("paddleX")[0] - 5, 280, 0, 6);
        GameHarness.waitFor("the paddle", () -> GameHarness.ints("ballVelY")[0] < 0);
    }

    @Test
    public void fasterAndSlowerBall() throws Exception {
        // Kind 1 sets entry 2 of ballBaseSpeed to 15. Ball 0's ballSpeed shows the new value only
        // after its next paddle bounce, hence bounceOnPaddle before checking.
        catchItem(1);
        assertEquals(15, GameHarness.bytes("ballBaseSpeed")[2]);
        bounceOnPaddle();
        assertEquals(15, GameHarness.bytes("ballSpeed")[0]);
        catchItem(2);
        bounceOnPaddle();
        assertEquals(8, GameHarness.bytes("ballSpeed")[0]);
    }

    @Test
    public void longAndShortPaddle() throws Exception {
        catchItem(3);
        assertEquals(1, paddleMode());
        assertEquals(41, GameHarness.intValue("paddleHalfWidth")); // spring.png width / 4 + 1
        catchItem(4);
        assertEquals(2, paddleMode());
        assertEquals(19, GameHarness.intValue("paddleHalfWidth")); // as much narrower as the long one is wider
    }

    @Test
    public void reversedControlsUntilTheNextItem() throws Exception {
        catchItem(5);
        assertTrue(GameHarness.flag("invertedControls"));
        int x = GameHarness.ints("paddleX")[0];
        GameHarness.game.keyPressed(GameHarness.LEFT);
        Thread.sleep(200);
        GameHarness.game.keyReleased(GameHarness.LEFT);
        assertTrue(GameHarness.ints("paddleX")[0] > x);
        // With reversed controls, LEFT moves the paddle right, yet movingRight stays false.
        assertFalse(GameHarness.flag("movingRight"));
        // Catching another item, here kind 3, ends the reversal.
        catchItem(3);
        assertFalse(GameHarness.flag("invertedControls"));
    }

    @Test
    public void threeBalls() throws Exception {
        catchItem(6);
        byte[] states = GameHarness.bytes("ballState");
        assertEquals(2, states[1]);
        assertEquals(2, states[2]);
        assertTrue(GameHarness.ints("ballVelY")[1] < 0);
        // Removes the two extra balls so that later cases deal only with ball 0.
        states[1] = 0;
        states[2] = 0;
    }

    @Test
    public void magnetHoldsTheBallUntilFire() throws Exception {
        catchItem(7);
        assertEquals(6, paddleMode());
        // Ball state 1 means held on the paddle and 2 means in flight. The magnet turns a paddle
        // bounce into state 1.
        GameHarness.placeBall(GameHarness.ints("paddleX")[0] - 5, 280, 0, 6);
        GameHarness.waitFor("the ball held", () -> GameHarness.bytes("ballState")[0] == 1);
        int x = GameHarness.ints("ballX")[0];
        GameHarness.game.keyPressed(GameHarness.RIGHT);
        Thread.sleep(200);
        GameHarness.game.keyReleased(GameHarness.RIGHT);
        assertTrue(GameHarness.ints("ballX")[0] > x); // carried along
        GameHarness.press(GameHarness.FIRE);
        assertEquals(2, GameHarness.bytes("ballState")[0]);
        assertTrue(GameHarness.ints("ballVelY")[0] < 0);
    }

    @Test
    public void twoPaddlesCatchAndMoveTogether() throws Exception {
        catchItem(8);
        assertEquals(4, paddleMode());
        int[] paddleX = GameHarness.ints("paddleX");
        // The second paddle sits 95 pixels right of the first.
        assertEquals(95, paddleX[1] - paddleX[0]);
        GameHarness.placeBall(paddleX[1] - 5, 280, 0, 6);
        GameHarness.waitFor("the second paddle", () -> GameHarness.ints("ballVelY")[0] < 0);
        GameHarness.game.keyPressed(GameHarness.RIGHT);
        // Holding RIGHT for 600 ms pushes both paddles to the wall. The right edge of paddle 1
        // clamps at 235, and the 95-pixel gap is kept.
        Thread.sleep(600);
        GameHarness.game.keyReleased(GameHarness.RIGHT);
        assertEquals(235, paddleX[1] + GameHarness.intValue("paddleHalfWidth")); // stops at the right wall
        assertEquals(95, paddleX[1] - paddleX[0]);
    }

    @Test
    public void telescopicPaddleGrowsAndShrinks() throws Exception {
        catchItem(9);
        assertEquals(3, paddleMode());
        // In mode 3 paddleHalfWidth swings over time between the long width 41 and the short width
        // 19.
        GameHarness.waitFor("the widest paddle", () -> GameHarness.intValue("paddleHalfWidth") == 41);
        GameHarness.waitFor("the narrowest paddle", () -> GameHarness.intValue("paddleHalfWidth") == 19);
    }
}
