/*
 * Starts the score service from stubs/ScoreServer.java as a separate java process on a free local
 * port and points the HTTP proxy properties at it. It then drives sending and synchronising
 * through the high-score canvas's key handlers and static helpers. Each test begins with a
 * released table and a deleted HS0 store, and waitWhileConnecting returns once the canvas leaves
 * states 1, 3, 5 and 8. The checks cover the sent mark and service id, the wrong-password and
 * connection-error states and where their FIRE leads, and the rows and places a synchronise brings
 * in. One test uses an in-process HttpServer that gives an empty answer for the places.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Submitting and synchronising through the score service's stand-in (stubs/ScoreServer.java) on a free local port. */
public class OnlineScoreTest {
    private static Process service;
    private static String servicePort;

    @BeforeClass
    public static void start() throws Exception {
        // freePort closes its socket before returning, so the port is only likely, not sure, to be
        // free when the service binds it.
        servicePort = String.valueOf(freePort());
        service = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "stubs/ScoreServer.java", servicePort).redirectErrorStream(true).start();
        // readLine blocks until the process writes its first line of output (errors merged in).
        // The tests use that line as the sign that the service is up before anything is sent.
        new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
        Phone.bootToMenu(false);
    }

    @AfterClass
    public static void stop() {
        service.destroy();
    }

    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** The game's requests go to its service's host through this proxy. */
    private static void proxyTo(String port) {
        // The game's HTTP connections go through this proxy, so its requests reach whatever
        // listens on the given local port. A test can redirect them by calling this again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @Before
    public void newTable() throws Exception {
        proxyTo(servicePort);
        // Releasing the table first means the next shownTable builds a new canvas, which loads
        // from the store just deleted.
        SantaDashMidlet.releaseHighScores();
        try {
            RecordStore.deleteRecordStore("HS0");
        } catch (Exception e) {
        }
    }

    private static HighScoreCanvas shownTable() {
        SantaDashMidlet.instance.showHighScores(true);
        return SantaDashMidlet.highScores;
    }

    private static int state(HighScoreCanvas table) throws Exception {
        return (Integer) Phone.get(table, "state_");
    }

    private static int[] places(HighScoreCanvas table) throws Exception {
        return ((int[][]) Phone.get(table, "places"))[0];
    }

    private static void press(HighScoreCanvas table, int key) throws Exception {
        table.keyPressed(key);
        table.keyReleased(key);
    }

    /** A new score of the player's named with the wheel's letter, saved into the table and selected. */
    private static String ownScore(HighScoreCanvas table, int points) throws Exception {
        // insertScore opens the name entry. The two FIREs add the wheel's current letter twice,
        // and the left soft key saves, so the name is that letter doubled.
        table.insertScore(points);
        press(table, Phone.FIRE);
        press(table, Phone.FIRE);
        press(table, Phone.LEFT_SOFT);
        return HighScoreCanvas.getNames(table)[0][HighScoreCanvas.getSelectedRow(table)];
    }

    /** The right soft key on the player's unsent row, then the password typed with the wheel and sent. */
    private static void sendWithPassword(HighScoreCanvas table) throws Exception {
        // On an own unsent row the right soft key shows the password message (state 4). FIRE opens
        // the fields (state 1), FIRE types one wheel letter as the password, and the left soft key
        // sends.
        press(table, Phone.RIGHT_SOFT);
        assertEquals("the password message", 4, state(table));
        press(table, Phone.FIRE);
        assertEquals("the name and password fields", 1, state(table));
        press(table, Phone.FIRE);
        press(table, Phone.LEFT_SOFT);
    }

    private static void waitWhileConnecting(HighScoreCanvas table) throws Exception {
        Phone.waitFor("the service's answer", () -> {
            // The wait ends on any other state, such as the table (2) or an error message (6 or
            // 7).
            int state = state(table);
            return state != 1 && state != 3 && state != 5 && state != 8;
        });
    }

    @Test
    public void sentScoreIsMarkedAndCountedByTheService() throws Exception {
        HighScoreCanvas table = shownTable();
        String name = ownScore(table, 700);
        int row = HighScoreCanvas.getSelectedRow(table);
        sendWithPassword(table);
        waitWhileConnecting(table);
        assertEquals("back to the table", 2, state(table));
        // After a successful send the row's editable mark is true, the reverse of an unsent own
        // row, and its service id is positive.
        assertTrue("marked sent", HighScoreCanvas.getEditable(table)[0][row]);
        int id = ((int[][]) Phone.get(table, "serverIds"))[0][row];
        assertTrue(id > 0);
        // validateUser gives 0 here, the same value it gives when the name is first registered in
        // the next test.
        assertEquals("the service knows the name by its password", 0,
            HighScoreCanvas.validateUser(table, name, HighScoreCanvas.getPasswords(table)[0][row]));
    }

    @Test
    public void wrongPasswordIsToldAndLeadsBackToThePassword() throws Exception {
        HighScoreCanvas table = shownTable();
        String name = ownScore(table, 700);
        // Registering the name first under SECRET makes the later send with the wheel password end
        // in state 7.
        assertEquals("another player's password for the name", 0, HighScoreCanvas.validateUser(table, name, "SECRET"));
        sendWithPassword(table);
        waitWhileConnecting(table);
        assertEquals("SC_WRONG_PASS", 7, state(table));
        assertFalse(HighScoreCanvas.getEditable(table)[0][HighScoreCanvas.getSelectedRow(table)]);
        // FIRE on the wrong-password message goes back to the password message, state 4, for a new
        // try.
        press(table, Phone.FIRE);
        assertEquals(4, state(table));
    }

    @Test
    public void noServiceIsAConnectionErrorAndLeadsBackToTheTable() throws Exception {
        // The proxy points at a port just freed with nothing listening, so the send fails with
        // state 6, and FIRE there returns to the table.
        proxyTo(String.valueOf(freePort()));
        HighScoreCanvas table = shownTable();
        ownScore(table, 700);
        sendWithPassword(table);
        waitWhileConnecting(table);
        assertEquals("SC_CONNECTION_ERR", 6, state(table));
        press(table, Phone.FIRE);
        assertEquals(2, state(table));
    }

    @Test
    public void synchroniseBringsInAnotherPlayersScoreAndAsksUnknownPlaces() throws Exception {
        // another phone: its player sent 900 and 60 under the name ANN
        HighScoreCanvas other = shownTable();
        // sendScore is called directly, so the wheel is skipped: each row is named ANN with
        // password PW, validated, then sent, and both calls must give 0.
        for (int points : new int[]{900, 60}) {
            other.insertScore(points);
            int row = HighScoreCanvas.getSelectedRow(other);
            HighScoreCanvas.getNames(other)[0][row] = "ANN";
            HighScoreCanvas.getPasswords(other)[0][row] = "PW";
            assertEquals(0, HighScoreCanvas.validateUser(other, "ANN", "PW"));
            assertEquals(0, HighScoreCanvas.sendScore(other, row));
        }
        // newTable empties the store, so this phone's table holds only built-in rows and its own
        // 50.
        newTable();

        // this phone's own 50, sent: at the bottom, its place unknown
        HighScoreCanvas table = shownTable();
        ownScore(table, 50);
        sendWithPassword(table);
        waitWhileConnecting(table);
        // 50 is below every row, so it sits at row 8 with place -1 even after the send.
        assertEquals(-1, places(table)[8]);

        // UP moves the selection one row up before the right soft key starts the synchronise.
        table.keyPressed(Phone.UP);
        press(table, Phone.RIGHT_SOFT);
        waitWhileConnecting(table);
        assertEquals(2, state(table));
        String[] names = HighScoreCanvas.getNames(table)[0];
        int ann = Arrays.asList(names).indexOf("ANN");
        assertTrue("ANN's 900 is in the table", ann >= 0);
        assertEquals(900, ((int[][]) Phone.get(table, "points"))[0][ann]);
        // A synchronised row's place follows its index, so ANN at index ann has place ann + 1.
        assertEquals(ann + 1, places(table)[ann]);
        // The own 50 stays at index 8 but gets place 3 from the service, after ANN's 900 and 60.
        assertEquals("the service's place of the own 50, behind ANN's 900 and 60", 3, places(table)[8]);
    }

    @Test
    public void synchroniseGoesBackToTheTableWhenThePlacesAreNotAnswered() throws Exception {
        // a service that lists one score, then gives an empty answer to the places
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] asked = {0};
        server.createContext("/", exchange -> {
            // The first request gets a body listing one score, and every later request gets an
            // empty body. asked counts the requests.
            byte[] body = (asked[0]++ == 0 ? "ss:OK1,ANN,900" : "").getBytes();
            // A length of -1 tells HttpServer there is no response body, which is used for the
            // empty answer.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        proxyTo(String.valueOf(server.getAddress().getPort()));
        HighScoreCanvas table = shownTable();
        ownScore(table, 50);
        // Giving the own row a service id and the sent mark makes the right soft key synchronise
        // instead of asking for a password.
        int row = HighScoreCanvas.getSelectedRow(table);
        ((int[][]) Phone.get(table, "serverIds"))[0][row] = 2;
        HighScoreCanvas.getEditable(table)[0][row] = true;
        press(table, Phone.RIGHT_SOFT);
        waitWhileConnecting(table);
        server.stop(0);
        // Two requests, the listing and then the places, show that the empty places answer was
        // reached, and the canvas still ended on the table, state 2.
        assertEquals(2, asked[0]);
        assertEquals(2, state(table));
    }
}
