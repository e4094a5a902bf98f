/*
 * Plays runs on a booted MIDlet and reads and sets the game's static fields by reflection. The
 * tests check scoring, jumping, chimney gifts and slow-downs, pausing and replay. startRun opens
 * play from the menu, replays with FIRE from a result window, or keeps a run already going, so the
 * tests need no fixed order. Several tests place an icicle, obstacles or a speed directly to force
 * a situation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.bootToMenu(false);
    }

    private static int state() throws Exception {
        return (Integer) Phone.get(MainCanvas.game, "state");
    }

    private static int distance() throws Exception {
        return (Integer) Phone.get(GameScreen.class, "distance");
    }

    /** A fresh run: from the menu, or as a replay from the result window. */
    private static void startRun() throws Exception {
        // game is null after a test that left for the menu. State 2 is the result window, where
        // FIRE replays, and a run already in state 1 is kept.
        if (MainCanvas.game == null) {
            Phone.openMenuItem(0);
        } else if (state() == 2) {
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor("a run", () -> MainCanvas.game != null && state() == 1);
    }

    private static void waitForGameOver() throws Exception {
        Phone.waitFor("the result window", () -> state() == 2);
    }

    @Test
    public void runWithoutInputEndsInTheFirstGapWithItsScore() throws Exception {
        startRun();
        waitForGameOver();
        int distance = distance();
        assertTrue("the distance is counted", distance > 5);
        int coins = (Integer) Phone.get(GameScreen.class, "coins");
        // The total is the distance plus 100 a gift: for example, 240 distance and 2 gifts give
        // 440.
        assertEquals(distance + 100 * coins, Phone.get(GameScreen.class, "totalScore"));
        assertTrue((Integer) Phone.get(GameScreen.class, "bestScore") >= distance);
        // getY is his top, so a value past the height means all of him is below the screen.
        assertTrue("Santa dropped off the screen", Player.getY() > ScreenSize.height);
    }

    @Test
    public void jumpLiftsSantaAndHeLandsRunningOnTheRoof() throws Exception {
        startRun();
        int roof = Player.getY();
        Phone.press(Phone.FIRE);
        // A short press is enough for a rise of 20 pixels, and a state other than 1 means he is
        // rising or falling.
        Phone.waitFor("the jump", () -> Player.getY() < roof - 20);
        assertTrue(Player.getState() != 1);
        Phone.waitFor("the landing", () -> Player.getState() == 1);
        // getY is his top, so an equal value means he lands at the height he jumped from.
        assertEquals("he stands on the roof again", roof, Player.getY());
    }

    @Test
    public void heldJumpClearsTheGapThatEndsARunWithoutInput() throws Exception {
        startRun();
        Vector segments = (Vector) Phone.get(GameScreen.class, "segments");
        // an icicle on the next roof would end the run
        Phone.set(GameScreen.class, "icicleX", 100000);
        Phone.set(GameScreen.class, "icicleGone", false);
        Phone.set(GameScreen.class, "icicleColumn", 0);
        // Segment 4 turning into a gap (flag 0) is taken as the sign that the first gap is just
        // ahead.
        Phone.waitFor("the first gap", () -> ((Segment) segments.elementAt(4)).getFlag() == 0);
        int before = distance();
        Phone.down(Phone.FIRE);
        // Holding FIRE builds strength up to 50. If that reaches Player.jump unchanged, he rises
        // 50 × 2 = 100 pixels, 4 a frame over 25 frames.
        Phone.waitFor("the full strength", () -> (Integer) Phone.get(GameScreen.class, "jumpStrength") == 50);
        Phone.up(Phone.FIRE);
        // Ten units past the gap, or the result window, ends the wait, and state 1 then means he
        // crossed.
        Phone.waitFor("the next roof", () -> distance() > before + 9 || state() == 2);
        assertEquals("still running after the widest gap", 1, state());
        Phone.waitFor("Santa to be running", () -> Player.getState() == 1);
        // Pause and then leave, so the next test starts again from the menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void passingOverAChimneyDropsAGiftAndHittingOneSlowsSantaDown() throws Exception {
        startRun();
        int[][] obstacles = (int[][]) Phone.get(GameScreen.class, "obstacles");
        Phone.set(GameScreen.class, "bonusIsActive", false); // a gift of an earlier run may still be falling
        int roof = Player.getY() + GameResources.santaHeight;
        // A type 3 chimney stands on the roof line just ahead of his front edge. Passing it counts
        // one gift, and coinText shows 1x.
        obstacles[0] = new int[]{3, Player.getX() + 20, roof - GameResources.chimney1Height};
        Phone.waitFor("the gift", () -> (Integer) Phone.get(GameScreen.class, "coins") == 1);
        assertEquals("1x", Phone.get(GameScreen.class, "coinText").toString());
        Phone.waitFor("the chimney to pass", () -> obstacles[0][1] < 20);

        Phone.set(GameScreen.class, "speedLevel", 2);
        Phone.set(GameScreen.class, "speed", 10);
        Phone.set(GameScreen.class, "bonusIsActive", false);
        // A type 4 obstacle 10 pixels above his top, met at speed 10, is one he hits: speed must
        // drop and no gift is counted.
        obstacles[1] = new int[]{4, Player.getX() + 20, Player.getY() - 10};
        Phone.waitFor("the chimney to pass", () -> obstacles[1][1] < 0);
        assertTrue("slower", (Integer) Phone.get(GameScreen.class, "speed") < 10);
        assertEquals("no gift from a chimney he hits", 1, Phone.get(GameScreen.class, "coins"));
    }

    @Test
    public void pauseStopsTheRunAndResumeGoesOn() throws Exception {
        startRun();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("paused", 3, state());
        int distance = distance();
        // 400 ms with no change shows that the pause stops the distance.
        Thread.sleep(400);
        assertEquals("no distance while paused", distance, distance());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, state());
        Phone.waitFor("the run to go on", () -> distance() > distance);
        // The bottom-right corner holds the pause icon. The resume tap's y is the middle of an
        // icon whose bottom sits 30 pixels above the bottom of the window image.
        Phone.tap(ScreenSize.width - 5, ScreenSize.height - 5);
        assertEquals("the pause icon pauses", 3, state());
        Phone.tap(10, GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 30 + GameResources.iconHeight / 2);
        assertEquals("a tap on the left icon resumes", 1, state());
        // State 2 is rising, so the resume tap must not also start a jump.
        assertTrue("and is no jump", Player.getState() != 2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, state());
        Phone.press(Phone.RIGHT_SOFT);
        // Leaving from the pause clears MainCanvas.game, so the next startRun goes through the
        // menu.
        assertTrue("the right soft key leaves for the menu", MainCanvas.screen instanceof MenuScreen);
        assertEquals(null, MainCanvas.game);
    }

    @Test
    public void theDistanceShakesByARandomBit() {
        for (int i = 0; i < 100; i++) {
            // The hundred draws check only the range of the value, not how evenly it spreads.
            int bit = GameUtil.randomBit(2);
            assertTrue(bit == 0 || bit == 1);
        }
    }

    @Test
    public void replayStartsAFreshRun() throws Exception {
        startRun();
        waitForGameOver();
        Phone.press(Phone.FIRE);
        assertEquals(1, state());
        assertEquals(0, distance());
        assertEquals(1, Player.getState());
        // A fresh run puts his feet 140 pixels above the bottom of the screen, so his top is
        // santaHeight higher than that.
        assertEquals(ScreenSize.height - 140 - GameResources.santaHeight, Player.getY());
        Phone.waitFor("the new run to count", () -> distance() > 0);
    }
}
