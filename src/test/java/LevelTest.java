/*
 * Plays one game across several levels. Clearing a level saves the next one, and Continue loads
 * whatever level the record store holds. Solid, swinging and car bricks each react differently to
 * the ball, and the seventh car hit releases an item. Clearing level 8 returns to the menu, and
 * New game over a save asks before wiping it. Later levels are reached by writing the saved level
 * straight into the record store before pressing Continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game through the levels: the steps build on each other, so they run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.startToMenu(true);
    }

    @Test
    public void a_clearedLevelMovesOnAndIsSaved() throws Exception {
        GameHarness.newGame();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.hitEveryCar();
        assertTrue(GameHarness.flag("levelDone"));
        // hitEveryCar stops waiting once levelDone is set, so this waits until level 2 has
        // actually begun before the save and state are checked.
        GameHarness.waitFor("level 2", () -> GameHarness.game.level == 2 && !GameHarness.flag("levelDone"));
        assertEquals(2, GameHarness.savedLevel());
        assertTrue(BrickBreakerCanvas.hasSavedGame);
        assertEquals(3, GameHarness.game.gameState);
    }

    @Test
    public void b_continueStartsTheSavedLevel() throws Exception {
        GameHarness.quitToMenu();
        assertEquals(0, GameHarness.menu().selectedIndex); // Continue
        // The menu already selected Continue for the level 2 save. Overwriting the record now
        // makes Continue load level 5 instead.
        GameHarness.writeSavedLevel(5);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForState(3);
        assertEquals(5, GameHarness.game.level);
        // levelInfo is indexed from zero, so row 4 describes level 5.
        assertEquals(12, ((int[][]) GameHarness.get("levelInfo"))[4][0]); // data/car5 holds twelve cars
    }

    @Test
    public void c_brickKindsOnAHit() throws Exception {
        GameHarness.press(GameHarness.FIRE);
        int[][] bricks = GameHarness.bricks();
        // data/car5 row 2 is "02320": a solid block, a swinging block, a solid block
        GameHarness.shootAt(11);
        GameHarness.waitFor("a bounce off the solid block", () -> GameHarness.ints("ballVelY")[0] > 0);
        // The solid block keeps kind 6 after the hit, and the ball bounces back down instead of
        // reaching the car above it.
        assertEquals(6, bricks[11][0]);
        assertTrue(GameHarness.isCar(6)); // the car above the block is untouched

        GameHarness.shootAt(12);
        GameHarness.waitFor("the swinging block to flip", () -> bricks[12][0] == 8);
        // Each hit on the swinging block toggles its kind between 7 and 8 while the ball keeps
        // flying up at speed 6.
        assertEquals(-6, GameHarness.ints("ballVelY")[0]); // the ball passes
        GameHarness.shootAt(12);
        GameHarness.waitFor("the swinging block to flip back", () -> bricks[12][0] == 7);

        GameHarness.hitCar(15); // row 3: "a000a"
        assertFalse(GameHarness.isCar(15));
        // Only the car hit counts: the solid and swinging block hits left brickHitCount at 0.
        assertEquals(1, GameHarness.intValue("brickHitCount"));
        assertTrue(GameHarness.ints("ballVelY")[0] > 0);
    }

    @Test
    public void d_theSeventhCarDropsAnItem() throws Exception {
        int[][] items = (int[][]) GameHarness.get("fallingItems");
        // Hits cars from the bottom row up until seven have counted. The item slot is checked
        // empty before each hit, so the item can appear only on the seventh.
        for (int i = GameHarness.intValue("brickCount") - 1; GameHarness.intValue("brickHitCount") < 7; i--) {
            if (GameHarness.isCar(i)) {
                assertEquals(0, items[0][0]);
                GameHarness.hitCar(i);
            }
        }
        assertTrue(items[0][0] > 0);
    }

    @Test
    public void e_lastLevelClearedReturnsToTheMenu() throws Exception {
        GameHarness.quitToMenu();
        // Level 8 is the last one: clearing it returns to state 2 and leaves the save at 8 instead
        // of moving on.
        GameHarness.writeSavedLevel(8);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForState(3);
        assertEquals(8, GameHarness.game.level);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.hitEveryCar();
        GameHarness.waitForState(2);
        assertEquals(8, GameHarness.savedLevel());
    }

    @Test
    public void f_newGameWithASavedGameAsksThenResets() throws Exception {
        // With a save present, New game opens a confirmation dialog instead of loading, so the
        // state stays at the menu.
        GameHarness.selectMenuItem(1);
        assertEquals(2, GameHarness.game.gameState); // asks first
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.selectMenuItem(1);
        // Confirming deletes the save and clears hasSavedGame before level 1 loads. savedLevel
        // gives 0 once the store no longer exists.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, GameHarness.savedLevel());
        assertFalse(BrickBreakerCanvas.hasSavedGame);
        GameHarness.waitForState(3);
        assertEquals(1, GameHarness.game.level);
    }
}
