/*
 * Walks the main menu's list and its sound, instructions and about screens after sound was
 * answered No at start. It also paints the canvas's own help and info screens into an offscreen
 * 240 by 320 image. All cases share one MIDlet, and each one ends back on the list in state 2 so
 * the next can start from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.startToMenu(false);
    }

    /**
     * Reads GameMenu's private scroll position for the instructions screen by reflection. 30 is
     * the top.
     */
    private static int scrollOffset() {
        return ((Integer) GameHarness.get(GameHarness.menu(), "scrollOffset")).intValue();
    }

    @Test
    public void soundQuestionAnsweredNoTurnsSoundOff() {
        assertFalse(GameHarness.game.soundEnabled);
    }

    @Test
    public void selectionWrapsAndSkipsContinueWithoutASave() {
        GameMenu menu = GameHarness.menu();
        // Continue (index 0) is skipped without a save. So UP from New game (1) wraps to the last
        // item, 6, and DOWN wraps back to 1.
        GameHarness.moveTo(1);
        GameHarness.press(GameHarness.UP);
        assertEquals(6, menu.selectedIndex);
        GameHarness.press(GameHarness.DOWN);
        assertEquals(1, menu.selectedIndex);
    }

    @Test
    public void soundSettingTogglesAndReturns() {
        GameHarness.selectMenuItem(2);
        assertEquals(2, GameHarness.menuScreen());
        // Each FIRE on the sound screen toggles the canvas's soundEnabled, so two presses bring it
        // back to off.
        GameHarness.press(GameHarness.FIRE);
        assertTrue(GameHarness.game.soundEnabled);
        GameHarness.press(GameHarness.FIRE);
        assertFalse(GameHarness.game.soundEnabled);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(0, GameHarness.menuScreen());
        assertEquals(2, GameHarness.game.gameState);
    }

    @Test
    public void instructionsScrollWithinTheirBoundsAndReturn() {
        GameHarness.selectMenuItem(3);
        assertEquals(3, GameHarness.menuScreen());
        GameHarness.press(GameHarness.UP);
        assertEquals(30, scrollOffset()); // already at the top
        // Forty presses are more than enough to reach either end, so the offsets show the clamps:
        // 30 at the top and -540 at the bottom.
        GameHarness.pressTimes(GameHarness.DOWN, 40);
        assertEquals(-540, scrollOffset()); // the last line stays above the bottom edge
        GameHarness.pressTimes(GameHarness.UP, 40);
        assertEquals(30, scrollOffset());
        // After one step down, leaving the screen resets the offset to 30 for the next visit.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(0, GameHarness.menuScreen());
        assertEquals(30, scrollOffset());
    }

    @Test
    public void aboutOpensAndReturns() {
        GameHarness.selectMenuItem(4);
        assertEquals(4, GameHarness.menuScreen());
        // FIRE has no effect on the about screen.
        GameHarness.press(GameHarness.FIRE);
        assertEquals(4, GameHarness.menuScreen());
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(0, GameHarness.menuScreen());
    }

    @Test
    public void helpPagesAndInfoPanelPaint() {
        // the canvas's own help screen (state 4, three pages) and info screen (state 6)
        Graphics graphics = Image.createImage(240, 320).getGraphics();
        try {
            // Sets helpPage and gameState directly instead of using keys, so each page's paint
            // path runs. The case passes as long as paint throws nothing.
            for (int page = 1; page <= 3; page++) {
                GameHarness.set("helpPage", Integer.valueOf(page));
                GameHarness.game.gameState = 4;
                GameHarness.game.paint(graphics);
            }
            GameHarness.game.gameState = 6;
            GameHarness.game.paint(graphics);
        } finally {
            // Puts the game back on the main menu so later cases in this class still find it
            // there.
            GameHarness.game.gameState = 2;
        }
    }
}
