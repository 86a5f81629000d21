/*
 * Covers level play started from the main menu: New game's loading state and level 1 setup, moving
 * the paddle and launching the ball, losing every life, and bounces off the three walls and the
 * paddle. Each case starts a new game and ends back on the menu, through the in-game menu or game
 * over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.startToMenu(false);
    }

    @Test
    public void newGameLoadsLevelOneWithThreeLives() throws Exception {
        GameHarness.selectMenuItem(1);
        // selectMenuItem returns while the level is still loading, so state 1 is seen before
        // waiting for state 3.
        assertEquals(1, GameHarness.game.gameState); // loading
        GameHarness.waitForState(3);
        assertEquals(1, GameHarness.game.level);
        assertEquals(3, GameHarness.intValue("lives"));
        assertEquals(3, ((int[][]) GameHarness.get("levelInfo"))[0][0]); // data/car1 holds three cars
        assertTrue(GameHarness.flag("ballAttached"));
        GameHarness.quitToMenu();
    }

    @Test
    public void fireLaunchesTheBallAndArrowsMoveThePaddle() throws Exception {
        GameHarness.newGame();
        BrickBreakerCanvas game = GameHarness.game;
        int start = GameHarness.ints("paddleX")[0];
        // The key is held for 300 ms between press and release, so the paddle keeps moving for
        // several frames.
        game.keyPressed(GameHarness.LEFT);
        Thread.sleep(300);
        game.keyReleased(GameHarness.LEFT);
        int left = GameHarness.ints("paddleX")[0];
        assertTrue(left < start);
        game.keyPressed(GameHarness.RIGHT);
        Thread.sleep(300);
        game.keyReleased(GameHarness.RIGHT);
        assertTrue(GameHarness.ints("paddleX")[0] > left);

        GameHarness.press(GameHarness.FIRE);
        assertFalse(GameHarness.flag("ballAttached"));
        assertTrue(GameHarness.ints("ballVelY")[0] < 0);
        int y = GameHarness.ints("ballY")[0];
        GameHarness.waitFor("the ball to fly up", () -> GameHarness.ints("ballY")[0] < y - 24);
        GameHarness.quitToMenu();
    }

    @Test
    public void lostBallsCostLivesUntilGameOverReturnsToTheMenu() throws Exception {
        GameHarness.newGame();
        // Each pass launches the ball, then places ball 0 at y 315 moving down 12, below the
        // paddle, so it is lost. The ball then reattaches and play goes on with one life fewer.
        for (int lives = 3; lives > 0; lives--) {
            GameHarness.press(GameHarness.FIRE);
            GameHarness.placeBall(100, 315, 0, 12);
            final int left = lives - 1;
            GameHarness.waitFor("a life lost", () -> GameHarness.intValue("lives") == left);
            assertTrue(GameHarness.flag("ballAttached"));
            assertEquals(3, GameHarness.game.gameState);
        }
        // With no lives left, the fourth lost ball leads to game over (state 13), which returns to
        // the menu without a key press.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.placeBall(100, 315, 0, 12);
        GameHarness.waitForState(13); // game over
        GameHarness.waitForState(2);
    }

    @Test
    public void ballBouncesOffWallsAndPaddle() throws Exception {
        GameHarness.newGame();
        // At x 7 moving left by 4, the ball would pass the wall at 5. The bounce turns velX to 4
        // and keeps x at 5 or more. The right wall mirrors this at 225.
        GameHarness.placeBall(7, 200, -4, 0);
        GameHarness.waitFor("the left wall", () -> GameHarness.ints("ballVelX")[0] == 4);
        assertTrue(GameHarness.ints("ballX")[0] >= 5);

        GameHarness.placeBall(223, 200, 4, 0);
        GameHarness.waitFor("the right wall", () -> GameHarness.ints("ballVelX")[0] == -4);
        assertTrue(GameHarness.ints("ballX")[0] <= 225);

        GameHarness.placeBall(20, 25, 0, -4);
        GameHarness.waitFor("the top wall", () -> GameHarness.ints("ballVelY")[0] == 4);
        assertTrue(GameHarness.ints("ballY")[0] >= 23);

        int paddleX = GameHarness.ints("paddleX")[0];
        // The ball is dropped 5 left of the paddle's centre, moving down 6. It must bounce up
        // above the paddle without costing a life.
        GameHarness.placeBall(paddleX - 5, 280, 0, 6);
        GameHarness.waitFor("the paddle", () -> GameHarness.ints("ballVelY")[0] < 0);
        assertEquals(3, GameHarness.intValue("lives"));
        assertTrue(GameHarness.ints("ballY")[0] < GameHarness.ints("paddleY")[0]);
        GameHarness.quitToMenu();
    }
}
