/*
 * Works the main menu's carousel and its windows with keys and taps on a booted MIDlet. It checks
 * which item each button and tap opens, and that settings are saved by the right soft key and
 * dropped by the left. It also checks that the instructions scroll stops at its end, that window
 * text takes odd markup and a missing text, and that the music track follows the setting. Before
 * each test it waits for menu state 1, the carousel, so every test starts from the same place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.bootToMenu(false);
    }

    @Before
    public void backToTheCarousel() throws Exception {
        // This is also called inside the first test after a run is left, to wait for the carousel
        // again.
        Phone.waitFor("the carousel", () -> menuState() == 1);
    }

    private static int menuState() throws Exception {
        return (Integer) Phone.get(MainCanvas.menu, "state");
    }

    private static int item() throws Exception {
        return (Integer) Phone.get(MainCanvas.menu, "currentItem");
    }

    /** UP or DOWN until the settings' choice is music (0) or sound (1). */
    private static void choose(int setting) throws Exception {
        // The loop ends only when DOWN brings the row to the wanted value, so it relies on DOWN
        // moving between the two rows.
        while ((Integer) Phone.get(MenuScreen.class, "settingsRow") != setting) {
            Phone.press(Phone.DOWN);
        }
    }

    private static Object shown() {
        return Display.getDisplay(SantaDashMidlet.instance).getCurrent();
    }

    @Test
    public void carouselOpensTheItemItPointsAt() throws Exception {
        Phone.turnTo(0);
        // From item 0, a tap near the bottom-right corner turns back, wrapping to 4. LEFT turns
        // forward again, so 4 goes to 0.
        Phone.tap(ScreenSize.width - 20, 300);
        Phone.waitForTheTurn();
        assertEquals("the bottom-right button turns back, round to the last item", 4, item());
        Phone.press(Phone.LEFT);
        Phone.waitForTheTurn();
        assertEquals(0, item());

        // A tap at the middle of the bottom opens the current item, here play.
        Phone.tap(120, 300);
        assertTrue("play", MainCanvas.screen instanceof GameScreen);
        Phone.waitFor("the run", () -> (Integer) Phone.get(MainCanvas.game, "state") == 1);
        // The first right soft key pauses the run, and the second leaves it for the menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        backToTheCarousel();

        // A tap at the bottom left moves one item on, to 1, the settings.
        Phone.tap(20, 300);
        Phone.waitForTheTurn();
        assertEquals(1, item());
        Phone.press(Phone.FIRE);
        assertEquals("settings", 4, menuState());
        Phone.press(Phone.LEFT_SOFT);

        // Each LEFT moves one item on: here to 2 (instructions), and further down to 3 (the high
        // scores).
        Phone.press(Phone.LEFT);
        Phone.waitForTheTurn();
        Phone.press(Phone.FIRE);
        assertEquals("instructions", 5, menuState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, menuState());

        Phone.press(Phone.LEFT);
        Phone.waitForTheTurn();
        Phone.press(Phone.FIRE);
        // The table appears on the display some time later, so the test waits until the display
        // holds it and it is not null.
        Phone.waitFor("the high scores", () -> shown() == SantaDashMidlet.highScores && shown() != null);
        SantaDashMidlet.highScores.keyPressed(Phone.LEFT_SOFT);
        Phone.waitFor("its left soft key to go back to the menu", () -> shown() == SantaDashMidlet.mainScreen);
    }

    @Test
    public void settingsSavedAreKeptAndDroppedOnesAreNot() throws Exception {
        Phone.openMenuItem(1);
        // The phone was booted with music off, and sound effects start on. Sound is row 1 of the
        // settings.
        assertFalse(Settings.musicOn);
        assertTrue(Settings.sfxOn);
        choose(1);
        Phone.press(Phone.FIRE);
        assertFalse(Settings.sfxOn);
        // The right soft key saves and closes, so Settings.load reads sound effects back as off.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, menuState());
        Settings.load();
        assertFalse("saved", Settings.sfxOn);

        Phone.openMenuItem(1);
        // Taps at y 100 hit the music half of the window: the first tap only selects it, and the
        // second flips it.
        Phone.tap(120, 100);
        assertFalse("the first tap on a half chooses", Settings.musicOn);
        Phone.tap(120, 100);
        assertTrue("a second tap toggles", Settings.musicOn);
        // The left soft key closes without saving. musicOn is back to false at once, and load
        // still gives false for both settings, with sound effects kept off from the first half.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, menuState());
        assertFalse("dropped", Settings.musicOn);
        Settings.load();
        assertFalse(Settings.musicOn);
        assertFalse(Settings.sfxOn);
    }

    @Test
    public void instructionsScrollToTheirEndAndNoFurther() throws Exception {
        Phone.openMenuItem(2);
        assertEquals(5, menuState());
        assertTrue("the text is longer than the window", GameResources.scrollable);
        int end = GameResources.maxScroll;
        // Two lines are taken off the count before comparing. maxScroll must equal the lines left
        // minus the visible ones: for example, 20 lines with 8 visible give 12.
        int lines = ((java.util.Vector) Phone.get(GameResources.class, "lines")).size() - 2;
        assertEquals(lines - (Integer) Phone.get(GameResources.class, "visibleLines"), end);
        Phone.press(Phone.UP);
        assertEquals(0, GameResources.scrollIndex);
        // Pressing end + 3 times pushes past the end, which shows that the index stops at
        // maxScroll.
        for (int i = 0; i < end + 3; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(end, GameResources.scrollIndex);
        // A tap on the upper half at y 60 scrolls up one line, and one on the lower half at y 250
        // scrolls down one.
        Phone.tap(120, 60);
        assertEquals("a tap on the upper half scrolls up", end - 1, GameResources.scrollIndex);
        Phone.tap(120, 250);
        assertEquals(end, GameResources.scrollIndex);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, menuState());
    }

    /**
     * The timeout fails the test if laying out or drawing a stray tilde never ends.
     */
    @Test(timeout = 10000)
    public void windowTextTakesUnderlinesAndStrayTildesAndAMissingTextIsNoCrash() throws Exception {
        // The line is stored with its tildes kept, drawing it onto an offscreen image must not
        // throw, and an unknown text key gives null.
        GameResources.layoutText("~uHo ho ~ ho~");
        assertEquals("~uHo ho ~ ho~", ((java.util.Vector) Phone.get(GameResources.class, "lines")).elementAt(0));
        GameResources.drawTextLines(javax.microedition.lcdui.Image.createImage(ScreenSize.width, ScreenSize.height).getGraphics());
        assertEquals(null, SantaDashMidlet.texts.getString("NO_SUCH_TEXT"));
    }

    @Test
    public void musicFollowsTheSetting() throws Exception {
        // The array is held, so reading its element 0 later gives the track playing at that
        // moment: 0 for the menu, 1 for the game, -1 for none.
        int[] playing = (int[]) Phone.get(SantaDashMidlet.musicPlayer, "playingIndex");
        Phone.openMenuItem(1);
        choose(0);
        Phone.press(Phone.FIRE);
        assertTrue(Settings.musicOn);
        assertEquals("music on starts the menu music", 0, playing[0]);
        Phone.press(Phone.RIGHT_SOFT);

        Phone.openMenuItem(0);
        // Opening play switches to track 1 once the run is in state 1, and leaving by two right
        // soft keys brings back track 0.
        Phone.waitFor("the game music", () -> playing[0] == 1 && (Integer) Phone.get(MainCanvas.game, "state") == 1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the menu music", () -> playing[0] == 0);

        Phone.openMenuItem(1);
        // settingsRow is static and still on music from the earlier choose, so this FIRE turns the
        // music off.
        Phone.press(Phone.FIRE);
        assertEquals("music off stops it", -1, playing[0]);
        Phone.press(Phone.RIGHT_SOFT);
    }
}
