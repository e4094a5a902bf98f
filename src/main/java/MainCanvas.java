/*
 * Full-screen game canvas that hosts whichever Screen is stored in the static screen field. A
 * thread started in the constructor calls that screen's update about every 40 ms, while paint, key
 * and pointer events are forwarded to it. Screens switch by assigning the field themselves.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class MainCanvas extends GameCanvas implements Runnable
{
	 public static RichText richText = null;
	 private static Thread loopThread;
	 static Screen screen;
	 private static KeyHandler input;
	 private long lastFrameTime;
	 private int frameDelay;
	 private long frameCount;
	 static SplashScreen splash;
	 static MenuScreen menu;
	 static GameScreen game;
	 private static boolean started = false;
	 private boolean initialized;
	 static String url;
	 static boolean paused = false;

	public MainCanvas()
	{
		 super(false);
		super.setFullScreenMode(true);
		(MainCanvas.loopThread = new Thread(this)).start();
		this.initialized = false;
		this.lastFrameTime = 0L;
		this.frameDelay = 40;
		MainCanvas.richText = new RichText();
		try
		{
			// url is read first, so a missing GMG property, which leaves gmg null, only aborts the
			// comparison inside the catch.
			final String gmg = SantaDashMidlet.instance.getAppProperty( "GMG" );
			MainCanvas.url = SantaDashMidlet.instance.getAppProperty("URL");
			if(gmg.equals("TRUE"))
			{
			}
			else if(gmg.equals("FALSE"))
			{
				
			}
			else if(gmg.equals(" "))
			{
				
			}
		}
		catch (Exception e)
		{
			
		}
		MainCanvas.input = new KeyHandler(this);
		MainCanvas.screen = MainCanvas.splash = new SplashScreen(this);
	}

	public final void run()
	{
		// Runs until loopThread names another thread. It spins between frames instead of sleeping
		// and passes the fixed delay, not the measured time, to update.
		while (Thread.currentThread() == MainCanvas.loopThread)
		{
			if (System.currentTimeMillis() - this.lastFrameTime >= this.frameDelay)
			{
				Thread.yield();
				if (MainCanvas.screen != null)
				{
					MainCanvas.screen.update(this.frameDelay);
				}
				++this.frameCount;
				this.lastFrameTime = System.currentTimeMillis();
			}
		}
	}

	public final void paint(final Graphics g)
	{
		if (!this.initialized)
		{
			// Layout sizes are fixed at 240 by 320 on the first paint, whatever the real canvas
			// size.
			ScreenSize.height = 320;
			ScreenSize.width = 240;
			this.initialized = true;
		}
		if (MainCanvas.screen != null)
		{
			MainCanvas.screen.render(g);
		}
	}

	 protected final void keyPressed(final int keyCode)
	{
		// Key state is updated first so fire sees the new held flags.
		MainCanvas.input.keyPressed(keyCode);
		if (MainCanvas.screen != null)
		{
			MainCanvas.screen.fire();
		}
	}

	 protected final void keyReleased(final int keyCode)
	{
		if (MainCanvas.screen != null)
		{
			// The screen is told before the key handler processes the release.
			MainCanvas.screen.release();
		}
		MainCanvas.input.keyReleased(keyCode);
	}

	protected final void pointerPressed(final int x, final int y)
	{
		if (MainCanvas.screen != null)
		{
			MainCanvas.screen.pointerPressed(x, y);
		}
	}

	 protected final void pointerReleased(final int x, final int y)
	{
		if (MainCanvas.screen != null)
		{
			MainCanvas.screen.pointerReleased(x);
		}
	}

	protected final void showNotify() 
	{
	}

	protected final void hideNotify() 
	{
	}

	protected final void sizeChanged(int w, int h)
	{
	}

}
