import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import static org.junit.Assert.assertTrue;

/**
 * The phone for the tests: MicroEmulator without a window, set up as org.microemu.app.Headless
 * does, running the real NinjaWarrior, played with key and pointer events.
 */
final class Phone {

    /**
     * Key codes as the emulated device sends them to the MIDlet; press, hold and walkIntoTheExit
     * pass them straight to DisplayAccess.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static Common emulator;
    static EmulatorContext context;
    static GameScreen screen;

    static void start() throws Exception {
        Headless headless = new Headless();
        // Headless is only used to build the emulator and its context, which the tests then drive
        // themselves.
        emulator = (Common) field(headless, "emulator");
        context = (EmulatorContext) field(headless, "context");
        // Records are kept in memory, so every test JVM starts with no saved progress, as newGame
        // expects.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                        "--resizableDevice", "320", "240", "NinjaWarrior")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        launch();
    }

    // a phone starts each MIDlet in a fresh VM: the statics that this one keeps get their first values again
    static void restart() throws Exception {
        GameScreen.sounds = null;
        GameScreen.volume = 66;
        launch();
    }

    private static void launch() throws Exception {
        emulator.initMIDlet(true);
        waitUntil("the game screen shows", () -> display().getCurrent() instanceof GameScreen);
        // Cast only after the wait above, since the current Displayable is not a GameScreen until
        // the MIDlet has shown it.
        screen = (GameScreen) display().getCurrent();
        waitUntil("the main menu shows", () -> GameScreen.gameState == 1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
    }

    // holds the key down for the given number of 75 ms frames, then lets two frames see it released
    static void hold(int key, int frames) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(75L * frames);
        display().keyReleased(key);
        Thread.sleep(150L);
    }

    static void touch(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // A condition still false after 20 s fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // moves the menu cursor to the row and selects it; the menus read keys once a second
    static void choose(int row) throws Exception {
        // One step at a time, waiting for each move, because a second press within the same second
        // would be lost.
        while (cursor() != row) {
            final int from = cursor();
            press(from < row ? DOWN : UP);
            waitUntil("the cursor moves", () -> cursor() != from);
        }
        // The choice is taken once the menu array is replaced or gameState changes; comparing the
        // array by reference catches a submenu in the same state.
        final Object menu = field(screen, "menuItems");
        final int state = GameScreen.gameState;
        press(FIRE);
        waitUntil("the choice is taken", () -> field(screen, "menuItems") != menu || GameScreen.gameState != state);
    }

    // EXIT, YES from the main menu, until the MIDlet has ended
    static void exit() throws Exception {
        // Row 5 is EXIT; on its confirm menu DOWN moves to row 1, YES.
        choose(5);
        press(DOWN);
        waitUntil("the cursor is on YES", () -> cursor() == 1);
        press(FIRE);
        waitUntil("the MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof NinjaWarrior));
    }

    static int cursor() {
        return (Integer) field(screen, "menuCursor");
    }

    static String[] menu() {
        return (String[]) field(screen, "menuItems");
    }

    // START, NEW GAME on a phone with no saved progress, until level 1 plays
    static Fighter newGame() throws Exception {
        choose(0);
        choose(1);
        waitUntil("level 1 plays", () -> GameScreen.gameState == 13);
        return player();
    }

    // puts the player a little before the exit of level 1 or 3, then walks into it
    static void walkIntoTheExit(final int nextLevel) throws Exception {
        waitUntil("the level plays", () -> GameScreen.gameState == 13);
        // Only x is moved; RIGHT stays down until the level number changes, so the release cannot
        // come before the exit is reached.
        player().setPosition(3650, player().getY());
        display().keyPressed(RIGHT);
        waitUntil("level " + nextLevel + " loads", () -> GameScreen.level == nextLevel);
        display().keyReleased(RIGHT);
        waitUntil("level " + nextLevel + " plays", () -> GameScreen.gameState == 13);
    }

    static Fighter player() {
        return (Fighter) field(screen, "player");
    }

    static Fighter[] enemies() {
        return (Fighter[]) field(screen, "enemies");
    }

    // the colour of a pixel of what the phone's screen shows
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        context.getDisplayComponent().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Only the low 24 bits are kept, so colours compare without the alpha byte.
        return rgb[0] & 0xffffff;
    }

    static byte[] record(String store, int id) throws Exception {
        // false: a store that does not exist throws RecordStoreException instead of being created;
        // the store is closed even when getRecord throws.
        RecordStore records = RecordStore.openRecordStore(store, false);
        try {
            return records.getRecord(id);
        } finally {
            records.closeRecordStore();
        }
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the target's own class, so an inherited field is not
            // found. Failures become AssertionError so this can run inside the BooleanSupplier
            // lambdas, which cannot throw checked exceptions.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // The parameter types must match exactly; an exception thrown by the method arrives
        // wrapped in InvocationTargetException.
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }
}
