/*
 * Start-up sequence. In state 0 a prompt's soft keys turn music on (left) or off (right) and save
 * the choice. States 1 to 3 each show one image for 3000 ms, and fire skips the rest. Leaving
 * state 3 installs a MenuScreen as the active screen. update counts the timer down, advance loads
 * the next image and moves the state on, and pointerReleased turns taps into the same key flags
 * fire reads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SplashScreen implements Screen
{
	private Canvas parent;
	private int state;
	private long timer;

	SplashScreen(Canvas p)
	{
		parent = p;
		state = 0;
		// Clears any image left in the shared splash slot.
		GameResources.splash = null;
	}

	@Override
	public final void update(long t)
	{
		// State 0 has no timer and waits for a soft key; update only repaints it.
		switch (state)
		{
		case (1):
		case (2):
		case (3):
			if(timer > 0)
			{
				// Counts down by the canvas's 40 ms frame delay, so 3000 ms lasts 75 updates, with
				// no repaint while counting.
				timer -=t;
				return;
			}
			advance();
			break;
		}
		parent.repaint();
		parent.serviceRepaints();
	}

	@Override
	public final void release()
	{
		parent.repaint();
		parent.serviceRepaints();
	}

	private void advance()
	{
		switch(state)
		{
		case(0):
			GameResources.splash = GameUtil.loadImage("/inl.png");
			timer = 3 * 1000;
			state = 1;
			parent.repaint();
			parent.serviceRepaints();
			break;
		case(1):
			GameResources.splash = GameUtil.loadImage("/pow.png");
			timer = 3 * 1000;
			state = 2;
			parent.repaint();
			parent.serviceRepaints();
			break;
		case(2):
			GameResources.splash = GameUtil.loadImage("/s.png");
			timer = 3 * 1000;
			state = 3;
			parent.repaint();
			parent.serviceRepaints();
			break;
		case(3):
			// Hands control to the menu and drops the splash screen reference.
			MainCanvas.screen = MainCanvas.menu = new MenuScreen(parent);
			MainCanvas.splash = null;
			parent.repaint();
			parent.serviceRepaints();
			break;
		}
	}

	@Override
	public final void fire()
	{
		parent.repaint();
		parent.serviceRepaints();
		switch (state)
		{
		case (0):
			if (KeyHandler.leftSoftHeld)
			{
				Settings.musicOn = true;
				Settings.save();
				SantaDashMidlet.musicPlayer.setEnabled(true);
				advance();
			}
			else if(KeyHandler.rightSoftHeld)
			{
				Settings.musicOn = false;
				Settings.save();
				SantaDashMidlet.musicPlayer.setEnabled(false);
				advance();
			}
			break;

		// States 1 and 2 fall through to 3: fire skips the rest of the current image.
		case (1):
		case (2):

		case (3):
			if(KeyHandler.fireHeld)
			{
				advance();
			}
			break;
		}
	}

	@Override
	public final void render(final Graphics g)
	{
		switch (state)
		{
		case (1):
		case (2):
		case (3):
			g.setColor(0x000000);
			g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
			GameResources.drawSplash(g);
			break;

		case (0):
			g.setColor(0xffffff);
			g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
			GameResources.icons.setFrame(2);
			// Shift binds looser than minus, so (height - iconHeight) / 2 centres the icon; the
			// two corner icons sit above the left and right soft-key choices.
			GameResources.icons.setPosition((ScreenSize.width- GameResources.iconWidth)>>1, (ScreenSize.height -GameResources.iconHeight>>1));
			GameResources.icons.paint(g);
			GameResources.icons.setFrame(10);
			GameResources.icons.setPosition(0,ScreenSize.height - GameResources.iconHeight);
			GameResources.icons.paint(g);
			GameResources.icons.setFrame(7);
			GameResources.icons.setPosition(ScreenSize.width - GameResources.iconWidth, ScreenSize.height - GameResources.iconHeight);
			GameResources.icons.paint(g);
			
			break;
		}
	}

	@Override
	public final void pointerPressed(int x, int y)
	{
		
	}

	@Override
	public final void pointerReleased(int x)
	{
		System.out.println("pustame tlacitko");
		switch (state)
		{
		case (1):
		case (2):
		case (3):
			KeyHandler.fireHeld = true;
			fire();
			KeyHandler.fireHeld = false;
			break;
		
		case (0):
			// Taps in the left half act as the left soft key (music on), the right half as the
			// right soft key (music off).
			if(x < ScreenSize.width / 2)
			{
				KeyHandler.leftSoftHeld = true;
				fire();
				KeyHandler.leftSoftHeld = false;
			}
			else
			{
				KeyHandler.rightSoftHeld = true;
				fire();
				KeyHandler.rightSoftHeld = false;
			}
			break;
		}
	}
}
