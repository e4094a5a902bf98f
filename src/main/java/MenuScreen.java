/*
 * Main menu as a state machine. State 0 loads menu resources and starts music on the first update.
 * State 1 shows a carousel of five icons that slides between items; firing on an item starts a
 * GameScreen, opens settings (state 4), opens instruction text (state 5), shows high scores or
 * exits. update animates the slide, fire reads KeyHandler's held flags, and pointerPressed sets
 * those flags around a call to fire.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements Screen
{

	private Canvas parent;
	private int state;
	/**
	 * Pixels per update the icons slide; non-zero only during a turn.
	 */
	private int velocity = 0;	
	private int offset = 0;
	private int currentItem = 0;
	private int targetItem;
	/**
	 * Settings row tapped last; starts at -1 so the first tap on a row only selects it.
	 */
	private int lastRow =- 1;

	private boolean turning = false;
	
	/**
	 * Static, so the highlighted settings row carries over to a new MenuScreen.
	 */
	private static  int settingsRow = 0;
	
	MenuScreen(Canvas p)
	{
		parent = p;
		state = 0;
	}

	@Override
	public final void update(long t)
	{
		switch(state)
		{
			case(0):
				// Runs on the first update only, since the state moves to 1 right after.
				GameResources.loadMenuResources();
				if(Settings.musicOn)
				{
					SantaDashMidlet.musicPlayer.play(0,-1);
				}
				state = 1;
				break;
			case(1):
				if(turning)
				{
					offset += velocity;
					// On a 240-wide screen with a 40-pixel icon, |offset - 120| > 190 needs offset
					// below -70, reached after 9 updates at -8.
					if(velocity < 0 && Math.abs(offset - (ScreenSize.width>>1)) > ScreenSize.width - GameResources.iconWidth - 10)
					{
						offset = 0;
						velocity = 0;
						turning = false;
						currentItem = targetItem;
					}
					// Mirror test for a rightward turn: offset + 120 > 190 ends it at offset 72,
					// again after 9 updates.
					if(velocity > 0 && offset +(ScreenSize.width >> 1) > ScreenSize.width- GameResources.iconWidth - 10)
					{
						offset = 0;
						velocity = 0;
						turning = false;
						currentItem = targetItem;
					}
				}
				break;
		}
		parent.repaint();
		// serviceRepaints waits for the paint, so each update is drawn before the loop goes on.
		parent.serviceRepaints();
	}

	@Override
	public final void release()
	{
		
	}

	@Override
	public final void fire()
	{
		switch(state)
		{
		case(1):
			// Carousel keys are ignored until the current slide finishes.
			if(velocity != 0)
			{
				return;
			}
			// Left moves to the next item and right to the previous one, wrapping across 0 and 4;
			// if both are held, right's values win.
			if(KeyHandler.leftHeld)
			{
				turning = true;
				velocity = -8;
				offset = 0;
				if(currentItem + 1 > 4)
				{
					targetItem = 0;
				}
				else
				{
					targetItem = currentItem + 1;
				}
			}
			if(KeyHandler.rightHeld)
			{
				turning = true;
				velocity = 8;
				offset = 0;
				if( currentItem - 1 < 0)
				{
					targetItem = 4;
				}
				else
				{
					targetItem = currentItem - 1;
				}
			}
			if(KeyHandler.fireHeld)
			{
				if(currentItem == 0)
				{
					GameResources.releaseMenuIcons();
					// MainCanvas.screen now points at the game and the menu reference is dropped.
					MainCanvas.screen = MainCanvas.game = new GameScreen(parent, 0);
					MainCanvas.menu = null;
				}
				if(currentItem == 4)
				{
					SantaDashMidlet.exit();
					return;
				}
				if(currentItem == 2)
				{
					GameResources.layoutText(SantaDashMidlet.texts.getString("INSTRUCTION_TEXT"));					
					state = 5;
					return;
				}
				if(currentItem == 1)
				{
					state = 4;
					return;
				}
				if(currentItem == 3)
				{
					SantaDashMidlet.instance.showHighScores(true);
					return;
				}
			}
			break;
		case(4):
			if(KeyHandler.leftSoftHeld)
			{
				// Left soft key reverts the flags to the stored values and right soft key stores
				// them; both return to the carousel.
				Settings.load();
				state = 1;
			}
			if(KeyHandler.rightSoftHeld)
			{
				Settings.save();
				state = 1;
			}
			if(KeyHandler.upHeld)
			{
				// With two rows, up and down both wrap between 0 and 1.
				if(--settingsRow < 0)
				{
					settingsRow = 1;
				}
			}
			if(KeyHandler.downHeld)
			{
				if(++settingsRow>1)
				{
					settingsRow = 0;
				}
			}
			if(KeyHandler.fireHeld)
			{
				if(settingsRow == 0)
				{
					// The music change reaches the shared player at once; sfxOn is only flipped
					// here.
					Settings.musicOn = !Settings.musicOn;
					if(Settings.musicOn)
					{
						SantaDashMidlet.musicPlayer.setEnabled(true);
						SantaDashMidlet.musicPlayer.play(0,-1);
					}
					else
					{
						SantaDashMidlet.musicPlayer.setEnabled(false);
						SantaDashMidlet.musicPlayer.stopAll();
					}
				}
				if(settingsRow == 1)
				{
					Settings.sfxOn = !Settings.sfxOn;
				}
			}
			break;
		case(5):
			if(KeyHandler.leftSoftHeld || KeyHandler.rightSoftHeld)
			{
				state = 1;
			}
			if(KeyHandler.upHeld)
			{
				// scrollIndex is clamped to 0..maxScroll, not wrapped.
				if(--GameResources.scrollIndex < 0)
				{
					GameResources.scrollIndex = 0;
				}
			}
			if(KeyHandler.downHeld)
			{
				if(++GameResources.scrollIndex > GameResources.maxScroll)
				{
					GameResources.scrollIndex= GameResources.maxScroll;
				}
			}
			break;
		}
		parent.repaint();
		parent.serviceRepaints();
	}

	@Override
	public final void render(final Graphics g)
	{
		switch(state)
		{
		case(0):
			GameResources.drawSplash(g);
			break;
		case(1):
			GameResources.drawSplash(g);
			// The icon strip is centred horizontally at y 280; clipping to it hides whatever
			// slides out of its box.
			int xf = ScreenSize.width - GameResources.menuIconsWidth >> 1;
			int yf = 280;
			int wf = GameResources.menuIconsWidth;
			int hf = GameResources.menuIconsHeight;
			GameResources.drawLeftIcon(0, g);
			GameResources.drawRightIcon(1, g);
			g.setClip(xf, yf, wf, hf);
			GameResources.menuIcons.setFrame(currentItem);
			GameResources.menuIcons.setPosition(xf + offset, yf);
			GameResources.menuIcons.paint(g);
			// A leftward turn brings the incoming item from 10 px inside the right edge, moving
			// with the same offset; a rightward turn brings it from 10 px on the left.
			if(velocity < 0)
			{
				GameResources.menuIcons.setFrame(targetItem);
				GameResources.menuIcons.setPosition(ScreenSize.width - wf - 10 + offset, yf);
				GameResources.menuIcons.paint(g);
			}
			if(velocity > 0)
			{
				GameResources.menuIcons.setFrame(targetItem);
				GameResources.menuIcons.setPosition(10 + offset, yf);
				GameResources.menuIcons.paint(g);
			}

			break;
		case(4):
			GameResources.drawSplash(g);
			GameResources.drawWindow(g);
			GameResources.drawLeftIcon(7,g);
			GameResources.drawRightIcon(10,g);
			// 0 - music
			GameResources.drawIcon(2,GameResources.windowX+30,GameResources.windowY+36,g);
			if(Settings.musicOn)
			{
				// Frame 10 marks the option on and frame 7 off; exactly one of them is drawn per
				// row.
				GameResources.drawIcon(10,GameResources.windowX+GameResources.windowImageWidth-GameResources.iconWidth-30,GameResources.windowY+36,g);
			}
			if(!Settings.musicOn)
			{
				GameResources.drawIcon(7,GameResources.windowX+GameResources.windowImageWidth-GameResources.iconWidth-30,GameResources.windowY+36,g);
			}
			// 1 - sound sfx
			GameResources.drawIcon(8,GameResources.windowX+30,GameResources.windowY+ GameResources.windowImageHeight - GameResources.iconHeight - 36,g);
			if(Settings.sfxOn)
			{
				GameResources.drawIcon(10,GameResources.windowX+GameResources.windowImageWidth-GameResources.iconWidth-30,GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 36,g);
			}
			if(!Settings.sfxOn)
			{
				GameResources.drawIcon(7,GameResources.windowX+GameResources.windowImageWidth-GameResources.iconWidth-30,GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 36,g);
			}

			GameResources.setWindowClip(g);
			int Y = 0;
			if(settingsRow == 0)
			{
				// The highlight starts 9 px above the row's icon and is 18 px taller; it is drawn
				// twice, one pixel apart, for a thicker border.
				Y = GameResources.windowY + 36 - 9;
			}
			if(settingsRow == 1)
			{
				Y = GameResources.windowY + GameResources.windowImageHeight - GameResources.iconHeight - 36 - 9;
			}
			g.setColor(0xff0000);
			g.drawRoundRect(GameResources.windowX + 15, Y, GameResources.windowImageWidth - 30, GameResources.iconHeight + 18, 10, 10);
			g.drawRoundRect(GameResources.windowX + 15 - 1, Y - 1, GameResources.windowImageWidth - 30 + 2, GameResources.iconHeight + 18 + 2, 12, 12);
			break;
		case(5):
			GameResources.drawSplash(g);
			GameResources.drawWindow(g);
			GameResources.drawRightIcon(7, g);
			GameResources.drawTextLines(g);
			if(GameResources.scrollable)
			{
				if(GameResources.scrollIndex != 0)
				{
					GameResources.drawTopIcon(g);
				}
				if(GameResources.scrollIndex != GameResources.maxScroll)
				{
					GameResources.drawBottomIcon(g);
				}
			}
			break;
		}
	}

	@Override
	public final void pointerPressed(int x, int y)
	{
		if(GameResources.isLeftButton(x,y))
		{
			// In the carousel the side buttons turn it; elsewhere they act as soft keys. Each flag
			// stays set only for the call to fire.
			if(state == 1)
			{
				KeyHandler.leftHeld = true;
				fire();
				KeyHandler.leftHeld = false;
				return;
			}
			else
			{
				KeyHandler.leftSoftHeld = true;
				fire();
				KeyHandler.leftSoftHeld = false;
			}
		}
		if(GameResources.isRightButton(x,y))
		{
			if(state == 1)
			{
				KeyHandler.rightHeld = true;
				fire();
				KeyHandler.rightHeld = false;
				return;
			}
			else
			{
				KeyHandler.rightSoftHeld = true;
				fire();
				KeyHandler.rightSoftHeld = false;
			}
		}
		if(GameResources.isMiddleButton(x,y))
		{
			KeyHandler.fireHeld = true;
			fire();
			KeyHandler.fireHeld = false;
		}
		// Taps in the text view scroll one step: upper half up, lower half down. A tap exactly at
		// the middle does nothing.
		if(state==5)
		{
			if(y < ScreenSize.height >> 1)
			{
				if(--GameResources.scrollIndex < 0)
				{
					GameResources.scrollIndex = 0;
				}
			}
			if(y> ScreenSize.height >> 1)
			{
				if(++GameResources.scrollIndex > GameResources.maxScroll)
				{
					GameResources.scrollIndex = GameResources.maxScroll;
				}
			}
		}
		// A soft button press has already set state to 1, so the same tap never also picks a row.
		if(state == 4)
		{
			// Touches below y 280 are not treated as row taps.
			if( y > 280)
				{
					return;
				}
			if(y < ScreenSize.height >> 1)
			{
				// A first tap on a row selects it; a second tap on the same row toggles it through
				// fire.
				settingsRow = 0;
				if(lastRow == settingsRow)
				{
					KeyHandler.fireHeld = true;
					fire();
					KeyHandler.fireHeld = false;
				}
				else
				{
					lastRow = settingsRow;
				}
			}
			if( y > ScreenSize.height >> 1)
			{
				settingsRow = 1;
				if(lastRow == settingsRow)
				{
					KeyHandler.fireHeld = true;
					fire();
					KeyHandler.fireHeld = false;
				}
				else
				{
					lastRow = settingsRow;
				}
			}
		}
	}
		
	@Override
	public final void pointerReleased(int x)
	{
		
	}
	
}
