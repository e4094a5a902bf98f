import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SantaDashMidlet extends MIDlet
  {
    public static SantaDashMidlet instance = null;
    public static MainCanvas mainScreen = null;
    public static TextResources state = null;
    public static HighScoreCanvas gameScreen = null;
    private static final String[] musicPaths = {
        "/menu.mid", "/game.mid"
     };

    private static final byte[] musicLoopFlags = {
        0, 0
     };

    private static final byte[] musicPriorities = {
        4, 0, 0, 0, 0, 0
     };

    public static int score = 0;
    public static int soundVolume = 1;
    public static SoundPlayer musicPlayer = null;

    public SantaDashMidlet()
    {
      GameResources.loadHudSprites();
      instance = this;
      state = new TextResources();
      Settings.load();
      Fonts.loadFonts();
      Fonts.resetLineHeight();
      new RichText();
      musicPlayer = new SoundPlayer(1);
      musicPlayer.load(musicPaths, musicLoopFlags, musicPriorities);
    }

    public void startApp()
    {
      if(mainScreen == null)
        mainScreen = new MainCanvas();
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
      instance.destroyApp(true);
      instance.notifyDestroyed();
    }

    public final void showGame(boolean flag)
    {
      if(gameScreen == null)
      {
        Font font = Font.getFont(0, 0, 0);
        int i = GameResources.windowX;
        int j = GameResources.windowY;
        int k = GameResources.windowImageWidth;
        int l = GameResources.windowImageHeight;
        int i1 = ScreenSize.width;
        int j1 = ScreenSize.height;
        gameScreen = new HighScoreCanvas("santadash", this, font, Math.abs(KeyHandler.leftSoftCode), Math.abs(KeyHandler.rightSoftCode), 1, i + 10, j + 15, k - 20, l - 30, i1, j1);
        gameScreen.setNameX(GameResources.windowX + 10);
        gameScreen.setNameY(GameResources.windowY + 15);
        gameScreen.setPassX(GameResources.windowX + 10);
        gameScreen.setPassY(gameScreen.nameFieldY + 6 + font.getHeight() + 2);
        gameScreen.nameColor = 0;
        gameScreen.passColor = 0;
      }
      if(flag)
      {
        Display.getDisplay(instance).setCurrent(gameScreen);
        gameScreen.render();
      }
    }

    public static void releaseGame()
    {
      gameScreen = null;
      System.gc();
    }


    public final void paint(Graphics g)
    {
      GameResources.drawSplash(g);
      GameResources.drawWindow(g);
    }

    public final void drawFrame(Graphics g, int textureX, int textureY, int x, int y)
    {
      g.setColor(0);
      g.fillRect(textureX , textureY + 2, x, y - 3);
      g.setColor(0xffffff);
      g.drawRect(textureX - 1, textureY + 1, x + 1, y - 2);
      g.setColor(0xffffff);
    }

    public final void drawSelectionLine(Graphics g, int i, int j, int k, int l, boolean flag)
    {
      if(flag)
      {
        g.setColor(0xff0000);
        g.fillRect(10, j + l - 4, k - 10, 1);
      }
      g.setColor(0xff0000);
    }


    public final void showMainMenu()
    {
      Display.getDisplay(instance).setCurrent(mainScreen);
      gameScreen = null;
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
