import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless mode inside this JVM
 * and drives it with the key codes that the emulator's keyboard sends.
 */
final class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    static GameMIDlet midlet;
    static BrickBreakerCanvas game;

    interface Condition {
        boolean holds() throws Exception;
    }

    private GameHarness() {
    }

    /** Starts the MIDlet; returns while the splash is up. */
    static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
        waitFor("the game canvas", () -> {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            return current instanceof GameMIDlet && Display.getDisplay(current).getCurrent() instanceof BrickBreakerCanvas;
        });
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        game = (BrickBreakerCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Starts the MIDlet, answers the sound question and waits for the main menu. */
    static void startToMenu(boolean sound) throws Exception {
        start();
        waitForSoundQuestion();
        press(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitForState(2);
    }

    /** Waits for the splash to end: the sound question is up. */
    static void waitForSoundQuestion() throws Exception {
        final Field splash = IntroScreen.class.getDeclaredField("showingSplash");
        splash.setAccessible(true);
        waitFor("the sound question", () -> !splash.getBoolean(null));
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** Presses a key several times, as a player steps through a menu. */
    static void pressTimes(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Waits for the state; for the menu (2) also for the menu that returnToMenu() makes after setting it. */
    static void waitForState(final int state) throws Exception {
        waitFor("game state " + state, () -> game.gameState == state && (state != 2 || menu() != null));
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Moves the menu's selection to the item. */
    static void moveTo(int index) {
        while (menu().selectedIndex != index) {
            press(DOWN);
        }
    }

    /** Moves the menu's selection to the item and selects it. */
    static void selectMenuItem(int index) {
        moveTo(index);
        press(FIRE);
    }

    static GameMenu menu() {
        return (GameMenu) get(game, "subScreen");
    }

    /** The menu's screen: 0 the list, 2 sound, 3 instructions, 4 about, 6..9 dialogs. */
    static int menuScreen() {
        return ((Integer) get(menu(), "screenState")).intValue();
    }

    /** From the main menu with no saved game: New game, then waits for level play. */
    static void newGame() throws Exception {
        selectMenuItem(1);
        waitForState(3);
    }

    /** Holds the run loop (the host pauses the MIDlet) so that a case can be placed whole. */
    static void hold() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Thread.sleep(120);
    }

    /** Lets the run loop go on from where hold() stopped it. */
    static void release() {
        press(STAR);
    }

    /** Places ball 0 in flight at (x, y) with the given velocity. */
    static void placeBall(int x, int y, int velX, int velY) throws Exception {
        hold();
        ints("ballX")[0] = x;
        ints("ballY")[0] = y;
        ints("ballVelX")[0] = velX;
        ints("ballVelY")[0] = velY;
        ints("lastHitBrick")[0] = -1;
        bytes("ballState")[0] = 2;
        set("ballAttached", Boolean.FALSE);
        release();
    }

    /** Places ball 0 just inside the lower edge of brick i, flying up into it. */
    static void shootAt(int i) throws Exception {
        int[] brick = bricks()[i];
        placeBall(brick[1] + 13, brick[2] + 20, 0, -6);
    }

    static int[][] bricks() {
        return (int[][]) get("bricks");
    }

    static boolean isCar(int i) {
        return bricks()[i][0] >= 12 && bricks()[i][0] <= 17;
    }

    /** Shoots at car i and waits for the hit to count and for the frame that hit it to end. */
    static void hitCar(int i) throws Exception {
        final int hits = intValue("brickHitCount");
        shootAt(i);
        waitFor("car " + i + " hit", () -> intValue("brickHitCount") > hits || flag("levelDone"));
        final int frame = intValue("frameCount");
        waitFor("the frame to end", () -> intValue("frameCount") != frame || flag("levelDone"));
    }

    /** Hits every car of the level, the lowest first. */
    static void hitEveryCar() throws Exception {
        boolean[] cars = new boolean[intValue("brickCount")];
        for (int i = 0; i < cars.length; i++) {
            cars[i] = isCar(i);
        }
        for (int i = cars.length - 1; i >= 0; i--) {
            if (cars[i]) {
                hitCar(i);
            }
        }
    }

    /** From play: the in-game menu's Main menu item, confirmed. */
    static void quitToMenu() throws Exception {
        press(SOFT_LEFT);
        pressTimes(DOWN, 3);
        press(FIRE);
        press(SOFT_RIGHT);
        waitForState(2);
    }

    /** The saved level in the game's record store, or 0 when there is none. */
    static int savedLevel() throws Exception {
        try {
            RecordStore store = RecordStore.openRecordStore(game.recordStoreName, false);
            try {
                return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
            } finally {
                store.closeRecordStore();
            }
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            return 0;
        }
    }

    /** Writes another saved level into the game's record store, as a save from an earlier run. */
    static void writeSavedLevel(int level) throws Exception {
        RecordStore store = RecordStore.openRecordStore(game.recordStoreName, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(level);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    static Object get(Object target, String name) {
        try {
            return field(name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String name) {
        return get(game, name);
    }

    static int[] ints(String name) {
        return (int[]) get(name);
    }

    static byte[] bytes(String name) {
        return (byte[]) get(name);
    }

    static int intValue(String name) {
        return ((Number) get(name)).intValue();
    }

    static boolean flag(String name) {
        return ((Boolean) get(name)).booleanValue();
    }

    static void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        for (Class<?> type : new Class<?>[] {BrickBreakerCanvas.class, GameMenu.class}) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // try the next class
            }
        }
        throw new AssertionError("no field " + name);
    }
}
