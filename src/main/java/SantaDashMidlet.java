/*
 * Entry point of the application. The constructor loads sprites, texts, settings, fonts and music
 * in order. Fonts.resetLineHeight depends on loadFonts having built the glyph renderer. startApp
 * shows one lazily created main canvas. The high score canvas is built on demand, laid out inside
 * the GameResources window, and dropped again by showMainMenu or releaseHighScores so that the
 * next request rebuilds it. The remaining methods paint the splash, the frames, the selection
 * lines and the soft-key icons.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SantaDashMidlet extends MIDlet
  {
    public static SantaDashMidlet instance = null;
    public static MainCanvas mainScreen = null;
    public static TextResources texts = null;
    public static HighScoreCanvas highScores = null;
    private static final String[] musicPaths = {
        "/menu.mid", "/game.mid"
     };

    private static final byte[] musicTypes = {
        0, 0
     };

    private static final byte[] musicPriorities = {
        4, 0, 0, 0, 0, 0
     };

    public static int score = 0;
    public static int gameMusic = 1;
    public static SoundPlayer musicPlayer = null;

    public SantaDashMidlet()
    {
      GameResources.loadHudSprites();
      instance = this;
      texts = new TextResources();
      Settings.load();
      Fonts.loadFonts();
      Fonts.resetLineHeight();
      // The instance is discarded, but its constructor still resets the static
      // RichText.sharedBuffer.
      new RichText();
      musicPlayer = new SoundPlayer(1);
      musicPlayer.load(musicPaths, musicTypes, musicPriorities);
    }

    public void startApp()
    {
      if(mainScreen == null)
        mainScreen = new MainCanvas();
      // Runs on the first start and on every resume, and it always shows the same canvas.
      Display.getDisplay(instance).setCurrent(mainScreen);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
      musicPlayer.setEnabled(false);
    }

    static void exit()
    {
      // The platform does not call destroyApp after notifyDestroyed, so the music is stopped
      // first.
      instance.destroyApp(true);
      instance.notifyDestroyed();
    }

    public final void showHighScores(boolean show)
    {
      if(highScores == null)
      {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // The lists area is inset 10 pixels from the window sides and 15 pixels from its top and
        // bottom. Soft key codes are passed as absolute values.
        highScores = new HighScoreCanvas("santadash", this, font, Math.abs(KeyHandler.leftSoftCode), Math.abs(KeyHandler.rightSoftCode), 1, GameResources.windowX + 10, GameResources.windowY + 15, GameResources.windowImageWidth - 20, GameResources.windowImageHeight - 30, ScreenSize.width, ScreenSize.height);
        highScores.setNameX(GameResources.windowX + 10);
        highScores.setNameY(GameResources.windowY + 15);
        highScores.setPassX(GameResources.windowX + 10);
        // The password row goes 8 pixels plus one font height below the name row. Example:
        // nameFieldY 55 and font height 16 give 79.
        highScores.setPassY(highScores.nameFieldY + 6 + font.getHeight() + 2);
        highScores.nameColor = 0;
        highScores.passColor = 0;
      }
      if(show)
      {
        Display.getDisplay(instance).setCurrent(highScores);
        highScores.render();
      }
    }

    public static void releaseHighScores()
    {
      highScores = null;
      System.gc();
    }


    public final void paint(Graphics g)
    {
      GameResources.drawSplash(g);
      GameResources.drawWindow(g);
    }

    public final void drawFrame(Graphics g, int x, int y, int width, int height)
    {
      g.setColor(0);
      g.fillRect(x , y + 2, width, height - 3);
      g.setColor(0xffffff);
      // The white outline lies one pixel outside the black fill on every side. The fill covers
      // x..x+width-1 and y+2..y+height-2. Graphics is left set to white.
      g.drawRect(x - 1, y + 1, width + 1, height - 2);
      g.setColor(0xffffff);
    }

    public final void drawSelectionLine(Graphics g, int x, int y, int width, int height, boolean selected)
    {
      if(selected)
      {
        g.setColor(0xff0000);
        g.fillRect(10, y + height - 4, width - 10, 1);
      }
      g.setColor(0xff0000);
    }


    public final void showMainMenu()
    {
      Display.getDisplay(instance).setCurrent(mainScreen);
      // Releases the high score canvas so that showHighScores creates a fresh one.
      highScores = null;
      System.gc();
    }

    public final void paintStatus(Graphics g, int i)
    {
      GameResources.drawLeftIcon(10, g);
    }

    public final void paintLayer(Graphics g, int i)
    {
      GameResources.drawRightIcon(i, g);
    }
  }
