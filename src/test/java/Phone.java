import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, in this JVM, and works it as a player does:
 * the phone's keys and taps go to the canvases' own key and pointer methods.
 */
final class Phone {
    /**
     * The key codes the canvases' key methods receive; all are negative.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static MainCanvas canvas;

    static void boot() throws Exception {
        // Record stores are kept in memory, so nothing is left behind after the JVM exits.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
            "--device", "org/microemu/device/large/device.xml", "SantaDashMidlet"});
        // Headless.main returns before the game draws, so the splash is waited for.
        waitFor("the splash", () -> MainCanvas.screen instanceof SplashScreen);
        canvas = SantaDashMidlet.mainScreen;
    }

    /** Boots, answers the music question, skips the three splash pictures and waits for the carousel. */
    static void bootToMenu(boolean music) throws Exception {
        boot();
        // The left soft key answers yes to music, the right one no.
        press(music ? LEFT_SOFT : RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            press(FIRE);
        }
        waitFor("the main menu", () -> MainCanvas.menu != null && (Integer) get(MainCanvas.menu, "state") == 1);
    }

    static void press(int key) throws Exception {
        down(key);
        up(key);
    }

    static void down(int key) throws Exception {
        canvas.keyPressed(key);
        // The 60 ms pause gives the game's loop time to see the key before the next event.
        Thread.sleep(60);
    }

    static void up(int key) throws Exception {
        canvas.keyReleased(key);
        Thread.sleep(60);
    }

    static void tap(int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        Thread.sleep(60);
    }

    /** Turns the carousel to the item and opens it. */
    static void openMenuItem(int item) throws Exception {
        turnTo(item);
        press(FIRE);
    }

    static void turnTo(int item) throws Exception {
        // Turns one item at a time and waits for each turn, so the carousel stops on the item.
        while ((Integer) get(MainCanvas.menu, "currentItem") != item) {
            press(LEFT);
            waitForTheTurn();
        }
    }

    static void waitForTheTurn() throws Exception {
        waitFor("the carousel to stop", () -> (Integer) get(MainCanvas.menu, "velocity") == 0);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A field of the game's object, or a static one when given the class. */
    static Object get(Object owner, String name) throws Exception {
        // Declared fields only: an inherited field is not found; a Class argument reads a static
        // field.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }
}
