/*
 * Loads, keeps and draws the game's images and sprites as static fields, and lays out and draws
 * scrolling markup text inside a centred window image. loadHudSprites, loadMenuResources and
 * loadGameResources fill the fields and derive sizes and positions from ScreenSize. The draw and
 * hit-test methods read those fields, so each needs its loader to have run first. layoutText fills
 * the shared list of wrapped lines and the scroll state, which drawTextLines then reads through
 * the RichText renderer held by MainCanvas. selectDigitSet picks the digit image and glyph set
 * that drawDigits uses.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameResources {
  public static Image digits1;
  public static Image digits2;
  public static Image digits3;
  private static Image activeDigits;
  private static String digitChars;
  private static int digitColumns;
  public static int digitWidth;
  private static int digitHeight;
  /**
   * One pre-rendered 20x160 image per tile column, filled by loadGameResources from eight
   * consecutive tileFrames entries each.
   */
  public static Image[] tileStrips = new Image[9];

  public static Sprite tiles;

  private static int[] tileFrames; // pole s cislama policek

  public static Image bird;

  public static Image backBuffer; // GUI buffer

  public static Image lamp1;

  public static Image lamp2;
  public static int lamp1Width;
  public static int lamp2Width;

  public static Image splash;

  public static Image background;

  public static int backgroundWidth;
  private static int backgroundHeight;
  public static int backgroundY = 0;

  public static Sprite santa;
  public static int santaWidth, santaHeight;

  public static Sprite tien;
  public static int tienWidth, tienHeight;

  public static Sprite chimney1;
  public static int chimney1Height, chimney1Width;

  public static Sprite chimney2;
  public static int chimney2Height, chimney2Width;
  public static Sprite window1;
  public static Sprite window2;
  public static int window1Width, window2Width;
  public static Sprite gifts;

  /**
   * Wrapped lines from layoutText; the last two entries are metadata strings, not text, so line
   * counts subtract 2.
   */
  private static Vector lines = null;

  private static Image pauseImage;

  public static int pauseWidth;

  public static int pauseHeight;

  private static Image windowImage;

  public static int windowImageWidth;

  public static int windowImageHeight;

  public static int windowX = 0;

  public static int windowY = 0;

  /**
   * First wrapped line drawn by drawTextLines; layoutText resets it to 0, and maxScroll bounds it.
   */
  public static int scrollIndex;

  private static int visibleLines = 0;

  public static int maxScroll = 0;

  public static boolean scrollable = false;

  public static int segmentColumns = 0;

  public static int wallX;

  public static Sprite icons;

  public static int iconWidth;

  public static int iconHeight;
  public static Sprite birdFlight;

  public static int birdFlightWidth;

  public static int birdFlightHeight;

  private static Sprite clock;
  public static Sprite menuIcons;

  private static int clockWidth;

  private static int clockHeight;
  public static Sprite icicle;
  public static Sprite goIcon;

  public static int icicleWidth;

  public static int icicleHeight;
  public static int goIconHeight;

  public static int menuIconsWidth;

  public static int menuIconsHeight;

  public GameResources() {
  }

  static {
    // 72 entries, eight per tile strip in top-to-bottom order, so index (strip << 3) + row picks
    // the frame for that cell.
    tileFrames = new int[]{0, 4, 4, 4, 4, 4, 4, 4, 1, 7, 7, 7, 7, 7, 7, 7, 2, 3, 3, 3, 3, 3, 3, 3, 10, 9, 9, 9, 13, 16, 16, 16, 11, 9, 9, 9, 14, 17, 18, 18, 12, 9, 9, 9, 15, 19, 19, 19, 27, 26, 26, 26, 26, 26, 26, 26, 28, 32, 32, 32, 32, 32, 32, 32, 29, 25, 25, 25, 25, 25, 25, 25};
  }

  /**
   * Must run before drawIcon, drawClock and the other icon draws, which use icons, clock and their
   * sizes.
   */
  public static void loadHudSprites() {
    icons = GameUtil.loadSprite("/icons.png", 14, 1);
    iconWidth = icons.getWidth();
    iconHeight = icons.getHeight();
    clock = GameUtil.loadSprite("/hodiny.png", 2, 1);
    clockWidth = clock.getWidth();
    clockHeight = clock.getHeight();
    // Number of 20-pixel columns to cover the screen width, plus two; a 240-pixel-wide screen
    // gives 12 + 2 = 14.
    segmentColumns = ScreenSize.width / 20 + 2;
  }

  /**
   * Must run before layoutText and drawWindow, since the window size sets the text area and
   * visibleLines.
   */
  public static void loadMenuResources() {

    menuIcons = GameUtil.loadSprite("/menu_icons.png", 5, 1);
    menuIconsWidth = menuIcons.getWidth();
    menuIconsHeight = menuIcons.getHeight();
    windowImage = GameUtil.loadImage("/okno.png");
    windowImageWidth = windowImage.getWidth();
    windowImageHeight = windowImage.getHeight();
    // Subtraction binds tighter than the shift, so this is (screen - image) / 2, centring the
    // window; 240 and 200 give 20.
    windowX = ScreenSize.width - windowImageWidth >> 1;
    windowY = ScreenSize.height - windowImageHeight >> 1;

    // Text rows that fit once 30 pixels of vertical padding are taken off; drawTextLines uses the
    // same padding.
    visibleLines = (windowImageHeight - 30) / Fonts.lineHeight;
  }

  public static void releaseMenuIcons() {
    menuIcons = null;
    System.gc();
  }

  public static void loadGameResources() {
    Log.enter("> Resources.loadGameResources()");
    digits1 = GameUtil.loadImage("/num1.png");
    digits2 = GameUtil.loadImage("/num2.png");
    digits3 = GameUtil.loadImage("/num3.png");

    tiles = GameUtil.loadSprite("/tiles.png", 10, 4);

    // Off-screen image the size of the screen, created fresh on each load and released by
    // unloadGameResources.
    backBuffer = Image.createImage(ScreenSize.width, ScreenSize.height);
    background = GameUtil.loadImage("/back.png");
    backgroundWidth = background.getWidth();
    backgroundHeight = background.getHeight();
    // Places the background so its bottom edge sits at mid-screen; height 320 and a 100-pixel
    // image give 60.
    backgroundY = (ScreenSize.height >> 1) - backgroundHeight;
    window1 = GameUtil.loadSprite("/win1.png", 3, 1);
    window2 = GameUtil.loadSprite("/win2.png", 3, 1);
    window1Width = window1.getWidth();
    window2Width = window2.getWidth();

    santa = GameUtil.loadSprite("/santa.png", 3, 1);
    santaWidth = santa.getWidth();
    santaHeight = santa.getHeight();

    tien = GameUtil.loadSprite("/tien.png", 3, 1);
    tienWidth = tien.getWidth();
    tienHeight = tien.getHeight();

    lamp1 = GameUtil.loadImage("/lamp1.png");
    lamp2 = GameUtil.loadImage("/lamp2.png");
    bird = GameUtil.loadImage("/vtak.png");
    lamp1Width = lamp1.getWidth();
    lamp2Width = lamp2.getWidth();
    chimney1 = GameUtil.loadSprite("/komin1.png", 3, 1);
    chimney1Height = chimney1.getHeight();
    chimney1Width = chimney1.getWidth();
    chimney2 = GameUtil.loadSprite("/komin2.png", 3, 1);
    chimney2Height = chimney2.getHeight();
    chimney2Width = chimney2.getWidth();

    gifts = GameUtil.loadSprite("/darceky.png", 3, 1);

    pauseImage = GameUtil.loadImage("/pause.png");
    pauseWidth = pauseImage.getWidth();
    pauseHeight = pauseImage.getHeight();
    birdFlight = GameUtil.loadSprite("/birdFlight.png", 9, 1);
    birdFlightWidth = birdFlight.getWidth();
    birdFlightHeight = birdFlight.getHeight();
    icicle = GameUtil.loadSprite("/icicle_small.png", 3, 1);
    icicleWidth = icicle.getWidth();
    icicleHeight = icicle.getHeight();
    goIcon = GameUtil.loadSprite("/goIco.png", 2, 1);
    goIconHeight = goIcon.getHeight();

    wallX = 60;

    // pre-render each column of 8 tiles into its own 20x160 strip
    for(int strip = 0; strip < tileStrips.length; ++strip) {
      tileStrips[strip] = Image.createImage(20, 160);

      Graphics stripGraphics;
      (stripGraphics = tileStrips[strip].getGraphics()).setColor(20080);
      stripGraphics.fillRect(0, 0, 20, 160);

      for(int row = 0; row < 8; ++row) {
        // Strip 2, row 5 reads tileFrames[16 + 5], the 22nd entry.
        tiles.setFrame(tileFrames[(strip << 3) + row]);
        tiles.setPosition(0, row * 20);
        tiles.paint(stripGraphics);
      }
    }

    Log.exit("< Resources.loadGameResources()");
  }

  /**
   * Drops the references loaded by loadGameResources so the garbage collector can reclaim the
   * images before System.gc is asked to run.
   */
  public static void unloadGameResources() {
    Log.enter("> Resources.loadGameResources()");

    digits1 = null;
    digits2 = null;
    digits3 = null;

    backBuffer = null;
    splash = null;
    lamp1 = null;
    lamp2 = null;
    bird = null;
    pauseImage = null;
    window1 = null;
    window2 = null;
    santa = null;

    tien = null;
    tiles = null;
    chimney1 = null;
    chimney2 = null;
    gifts = null;

    birdFlight = null;
    icicle = null;

    System.gc();
  }

  /**
   * Always clears the full screen to black; the splash image is only drawn, centred, when one is
   * set.
   */
  public static void drawSplash(Graphics graphics) {
    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    graphics.setColor(0);
    graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    if(splash == null) {
      return;
    } else {
      final int x = (ScreenSize.width - splash.getWidth()) / 2;
      final int y = (ScreenSize.height - splash.getHeight()) / 2;
      graphics.drawImage(splash, x, y, Graphics.LEFT | Graphics.TOP);
    }
  }

  public static void drawClock(Graphics graphics) {
    clock.setFrame(0);
    // Frame 0 is painted centred on the screen; with the default anchor the sprite's top-left
    // corner goes to this position.
    clock.setPosition(ScreenSize.width - clockWidth >> 1, ScreenSize.height - clockHeight >> 1);
    clock.paint(graphics);
  }

  public static void drawPause(Graphics graphics) {
    if(pauseImage == null) {
      return;
    } else {
      // Clip and image both cover exactly the bottom-right corner of the screen, pauseWidth by
      // pauseHeight.
      graphics.setClip(ScreenSize.width - pauseWidth, ScreenSize.height - pauseHeight, pauseWidth, pauseHeight);
      graphics.drawImage(pauseImage, ScreenSize.width - pauseWidth, ScreenSize.height - pauseHeight, 0);
    }
  }

  public static void drawWindow(Graphics graphics) {
    if(windowImage == null) {
      return;
    } else {
      graphics.setClip(windowX, windowY, windowImageWidth, windowImageHeight);
      graphics.drawImage(windowImage, windowX, windowY, 0);
    }
  }

  public static void setWindowClip(Graphics graphics) {
    graphics.setClip(windowX, windowY, windowImageWidth, windowImageHeight);
  }

  /**
   * The clip limits painting to one icon cell at (x, y), and the clip stays set after the call.
   */
  public static void drawIcon(int frame, int x, int y, Graphics graphics) {
    graphics.setClip(x, y, iconWidth, iconHeight);
    icons.setFrame(frame);
    icons.setPosition(x, y);
    icons.paint(graphics);
  }

  /**
   * Wraps the given markup text to the inner width of the window and stores
   * the resulting lines; the last two entries hold the per-line space counts
   * and markup widths.
   */
  public static void layoutText(String text) {
    // Every buffer and list of the shared renderer is emptied first so lines from an earlier call
    // do not leak into this layout.
    RichText renderer = MainCanvas.richText;
    RichText.sharedBuffer.setLength(0);
    renderer.colorStack.setSize(0);
    renderer.pending.setSize(0);
    renderer.cache.setSize(0);
    renderer.lineBuffer.setLength(0);
    renderer.wordBuffer.setLength(0);
    renderer.tempBuffer.setLength(0);
    renderer.outputBuffer.setLength(0);
    lines = null;
    // Text area width: the window width less 10 pixels of margin on each side, matching
    // drawTextLines.
    int maxWidth = windowImageWidth - 20;
    renderer.offsetX = maxWidth;
    int length = text.length();
    int searchPos = 0;
    int chunkStart = 0;
    int breakIndex = 0;
    int spaceCount = 0;
    int lastBreak = 0;
    int lineSpaces = 0;
    int lineMarkupWidth = 0;
    int markupWidth = 0;
    int newlineFound = 0;

    // Widths of each two-character tag, subtracted later because measureWidth counts tag
    // characters that take no room when drawn.
    int tagWidthB = RichText.measureWidth("~b");
    int tagWidthU = RichText.measureWidth("~u");
    int tagWidthD = RichText.measureWidth("~d");
    int tagWidthL = RichText.measureWidth("~l");
    int tagWidthC = RichText.measureWidth("~c");

    renderer.lineBuffer.setLength(0);

    if(length != 0) {
      // Each pass takes the next word, which ends at the nearer space or newline, and appends it
      // to lineBuffer with its delimiter, except the last word, which has none.
      while(searchPos < length) {
        int newlineIndex = text.indexOf('\n', searchPos);
        int spaceIndex = text.indexOf(' ', searchPos);

        // When neither delimiter remains, the rest of the text is the final word; spaceCount and
        // newlineFound keep their values.
        if(newlineIndex == -1 && spaceIndex == -1) {
          breakIndex = length;
        } else if(newlineIndex != -1 && spaceIndex != -1) {
          if(newlineIndex < spaceIndex) {
            breakIndex = newlineIndex;
            newlineFound = 1;
          }

          if(newlineIndex > spaceIndex) {
            breakIndex = spaceIndex;
            spaceCount++;
          }
        }

        if(newlineIndex != -1 && spaceIndex == -1) {
          breakIndex = newlineIndex;
          newlineFound = 1;
        }

        if(newlineIndex == -1 && spaceIndex != -1) {
          breakIndex = spaceIndex;
          spaceCount++;
        }

        if(newlineIndex == -1 && spaceIndex == -1) {
          renderer.lineBuffer.append(text.substring(chunkStart, breakIndex));
        } else {
          renderer.lineBuffer.append(text.substring(chunkStart, breakIndex + 1));
        }

        // sum up the width taken by markup tags in the current line
        markupWidth = 0;
        int tagSearch = 0;
        // Walks every "~" in the line so far and adds the width of each known tag to markupWidth.
        while(renderer.lineBuffer.toString().indexOf("~", tagSearch) != -1) {
          int tagIndex = renderer.lineBuffer.toString().indexOf("~", tagSearch);
          char tag = tagIndex + 1 < renderer.lineBuffer.length() ? renderer.lineBuffer.toString().charAt(tagIndex + 1) : ' ';

          if(tagIndex != -1) {
            switch(tag) {
            case 'b':
              markupWidth += tagWidthB;
              tagSearch = tagIndex + 1;
              break;
            case 'c':
              // A colour tag is followed by an eight-character argument whose width is also
              // treated as markup, so "~c" plus the next eight characters add nothing to the
              // visible width.
              markupWidth += tagWidthC + RichText.measureWidth(renderer.lineBuffer.toString().substring(tagIndex + 2, tagIndex + 10));
              tagSearch = tagIndex + 1;
              break;
            case 'd':
              markupWidth += tagWidthD;
              tagSearch = tagIndex + 1;
              break;
            case 'l':
              markupWidth += tagWidthL;
              tagSearch = tagIndex + 1;
              break;
            case 'p': {
              newlineFound = 0;
              renderer.dirty = false;
              // Reads the three characters from the tag's third one on as a number, so a
              // non-numeric value throws NumberFormatException.
              Integer.parseInt(renderer.lineBuffer.toString().substring(tagIndex + 3, tagIndex + 6));

              // drop every "~p" tag (7 characters) from the line
              String current = renderer.lineBuffer.toString();
              int scanFrom = 0;
              int copyFrom = 0;
              renderer.outputBuffer.setLength(0);
              while(current.indexOf('~', scanFrom) != -1) {
                int markIndex = current.indexOf('~', scanFrom);
                char mark = current.charAt(markIndex + 1);
                scanFrom = markIndex + 1;
                if(mark == 'p') {
                  renderer.outputBuffer.append(current.substring(copyFrom, markIndex));
                  // Each "~p" tag is taken as seven characters long, so "ab~p12345cd" becomes
                  // "abcd".
                  copyFrom = markIndex + 7;
                }
              }

              if(copyFrom < current.length()) {
                renderer.outputBuffer.append(current.substring(copyFrom, current.length()));
              }

              String stripped = renderer.outputBuffer.toString();
              renderer.lineBuffer.setLength(0);
              renderer.lineBuffer.append(stripped);
              tagSearch = tagIndex + 1;
              break;
            }
            case 'u':
              markupWidth += tagWidthU;
              tagSearch = tagIndex + 1;
              break;
            default:
              tagSearch = tagIndex + 1;
              break;
            }
          }
        }

        // An overlong chunk with at most one counted space is a single word wider than the window,
        // which cannot be wrapped further.
        if(RichText.measureWidth(renderer.lineBuffer.toString()) - markupWidth > maxWidth && (spaceCount == 0 || spaceCount == 1)) {
          // A trailing delimiter space is not a gap between words, so it is taken off the count
          // first.
          if(renderer.lineBuffer.toString().charAt(renderer.lineBuffer.toString().length() - 1) == ' ') {
            --spaceCount;
          }

          if(spaceCount == 0) {
            // The too-wide word is emitted as its own line; wordBuffer and tempBuffer get the
            // space count and markup width of the last fitting text, and marks and widths get one
            // entry each.
            renderer.pending.addElement(renderer.lineBuffer.toString());

            renderer.wordBuffer.append(" ").append(Integer.toString(lineSpaces));
            renderer.tempBuffer.append(" ").append(Integer.toString(lineMarkupWidth));
            if(renderer.dirty) {
              renderer.marks.addElement(Integer.toString(1));
              renderer.widths.addElement(Integer.toString(0));
            } else {
              renderer.marks.addElement(Integer.toString(0));
              renderer.widths.addElement(Integer.toString(0));
            }

            renderer.dirty = false;
            renderer.lineBuffer.setLength(0);
            spaceCount = 0;
          }
        }

        // Text still fits, so it becomes the last fitting line and the loop moves past this word.
        if(RichText.measureWidth(renderer.lineBuffer.toString()) - markupWidth <= maxWidth) {
          renderer.text = renderer.lineBuffer.toString();

          lineSpaces = spaceCount;
          lineMarkupWidth = markupWidth;
          // A leading space from the previous break is dropped and not counted; a line holding
          // only " " keeps it.
          if(renderer.text.length() > 1 && renderer.text.charAt(0) == ' ') {
            renderer.text = renderer.text.substring(1, renderer.text.length());
            --lineSpaces;
          }

          if(renderer.text.length() != 0 && renderer.text.charAt(renderer.text.length() - 1) == ' ') {
            // A trailing space is kept in the text but not counted as a gap between words.
            --lineSpaces;
          }

          if(newlineFound != 0) {
            // A line that is just the newline becomes " " here, so the substring below still works
            // and the line is emitted empty.
            if(renderer.text.length() - 1 == 0) {
              renderer.text = " ";
            }

            // Drops the trailing newline and emits the line at once; its entries in wordBuffer and
            // tempBuffer are always 0.
            renderer.text = renderer.text.substring(0, renderer.text.length() - 1);
            renderer.pending.addElement(renderer.text);
            if(renderer.dirty) {
              renderer.marks.addElement(Integer.toString(1));
              renderer.widths.addElement(Integer.toString(0));
            } else {
              renderer.marks.addElement(Integer.toString(0));
              renderer.widths.addElement(Integer.toString(0));
            }

            renderer.dirty = false;

            renderer.wordBuffer.append(" ").append(Integer.toString(0));
            renderer.tempBuffer.append(" ").append(Integer.toString(0));
            newlineFound = 0;
            renderer.lineBuffer.setLength(0);
            spaceCount = 0;
          }

          // Remembers where this word ended so an overflow on the next word can restart right
          // after it.
          lastBreak = breakIndex;
          chunkStart = breakIndex + 1;
          searchPos = breakIndex + 1;
        } else {
          // line overflowed: emit the last fitting text and restart after the last break
          renderer.pending.addElement(renderer.text);

          renderer.wordBuffer.append(" ").append(Integer.toString(lineSpaces));
          renderer.tempBuffer.append(" ").append(Integer.toString(lineMarkupWidth));
          if(renderer.dirty) {
            renderer.marks.addElement(Integer.toString(1));
            renderer.widths.addElement(Integer.toString(0));
          } else {
            renderer.marks.addElement(Integer.toString(0));
            renderer.widths.addElement(Integer.toString(0));
          }

          renderer.dirty = false;
          renderer.lineBuffer.setLength(0);
          spaceCount = 0;

          chunkStart = lastBreak + 1;
          searchPos = lastBreak + 1;
        }
      }

      // Emits the last line still held in renderer.text, with its space count and markup width.
      if(renderer.text.length() > 0) {
        renderer.pending.addElement(renderer.text);

        if(renderer.dirty) {
          renderer.marks.addElement(Integer.toString(1));
          renderer.widths.addElement(Integer.toString(0));
        } else {
          renderer.marks.addElement(Integer.toString(0));
          renderer.widths.addElement(Integer.toString(0));
        }

        renderer.dirty = false;
        if(renderer.text.length() != 0 && renderer.text.charAt(renderer.text.length() - 1) == ' ') {
          --spaceCount;
        }

        renderer.wordBuffer.append(" ").append(Integer.toString(spaceCount));
        renderer.tempBuffer.append(" ").append(Integer.toString(markupWidth));
        renderer.lineBuffer.setLength(0);
      }

      // Per-line space counts and markup widths go last, as space-separated strings like " 3 0 2",
      // one field per line.
      renderer.pending.addElement(renderer.wordBuffer.toString());
      renderer.pending.addElement(renderer.tempBuffer.toString());
    }

    lines = renderer.pending;

    scrollIndex = 0;
    // Two metadata entries are not text; 12 entries and 6 visible rows give 10 lines and maxScroll
    // 4, and empty text gives 0 entries, so the value is clamped to 0.
    maxScroll = lines.size() - 2 - visibleLines;
    if(maxScroll < 0) {
      maxScroll = 0;
    }

    // Scrolling is only on when there are more text lines than window rows.
    if(visibleLines >= lines.size() - 2) {
      scrollable = false;
    } else {
      scrollable = true;
    }
  }

  public static void drawTextLines(Graphics graphics) {
    // Turns on centring for the lines drawn here; it is turned off again at the end.
    MainCanvas.richText.wrapped = true;

    RichText renderer = MainCanvas.richText;
    Vector textLines = lines;
    int firstLine = scrollIndex;
    int x = windowX + 10;
    int y = windowY + 15;
    int width = windowImageWidth - 20;
    int height = windowImageHeight - 30;
    // Row spacing comes from the glyph image height, while visibleLines in loadMenuResources is
    // based on Fonts.lineHeight.
    int lineStep = Fonts.glyphRenderer.imageHeight;
    renderer.lineCount = height / lineStep;

    int cnt_lines = textLines.size() - 2;
    // The markup-width list layoutText appends as the final entry; parseField reads a value from
    // it by line index.
    String lastElement = textLines.elementAt(textLines.size() - 1).toString();

    int line;
    int offset;
    // With at least a full window of lines, up to lineCount lines are drawn from scrollIndex,
    // stopping at the last text line.
    if(cnt_lines >= renderer.lineCount) {
      for(line = 0; line < renderer.lineCount && line + firstLine < cnt_lines; ++line) {
        if(renderer.wrapped) {
          // Free width plus the value parseField reads for this line; halving it below centres the
          // line, e.g. width 200 and a 150-pixel line with 0 added gives x + 25.
          offset = width - RichText.measureWidth(textLines.elementAt(firstLine + line).toString()) + RichText.parseField(lastElement, firstLine + line);
        } else {
          offset = 0;
        }

        // The renderer's visible flag picks between markup-aware drawing and plain text drawing.
        if(renderer.visible) {
          renderer.drawMarkup(textLines.elementAt(firstLine + line).toString(), x + offset / 2, y, line - firstLine, line, firstLine, graphics);
        } else if(!renderer.visible) {
          RichText.drawText(textLines.elementAt(firstLine + line).toString(), x + offset / 2, y, graphics);
        }

        y += lineStep;
      }
    } else {
      // Fewer lines than the window holds, so every text line is drawn.
      for(line = 0; line < cnt_lines; ++line) {
        if(renderer.wrapped) {
          offset = width - RichText.measureWidth(textLines.elementAt(line).toString()) + RichText.parseField(lastElement, line);
        } else {
          offset = 0;
        }

        if(renderer.visible) {
          renderer.drawMarkup(textLines.elementAt(firstLine + line).toString(), x + offset / 2, y, line - firstLine, line, firstLine, graphics);
        } else if(!renderer.visible) {
          RichText.drawText(textLines.elementAt(firstLine + line).toString(), x + offset / 2, y, graphics);
        }

        y += lineStep;
      }
    }

    MainCanvas.richText.wrapped = false;
  }

  public static void drawTopIcon(Graphics graphics) {
    // Centred horizontally on the top edge of the window, frame 13 of the icon strip.
    graphics.setClip(ScreenSize.width - iconWidth >> 1, windowY, iconWidth, iconHeight);
    icons.setFrame(13);
    icons.setPosition(ScreenSize.width - iconWidth >> 1, windowY);
    icons.paint(graphics);
  }

  public static void drawBottomIcon(Graphics graphics) {
    // Centred horizontally on the bottom edge of the window, frame 12 of the icon strip.
    graphics.setClip(ScreenSize.width - iconWidth >> 1, windowY + windowImageHeight - iconHeight, iconWidth, iconHeight);
    icons.setFrame(12);
    icons.setPosition(ScreenSize.width - iconWidth >> 1, windowY + windowImageHeight - iconHeight);
    icons.paint(graphics);
  }

  public static boolean isLeftButton(int x, int y) {
    // Hit area for the icon that drawLeftIcon paints at x 10, y 280: the strip below y 280 from
    // the left edge to the icon's right side, with bounds excluded.
    return y < ScreenSize.height && y > 280 && x < 10 + iconWidth && x > 0;
  }

  public static boolean isRightButton(int x, int y) {
    return y < ScreenSize.height && y > 280 && x < ScreenSize.width && x > ScreenSize.width - 10 - iconWidth;
  }

  public static boolean isMiddleButton(int x, int y) {
    // Everything in the bottom strip between the left and right icon areas; the boundary columns
    // themselves belong to no button.
    return y < ScreenSize.height && y > 280 && x < ScreenSize.width - 10 - iconWidth && x > 10 + iconWidth;
  }

  public static boolean isBottomLeftTap(int x, int y) {
    // Tap band one icon high that ends 30 pixels above the row where drawBottomIcon paints, split
    // at mid-screen into left and right halves.
    int top = windowY + windowImageHeight - iconHeight - 30;
    return y > top && y < top + iconHeight && x > 0 && x < ScreenSize.width >> 1;
  }

  public static boolean isBottomRightTap(int x, int y) {
    int top = windowY + windowImageHeight - iconHeight - 30;
    return y > top && y < top + iconHeight && x > ScreenSize.width >> 1 && x < ScreenSize.width;
  }

  public static void drawLeftIcon(int frame, Graphics graphics) {
    graphics.setClip(10, 280, iconWidth, iconHeight);
    icons.setFrame(frame);
    icons.setPosition(10, 280);
    icons.paint(graphics);
  }

  public static void drawRightIcon(int frame, Graphics graphics) {
    // Mirrors drawLeftIcon: 10 pixels in from the right edge at y 280, the area isRightButton
    // tests.
    graphics.setClip(ScreenSize.width - iconWidth - 10, 280, iconWidth, iconHeight);
    icons.setFrame(frame);
    icons.setPosition(ScreenSize.width - iconWidth - 10, 280);
    icons.paint(graphics);
  }

  /**
   * Must be called with 0, 1 or 2 before drawDigits; other values keep the previous set, and with
   * none chosen yet activeDigits is null and getWidth throws.
   */
  static final void selectDigitSet(int set) {
    if(set == 0) {
      activeDigits = digits1;
      digitChars = "0123456789m";
      digitColumns = 11;
    }

    if(set == 1) {
      activeDigits = digits2;
      digitChars = "0123456789x";
      digitColumns = 11;
    }

    if(set == 2) {
      activeDigits = digits3;
      digitChars = "0123456789mx";
      digitColumns = 12;
    }

    // Glyphs are equal-width cells in one row, so a 220-pixel image with 11 columns gives 20-pixel
    // digits.
    digitWidth = activeDigits.getWidth() / digitColumns;
    digitHeight = activeDigits.getHeight();
  }

  public static void drawDigits(String digits, int x, int y, int flags, Graphics graphics) {
    int length = digits.length();
    int drawX = x;
    int step = digitWidth;

    for(int index = 0; index < length; ++index) {
      char digit = digits.charAt(index);
      // Each character's index in digitChars picks its cell; row is 0 whenever the index is below
      // digitColumns.
      int glyph = digitChars.indexOf(digit);
      int column = glyph % digitColumns;
      int row = glyph / digitColumns;
      graphics.setClip(drawX, y, digitWidth, digitHeight);
      // The clip shows one cell while the whole image is shifted left by column cells; "4" draws
      // the image at drawX - 4 * digitWidth. A character not in the set gives index -1, which
      // shifts the image one cell right, so the clipped cell stays blank.
      graphics.drawImage(activeDigits, drawX - column * digitWidth, y - row * digitHeight, Graphics.LEFT | Graphics.TOP);
      drawX += step;
    }

  }
}
