/*
 * Runs an endless side-scrolling rooftop runner on a MIDP canvas. update advances one frame of a
 * four-state machine and then asks the canvas to repaint, which leads to render. The world is a
 * Vector of 20-pixel Segment columns that scrolls left by stepProgress. Each time a full column
 * has passed, the first column is dropped, decorations, obstacles, the icicle and the bonus shift
 * 20 pixels, and a new column is appended from the current building or gap run. Almost all state
 * is static, so it outlives any one instance and is reset by the constructor and by the restart
 * branch of fire.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen implements Screen
{
    /**
     * Sky offset in pixels, derived as half of skyTicks so the sky moves one pixel every two
     * frames.
     */
    private static int skyX = 0;

    private static int skyTicks = 0;

    /**
     * Canvas that update and fire ask to repaint; render draws onto it.
     */
    private Canvas c;

    /**
     * Selects the branch taken by update, fire, release, render and the pointer handlers; only
     * update moves it out of 0.
     */
    private int state;

    private static int groundY;

    /**
     * Pixels the first column has scrolled out of view, kept in 0 to 19; every stored world x is
     * drawn minus this value.
     */
    private static int stepProgress = 0;

    /**
     * One Segment per screen column, index 0 leftmost; its size stays at segmentColumns because
     * each column step removes one and appends one, and update reads indices 2 and 3 as the
     * columns under the player.
     */
    private static Vector segments = new Vector();

    /**
     * Ten slots of [kind, x, y]; kind -9999 marks a free slot, 0 to 2 are lamps (2 adds a bird
     * image), 10 to 12 are window1 frames and 20 to 22 are window2 frames.
     */
    private static int[][] decorations = new int[10][3];

    /**
     * Five slots of [kind, x, y]; kind -9999 marks a free slot and 3 or 4 selects chimney1 or
     * chimney2; y is the top edge used for both drawing and the hit test.
     */
    private static int[][] obstacles = new int[5][3];

    /**
     * Scratch reference for each newly built Segment before it is added to segments.
     */
    private static Segment s2;

    /**
     * Scratch reference used by paintGame while drawing each column.
     */
    private static Segment s = new Segment();

    /**
     * Scratch reference used by update for the wall and roof checks.
     */
    private static Segment s3 = new Segment();

    /**
     * Columns still to append for the current run; it is decremented per appended column and
     * runEnded is set when it reaches 0.
     */
    private int runLength = 0;

    /**
     * Height of the current run in 20-pixel rows; 0 for a gap, so a gap segment's top sits at the
     * screen bottom.
     */
    private int roofRows = 0;

    /**
     * True when the next appended column starts a new run, which toggles segmentFlag.
     */
    private static boolean runEnded = true;

    private static int groundMargin = 20;

    /**
     * 1 for building, 0 for gap, as passed to Segment.init; it starts at 1 so the first generated
     * run, after the toggle, is a gap.
     */
    private static int segmentFlag = 1;

    private static boolean gameOver = false;

    private static boolean hitByIcicle = false;

    /**
     * Offset 0, 3 or 6 added to segment types 0 (start), 1 (middle) and 2 (end) to choose a tile
     * strip; 3 also brings chimney type 3 and window2 decorations.
     */
    private static int tileSet = 0;

    private static int holdTicks = 0;

    /**
     * Strength passed to Player.jump on every frame while the pad is held; fire resets it to 20
     * and update raises it to at most 50.
     */
    private static int jumpStrength = 20;

    /**
     * Columns passed while running since the last speed change by a chimney; every speedUpInterval
     * of them raises the speed.
     */
    private static int speedUpCounter = 0;

    private boolean padHeld = false;

    private static int bestScore = 0;

    /**
     * Speeds reached by speed-ups, indexed by speedLevel; the starting speed 4 lies outside the
     * table.
     */
    private static int[] speedTable = {5, 7, 10};

    /**
     * Pixels added to stepProgress per frame.
     */
    private static int speed = 4;

    private static int speedLevel = 0;

    /**
     * While true a gift sprite is drawn at bonusWorldX and bonusWorldY, falling 3 pixels per
     * frame.
     */
    private static boolean bonusIsActive = false;

    /**
     * Frame of the gifts sprite, chosen when a coin is counted.
     */
    private static int bonusFrameIndex = 0;

    private static int bonusWorldX = 0;

    private static int bonusWorldY = 0;

    /**
     * Reused buffers for the distance and coin labels so no new text is built each frame; coinText
     * reads as the count followed by x.
     */
    private static StringBuffer distanceText = new StringBuffer();

    private static StringBuffer coinText = new StringBuffer();

    private static int distance = 0;

    private static int coins = 0;

    private static int totalScore = 0;

    private static int speedUpInterval = 20;

    /**
     * While true the bird crosses from the right edge at 6 pixels per frame.
     */
    private static boolean birdFlying = false;

    private static int birdX = 30;

    private static int birdY = 40;

    private static int birdFrame = 0;

    /**
     * True when a new icicle may be placed on the next plain building.
     */
    private static boolean icicleGone = true;

    /**
     * Screen column index of the icicle, decremented with each column step; the hit test only runs
     * while it is between 1 and 4.
     */
    private static int icicleColumn = 0;

    /**
     * Icicle sprite frame: 0 while falling, 1 on first contact with the roof, 2 once settled.
     */
    private static int icicleFrame = 0;

    private static int icicleX = -20;

    private static int icicleY = -20;

    /**
     * Roof top the icicle lands on, set when it is placed.
     */
    private static int icicleGroundY = 0;

    /**
     * Lower bound on building run length, raised to 14 at the top speed level and back to 10 when
     * a chimney slows the player.
     */
    private static int minBuildingLength = 10;

    /**
     * Frames since the last explicit System.gc call in update.
     */
    private static int gcCounter = 0;

    /**
     * Resets the shared static state for a new game, mirroring the restart branch in fire, and
     * leaves state at 0 so the first update loads resources.
     */
    GameScreen(Canvas canvas, int mode)
    {
        Log.enter("> ScreenGame.ScreenGame()");

        c = canvas;

        runEnded = true;
        gameOver = false;
        hitByIcicle = false;
        segmentFlag = 1;
        distance = 0;
        coins = 0;
        stepProgress = 0;

        icicleX = -20;
        icicleY = -40;

        hitByIcicle = false;
        icicleGone = true;

        minBuildingLength = 10;
        speedUpInterval = 20;
        speedUpCounter = 0;
        speedLevel = 0;
        speed = 4;

        groundY = ScreenSize.height - 100 - groundMargin;

        skyX = 0;
        skyTicks = 0;

        coinText.setLength(0);
        coinText.append("0x");

        // Rebuilds the starting rooftop and decorations; called after the speed and icicle fields
        // are set but before any resource loading, which happens in update.
        reset();

        state = 0;

        Log.exit("< ScreenGame.ScreenGame()");
    }

    /**
     * @brief Updates the game one frame.
     *
     * state 0: loads resources and builds the background, then -> state 1
     * state 1: main game routine
     * state 2: game over
     * state 3: paused
     */
    public final void update(long l)
    {
        switch (state)
        {
            // Runs once per game: loads resources, restarts the music and places the player on the
            // starting roof, whose top is 7 rows (140 pixels) above the screen bottom as built by
            // reset.
            case 0:
                GameResources.loadGameResources();
                SantaDashMidlet.musicPlayer.stopAll();
                SantaDashMidlet.musicPlayer.setEnabled(true);
                if (Settings.musicOn)
                {
                    SantaDashMidlet.musicPlayer.play(SantaDashMidlet.gameMusic, -1);
                }
                Player.setPosition(20, ScreenSize.height - 140 - GameResources.santaHeight);
                generateBackground();
                state = 1;
                // falls through to repaint
            case 2:
                c.repaint();
                c.serviceRepaints();
                break;

            case 1:
            {
                if (!gameOver)
                {
                    // With a 240-pixel background, skyTicks 482 gives skyX 241, so skyTicks
                    // becomes 1 and the sky wraps to offset 0 or 1 on the next frames.
                    skyX = ++skyTicks >> 1;
                    if (GameResources.backgroundWidth - skyX < 0)
                    {
                        skyTicks = Math.abs(GameResources.backgroundWidth - skyX);
                    }
                }
                if (padHeld)
                {
                    // jump strength grows while the pad is held
                    if (++holdTicks == 1)
                    {
                        holdTicks = 0;
                        if ((jumpStrength += 2) > 50)
                        {
                            jumpStrength = 50;
                        }
                    }
                    Player.jump(jumpStrength);
                }
                // Column 3 is a building wall: once the player is past wallX, adjusted by the
                // scroll, and lower than that building's roof, the run ends in a crash.
                if ((s3 = (Segment) segments.elementAt(3)).getFlag() != 0)
                {
                    if (Player.getX() > GameResources.wallX - stepProgress && Player.getY() > ScreenSize.height - s3.getRows() * 20)
                    {
                        Player.setDucking(false);
                        Player.crash();
                        gameOver = true;
                    }
                }
                Player.update();
                int i2;
                // Picks the column under the player's feet: column 2 while stepProgress is at most
                // 4, column 3 after that; i2 is 1 only when that column is a gap.
                if (stepProgress > 4)
                {
                    if (((Segment) segments.elementAt(3)).getFlag() == 0)
                    {
                        i2 = 1;
                    }
                    else
                    {
                        i2 = 0;
                    }
                }
                else
                {
                    if (((Segment) segments.elementAt(2)).getFlag() == 0)
                    {
                        i2 = 1;
                    }
                    else
                    {
                        i2 = 0;
                    }
                }
                if (i2 != 0)
                {
                    Player.land();
                }
                int px = Player.getX();
                int py = Player.getY();
                // Tests each chimney against the player's x plus half the speed, within a 20-pixel
                // span starting at the chimney's x.
                for (int k = 0; k < 5; k++)
                {
                    if (obstacles[k][0] != -9999 && (obstacles[k][0] == 3 || obstacles[k][0] == 4)
                            && px + (speed >> 1) >= obstacles[k][1] && px + (speed >> 1) <= obstacles[k][1] + 20)
                    {
                        // Below the chimney top counts as hitting it: the speed drops one level,
                        // e.g. level 1 speed 5 becomes level 0 speed 5, and another hit takes the
                        // level to 0 with speed 4.
                        if (py > obstacles[k][2])
                        {
                            speedUpCounter = 0;
                            if (--speedLevel < 0)
                            {
                                speedLevel = 0;
                                speed = 4;
                            }
                            else
                            {
                                speed = speedTable[speedLevel];
                            }
                            minBuildingLength = 10;
                        }
                        // Above the chimney top counts as a pickup; coins rises only when no bonus
                        // is already showing, so one pass over a chimney that spans several frames
                        // adds one coin.
                        if (py < obstacles[k][2])
                        {
                            if (!bonusIsActive)
                            {
                                coins++;
                                coinText.setLength(0);
                                coinText.append(Integer.toString(coins));
                                coinText.append("x");
                                bonusFrameIndex = GameUtil.randomInt(3);
                            }
                            bonusIsActive = true;
                            bonusWorldX = obstacles[k][1];
                            bonusWorldY = py;
                        }
                    }
                }

                // A crash ends the game only once the player has fallen below the screen; score is
                // distance plus 100 per coin, e.g. 150 m and 3 coins gives 450.
                if (gameOver && Player.getY() > ScreenSize.height)
                {
                    if ((totalScore = distance + coins * 100) > bestScore)
                    {
                        bestScore = totalScore;
                    }
                    state = 2;
                }
                // An icicle hit ends the game at once, with the same scoring as a crash.
                if (hitByIcicle)
                {
                    if ((totalScore = distance + coins * 100) > bestScore)
                    {
                        bestScore = totalScore;
                    }
                    state = 2;
                }

                // bird flight
                if (!birdFlying && GameUtil.randomInt(200) == 50)
                {
                    birdX = ScreenSize.width;
                    birdY = GameUtil.randomInt(60);
                    birdFlying = true;
                }
                if (birdFlying)
                {
                    if (++birdFrame > 8)
                    {
                        birdFrame = 0;
                    }
                    if ((birdX -= 6) < -20)
                    {
                        birdFlying = false;
                    }
                }

                // falling icicle
                if (icicleX < ScreenSize.width)
                {
                    if ((icicleY += 10) > ScreenSize.height)
                    {
                        icicleGone = true;
                    }
                    if (icicleY + GameResources.icicleHeight >= icicleGroundY)
                    {
                        icicleY -= 10;
                        if (icicleFrame == 0)
                        {
                            icicleY += 3;
                            icicleFrame = 1;
                        }
                        else if (icicleFrame == 1)
                        {
                            icicleY = icicleGroundY - GameResources.icicleHeight + 3;
                            icicleFrame = 2;
                        }
                    }
                }
                // The gift falls 3 pixels per frame and disappears once below 80 pixels above the
                // screen bottom.
                if (bonusIsActive && (bonusWorldY += 3) > ScreenSize.height - 80)
                {
                    bonusIsActive = false;
                }
                // Player box runs from getX minus santaWidth to getX, with getY as its bottom; the
                // icicle's box is narrowed by 10 on its right side and moved left by twice the
                // speed on the other.
                if (icicleColumn < 5 && icicleColumn > 0)
                {
                    int left = Player.getX() - GameResources.santaWidth;
                    int right = Player.getX();
                    int bottom = Player.getY();
                    // the icicle
                    if (bottom > icicleY && right > icicleX - (speed << 1) + 5 && left < icicleX + GameResources.icicleWidth - 10)
                    {
                        hitByIcicle = true;
                    }
                }

                // Place the Player on the roof
                int i3 = (s3 = (Segment) segments.elementAt(2)).getFlag();
                if (Player.isFalling())
                {
                    if (i3 != 0 && s3.getY() <= Player.getY() + GameResources.santaHeight - 20)
                    {
                        Player.setPosition(20, s3.getY() - GameResources.santaHeight);
                        // Types above 2 use tile sets 3 or 6; for them ducking is turned off,
                        // otherwise on.
                        if (s3.getType() > 2)
                        {
                            Player.setDucking(false);
                        }
                        else
                        {
                            Player.setDucking(true);
                        }
                    }
                    if (i3 == 0 && s3.getY() < Player.getY() + GameResources.santaHeight)
                    {
                        Player.crash();
                        gameOver = true;
                    }
                }
                // A column step happens when 20 pixels have accrued; any excess is dropped, so at
                // speed 7 the steps come at 7, 14, 21 and restart at 0.
                if (!gameOver && (stepProgress += speed) >= 20)
                {
                    stepProgress = 0;
                    segments.removeElementAt(0);
                    distance++;
                    distanceText.setLength(0);
                    distanceText.append(Integer.toString(distance));
                    distanceText.append("m");

                    // Each speed-up first applies the current level and then raises it: 4 becomes
                    // 5 at level 1, then 7 at level 2 with longer buildings, then 10 for good.
                    if (Player.getState() == Player.RUNNING && ++speedUpCounter % speedUpInterval == 0)
                    {
                        speed = speedTable[speedLevel];
                        if (++speedLevel > 2)
                        {
                            speedLevel = 2;
                        }
                        if (speedLevel == 2)
                        {
                            minBuildingLength = 14;
                        }
                    }
                    // Everything in world pixels shifts one column left with the scroll; slots
                    // whose x falls below -40 are freed.
                    if (bonusIsActive && (bonusWorldX -= 20) < -20)
                    {
                        bonusIsActive = false;
                    }

                    icicleX -= 20;
                    icicleColumn--;

                    if (icicleX < -20)
                    {
                        icicleGone = true;
                    }
                    for (int i = 0; i < 10; i++)
                    {
                        decorations[i][1] -= 20;

                        if (decorations[i][1] < -40)
                        {
                            decorations[i][0] = -9999;
                        }
                        if (i < 5)
                        {
                            obstacles[i][1] -= 20;

                            if (obstacles[i][1] < -40)
                            {
                                obstacles[i][0] = -9999;
                            }
                        }
                    }
                    boolean flag = false;
                    // A new run starts: the flag toggles, so buildings and gaps always alternate.
                    if (runEnded)
                    {
                        if (segmentFlag == 0)
                        {
                            segmentFlag = 1;
                        }
                        else
                        {
                            segmentFlag = 0;
                        }

                        // gap
                        if (segmentFlag == 0)
                        {
                            // Gap run of 4 plus randomInt(3) columns with no roof.
                            runLength = 4 + GameUtil.randomInt(3);
                            roofRows = 0;
                        }

                        // building
                        if (segmentFlag == 1)
                        {
                            // Building run of at least minBuildingLength columns, 7 or 8 rows
                            // high, with tile set 0 or 3.
                            runLength = minBuildingLength + GameUtil.randomInt(5);
                            roofRows = 7 + GameUtil.randomInt(2);
                            tileSet = GameUtil.randomInt(2) == 0 ? 0 : 3;
                            // A tile-set-0 building gets either an icicle or a chance at a
                            // chimney; a tile-set-3 building always gets the chimney chance.
                            if (tileSet == 0)
                            {
                                int choice = GameUtil.randomInt(2) == 0 ? 0 : 1;
                                if (choice == 0)
                                {
                                    // segments.size() here is the index the new column will take,
                                    // since column 0 was already removed, so startX is the run's
                                    // first column in world pixels.
                                    int startX = segments.size() * 20;
                                    int roofY = ScreenSize.height - roofRows * 20;
                                    if (icicleGone)
                                    {
                                        icicleFrame = 0;
                                        icicleGroundY = roofY;
                                        icicleY = -20;
                                        // The icicle goes at column offset 2 plus
                                        // randomInt(runLength - 4); e.g. startX 220 with offset 3
                                        // gives icicleX 320 and icicleColumn 16.
                                        icicleColumn = (icicleX = startX + (2 + GameUtil.randomInt(runLength - 4)) * 20) / 20;
                                        icicleGone = false;
                                    }
                                }
                                if (choice == 1)
                                {
                                    spawnObstacle(tileSet, runLength, roofRows);
                                }
                            }
                            if (tileSet != 0)
                            {
                                spawnObstacle(tileSet, runLength, roofRows);
                            }
                            // Two windows per building, three on tile set 3 when longer than 10
                            // columns or on tile set 0 when longer than 14.
                            int slot = 0;
                            int windowsLeft = 2;
                            if (tileSet == 3 && runLength > 10)
                            {
                                windowsLeft = 3;
                            }
                            if (tileSet == 0 && runLength > 14)
                            {
                                windowsLeft = 3;
                            }
                            if (tileSet == 0)
                            {
                                // Checking windowsLeft in ascending order means at most one window
                                // is placed per pass, since a decrement never enables a later
                                // check; each window goes into the next free slot and the loop
                                // ends when all are placed or the slots run out.
                                while (windowsLeft != 0 && slot < 10)
                                {
                                    if (decorations[slot][0] == -9999)
                                    {
                                        if (windowsLeft == 1)
                                        {
                                            decorations[slot][0] = 10 + GameUtil.randomInt(3);
                                            // Window positions: the last one sits ending 2 columns
                                            // before the run end, the second 2 columns in, and the
                                            // third centered over the run, all 2 rows below the
                                            // roof.
                                            decorations[slot][1] = (segments.size() + runLength - 2) * 20 - GameResources.window1Width;
                                            decorations[slot][2] = ScreenSize.height - (roofRows - 2) * 20;
                                            windowsLeft--;
                                            slot++;
                                        }

                                        if (windowsLeft == 2)
                                        {
                                            decorations[slot][0] = 10 + GameUtil.randomInt(3);
                                            decorations[slot][1] = (segments.size() + 2) * 20;
                                            decorations[slot][2] = ScreenSize.height - (roofRows - 2) * 20;
                                            windowsLeft--;
                                            slot++;
                                        }

                                        if (windowsLeft == 3)
                                        {
                                            decorations[slot][0] = 10 + GameUtil.randomInt(3);
                                            decorations[slot][1] = segments.size() * 20 + (runLength * 20 - GameResources.window1Width >> 1);
                                            decorations[slot][2] = ScreenSize.height - (roofRows - 2) * 20;
                                            windowsLeft--;
                                            slot++;
                                        }
                                        continue;
                                    }
                                    slot++;
                                }
                            }
                            if (tileSet == 3)
                            {
                                // Same placement scheme as above for tile set 3, with window2
                                // frames set 4 rows below the roof plus 30 pixels and nudged 5
                                // pixels inwards.
                                while (windowsLeft != 0 && slot < 10)
                                {
                                    if (decorations[slot][0] == -9999)
                                    {
                                        if (windowsLeft == 1)
                                        {
                                            decorations[slot][0] = 20 + GameUtil.randomInt(3);
                                            decorations[slot][1] = (segments.size() + runLength - 1) * 20 - GameResources.window1Width - 5;
                                            decorations[slot][2] = ScreenSize.height - (roofRows - 4) * 20 + 30;
                                            windowsLeft--;
                                            slot++;
                                        }

                                        if (windowsLeft == 2)
                                        {
                                            decorations[slot][0] = 20 + GameUtil.randomInt(3);
                                            decorations[slot][1] = (segments.size() + 1) * 20 + 5;
                                            decorations[slot][2] = ScreenSize.height - (roofRows - 4) * 20 + 30;
                                            windowsLeft--;
                                            slot++;
                                        }

                                        if (windowsLeft == 3)
                                        {
                                            decorations[slot][0] = 20 + GameUtil.randomInt(3);
                                            decorations[slot][1] = segments.size() * 20 - 5 + (runLength * 20 - GameResources.window2Width >> 1);
                                            decorations[slot][2] = ScreenSize.height - (roofRows - 4) * 20 + 30;
                                            windowsLeft--;
                                            slot++;
                                        }
                                        continue;
                                    }
                                    slot++;
                                }
                            }
                        }
                        // After a building or gap is set up, a tile set of 0 is rerolled to 0 or
                        // 6, so set 6 only reaches segment types and never chimneys or windows.
                        if (tileSet == 0)
                        {
                            tileSet = GameUtil.randomInt(2) == 0 ? 0 : 6;
                        }
                        runEnded = false;
                        flag = true;
                    }

                    // At the start of a gap, one lamp goes into the first free slot, centered over
                    // the gap at the fixed height 230.
                    if (segmentFlag == 0 && flag)
                    {
                        for (int i = 0; i < 10; i++)
                        {
                            if (decorations[i][0] == -9999)
                            {
                                decorations[i][0] = GameUtil.randomInt(4);
                                if (decorations[i][0] == 0)
                                {
                                    decorations[i][1] = segments.size() * 20 + (runLength * 20 - GameResources.lamp1Width >> 1);
                                }
                                if (decorations[i][0] == 1)
                                {
                                    decorations[i][1] = segments.size() * 20 + (runLength * 20 - GameResources.lamp2Width >> 1);
                                }
                                if (decorations[i][0] == 2)
                                {
                                    decorations[i][1] = segments.size() * 20 + (runLength * 20 - GameResources.lamp1Width >> 1);
                                }
                                decorations[i][2] = 230;
                                break;
                            }
                        }
                    }
                    s2 = new Segment();
                    // The first column of a run uses the start type, the last the end type and all
                    // others the middle type; if a run is one column long the end type wins
                    // because it is set second.
                    if (flag)
                    {
                        s2.init(roofRows, segmentFlag, ScreenSize.height - roofRows * 20, 0 + tileSet);
                    }
                    if (runLength == 1)
                    {
                        s2.init(roofRows, segmentFlag, ScreenSize.height - roofRows * 20, 2 + tileSet);
                    }
                    if (runLength != 1 && !flag)
                    {
                        s2.init(roofRows, segmentFlag, ScreenSize.height - roofRows * 20, 1 + tileSet);
                    }
                    segments.addElement(s2);
                    // The run counter falls once per appended column; at 0 the next column step
                    // starts a new run.
                    runLength--;
                    if (runLength == 0)
                    {
                        runEnded = true;
                    }
                }
                // Requests a collection on every 101st playing frame.
                if (++gcCounter > 100)
                {
                    System.gc();
                    gcCounter = 0;
                }
                c.repaint();
                c.serviceRepaints();
                return;
            }

            case 3:
                c.repaint();
                c.serviceRepaints();
                return;

            default:
                break;
        }
    }

    /**
     * @brief Handles the user's fire and soft key input.
     */
    public final void fire()
    {
        switch (state)
        {
            case 0:
                return;

            case 1:
                // Starting a jump only from running resets the held strength to 20; update keeps
                // calling Player.jump while padHeld stays true.
                if (Player.getState() == Player.RUNNING)
                {
                    padHeld = true;
                    jumpStrength = 20;
                    Player.jump(20);
                }
                // Checked after the jump, so when pointerPressed sets fireHeld before calling
                // fire, the same call both jumps and calls Player.release.
                if (KeyHandler.fireHeld)
                {
                    Player.release();
                }
                if (KeyHandler.rightSoftHeld)
                {
                    state = 3;
                }
                return;

            case 2:
                // Restart: frees every decoration and obstacle slot before reset, which refills
                // three window slots, then repeats the constructor's field resets and resumes
                // play.
                if (KeyHandler.fireHeld || KeyHandler.rightSoftHeld)
                {
                    for (int i2 = 0; i2 < 10; i2++)
                    {
                        decorations[i2][0] = -9999;
                        if (i2 < 5)
                        {
                            obstacles[i2][0] = -9999;
                        }
                    }

                    reset();
                    generateBackground();
                    icicleX = -20;
                    icicleY = -40;
                    hitByIcicle = false;
                    icicleGone = true;

                    runEnded = true;
                    gameOver = false;
                    hitByIcicle = false;
                    segmentFlag = 1;
                    distance = 0;
                    coins = 0;
                    stepProgress = 0;

                    minBuildingLength = 10;
                    speedUpInterval = 20;
                    speedUpCounter = 0;
                    speedLevel = 0;
                    speed = 4;

                    groundY = ScreenSize.height - 100 - groundMargin;

                    skyX = 0;
                    skyTicks = 0;
                    coinText.setLength(0);
                    coinText.append("0x");

                    state = 1;
                }
                // Leaving from game over unloads game resources, reloads the splash image,
                // switches the canvas to a new menu and offers the best score to the high-score
                // list.
                if (KeyHandler.leftSoftHeld)
                {
                    GameResources.unloadGameResources();
                    GameResources.splash = GameUtil.loadImage("/s.png");
                    MainCanvas.screen = MainCanvas.menu = new MenuScreen(c);
                    MainCanvas.game = null;

                    // Try to show a high score form.
                    SantaDashMidlet.instance.showHighScores(false);
                    if (SantaDashMidlet.highScores.qualifies(bestScore))
                    {
                        SantaDashMidlet.instance.showHighScores(true);
                        SantaDashMidlet.highScores.insertScore(bestScore);
                    }
                    else
                    {
                        SantaDashMidlet.releaseHighScores();
                    }
                    c.repaint();
                    c.serviceRepaints();
                }
                return;

            case 3:
                // From pause, left resumes play and right leaves for the menu without touching
                // high scores.
                if (KeyHandler.leftSoftHeld)
                {
                    state = 1;
                }
                if (KeyHandler.rightSoftHeld)
                {
                    GameResources.unloadGameResources();
                    GameResources.splash = GameUtil.loadImage("/s.png");
                    MainCanvas.screen = MainCanvas.menu = new MenuScreen(c);
                    MainCanvas.game = null;
                    c.repaint();
                    c.serviceRepaints();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Ends the held jump when the key is let go during play; other states ignore the release.
     */
    public final void release()
    {
        switch (state)
        {
            case 0:
                return;

            case 1:
                padHeld = false;
                break;

            default:
                break;
        }
    }

    /**
     * Draws the current state: splash while loading, the game scene while playing, and the scene
     * with a window, icons and texts over it when the game is over or paused.
     */
    public final void render(Graphics g255)
    {
        switch (state)
        {
            case 0:
                g255.setColor(0);
                g255.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                GameResources.drawSplash(g255);
                return;

            case 1:
                paintGame(g255);
                return;

            case 2:
                paintGame(g255);
                GameResources.drawWindow(g255);
                // Icons sit 10 pixels inside the window's left and right edges, 30 pixels above
                // its bottom.
                GameResources.drawIcon(7, GameResources.windowX + 10, GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 30, g255);
                GameResources.drawIcon(11, GameResources.windowX - 10 + GameResources.windowImageWidth - GameResources.iconWidth, GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 30, g255);
                g255.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                // Current score on the first row and best score one goIcon height lower, each
                // right-aligned by drawText.
                drawText("" + totalScore, GameResources.windowY + 30 + 5, g255);
                drawText("" + bestScore, GameResources.windowY + 30 + GameResources.goIconHeight + 5, g255);
                g255.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                GameResources.goIcon.setFrame(0);
                GameResources.goIcon.setPosition(GameResources.windowX + 40, GameResources.windowY + 30);
                GameResources.goIcon.paint(g255);
                GameResources.goIcon.setFrame(1);
                GameResources.goIcon.setPosition(GameResources.windowX + 40, GameResources.windowY + GameResources.goIconHeight + 30);
                GameResources.goIcon.paint(g255);
                System.gc();
                return;

            case 3:
                paintGame(g255);
                GameResources.drawWindow(g255);
                GameResources.drawIcon(5, GameResources.windowX + 10, GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 30, g255);
                GameResources.drawIcon(7, GameResources.windowX - 10 + GameResources.windowImageWidth - GameResources.iconWidth, GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 30, g255);
                // A third icon is centered on the screen while paused.
                GameResources.drawIcon(3, ScreenSize.width - GameResources.iconWidth >> 1, ScreenSize.height - GameResources.iconHeight >> 1, g255);
                break;

            default:
                break;
        }
    }

    /**
     * Paints the playing scene back to front: prebuilt back buffer, lower half fill, sky, bird,
     * gift, building columns, player, decorations, chimneys, icicle and the two counters.
     */
    private void paintGame(Graphics g199)
    {
        if (GameResources.backBuffer != null)
        {
            g199.drawImage(GameResources.backBuffer, 0, 0, 0);
        }
        g199.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g199.setColor(21879);
        g199.fillRect(0, ScreenSize.height >> 1, ScreenSize.width, ScreenSize.height >> 1);

        // Sky, drawn twice to wrap around
        if (GameResources.background != null)
        {
            // Two copies of the sky, the second starting where the first ends, cover the screen
            // while skyX runs from 0 to backgroundWidth.
            g199.drawImage(GameResources.background, -skyX, GameResources.backgroundY, 0);
            g199.drawImage(GameResources.background, GameResources.backgroundWidth - skyX, GameResources.backgroundY, 0);
        }

        // bird
        if (birdFlying && GameResources.birdFlight != null)
        {
            g199.setClip(birdX, birdY, GameResources.birdFlightWidth, GameResources.birdFlightHeight);
            GameResources.birdFlight.setFrame(birdFrame);
            GameResources.birdFlight.setPosition(birdX, birdY);
            GameResources.birdFlight.paint(g199);
        }
        g199.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        // Draw bonus
        if (bonusIsActive && GameResources.gifts != null)
        {
            GameResources.gifts.setFrame(bonusFrameIndex);
            GameResources.gifts.setPosition(bonusWorldX - stepProgress, bonusWorldY);
            GameResources.gifts.paint(g199);
        }

        // Draw Segments
        for (int column = 0; column < GameResources.segmentColumns; column++)
        {
            // Drawing stops at the first column whose tile strip is not loaded; gap columns are
            // skipped.
            s = (Segment) segments.elementAt(column);
            if (GameResources.tileStrips[s.getType()] == null)
            {
                break;
            }
            if (s.getFlag() != 0)
            {
                // Each building column is clipped to 20 pixels wide so the tile strip image shows
                // only the slice for that column.
                g199.setClip(column * 20 - stepProgress, ScreenSize.height - s.getRows() * 20, 20, ScreenSize.height >> 1);
                g199.drawImage(GameResources.tileStrips[s.getType()], column * 20 - stepProgress, ScreenSize.height - s.getRows() * 20, 0);
            }
        }
        Player.render(0, g199);
        // Decorations are clipped to the lower half of the screen.
        g199.setClip(0, ScreenSize.height >> 1, ScreenSize.width, ScreenSize.height >> 1);

        // decorations on the buildings
        for (int i = 0; i < 10; i++)
        {
            if (decorations[i][0] != -9999)
            {
                if (decorations[i][0] == 0 && GameResources.lamp1 != null)
                {
                    g199.drawImage(GameResources.lamp1, decorations[i][1] - stepProgress, decorations[i][2], 0);
                }
                if (decorations[i][0] == 1 && GameResources.lamp2 != null)
                {
                    g199.drawImage(GameResources.lamp2, decorations[i][1] - stepProgress, decorations[i][2], 0);
                }
                if (decorations[i][0] == 2 && GameResources.bird != null)
                {
                    g199.drawImage(GameResources.bird, decorations[i][1] - stepProgress + 12, decorations[i][2] - 3, 0);
                }
                if (decorations[i][0] == 2 && GameResources.lamp1 != null)
                {
                    g199.drawImage(GameResources.lamp1, decorations[i][1] - stepProgress, decorations[i][2], 0);
                }
                if (decorations[i][0] > 9 && decorations[i][0] < 20 && GameResources.window1 != null)
                {
                    GameResources.window1.setFrame(decorations[i][0] - 10);
                    GameResources.window1.setPosition(decorations[i][1] - stepProgress, decorations[i][2]);
                    GameResources.window1.paint(g199);
                }
                if (decorations[i][0] > 19 && decorations[i][0] < 30 && GameResources.window2 != null)
                {
                    GameResources.window2.setFrame(decorations[i][0] - 20);
                    GameResources.window2.setPosition(decorations[i][1] - stepProgress, decorations[i][2]);
                    GameResources.window2.paint(g199);
                }
            }
        }

        // draw obstacles
        if (GameResources.chimney1 != null && GameResources.chimney2 != null)
        {
            for (int i22 = 0; i22 < 5; i22++)
            {
                // Chimneys whose screen x lies beyond the right edge are skipped; the clip is then
                // narrowed to the chimney sprite's size.
                if (obstacles[i22][1] - stepProgress <= ScreenSize.width)
                {
                    g199.setClip(obstacles[i22][1] - stepProgress, obstacles[i22][2], 40, 40);
                    if (obstacles[i22][0] == 3)
                    {
                        g199.setClip(obstacles[i22][1] - stepProgress, obstacles[i22][2], GameResources.chimney1Width, GameResources.chimney1Height);
                        GameResources.chimney1.setFrame(0);
                        GameResources.chimney1.setPosition(obstacles[i22][1] - stepProgress, obstacles[i22][2]);
                        GameResources.chimney1.paint(g199);
                    }
                    if (obstacles[i22][0] == 4)
                    {
                        g199.setClip(obstacles[i22][1] - stepProgress, obstacles[i22][2], GameResources.chimney2Width, GameResources.chimney2Height);
                        GameResources.chimney2.setFrame(0);
                        GameResources.chimney2.setPosition(obstacles[i22][1] - stepProgress, obstacles[i22][2]);
                        GameResources.chimney2.paint(g199);
                    }
                }
            }
        }

        // draw icicle
        if (GameResources.icicle != null)
        {
            g199.setClip(icicleX - stepProgress, icicleY, GameResources.icicleWidth, GameResources.icicleHeight);
            GameResources.icicle.setFrame(icicleFrame);
            GameResources.icicle.setPosition(icicleX - stepProgress, icicleY);
            GameResources.icicle.paint(g199);
        }

        // draw the distance
        if (GameResources.digits1 != null)
        {
            GameResources.selectDigitSet(0);
            g199.setColor(16777215);
            // The distance label shakes by a random offset while the game runs and stays still
            // once it is over.
            if (gameOver)
            {
                GameResources.drawDigits(distanceText.toString(), 10, 10, 0, g199);
            }
            else
            {
                GameResources.drawDigits(distanceText.toString(), 10 + GameUtil.randomBit(2), 10 + GameUtil.randomBit(2), 0, g199);
            }
        }

        // draw the coins
        if (GameResources.digits2 != null)
        {
            GameResources.selectDigitSet(1);
            String text = coinText.toString();
            // Right-aligns the coin label 10 pixels from the edge; e.g. "12x" with 10-pixel digits
            // on a 240-pixel screen starts at x 200.
            int i26 = ScreenSize.width - 10 - text.length() * GameResources.digitWidth;
            g199.setColor(16776960);
            GameResources.drawDigits(coinText.toString(), i26, 10, 0, g199);
        }
        GameResources.drawPause(g199);
    }

    /**
     * Draws a number with digit set 2, right-aligned 40 pixels inside the dialog window's right
     * edge at height i; does nothing until those digits are loaded.
     */
    private static void drawText(String s, int i, Graphics g)
    {
        if (GameResources.digits3 == null)
        {
            return;
        }
        GameResources.selectDigitSet(2);

        int i5 = GameResources.windowX - s.length() * GameResources.digitWidth - 40 + GameResources.windowImageWidth;

        g.setColor(16711680);
        GameResources.drawDigits(s, i5, i, 0, g);
    }

    /**
     * With a chance decided by randomInt(10) above 5, puts one chimney into the first free
     * obstacle slot, at column offset l1 within the new run starting at segments.size(); i is the
     * tile set, j the run length and k the roof rows.
     */
    private static void spawnObstacle(int i, int j, int k)
    {
        boolean place = GameUtil.randomInt(10) > 5;
        // The offset is drawn before the chance is tested, so the random sequence advances even
        // when nothing is placed.
        int l1 = GameUtil.randomInt(j - 4) + 2;
        if (place)
        {
            for (int k2 = 0; k2 < 5; k2++)
            {
                if (obstacles[k2][0] == -9999)
                {
                    if (i == 0)
                    {
                        obstacles[k2][0] = 4;
                        obstacles[k2][1] = (segments.size() + l1) * 20;
                        // The chimney's top is one row above the roof; e.g. 7 roof rows on a
                        // 320-pixel screen put the roof at 180 and the chimney at 160, or 157 for
                        // type 4.
                        obstacles[k2][2] = ScreenSize.height - (k + 1) * 20 - 3;
                    }
                    if (i == 3)
                    {
                        obstacles[k2][0] = 3;
                        obstacles[k2][1] = (segments.size() + l1) * 20;
                        obstacles[k2][2] = ScreenSize.height - (k + 1) * 20;
                        return;
                    }
                    return;
                }
            }
            return;
        }
    }

    /**
     * Paints the static backdrop into the back buffer: a grid of tile frame 21, 12 rows by
     * segmentColumns, then 15 plus randomInt(10) random tiles of frames 20 to 23 scattered on it.
     */
    private static void generateBackground()
    {
        Graphics g204 = GameResources.backBuffer.getGraphics();
        for (int column = 0; column < GameResources.segmentColumns; column++)
        {
            for (int row = 0; row < 12; row++)
            {
                GameResources.tiles.setFrame(21);
                GameResources.tiles.setPosition(column * 20, row * 20);
                GameResources.tiles.paint(g204);
            }
        }

        // scatter random tiles over the background
        for (int k2 = 15 + GameUtil.randomInt(10); k2 > 0; k2--)
        {
            GameResources.tiles.setFrame(20 + GameUtil.randomInt(4));
            GameResources.tiles.setPosition(20 * GameUtil.randomInt(12), 20 * GameUtil.randomInt(12));
            GameResources.tiles.paint(g204);
        }
    }

    /**
     * Empties segments and all slots, then lays a single flat building 7 rows high across all
     * columns, with start and end tiles at the ends, and places the player on its roof.
     */
    private static void reset()
    {
        segments.setSize(0);
        for (int i = 0; i < 10; i++)
        {
            decorations[i][0] = -9999;
            if (i < 5)
            {
                obstacles[i][0] = -9999;
            }
        }

        for (int column = 0; column < GameResources.segmentColumns; column++)
        {
            s2 = new Segment();
            if (column == 0)
            {
                s2.init(7, 1, ScreenSize.height - 140, 0);
            }
            else if (column == GameResources.segmentColumns - 1)
            {
                s2.init(7, 1, ScreenSize.height - 140, 2);
            }
            else
            {
                s2.init(7, 1, ScreenSize.height - 140, 1);
            }
            segments.addElement(s2);
        }

        // Three window1 decorations on the starting building at x 20, 100 and 180, 100 pixels
        // above the screen bottom.
        decorations[0][0] = 10;
        decorations[0][1] = 180;
        decorations[0][2] = ScreenSize.height - 100;
        decorations[1][0] = 10;
        decorations[1][1] = 100;
        decorations[1][2] = ScreenSize.height - 100;
        decorations[2][0] = 11;
        decorations[2][1] = 20;
        decorations[2][2] = ScreenSize.height - 100;
        Player.setPosition(20, ScreenSize.height - 140 - GameResources.santaHeight);
    }

    /*
     * Treats pad presses as fire presses.
     */
    public final void pointerPressed(int x, int y)
    {
        // Taps on the bottom corners in game over or pause act as one soft-key press: the key flag
        // is set only for the duration of fire.
        if (state == 2 || state == 3)
        {
            if (GameResources.isBottomLeftTap(x, y))
            {
                KeyHandler.leftSoftHeld = true;
                fire();
                KeyHandler.leftSoftHeld = false;
            }
            if (GameResources.isBottomRightTap(x, y))
            {
                KeyHandler.rightSoftHeld = true;
                fire();
                KeyHandler.rightSoftHeld = false;
            }
        }
        else if (state == 1)
        {
            // A tap within twice the pause icon's size from the bottom-right corner pauses instead
            // of jumping.
            if (y > ScreenSize.height - (GameResources.pauseHeight << 1) && x > ScreenSize.width - (GameResources.pauseWidth << 1))
            {
                state = 3;
                return;
            }
            // Only a running player reacts; fireHeld and padHeld are set before fire so the jump
            // is held until pointerReleased clears them.
            if (Player.getState() == Player.RUNNING)
            {
                KeyHandler.fireHeld = true;
                padHeld = true;
                fire();
            }
        }
    }

    /*
     * Releases pad as fire release.
     */
    public final void pointerReleased(int x)
    {
        // Ends the held jump begun by pointerPressed; taps outside play need no release.
        if (state == 1)
        {
            padHeld = false;
            KeyHandler.fireHeld = false;
        }
    }
}
