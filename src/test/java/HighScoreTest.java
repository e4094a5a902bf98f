/*
 * Drives the high-score canvas in three ways: naming a qualifying score from a real run with the
 * letter wheel, skipping the entry when a score does not qualify, and calling insertScore directly
 * to check where rows land. The first test also reads the named score back from the record store
 * after the table is released and rebuilt. insertEntryRules covers which row is pushed out and
 * which places are renumbered. After each test the main menu is shown and the HS0 record store is
 * deleted, so no table carries rows into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.bootToMenu(false);
    }

    @After
    public void forgetTheTable() throws Exception {
        // The menu is shown first so the table is off the display before its store goes.
        // deleteRecordStore throws when no store exists, and that is ignored so this cleanup also
        // works after a test that never saved.
        SantaDashMidlet.instance.showMainMenu();
        try {
            RecordStore.deleteRecordStore("HS0");
        } catch (Exception e) {
        }
    }

    private static int state(HighScoreCanvas table) throws Exception {
        return (Integer) Phone.get(table, "state_");
    }

    private static int[] points(HighScoreCanvas table) throws Exception {
        // The stored fields are two-dimensional, and only index 0 is read, giving the row arrays
        // of the first table.
        return ((int[][]) Phone.get(table, "points"))[0];
    }

    private static int[] places(HighScoreCanvas table) throws Exception {
        return ((int[][]) Phone.get(table, "places"))[0];
    }

    private static int row(HighScoreCanvas table) throws Exception {
        return HighScoreCanvas.getSelectedRow(table);
    }

    /** Plays a run without input and leaves the result window with the left soft key. */
    private static int runToTheMenu() throws Exception {
        Phone.openMenuItem(0);
        Phone.waitFor("the result window", () -> MainCanvas.game != null && (Integer) Phone.get(MainCanvas.game, "state") == 2);
        // The score is read before leaving, because the left soft key moves on to the table or the
        // menu.
        int score = (Integer) Phone.get(GameScreen.class, "bestScore");
        Phone.press(Phone.LEFT_SOFT);
        return score;
    }

    @Test
    public void qualifyingScoreNamedOnTheWheelStandsInItsPlaceAndIsReadBack() throws Exception {
        int score = runToTheMenu();
        HighScoreCanvas table = SantaDashMidlet.highScores;
        Phone.waitFor("the name entry", () -> Display.getDisplay(SantaDashMidlet.instance).getCurrent() == table);
        assertEquals(0, state(table));
        String first = LetterWheel.getLetter();
        table.keyPressed(Phone.FIRE);
        table.keyReleased(Phone.FIRE);
        table.keyPressed(Phone.RIGHT);
        // Holding RIGHT until dragX moves, then releasing and waiting for stop, turns the wheel
        // exactly one letter. The check below wraps through modulo 26: A goes to B, and Z goes
        // round to A.
        Phone.waitFor("the wheel to turn", () -> (Integer) Phone.get(LetterWheel.class, "dragX") != 0);
        table.keyReleased(Phone.RIGHT);
        Phone.waitFor("the wheel to stop on a letter", () -> (Boolean) Phone.get(LetterWheel.class, "stop"));
        String second = LetterWheel.getLetter();
        assertEquals("the wheel turns one whole letter on", (char) ((first.charAt(0) - 'A' + 1) % 26 + 'A'), second.charAt(0));
        table.keyPressed(Phone.FIRE);
        // The FIRE before the turn added the first letter, and these two each add the current one.
        // With A then B the buffer reads ABB, and the right soft key trims it to AB.
        table.keyPressed(Phone.FIRE);
        assertEquals(first + second + second, HighScoreCanvas.getNameBuffer(table).toString());
        table.keyPressed(Phone.RIGHT_SOFT);
        assertEquals("the right soft key deletes a letter", first + second, HighScoreCanvas.getNameBuffer(table).toString());
        table.keyPressed(Phone.LEFT_SOFT);
        assertEquals("the table is shown", 2, state(table));

        // getSelectedRow is the row the new score went into, and it is used again after the
        // reload.
        int row = row(table);
        assertEquals(first + second, HighScoreCanvas.getNames(table)[0][row]);
        assertEquals(score, points(table)[row]);
        // The table has nine rows, 0 to 8, so i + 1 stays in range.
        for (int i = 0; i < 8; i++) {
            assertTrue("rows by points", points(table)[i] >= points(table)[i + 1]);
        }

        // Releasing and showing again builds a new canvas, so the name and points here come back
        // from the record store and not from the old object.
        SantaDashMidlet.releaseHighScores();
        SantaDashMidlet.instance.showHighScores(false);
        HighScoreCanvas again = SantaDashMidlet.highScores;
        assertEquals(first + second, HighScoreCanvas.getNames(again)[0][row]);
        assertEquals(score, points(again)[row]);
        assertFalse("kept as the player's own unsent row", HighScoreCanvas.getEditable(again)[0][row]);
    }

    @Test
    public void scoreThatDoesNotQualifyOpensNoEntry() throws Exception {
        SantaDashMidlet.instance.showHighScores(false);
        HighScoreCanvas table = SantaDashMidlet.highScores;
        // Three own rows of 3000 and up mean a new score must beat the last row. The test counts
        // on an idle run scoring below it, so no entry opens.
        for (int i = 0; i < 3; i++) {
            table.insertScore(3000 + i);
        }
        table.saveScores();
        SantaDashMidlet.releaseHighScores();

        runToTheMenu();
        assertNull("no table is made", SantaDashMidlet.highScores);
        assertSame(SantaDashMidlet.mainScreen, Display.getDisplay(SantaDashMidlet.instance).getCurrent());
        assertTrue(MainCanvas.screen instanceof MenuScreen);
    }

    @Test
    public void insertEntryRules() throws Exception {
        SantaDashMidlet.instance.showHighScores(false);
        HighScoreCanvas table = SantaDashMidlet.highScores;
        // the built-in rows: 1800, 1600 ... 200, places 1 to 9
        assertFalse(table.qualifies(0));

        // 500 falls between the built-in 600 and 400, so it becomes row 7. The nine-row table
        // drops 200, and the built-in rows below it renumber to places 8 and 9.
        table.insertScore(500);
        assertEquals("between 600 and 400", 7, row(table));
        assertEquals("200 is pushed out", 400, points(table)[8]);
        assertEquals(8, places(table)[7]);
        assertEquals(9, places(table)[8]);

        // 50 beats no row, yet it still enters at the bottom, because with fewer than three own
        // rows a built-in row (here 400) is pushed out for it. Its place is -1.
        table.insertScore(50);
        assertEquals("below every row: the last", 8, row(table));
        assertEquals(50, points(table)[8]);
        assertEquals("the built-in 400 is pushed out, the own 500 is kept", 500, points(table)[7]);
        assertEquals("the place of an own row at the bottom is not known", -1, places(table)[8]);

        // 2000 goes to the top with place 1, and the lowest built-in row left (600) is dropped, so
        // both own rows stay.
        table.insertScore(2000);
        assertEquals(0, row(table));
        assertEquals(1, places(table)[0]);
        assertEquals("own rows stay: the built-in 600 is pushed out", 500, points(table)[7]);
        assertEquals(50, points(table)[8]);

        assertFalse("three own rows: a score must beat the last row", table.qualifies(50));
        assertTrue(table.qualifies(51));
        // 1700 lands at row 2, behind 2000 and 1800, and with three own rows the bottom row (the
        // own 50) is the one removed.
        table.insertScore(1700);
        assertEquals(2, row(table));
        assertEquals("with three own rows the last row goes, own or not", 500, points(table)[8]);
    }
}
