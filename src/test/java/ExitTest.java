/*
 * Checks the main menu's item 6. The left soft key dismisses its dialog. The right soft key
 * confirms and brings up a second prompt while the same MIDlet stays current, and a second right
 * press makes the emulator leave this MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksThenQuits() throws Exception {
        GameHarness.startToMenu(false);
        GameHarness.selectMenuItem(6);
        assertEquals(6, GameHarness.menuScreen());
        GameHarness.press(GameHarness.SOFT_LEFT); // no
        assertEquals(0, GameHarness.menuScreen());
        GameHarness.selectMenuItem(6);
        GameHarness.press(GameHarness.SOFT_RIGHT); // yes: the portal prompt follows
        // Confirming the first dialog does not quit yet, so the harness's MIDlet is still the
        // current one here.
        assertSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
        GameHarness.press(GameHarness.SOFT_RIGHT); // quit
        GameHarness.waitFor("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
    }
}
