import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksThenQuits() throws Exception {
        GameHarness.startToMenu(false);
        GameHarness.selectMenuItem(6);
        assertEquals(6, ((Integer) GameHarness.get(GameHarness.menu(), "screenState")).intValue());
        GameHarness.press(GameHarness.SOFT_LEFT); // no
        assertEquals(0, ((Integer) GameHarness.get(GameHarness.menu(), "screenState")).intValue());
        GameHarness.selectMenuItem(6);
        GameHarness.press(GameHarness.SOFT_RIGHT); // yes: the portal prompt follows
        assertSame(GameHarness.midlet, MIDletBridge.getCurrentMIDlet());
        GameHarness.press(GameHarness.SOFT_RIGHT); // quit
        GameHarness.waitFor("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
    }
}
