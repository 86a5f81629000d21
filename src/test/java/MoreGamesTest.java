/*
 * Checks menu item 5's prompt. The left soft key returns to the list; the right one makes the host
 * show a message naming the portal address, and then the game quits. A listener on the emulator's
 * messages collects their text for the wait.
 */
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {

    @Test
    public void promptGoesBackOrOpensThePortalAndQuits() throws Exception {
        // A copy-on-write list, so messages can be added while waitFor reads the list from the
        // test thread.
        final List<String> messages = new CopyOnWriteArrayList<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.add(text);
            }
        });
        GameHarness.startToMenu(false);
        GameHarness.selectMenuItem(5);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(2, GameHarness.game.gameState);
        assertEquals(0, GameHarness.menuScreen());

        GameHarness.selectMenuItem(5);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the host to open the portal", () -> messages.toString().contains("http://gameportal.example"));
        GameHarness.waitFor("the game to quit", () -> MIDletBridge.getCurrentMIDlet() != GameHarness.midlet);
    }
}
