/*
 * Shows a local nine-row high-score table on a MIDP game canvas, lets the player type a name and
 * password with keys, touch or a scrolling letter wheel, and exchanges scores with an HTTP
 * service. A single state_ value picks what render draws and how keyPressed and pointerPressed
 * react. setState switches that value and starts or drops the render thread, whose run loop
 * animates the input and network screens. Rows live in parallel [table][row] arrays that
 * insertEntry, removeEntry and syncWithServer reorder together, and loadScores and saveScores keep
 * them in a record store. Requests are comma-separated commands, encoded by encodeChars and toHex
 * and sent with httpGet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Canvas whose run method is the render loop; only the thread stored in renderThread_ keeps
 * looping, so replacing or clearing that field ends the previous loop.
 */
public final class HighScoreCanvas extends GameCanvas implements Runnable {
    private Graphics g_ = null;
    private Thread renderThread_ = null;
    private Font font_ = null;
    /**
     * Wrapped lines shown centred by drawMessage; setState fills it for the message and progress
     * states, and render reads it only in those states, so it must be set before they draw.
     */
    private Vector messageLines_ = null;
    private SantaDashMidlet midlet_ = null;
    // input fields
    private StringBuffer name_ = new StringBuffer();
    /**
     * Together with name_ above, these are the edit buffers for the input screens: loadEntry
     * replaces both, typeKey and the delete branch change them at cursorPos_, and the left soft
     * key copies name_ into the selected row.
     */
    private StringBuffer pass_ = new StringBuffer();
/**
 * Toggled on every pass of the run loop in the input states, so the text cursor blinks at the
 * loop's pace.
 */
private boolean cursorOn_ = false;
    /**
     * Letters of the last digit key or wheel pick; typeKey only uses its first character, and
     * keyPressed compares it with the previous value to reset the key timer.
     */
    private String keyLetters_ = null;
    private String gameName_ = null;
    /**
     * Which field takes typed characters, SCR_INPUT_NAME or SCR_INPUT_PASS; in the SCR_INPUT_PASS
     * state both fields are drawn and this picks the active one.
     */
    private int inputMode_ = 0;
    /**
     * Index of the table shown; every array access and the record store name depend on it, and
     * with tableCount_ of 1 it stays 0.
     */
    private int tableIndex_ = 0;
    /**
     * Length of the text in the active field, capped at 8 by typeKey; a value of 0 also lets the
     * right soft key leave the input screen.
     */
    private int cursorPos_ = 0;
    /**
     * Highlighted row, 0..8; insertEntry moves it to a new row and the key and pointer handlers
     * step it.
     */
    private int selectedRow_ = 0;
    private int resetCounter_ = 0;
    private int tableCount_ = 0;
    private int leftSoftKey_ = 0;
    private int rightSoftKey_ = 0;
    /**
     * Height of an input frame: font height plus 6, for a 3-pixel inset above and below the text.
     */
    private int rowHeight_ = 0;
private int nameLabelY_ = 0;
    private int nameTextX_ = 0;
    public int nameColor = 0;
    public int nameFieldY = 0;
    private int nameFieldX_ = 0;
    private int nameFieldWidth_ = 0;
    private int passLabelY_ = 0;
    private int passLabelX_ = 0;
    public int passColor = 0;
    private int passFieldY_ = 0;
    private int passFieldX_ = 0;
    private int passFieldWidth_ = 0;
    
    /**
     * Current screen, one of the SCR_ constants, or -1 briefly while a typed name is being stored.
     */
    private int state_ = 0;
    /**
     * The two input values double as inputMode_ values, so SCR_INPUT_NAME and SCR_INPUT_PASS must
     * stay distinct.
     */
    private static final int SCR_INPUT_NAME = 0;
    private static final int SCR_INPUT_PASS = 1;
    private static final int SCR_SCORES = 2;
    private static final int SCR_ERROR = 6;
    private static final int SCR_PASSWORD = 4;
    private static final int SCR_PASS_ERROR = 7;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Pixel offset of the progress stripes, counted up by run and wrapped at twice cellSize.
     */
    private int animFrame = 0;
    /**
     * Origin of the progress bar, set in the constructor one cell in from the left and two cells
     * plus two pixels up from the bottom.
     */
    private int gridX = 0;

    private int gridY = 0;
    private int gridWidth = 0;
    private int fillColor = 0xffffff;
    private int cellSize = 0;
    
    /**
     * Bounds of the score list and input area in screen coordinates, as passed to the constructor.
     */
    private int listX = 0;
    
    private int listY = 0;
    private int listWidth = 0;
    private int listHeight = 0;
    /**
     * Starts as initialOkFlag and is cleared by insertScore.
     */
    private int okEnabled = 0;
    // static key repeating logic
    private long lastKeyTime_ = 0L;

    /**
     * Row data is held in [table][row] parallel arrays for one table of nine rows, kept in
     * descending points order; all fields of a row must move together, as insertEntry and
     * removeEntry do. serverIds holds -1 for rows the service has not numbered.
     */
    private int[][] serverIds = null;
    private int[][] points = null;
    /**
     * True for rows added locally by insertScore, false for default rows and rows taken from the
     * service; countFilled counts the true ones.
     */
    private boolean[][] filled = null;
    /**
     * False for locally inserted scores, true for default and server rows; the scores screen and
     * the right soft key use it to choose between editing and syncing.
     */
    private boolean[][] editable = null;
    private String[][] names = null;
    /**
     * Static, so shared by every instance; it prefills the name of the next inserted score and is
     * stored after the rows.
     */
    private static String lastName = "";
    private String[][] passwords = null;

    private static int spareCount = 0;
    /**
     * Set by arrow presses and taps, cleared by every new key or tap, and passed to
     * LetterWheel.scroll on each run-loop pass.
     */
    private	boolean leftHeld = false, rightHeld = false;
    private static final int SCR_VERIFY = 3;

    private static final int SCR_SEND = 5;

    private static final int SCR_SYNC = 8;
    private static int initialOkFlag = 1;

    static {
        // Constructs a ScoreInit once, when this class is loaded.
        new ScoreInit();
    }

    /**
     * Base address of the score service; the hex-encoded command is appended as the value of its a
     * parameter.
     */
    private static String serviceUrl = "http://www.acme.example/scoreservice.php?a=";
    /**
     * Replies are judged by their first five characters; httpGet with full false keeps exactly
     * five, so validateUser can compare the whole reply with okPrefix.
     */
    private static String okPrefix = "ss:OK", errorPrefix = "ss:ER";
    /**
     * Displayed rank per row, or -1 when unknown; insertEntry marks trailing local rows -1 and
     * syncWithServer fills them in from the service.
     */
    private int[][] places = null;
    /**
     * Record id per table in its record store, -1 until saveScores adds the record.
     */
    private int[] recordIds = null;

    /**
     * Counts rows 0..8 of the current table whose filled flag is set, so the result ranges from 0
     * to 9.
     */
    private int countFilled() {
        int len = 8;
        int result = 0;
        for (int i = len; i >= 0; --i) {
            if (filled[tableIndex_][i]) {
                ++result;
            }
        }
        return result;
    }

    /**
     * A positive score qualifies if it beats the last row or fewer than three rows are local. With
     * the default points of 1800 down to 200, a score of 150 still qualifies while no local rows
     * exist, because the second test alone suffices.
     */
    public final boolean qualifies(int score) {
        if (((points[tableIndex_][8] < score) ||
                (countFilled() < 3)) &&
                (score > 0)) {
            return true;
        } else {
            return false;
        }
    }

    //~ Constructors ===================================================================================================
    public HighScoreCanvas(String gameName, SantaDashMidlet midlet, Font font, int leftSoftKey, int rightSoftKey, int numOfBuiltIn, int listX, int listY, int listWidth, int listHeight, int screenWidth, int screenHeight) {
        // Passing false keeps game keys delivered to keyPressed instead of suppressing them.
        super(false);
        setFullScreenMode(true);
        gameName_ = gameName;
        midlet_ = midlet;
        font_ = font;
        state_ = SCR_SCORES;
        tableCount_ = 1;
        this.listX = listX;
        this.listY = listY;
        this.listWidth = listWidth;
        this.listHeight = listHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        okEnabled = initialOkFlag;

        // Soft key codes are stored as absolute values, and each comparison applies Math.abs to
        // the incoming code, so a negative or positive code matches either way.
        leftSoftKey_ = Math.abs(leftSoftKey);
        rightSoftKey_ = Math.abs(rightSoftKey);
        keyLetters_ = "";

        // Integer division rounds the width down to a multiple of 50 first: a 240-pixel width
        // gives 4 * 5 = 20, and widths under 50 give 0.
        cellSize = (getWidth() / 50) * 5;

        //load or create records
        recordIds = new int[1];
        // Defaults for one table of nine rows: ranks 1..9, points 1800 down to 200 in steps of
        // 200, empty passwords, no server ids, not local and editable. loadScores then overwrites
        // them if a stored record exists.
        serverIds = new int[1][9];
        places = new int[1][9];
        filled = new boolean[1][9];
        editable = new boolean[1][9];
        names = new String[1][9];
        passwords = new String[1][9];
        points = new int[1][9];
        for (int i = 0; i < 1; ++i) {
            recordIds[i] = -1;
            for (int j = 0; j < 9; ++j) {
                serverIds[i][j] = -1;
                places[i][j] = j + 1;
                names[i][j] = "Acme";
                passwords[i][j] = "";
                points[i][j] = (9 - j) * 200;
                filled[i][j] = false;
                editable[i][j] = true;
            }
        }
        // tableIndex_ is still 0 here, so this reads store HS0; on any failure it writes these
        // defaults instead.
        loadScores();

        tableIndex_ = 0;

        // Lays out the name form from the top, then, if the form ends above the list bottom,
        // spreads the leftover space in thirds. Example: font height 14 gives rowHeight_ 20 and a
        // password field ending at 68. With the list ending at 200 the spacing is 44, which puts
        // the name label at 44 and the password label at 88 + 20 + 14 = 122.
        rowHeight_ = font_.getHeight() + 6;
        setNameX(10);
        setNameY(0);
        setPassX(10);
        setPassY(nameFieldY + rowHeight_);
        int passFormEnd = passFieldY_ + rowHeight_;
        if (passFormEnd < listY + listHeight) {
            int blankSpace = listY + listHeight - passFormEnd;
            int spacing = blankSpace / 3;
            setNameY(spacing);
            setPassY(spacing * 2 + rowHeight_ + font_.getHeight());
        }
        nameColor = 0xFFFFFF;
        // Field widths leave the same margin, the field's x offset, on both sides of the list
        // width.
        nameFieldWidth_ = listWidth - 2 * nameFieldX_;

        passColor = 0xFFFFFF;
        passFieldWidth_ = listWidth - 2 * passFieldX_;
        
        // The progress bar spans the screen less one cell and two pixels at each side.
        gridX = cellSize + 2;
        gridY = screenHeight - (cellSize << 1) - 2;
        gridWidth = screenWidth - (cellSize << 1) - 4;
        
        LetterWheel.init(listWidth, font);
    }

    /**
     * For a qualifying score, switches to name entry, inserts a local, non-editable row named
     * lastName with no password, and loads that row into the name buffer.
     */
    public final void insertScore(int score) {
        if (qualifies(score)) {
            setState(SCR_INPUT_NAME);
            insertEntry(-1, lastName, "", score, true, false);
            // insertEntry has just set selectedRow_ to the new row, so this loads the entry that
            // was added.
            loadEntry(names[tableIndex_][selectedRow_], passwords[tableIndex_][selectedRow_], SCR_INPUT_NAME);
            okEnabled = 0;
        }
    }

    /**
     * Draws the current state into the off-screen buffer and flushes it; the run loop calls it
     * repeatedly, and the input handlers call it directly after a change.
     */
    public final void render() {
        g_ = getGraphics();
        Graphics g = g_;
        switch (state_) {
            case SCR_INPUT_NAME:
            case SCR_INPUT_PASS:
                midlet_.paint(g);
                g.setFont(font_);
                // In the SCR_INPUT_NAME state only the name frame is drawn; SCR_INPUT_PASS adds
                // the password frame below it.
                boolean nameInput = (inputMode_ == SCR_INPUT_NAME);

                //draw text
                g.setColor(nameColor);
                g.drawString(SantaDashMidlet.texts.getString("SC_ENTER_NAME"), nameTextX_, nameLabelY_, Graphics.LEFT | Graphics.TOP);
                midlet_.drawFrame(g, nameFieldX_, nameFieldY, nameFieldWidth_, rowHeight_);
                g.drawString(name_.toString(), nameFieldX_ + 3, nameFieldY + 3, Graphics.LEFT | Graphics.TOP);
                if (nameInput && cursorOn_) {
                    // The cursor sits after the last character, 3 pixels into the frame like the
                    // text.
                    int cursorXPos = nameFieldX_ + 3 + font_.stringWidth(name_.toString());
                    g.drawLine(cursorXPos, nameFieldY + 3, cursorXPos, nameFieldY + 3 + font_.getHeight());
                }
                if (state_ == SCR_INPUT_PASS) {
                    g.setFont(font_);
                    boolean passInput = (inputMode_ == SCR_INPUT_PASS);
                    g.setColor(passColor);
                    g.drawString(SantaDashMidlet.texts.getString("SC_ENTER_PASS"), passLabelX_, passLabelY_, Graphics.LEFT | Graphics.TOP);
                    midlet_.drawFrame(g, passFieldX_, passFieldY_, passFieldWidth_, rowHeight_);
                    g.drawString(pass_.toString(), passFieldX_ + 3, passFieldY_ + 3, Graphics.LEFT | Graphics.TOP);
                    if (passInput && cursorOn_) {
                        int cursorXPos = passFieldX_ + 3 + font_.stringWidth(pass_.toString());
                        g.drawLine(cursorXPos, passFieldY_ + 3, cursorXPos, passFieldY_ + 3 + font_.getHeight());
                    }
                }
                midlet_.paintStatus(g, 10);
                //softkeys
                midlet_.paintLayer(g, (cursorPos_ == 0) ? 9 : 0);

                // render selection rec
                LetterWheel.setTop(listY + listHeight - (font_.getHeight() << 1));
                // The wheel top set just above lies two text lines above the list bottom;
                // pointerPressed reads it back through LetterWheel.getTop to tell wheel taps from
                // field taps.
                LetterWheel.paint(g);
                break;

            case SCR_SCORES:
                midlet_.paint(g);

                int width = listWidth;
                // A row is the text height plus a 3-pixel pad above and below. The rank column is
                // wide enough for three digits plus pads, and points are right-aligned 6 pixels
                // before the list edge.
                int itemHeight = 3 + 3 + font_.getHeight();
                int tableY = 0;
                int placeWidth = 3 + font_.stringWidth("999") + 3;
                int pointsEndX = listWidth - 3 - 3;
                //draw items
                int transY = 0;
                // Scrolls the list up just enough to keep the bottom of the selected row visible:
                // with itemHeight 20 and listHeight 150, row 8 gives 180 > 150 and transY -30.
                if (itemHeight * (selectedRow_ + 1) > listHeight) {
                    transY += listHeight - (itemHeight * (selectedRow_ + 1));
                }

                // The translation moves drawing into list coordinates, and the clip is offset by
                // -transY so it still covers the visible list area; both are undone after the
                // loop.
                g.translate(listX, listY + transY);
                g.setFont(font_);
                g.setClip(0, -transY, listWidth, listHeight);

                //draw rows
                boolean spaceDrawn = false;
                boolean selectedSpace = false;
                boolean now = false;
                int maxTextWidth;
                String name = null;
                int tim, rightXPos, i, size, baseYPos, currentWidth;
                String visibleName, options, text;
                for (i = 0; i < 9; i++) {
                    visibleName = i != selectedRow_ ? "" : "";
                    baseYPos = tableY + i * itemHeight;
                    // At most one gap row is drawn: the first row whose next row has an unknown
                    // rank, or a rank more than one higher, is replaced by an ellipsis.
                    // selectedSpace records whether that gap row is the selected one.
                    if (!spaceDrawn && (i < 8 && (places[tableIndex_][i + 1] == -1 || places[tableIndex_][i + 1] > places[tableIndex_][i] + 1))) {
                        midlet_.drawSelectionLine(g, 0, tableY + (i * itemHeight), width, itemHeight, i == selectedRow_);
                        g.drawString("...", placeWidth, baseYPos + 3, Graphics.LEFT | Graphics.TOP);
                        spaceDrawn = true;
                        selectedSpace = i == selectedRow_;
                    } else {
                        midlet_.drawSelectionLine(g, 0, tableY + (i * itemHeight), width, itemHeight, i == selectedRow_);
                        //draw index
                        options = String.valueOf(points[tableIndex_][i]) + visibleName;
                        rightXPos = font_.stringWidth(options);
                        if (places[tableIndex_][i] != -1) {
                            g.drawString(String.valueOf(places[tableIndex_][i]) + visibleName, placeWidth - 3, baseYPos + 3, Graphics.RIGHT | Graphics.TOP); //points
                        }
                        name = names[tableIndex_][i];
                        maxTextWidth = pointsEndX - rightXPos - placeWidth;
                        size = name.length();
                        currentWidth = 0;
                        text = null;
                        // shorten the name until it fits, marking the cut with "..."
                        for (tim = 0; tim < size; tim++) {
                            // Each pass drops one more trailing character and appends an ellipsis,
                            // and the first candidate narrower than maxTextWidth wins. Example: a
                            // name "ABCDEFG" that only fits as "ABCD..." is accepted on the pass
                            // with tim = 3.
                            visibleName = name.substring(0, size - tim);
                            if (tim > 0) {
                                visibleName += "...";
                            }
                            if ((currentWidth = font_.stringWidth(visibleName)) < maxTextWidth) {
                                text = visibleName;
                                break;
                            }
                        }
                        // If no candidate fits, at most the first three characters are drawn
                        // whatever their width; an empty name gives an empty string here.
                        if (text == null) {
                            text = name.substring(0, size < 3 ? size : 3);
                        }
                        g.drawString(text, placeWidth, baseYPos + 3, Graphics.LEFT | Graphics.TOP); //name
                        g.drawString(options, pointsEndX, baseYPos + 3, Graphics.RIGHT | Graphics.TOP); //points
                    }
                }

                g.translate(-listX, -listY - transY);
                g.setClip(0, 0, screenWidth, screenHeight);
                SantaDashMidlet.texts.getString("SC_BACK");
                if (okEnabled == 0) {
                    SantaDashMidlet.texts.getString("SC_OK");
                }

                //softkeys
                midlet_.paintStatus(g, 10);
                // Layer 6 is chosen when the selected row is not editable and is not the gap row,
                // otherwise layer 11.
                boolean allowEdit = (!editable[tableIndex_][selectedRow_]) &&
                        !selectedSpace;

                midlet_.paintLayer(g, (allowEdit) ? 6 : 11);

                break;

            // Message screens draw only the wrapped lines that setState prepared.
            case SCR_PASSWORD:
            case SCR_ERROR:
            case SCR_PASS_ERROR:
                midlet_.paint(g);
                drawMessage(g);
                break;
            case SCR_VERIFY:
            case SCR_SYNC:
            case SCR_SEND:
                midlet_.paint(g);
                drawMessage(g);
                // Clipping to the bar keeps the stripes, shifted by animFrame, inside it. Cells
                // alternate filled and empty, with one extra column to cover the shift. Example:
                // cellSize 20 on a 240-wide screen draws columns 0..12, with the filled ones at 0,
                // 40, 80 and so on, each plus animFrame.
                g.setClip(gridX, gridY, gridWidth, cellSize);
                for (int col = 0, fill = 1; col <= (screenWidth / cellSize); ++col) {
                    if (fill != 0) {
                        g.setColor(fillColor);
                        g.fillRect(cellSize * col + animFrame, gridY, cellSize, cellSize);
                    }
                    fill = (fill == 0) ? 1 : 0;
                }
        }
        flushGraphics();
    }

    private void drawMessage(Graphics g) {
        // Centres the block of lines vertically: three lines of height 14 on a 320-high screen
        // start at 160 - 21 = 139.
        int sy = (screenHeight >> 1) - ((messageLines_.size() * font_.getHeight()) >> 1);
        g.setFont(font_);
        for (int i = 0; i < messageLines_.size(); ++i) {
            g.drawString((String) messageLines_.elementAt(i), screenWidth >> 1, sy,
                    Graphics.HCENTER | Graphics.TOP);
            sy += font_.getHeight();
        }
    }

    /**
     * The name frame starts one text line below its label.
     */
    public final void setNameY(int y) {
        nameLabelY_ = y;
        nameFieldY = nameLabelY_ + font_.getHeight();
    }

    /**
     * Sets the frame's left edge; the label is indented 3 pixels to line up with the text inside
     * the frame.
     */
    public final void setNameX(int x) {
        nameFieldX_ = x;
        nameTextX_ = nameFieldX_ + 3;
    }

    /**
     * The password frame starts one text line below its label.
     */
    public final void setPassY(int y) {
        passLabelY_ = y;
        passFieldY_ = passLabelY_ + font_.getHeight();
    }

    /**
     * The password label is indented 3 pixels from the frame edge, like the name label.
     */
    public final void setPassX(int x) {
        passFieldX_ = x;
        passLabelX_ = passFieldX_ + 3;
    }

    protected final void pointerReleased(int x, int y) {
        // Releasing a touch lets the wheel settle on the next letter.
        LetterWheel.stopAtNextLetter();
    }

    /**
     * Taps on the soft-button areas become soft-key presses first; keyPressed may change state_,
     * and the switch below then acts on the new state.
     */
    protected final void pointerPressed(int x, int y) {

        if (GameResources.isLeftButton(x, y)) {
            keyPressed(leftSoftKey_);
        }
        if (GameResources.isRightButton(x, y)) {
            keyPressed(rightSoftKey_);

        }
        switch (state_) {

            case SCR_INPUT_NAME:
            case SCR_INPUT_PASS:
                // Any tap ends arrow scrolling; a tap on an arrow starts it again, and run keeps
                // scrolling until the next tap or key.
                leftHeld = false;
                rightHeld = false;
                LetterWheel.reset();
                if (LetterWheel.isLeftArrow(x, y)) {
                    leftHeld = true;
                    return;
                }
                if (LetterWheel.isRightArrow(x, y)) {
                    rightHeld = true;
                    return;
                }

                if (LetterWheel.isLetterArea(x, y)) {
                    // A tap on the letter area types the wheel's current letter at the end of the
                    // active field.
                    keyLetters_ = LetterWheel.getLetter();
                    resetCounter_ = 0;
                    typeKey(inputMode_, true);
                    return;
                }

                // With both fields shown, a tap above the password field's top selects the name
                // field and a tap below it selects the password field, as long as the tap is above
                // the wheel; loadEntry reloads the buffers from themselves and puts the cursor at
                // the end.
                if (state_ == SCR_INPUT_PASS) {
                    if (y < passFieldY_ && y < LetterWheel.getTop()) {
                        loadEntry(name_.toString(), pass_.toString(), SCR_INPUT_NAME);
                    }
                    if (y > passFieldY_ && y < LetterWheel.getTop()) {
                        loadEntry(name_.toString(), pass_.toString(), SCR_INPUT_PASS);
                    }
                }
                break;

            case SCR_PASSWORD:
                // Any tap inside the screen dismisses the prompt and opens password entry for the
                // selected row.
                if (x > 0 && x < ScreenSize.width && y > 0 && y < ScreenSize.height) {
                    setState(SCR_INPUT_PASS);
                    loadEntry(names[tableIndex_][selectedRow_], passwords[tableIndex_][selectedRow_], SCR_INPUT_PASS);
                    render();
                }
                break;

            case SCR_SCORES:
                // Moves the selection one row per tap: a tap below the selected row's top moves
                // down unless it is in the bottom 30 pixels, and a tap above it moves up. The row
                // top here ignores the list scroll.
                int itemHeight = 3 + 3 + font_.getHeight();
                int height = ScreenSize.height;
                if (x > 0 && x < ScreenSize.width) {
                    if (y > listY + (selectedRow_ * itemHeight) && y < height - 30 && selectedRow_ < 8) {
                        selectedRow_++;
                        render();
                    }
                    if (y > listY && y < listY + (selectedRow_ * itemHeight) && selectedRow_ > 0) {
                        selectedRow_--;
                        render();
                    }
                }
                break;

        }
        repaint();
    }

    protected final void keyReleased(int keyCode) {
        // Releasing a key lets the wheel settle on the next letter, as a touch release does.
        LetterWheel.stopAtNextLetter();
    }

    /**
     * Any key stops arrow scrolling. In the input states digit keys only record their letter group
     * in keyLetters_; letters are typed through FIRE, which takes the wheel's letter. Other keys
     * reset lastKeyTime_.
     */
    protected final void keyPressed(int keyCode) {
        leftHeld = false;
        rightHeld = false;
        switch (state_) {

            case SCR_INPUT_NAME:
            case SCR_INPUT_PASS:
                LetterWheel.reset();
                String oldMultiChar = keyLetters_;
                boolean buttonPressed = true;
                switch (keyCode) {
                    case Canvas.KEY_NUM0:
                        keyLetters_ = "0";
                        break;
                    case Canvas.KEY_NUM1:
                        keyLetters_ = "1";
                        break;
                    case Canvas.KEY_NUM2:
                        keyLetters_ = "ABC2";
                        break;
                    case Canvas.KEY_NUM3:
                        keyLetters_ = "DEF3";
                        break;
                    case Canvas.KEY_NUM4:
                        keyLetters_ = "GHI4";
                        break;
                    case Canvas.KEY_NUM5:
                        keyLetters_ = "JKL5";
                        break;
                    case Canvas.KEY_NUM6:
                        keyLetters_ = "MNO6";
                        break;
                    case Canvas.KEY_NUM7:
                        keyLetters_ = "PQRS7";
                        break;
                    case Canvas.KEY_NUM8:
                        keyLetters_ = "TUV8";
                        break;
                    case Canvas.KEY_NUM9:
                        keyLetters_ = "WXYZ9";
                        break;

                    default:
                        buttonPressed = false;
                        lastKeyTime_ = 0;
                }
                if (!oldMultiChar.equals(keyLetters_)) {
                    lastKeyTime_ = 0;
                }
                // Digit keys always take the empty branch; every other key has lastKeyTime_ 0 by
                // now and so reaches the handling below.
                if ((lastKeyTime_ + 500 >= java.lang.System.currentTimeMillis()) ||
                        (buttonPressed == true)) {

                } else {
                    int keyAction = 9999;
                    // Soft keys are kept away from getGameAction, so keyAction stays 9999 for them
                    // and only the soft-key tests below can match.
                    if (Math.abs(keyCode) != leftSoftKey_ && Math.abs(keyCode) != rightSoftKey_) {
                        keyAction = getGameAction(keyCode);
                    }
                    // Left and right set the held flags that run passes to LetterWheel.scroll, so
                    // the wheel keeps turning until the next key or tap.
                    if (keyAction == Canvas.RIGHT) {
                        System.out.println("tu sme");
                        rightHeld = true;
                    }
                    if (keyAction == Canvas.LEFT) {
                        System.out.println("do lava tu sme");
                        leftHeld = true;
                    }
                    // FIRE types the wheel's current letter; typeKey enforces the 8-character
                    // limit.
                    if (keyAction == Canvas.FIRE) {
                        keyLetters_ = LetterWheel.getLetter();
                        resetCounter_ = 0;
                        typeKey(inputMode_, true);
                    } else if (cursorPos_ == 0 && Math.abs(keyCode) == rightSoftKey_) {
                        setState(SCR_SCORES);
                        render();
                    } else if (cursorPos_ == 0 && keyAction == Canvas.LEFT || Math.abs(keyCode) == rightSoftKey_) {
                        switch (inputMode_) {
                            case SCR_INPUT_NAME:
                                if (cursorPos_ > 0) {
                                    --cursorPos_;
                                    name_.deleteCharAt(cursorPos_);
                                }
                                break;
                            case SCR_INPUT_PASS:
                                if (cursorPos_ > 0) {
                                    --cursorPos_;
                                    pass_.deleteCharAt(cursorPos_);
                                }
                                break;
                        }
                    } else if (keyAction == Canvas.DOWN) {
                        if (state_ == SCR_INPUT_PASS && inputMode_ == SCR_INPUT_NAME) {
                            loadEntry(name_.toString(), pass_.toString(), SCR_INPUT_PASS);
                        }
                    } else if (keyAction == Canvas.UP) {
                        if (state_ == SCR_INPUT_PASS && inputMode_ == SCR_INPUT_PASS) {
                            loadEntry(name_.toString(), pass_.toString(), SCR_INPUT_NAME);
                        }
                    } else if (Math.abs(keyCode) == leftSoftKey_) {
                        if (state_ == SCR_INPUT_PASS) {
                            lastName = names[tableIndex_][selectedRow_];
                            startEntry();
                        } else {
                            // state_ is set to -1 first, so a render pass from the still-running
                            // loop matches no case while the row is changed and saved; setState
                            // then clears renderThread_, which ends that loop.
                            state_ = -1;
                            names[tableIndex_][selectedRow_] = name_.toString();
                            lastName = names[tableIndex_][selectedRow_];
                            saveScores();
                            setState(SCR_SCORES);
                            render();
                        }
                    }
                }
                // Every key in the input states ends with a redraw and a fresh timestamp for the
                // digit-key timer.
                render();
                lastKeyTime_ = java.lang.System.currentTimeMillis();
                return;
            case SCR_SCORES:
                int keyAction = 9999;
                if (Math.abs(keyCode) != leftSoftKey_ && Math.abs(keyCode) != rightSoftKey_) {
                    keyAction = getGameAction(keyCode);
                }
                if (Math.abs(keyCode) == rightSoftKey_) {
                    boolean createOnly = false;
                    // createOnly marks a ranked row directly above a row of unknown rank, the last
                    // known place before the gap.
                    if (selectedRow_ < 8 && places[tableIndex_][selectedRow_] != -1 && places[tableIndex_][selectedRow_ + 1] == -1) {
                        createOnly = true;
                    }
                    // A non-editable row that is not createOnly is opened for editing; anything
                    // else starts a sync on a GameStartThread behind the synchronizing screen.
                    if (!editable[tableIndex_][selectedRow_] && !createOnly) {
                        int i;
                        String name = names[tableIndex_][selectedRow_];
                        // try to find any other entry with that name
                        if (passwords[tableIndex_][selectedRow_].equals("")) {
                            String pass = null;
                            for (i = 0; i < 9; ++i) {
                                if (filled[tableIndex_][i] &&
                                        names[tableIndex_][i].equals(name) &&
                                        !passwords[tableIndex_][i].equals("")) { // found
                                    if (pass == null) {
                                        pass = passwords[tableIndex_][i];
                                    } else if (!pass.equals(passwords[tableIndex_][i])) {
                                        pass = null;
                                        break; // quit - inequality found
                                    }
                                }
                            }
                            if (pass != null && !pass.equals("")) {
                                passwords[tableIndex_][selectedRow_] = pass;
                            } else { // none found
                                setState(SCR_PASSWORD);
                                render();
                                // Leaves the switch, so the buffers are not loaded and entry does
                                // not start.
                                break;
                            }
                        }

                        // The buffers are set without loadEntry, so inputMode_ and cursorPos_ keep
                        // their earlier values.
                        name_ = new StringBuffer(names[tableIndex_][selectedRow_]);
                        pass_ = new StringBuffer(passwords[tableIndex_][selectedRow_]);
                        startEntry();
                    } else {
                        setState(SCR_SYNC);
                        new GameStartThread(this).start();
                    }
                } else if (Math.abs(keyCode) == leftSoftKey_) {
                    // Returns at once to the main menu; nothing is saved here.
                    midlet_.showMainMenu();
                    return;
                } else if (keyAction == Canvas.DOWN || keyCode == '8') {
                    if (selectedRow_ < 8) {
                        selectedRow_++;
                        render();
                    }
                } else if (keyAction == Canvas.UP || keyCode == '2') {
                    if (selectedRow_ > 0) {
                        selectedRow_--;
                        render();
                    }
                } else if (keyAction == Canvas.LEFT) {
                    if (tableIndex_ > 0) {
                        --tableIndex_;
                        render();
                    }
                } else if (keyAction == Canvas.RIGHT) {
                    if (tableIndex_ < tableCount_ - 1) {
                        ++tableIndex_;
                        render();
                    }
                }
                break;

            case SCR_PASSWORD:
                // Any key on the password prompt opens password entry for the selected row, with
                // the cursor after its stored password.
                setState(SCR_INPUT_PASS);
                loadEntry(names[tableIndex_][selectedRow_], passwords[tableIndex_][selectedRow_], SCR_INPUT_PASS);
                render();
                return;
            // Error screens close on any key: a connection error goes back to the table, a wrong
            // password back to the prompt.
            case SCR_ERROR:
                setState(SCR_SCORES);
                render();
                break;
            case SCR_PASS_ERROR:
                setState(SCR_PASSWORD);
                render();
                break;
        }
    }

    /**
     * Replaces both buffers, picks the active field and puts the cursor after its last character,
     * so the next typed letter is appended.
     */
    private void loadEntry(String name, String pass, int inputMode) {
        name_ = new StringBuffer(name);
        pass_ = new StringBuffer(pass);
        inputMode_ = inputMode;
        resetCounter_ = 0;
        if (inputMode_ == SCR_INPUT_NAME) {
            cursorPos_ = name_.length();
        } else {
            cursorPos_ = pass_.length();
        }
    }

    /**
     * Runs a GameMoveThread on this canvas; both callers fill name_ and pass_ before calling it.
     */
    private void startEntry() {
        new GameMoveThread(this).start();
    }

    /**
     * Appends the first letter of keyLetters_ to the active field while the field holds fewer than
     * 8 characters; at 8 it overwrites the last character instead. Example: with cursorPos_ 8,
     * addNew is forced to false and the character at index 7 is replaced.
     */
    private void typeKey(int inputMode, boolean addNew) {
        if (cursorPos_ < 8) {
            ++cursorPos_;
            resetCounter_ = 0;
        } else {
            addNew = false;
        }
        switch (inputMode) {
            case SCR_INPUT_NAME:
                if (addNew) {
                    name_.append(keyLetters_.charAt(0));
                } else {
                    name_.setCharAt(cursorPos_ - 1, keyLetters_.charAt(0));
                }

                break;
            case SCR_INPUT_PASS:
                if (addNew) {
                    pass_.append(keyLetters_.charAt(0));
                } else {
                    pass_.setCharAt(cursorPos_ - 1, keyLetters_.charAt(0));
                }
                break;
        }
    }

    /**
     * Loops only while this thread is the one stored in renderThread_. Input states redraw about
     * every 10 ms, blink the cursor and scroll the wheel, while network states advance the stripes
     * every 100 ms. States that setState leaves without a thread never reach this loop.
     */
    public final void run() {
        while (renderThread_ == Thread.currentThread()) {
            Thread.yield(); //give other threads priority
            render();
            switch (state_) {
                case SCR_INPUT_PASS:
                case SCR_INPUT_NAME:
                    

                    cursorOn_ = !cursorOn_;
                    LetterWheel.scroll(leftHeld, rightHeld);
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                    break;
                case SCR_SYNC:
                case SCR_SEND:
                case SCR_VERIFY:
                    ++animFrame;
                    // The wrap point is one filled-plus-empty pair of cells, so the stripes appear
                    // to move continuously.
                    if (animFrame == (cellSize << 1)) {
                        animFrame = 0;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

            }
        }
    }

    /**
     * Hiding the canvas ends the render loop, except during verification, whose thread keeps
     * running.
     */
    protected final void hideNotify() {
        if (state_ == SCR_VERIFY) {
            return;
        }
        renderThread_ = null;
    }

    protected final void showNotify() {
        // Showing the canvas again re-enters the current state, which restarts the loop for
        // animated states; verification is skipped because its loop never stopped.
        if (state_ == SCR_VERIFY) {
            return;
        }
        setState(state_);
    }

    //~ Private Methods ================================================================================================
    private void setState(int newState) {
        // Animated states start a fresh render thread and return, and the assignment replaces
        // renderThread_, so an older loop exits after its current pass. Message states only wrap
        // their text; they and SCR_SCORES fall through and clear renderThread_.
        state_ = newState;
        switch (state_) {
            case SCR_INPUT_NAME:
            case SCR_INPUT_PASS:
                renderThread_ = new Thread(this);
                renderThread_.start();
                return;
            case SCR_SYNC:

                // SCR_SYNC shows its single text line unwrapped, while the other message states
                // are wrapped to the list width less 20 pixels.
                messageLines_ = new Vector();
                messageLines_.addElement(SantaDashMidlet.texts.getString("SC_SYNCRONIZING"));
                renderThread_ = new Thread(this);
                renderThread_.start();
                return;
            case SCR_ERROR:
                messageLines_ = wrapText(SantaDashMidlet.texts.getString("SC_CONNECTION_ERR").toCharArray(), font_, listWidth - 20);
                break;
            case SCR_PASS_ERROR:
                messageLines_ = wrapText(SantaDashMidlet.texts.getString("SC_WRONG_PASS").toCharArray(), font_, listWidth - 20);
                break;
            case SCR_PASSWORD:
                messageLines_ = wrapText(SantaDashMidlet.texts.getString("SC_PASS_FOR_USER").toCharArray(), font_, listWidth - 20);
                break;
            case SCR_VERIFY:
                messageLines_ = wrapText(SantaDashMidlet.texts.getString("SC_VERIFICATION").toCharArray(), font_, listWidth - 20);
                renderThread_ = new Thread(this);
                renderThread_.start();
                return;
            case SCR_SEND:
                messageLines_ = wrapText(SantaDashMidlet.texts.getString("SC_SEND").toCharArray(), font_, listWidth - 20);
                renderThread_ = new Thread(this);
                renderThread_.start();
                return;
        }
        renderThread_ = null;
    }

    /**
     * Greedy wrapper: at each space or newline it checks whether the text since lineStart still
     * fits strictly within width. If it fits, that break is remembered in wordEnd; if not, the
     * line ends at the previous break, and a newline that did not fit is processed again. Example:
     * with a width that fits "aa bb" but not "aa bb cc", the text "aa bb cc" gives "aa bb" and
     * "cc".
     */
    private static Vector wrapText(char[] text, Font font, int width) {
        Vector result = new Vector();
        int wordEnd = 0, lineStart = 0;
        int len = text.length;
        for (int i = 0; i < len; ++i) {
            if (text[i] == ' ' || text[i] == '\n') {
                if (font.charsWidth(text, lineStart, i - lineStart) < width) {
                    if (text[i] == '\n') {
                        result.addElement(new String(text, lineStart, i - lineStart));
                        wordEnd = lineStart = i + 1;
                    } else {
                        wordEnd = i;
                    }
                } else {
                    result.addElement(new String(text, lineStart, wordEnd - lineStart));
                    lineStart = wordEnd + 1;
                    wordEnd = i;
                    if (text[i] == '\n') {
                        --i;
                    }
                }
            }
        }
        // The tail after the last break is added whole if it fits, otherwise it is split once at
        // the last recorded break.
        if (lineStart < len) {
            if (font.charsWidth(text, lineStart, text.length - lineStart) < width) {
                result.addElement(new String(text, lineStart, len - lineStart));
            } else {
                result.addElement(new String(text, lineStart, wordEnd - lineStart));
                result.addElement(new String(text, wordEnd + 1, text.length - wordEnd - 1));
            }
        }
        return result;
    }

    /**
     * Sends an add command with the row's name, password, game id and points. It returns -1 when
     * the request fails or the reply starts with the error prefix, 0 on the OK prefix, and 1 for
     * any other reply. On OK the digits after the prefix are stored as the selected row's server
     * id, which is left unchanged if they do not parse.
     */
    private int submitScore(int row) {
        // submit score to server
        String url = serviceUrl + toHex(encodeChars(
                new StringBuffer()
                .append("add,")
                .append(names[tableIndex_][row])
                .append(",")
                .append(passwords[tableIndex_][row])
                .append(",")
                .append(gameId())
                .append(",")
                .append(String.valueOf(points[tableIndex_][row]))
                .toString().toCharArray()));

        String result = httpGet(url, true);
        if (result == null || result.startsWith(errorPrefix)) {
            return -1; //remote error
        } else if (result.startsWith(okPrefix)) {
            try {
                serverIds[tableIndex_][selectedRow_] = Integer.parseInt(result.substring(okPrefix.length())); //success
            } catch (Exception e) {
            }
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Finds the row already holding a server id; syncWithServer uses it to skip entries it has.
     * Since -1 also means "no id", findSlot(-1) returns the first row without one.
     */
    private int findSlot(int id) {
        // returns slot or -1 if not found
        for (int i = 0; i < 9; ++i) {
            if (serverIds[tableIndex_][i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts a row in points order, shifting lower rows down and dropping the last row. When room
     * is short, the lowest non-local row is removed first and the last row's points are zeroed, so
     * any positive score finds a place. A local score triggers this while fewer than 3 rows are
     * local, a server score while at most 3 are. Ranks are renumbered at the end.
     */
    private void insertEntry(int id, String name, String password, int points, boolean filled, boolean editable) {
        int place = findInsertIndex(points);
        int filledCount = countFilled();
        if (filled && filledCount < 3 || !filled && filledCount <= 3) {
            int i;
            // Walks up from the bottom past local rows to the lowest non-local one; the
            // filled-count tests above ensure one exists.
            for (i = 8; this.filled[tableIndex_][i]; --i) {
            }

            removeEntry(i);
            this.points[tableIndex_][8] = 0;
            place = findInsertIndex(points);
        }
        // place is -1 when no row has fewer points, and then nothing is inserted. Example: default
        // points with nothing local and a local score of 1000 remove row 8, zero its points, and
        // insert at index 5, above the 800 row.
        if (place != -1) {
            int i = 7;
            while (i >= place) {
                serverIds[tableIndex_][i + 1] = serverIds[tableIndex_][i];
                places[tableIndex_][i + 1] = places[tableIndex_][i];
                names[tableIndex_][i + 1] = names[tableIndex_][i];
                passwords[tableIndex_][i + 1] = passwords[tableIndex_][i];
                this.points[tableIndex_][i + 1] = this.points[tableIndex_][i];
                this.filled[tableIndex_][i + 1] = this.filled[tableIndex_][i];
                this.editable[tableIndex_][i + 1] = this.editable[tableIndex_][i];
                --i;
            }
            serverIds[tableIndex_][place] = id;
            places[tableIndex_][place] = place + 1;
            names[tableIndex_][place] = name;
            passwords[tableIndex_][place] = password;
            this.points[tableIndex_][place] = points;
            this.filled[tableIndex_][place] = filled;
            this.editable[tableIndex_][place] = editable;
            selectedRow_ = place;
            boolean placesStop = false;
            // Renumbers ranks from the bottom up: rows 6..8 that belong to an unbroken run of
            // local rows ending at the bottom get -1, since their rank on the service is unknown,
            // and every other row gets its index + 1.
            for (i = 8; i >= 0; --i) {
                if (i < 6 || placesStop || !this.filled[tableIndex_][i]) {
                    places[tableIndex_][i] = i + 1;
                } else {
                    places[tableIndex_][i] = -1;
                }
                if (!this.filled[tableIndex_][i]) {
                    placesStop = true;
                }
            }
        }
    }

    /**
     * Returns the index of the first row with fewer points, so a tie goes below the existing row,
     * or -1 if there is none.
     */
    private int findInsertIndex(int points) {
        // returns slot or -1 if not found
        for (int i = 0; i < 9; ++i) {
            if (points > this.points[tableIndex_][i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shifts rows pos+1..8 up by one and marks the shifted rows' ranks -1 for insertEntry to
     * renumber; row 8 keeps its previous contents.
     */
    private void removeEntry(int pos) {
        for (int i = pos; i < 8; ++i) {
            serverIds[tableIndex_][i] = serverIds[tableIndex_][i + 1];
            places[tableIndex_][i] = -1;
            names[tableIndex_][i] = names[tableIndex_][i + 1];
            passwords[tableIndex_][i] = passwords[tableIndex_][i + 1];
            points[tableIndex_][i] = points[tableIndex_][i + 1];
            filled[tableIndex_][i] = filled[tableIndex_][i + 1];
            editable[tableIndex_][i] = editable[tableIndex_][i + 1];
        }
    }

    // xors each char with the previous plain char, the first one with the length
    private static char[] encodeChars(char[] input) {
        // Works in place, so the caller's array is changed and returned; plain keeps the original
        // char because input[i] is overwritten before last is updated.
        char last = (char) input.length;
        for (int i = 0; i < input.length; ++i) {
            char plain = input[i];
            input[i] = (char) (input[i] ^ last);
            last = plain;
        }
        return input;
    }

    /**
     * Writes "0x" and then two uppercase hex digits per char, taken from its low 8 bits only, so
     * higher bits are dropped. Example: 'A' (65) yields "41".
     */
    private static String toHex(char[] input) {
        String result = "0x";
        for (int i = 0; i < input.length; ++i) {
            byte ls;
            if ((ls = (byte) (input[i] >> 4 & 0xF)) < 10) {
                result += (char) (((byte) '0') + ls);
            } else {
                result += (char) (((byte) 'A') + (ls - 10));
            }
            if ((ls = (byte) (input[i] & 0xF)) < 10) {
                result += (char) (((byte) '0') + ls);
            } else {
                result += (char) (((byte) 'A') + (ls - 10));
            }
        }
        return result;
    }

    /**
     * Table 0 uses the plain game name, table 1 appends "2", table 2 appends "3".
     */
    private String gameId() {
        return gameName_ + (tableIndex_ > 0 ? String.valueOf(tableIndex_ + 1) : "");
    }

    /**
     * Splits at every delimiter, keeping empty pieces between adjacent delimiters but not one
     * after a trailing delimiter. Example: "a,,b," gives "a", "" and "b", and an empty line gives
     * an empty Vector.
     */
    private static Vector split(String line, char delimitter) {
        Vector result = new Vector();
        int lastWordStart = 0;
        char[] text = line.toCharArray();
        for (int i = 0; i < text.length; ++i) {
            if (text[i] == delimitter) {
                String newItem = new String(text, lastWordStart, i - lastWordStart);
                lastWordStart = i + 1;
                result.addElement(newItem);
            }
        }
        if (lastWordStart < text.length) {
            result.addElement(new String(text, lastWordStart, text.length - lastWordStart));
        }
        return result;
    }

    /**
     * Returns the response body, or null on any exception. With full false only the first 5
     * characters are kept, though the rest is still read; each byte becomes one char, so only
     * single-byte text comes through unchanged.
     */
    private static String httpGet(String url, boolean full) {
        HttpConnection conn = null;
        InputStream is = null;
        int ch;

        StringBuffer result = new StringBuffer();
        try {
            if ((conn = (HttpConnection) Connector.open(url)) == null) {
                new Exception();
            }
            conn.setRequestMethod(HttpConnection.GET);
            is = conn.openInputStream();
            while ((ch = is.read()) != -1) {
                if (result.length() < 5 || full) {
                    result.append((char) ch);
                }
            }
            Thread.yield();
        } catch (Exception e) {
            return null;
        } finally {
            // The stream and the connection are closed on every path, and failures while closing
            // are ignored.
            try {
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException ex) {
            }
        }
        return result.toString();
    }

    /**
     * Reads the first record of the store named "HS" plus the table index. Each row is two ints,
     * two UTF strings, an int and two booleans, and lastName follows the rows. Any failure,
     * including a missing store or a short record, saves the arrays as they then stand, which
     * creates the store.
     */
    private void loadScores() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("HS" + tableIndex_, false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // Keeping the record id lets saveScores overwrite this record instead of adding
            // another.
            recordIds[tableIndex_] = re.nextRecordId();
            byte[] record = rs.getRecord(recordIds[tableIndex_]);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
            for (int i = 0; i < 9; ++i) {
                serverIds[tableIndex_][i] = dis.readInt();
                places[tableIndex_][i] = dis.readInt();
                names[tableIndex_][i] = dis.readUTF();
                passwords[tableIndex_][i] = dis.readUTF();
                points[tableIndex_][i] = dis.readInt();
                filled[tableIndex_][i] = dis.readBoolean();
                editable[tableIndex_][i] = dis.readBoolean();
            }

            lastName = dis.readUTF();

            rs.closeRecordStore();
        } catch (Exception e) {
            saveScores();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Writes the layout that loadScores reads, adding a record the first time and replacing it
     * afterwards; errors are ignored, so a failed save leaves the old record in place.
     */
    public final void saveScores() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("HS" + tableIndex_, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < 9; ++i) {
                dos.writeInt(serverIds[tableIndex_][i]);
                dos.writeInt(places[tableIndex_][i]);
                dos.writeUTF(names[tableIndex_][i]);
                dos.writeUTF(passwords[tableIndex_][i]);
                dos.writeInt(points[tableIndex_][i]);
                dos.writeBoolean(filled[tableIndex_][i]);
                dos.writeBoolean(editable[tableIndex_][i]);
            }

            dos.writeUTF(lastName);

            if (recordIds[tableIndex_] == -1) {
                recordIds[tableIndex_] = rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            } else {
                rs.setRecord(recordIds[tableIndex_], baos.toByteArray(), 0, baos.toByteArray().length);
            }
            rs.closeRecordStore();
        } catch (Exception e1) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * These static bridges give other classes in the package access to private state and methods;
     * the arrays and buffers are returned directly, so changes made through them affect this
     * canvas.
     */
    static int syncScores(HighScoreCanvas canvas) {
        return canvas.syncWithServer();
    }

    static void changeState(HighScoreCanvas canvas, int newState) {
        canvas.setState(newState);
    }

    static StringBuffer getNameBuffer(HighScoreCanvas canvas) {
        return canvas.name_;
    }

    static StringBuffer getPassBuffer(HighScoreCanvas canvas) {
        return canvas.pass_;
    }

    /**
     * Sends a valid command and compares the five-character reply with okPrefix: 0 on a match, -1
     * when the request fails, 1 otherwise.
     */
    static int validateUser(HighScoreCanvas canvas, String name, String pass) {
        String url = serviceUrl + toHex(encodeChars(
                new StringBuffer()
                .append("valid,")
                .append(name)
                .append(",")
                .append(pass)
                .toString().toCharArray()));
        String result = httpGet(url, false);
        if (result == null) {
            return -1;
        }
        if (result.equals(okPrefix)) {
            return 0;
        }
        return 1;
    }

    static String[][] getNames(HighScoreCanvas canvas) {
        return canvas.names;
    }

    static int getTableIndex(HighScoreCanvas canvas) {
        return canvas.tableIndex_;
    }

    static int getSelectedRow(HighScoreCanvas canvas) {
        return canvas.selectedRow_;
    }

    static String[][] getPasswords(HighScoreCanvas canvas) {
        return canvas.passwords;
    }

    static int sendScore(HighScoreCanvas canvas, int row) {
        return canvas.submitScore(row);
    }

    static boolean[][] getEditable(HighScoreCanvas canvas) {
        return canvas.editable;
    }

    /**
     * Fetches the service's table for this game and merges it in. After the OK prefix the reply is
     * a '|' list of "id,name,points" entries. Ids not already present are inserted as non-local,
     * editable rows without a password. The ranks of rows that have a server id but an unknown
     * rank are then requested. Returns -1 if the first request fails, otherwise 1.
     */
    private int syncWithServer() {
        String url = serviceUrl + toHex(encodeChars(
                new StringBuffer()
                .append("synchronize,,,")
                .append(gameId()).toString().toCharArray()));
        String result = httpGet(url, true);
        if (result == null) {
            return -1;
        }
        if (!result.startsWith(okPrefix)) {
            return 1;
        }
        result = result.substring(okPrefix.length());
        Vector scores = split(result, '|'), entry = null;
        if (scores.size() == 0) {
            return 1; // no scores to sync
        }

        String name;
        int place, points;
        int filledCount = countFilled();

        // Keeps the first 9 - filledCount entries, so with 2 local rows at most 7 server entries
        // are merged.
        while (scores.size() > 9 - filledCount) { // we have captured more items from server that we can store
            scores.removeElementAt(scores.size() - 1); // remove last item
        }

        // add scores from report
        for (int i = 0; i < scores.size(); ++i) {
            entry = split((String) scores.elementAt(i), ',');
            place = Integer.parseInt((String) entry.elementAt(0));
            name = (String) entry.elementAt(1);
            points = Integer.parseInt((String) entry.elementAt(2));
            // Entries whose id is already in a row are skipped, so repeated syncs do not duplicate
            // rows.
            if (findSlot(place) == -1) {
                insertEntry(place, name, "", points, false, true);
            }
        }

        String getpos = "getpos";
        boolean fill = false;
        Vector posidx = new Vector();
        // Builds "getpos,id,id..." from the bottom row up; posidx records each id's row in the
        // same order, because reply positions are matched to rows by index.
        for (int i = 8; i >= 0; --i) { //ask for all positions that we dont know
            if (places[tableIndex_][i] == -1 && serverIds[tableIndex_][i] != -1) {
                getpos += "," + serverIds[tableIndex_][i];
                posidx.addElement(new Integer(i));
                fill = true;
            }
        }

        // query for current positions from server
        if (fill) {
            url = serviceUrl;
            url += toHex(encodeChars(
                    getpos.toCharArray()));
            result = httpGet(url, true);
            if (result != null && result.startsWith(okPrefix)) {
                result = result.substring(okPrefix.length());
                Vector posv = split(result, ',');
                int newpos = 0;
                for (int i = 0; i < posv.size(); ++i) {
                    // Only positive positions are stored, and reply values beyond the number of
                    // ids sent are ignored.
                    if (i < posidx.size() && (newpos = Integer.parseInt((String) posv.elementAt(i))) > 0) {
                        places[tableIndex_][((Integer) posidx.elementAt(i)).intValue()] = newpos;
                    }
                }
            }
        }

        return 1;
    }

}
