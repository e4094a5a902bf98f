/*
 * Drives the game from boot through its start sequence: the right soft key declines music, fire
 * presses pass the splash pictures, then the test waits for the main menu and reloads the settings
 * to check that the music answer was stored.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void musicAnswerThenSplashesThenMenu() throws Exception {
        Phone.boot();
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse("the right soft key answers music off", Settings.musicOn);
        Phone.press(Phone.FIRE);
        assertTrue("a splash picture is shown", MainCanvas.screen instanceof SplashScreen);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // The non-null check is needed because a null screen and a null menu would otherwise count
        // as the menu being shown.
        Phone.waitFor("the main menu", () -> MainCanvas.screen == MainCanvas.menu && MainCanvas.menu != null);
        assertTrue(MainCanvas.screen instanceof MenuScreen);
        assertSame(SantaDashMidlet.mainScreen, javax.microedition.lcdui.Display.getDisplay(SantaDashMidlet.instance).getCurrent());
        // Reloading overwrites the in-memory flag, so the next assertion only passes if the answer
        // reached the record store.
        Settings.load();
        assertFalse("the answer is kept in the record store", Settings.musicOn);
    }
}
