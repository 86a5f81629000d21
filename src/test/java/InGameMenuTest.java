/*
 * Checks the in-game menu that the left soft key opens during play (game state 7) and the pause
 * screen the host causes (state 20). One game is started for the whole class. Before each case a
 * new game is begun only when an earlier case left the game on the main menu, so every case starts
 * in level play with the ball launched.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class InGameMenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.startToMenu(true);
    }

    @Before
    public void play() throws Exception {
        // State 2 is the main menu, where mainMenuAfterConfirmation leaves the game. FIRE after
        // newGame launches the attached ball.
        if (GameHarness.game.gameState == 2) {
            GameHarness.newGame();
            GameHarness.press(GameHarness.FIRE);
        }
    }

    @Test
    public void leftSoftKeyOpensTheMenuAndContinueResumes() {
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(7, GameHarness.game.gameState);
        assertEquals(0, GameHarness.menu().selectedIndex);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(3, GameHarness.game.gameState);
    }

    @Test
    public void soundAndHelpOpenAndReturn() {
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.selectMenuItem(1);
        assertEquals(2, GameHarness.menuScreen());
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.selectMenuItem(2);
        assertEquals(3, GameHarness.menuScreen());
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(0, GameHarness.menuScreen());
        assertEquals(7, GameHarness.game.gameState);
        GameHarness.selectMenuItem(0);
        assertEquals(3, GameHarness.game.gameState);
    }

    @Test
    public void mainMenuAfterConfirmation() throws Exception {
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.selectMenuItem(3);
        assertEquals(8, GameHarness.menuScreen());
        GameHarness.press(GameHarness.SOFT_LEFT); // back
        assertEquals(0, GameHarness.menuScreen());
        GameHarness.press(GameHarness.FIRE);
        // Going back kept the selection on item 3, so FIRE opens the same dialog again and the
        // right soft key confirms it.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(2, GameHarness.game.gameState);
        assertEquals(1, GameHarness.menu().selectedIndex); // nothing saved yet
    }

    @Test
    public void hostPauseShowsThePauseScreenAndStarResumes() throws Exception {
        GameHarness.hold();
        assertEquals(20, GameHarness.game.gameState);
        // FIRE is ignored while paused and only STAR resumes play, which is what the harness's
        // release() relies on after hold().
        GameHarness.press(GameHarness.FIRE);
        assertEquals(20, GameHarness.game.gameState);
        GameHarness.press(GameHarness.STAR);
        assertEquals(3, GameHarness.game.gameState);
    }
}
