/*
 * Follows a first start. The splash ignores keys, the sound question shows sound already on and
 * Yes keeps it, and the intro runs in state 0. The main menu then opens on New game because
 * nothing is saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenSoundQuestionThenIntroThenMainMenu() throws Exception {
        GameHarness.start();
        BrickBreakerCanvas game = GameHarness.game;
        assertEquals(0, game.gameState);
        GameHarness.press(GameHarness.SOFT_RIGHT); // the splash ignores keys
        GameHarness.waitForSoundQuestion();
        assertTrue(game.soundEnabled);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertTrue(game.soundEnabled);
        assertEquals(0, game.gameState); // the intro runs
        GameHarness.waitForState(2);
        assertEquals(1, GameHarness.menu().selectedIndex); // no saved game: New game
    }
}
