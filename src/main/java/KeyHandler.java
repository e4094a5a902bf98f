/*
 * Turns canvas key events into two views of the keyboard: a bitmask of held directions, fire and
 * soft keys, and boolean flags for the last key pressed or released. All of this state is static,
 * so a new handler clears the mask and last key shared with any earlier one. The constructor
 * probes the device for its soft key codes, which each event is compared against before a game
 * action is looked up.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyHandler
{
	private Canvas canvas;
	
	/**
	 * 9999 matches no Canvas game action constant, so it means none; soft keys keep it, which
	 * stops them counting as fire or a direction.
	 */
	private static int gameAction = 9999;
	// Bits: 0x02 up, 0x04 left, 0x20 right, 0x40 down, 0x100 fire, 0x200 left soft, 0x400 right soft
	private static int keyMask = 0;
	private static boolean keyHeld = false;
	private static int keyCode = 0;
	
	/**
	 * Rebuilt by updateKeyFlags; each flag is true only while the last event was a press of that
	 * key.
	 */
	static boolean leftSoftHeld, rightSoftHeld, fireHeld, leftHeld, rightHeld, upHeld, downHeld;
	static int leftSoftCode, rightSoftCode;
	
	KeyHandler(final Canvas canvas)
	{
		this.canvas=canvas;
		gameAction = 9999;
		keyMask = 0;
		keyHeld = false;
		keyCode = 0;
		detectSoftKeyCodes();
	}

	/**
	 * Starts from -6/-7; a Siemens class sets -1/-4 and a Motorola class picks -21/-22 or 21/22,
	 * both returning at once; otherwise later probes overwrite earlier ones.
	 */
	private final void detectSoftKeyCodes()
	{
		leftSoftCode  = -6;
		rightSoftCode = -7;

		// first check for Siemens
		try{
            Class.forName("com.siemens.mp.lcdui.Image");   
            leftSoftCode = -1;
            rightSoftCode = -4;
            return;
        }catch ( ClassNotFoundException e ){}
		
		// then check for Motorola
		try{
            Class.forName("com.motorola.phonebook.PhoneBookRecord");   
            if (canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0)
            {
                    this.leftSoftCode = -21;
                    this.rightSoftCode = -22;
            }
            else
            {
                    // otherwise fall back to key codes 21 and 22
                    this.leftSoftCode  = 21;
                    this.rightSoftCode = 22;
            }
            return;
        }catch ( ClassNotFoundException e ){}
		
		// Both checks share one try, so if naming key 21 throws, the -6 check is skipped; a -6
		// match wins over 21.
		try
		{
			// soft keys on codes 21/22
			if (canvas.getKeyName(21).toUpperCase().indexOf("SOFT") >= 0)	
			{
				leftSoftCode = 21;
				rightSoftCode = 22;
			}
			// soft keys on codes -6/-7
			if(canvas.getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0)	
			{
				leftSoftCode = -6;
				rightSoftCode = -7;
			}
		
		}
		catch (Exception err){} // could get this error if these keys are not supported.

		// go through other SOFT keys
		for (int i = -127; i < 127; i++)
		{
			try
			{
				// Scans codes -127 to 126; a name with SOFT and 1 sets the left code, with 2 the
				// right, and the last match found wins.
				if (canvas.getKeyName(i).toUpperCase().indexOf("SOFT") >= 0)
				{
					if (canvas.getKeyName(i).indexOf("1") >= 0)
					{
						leftSoftCode = i;
					}
					if (canvas.getKeyName(i).indexOf("2") >= 0)
					{
						rightSoftCode = i;
					}
				}
			}
			catch (Exception eg){} // this key is not supported

		} 		
	}
	
	/**
	 * Reads the static gameAction, so callers must set it first; the parameter shadows the keyCode
	 * field.
	 */
	private static void updateKeyFlags(int keyCode)
	{
		leftSoftHeld=(keyHeld && leftSoftCode==keyCode);
		rightSoftHeld=(keyHeld && rightSoftCode==keyCode);
		fireHeld = (keyHeld&&(keyCode==Canvas.KEY_NUM5 || gameAction == Canvas.FIRE));
		leftHeld = (keyHeld&&(keyCode==Canvas.KEY_NUM4 || gameAction == Canvas.LEFT));
		rightHeld = (keyHeld&&(keyCode==Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT));
		upHeld = (keyHeld&&(keyCode==Canvas.KEY_NUM2 || gameAction == Canvas.UP));
		downHeld = (keyHeld&&(keyCode==Canvas.KEY_NUM8 || gameAction == Canvas.DOWN));
	}
	
	public final void keyPressed(int keyCode)
	{
		keyHeld=true;
		KeyHandler.keyCode=keyCode;
		gameAction=9999;
		if(KeyHandler.keyCode!=leftSoftCode && KeyHandler.keyCode!=rightSoftCode)
		{
			gameAction=canvas.getGameAction(KeyHandler.keyCode);	
		}
		updateKeyFlags(keyCode);
		
		// Diagonals set two bits and clear the opposite pair: with left (0x04) held, pressing 9
		// gives 0x64, then clearing 6 leaves 0x60.
		if (keyCode == Canvas.KEY_NUM9)
		{
			keyMask = keyMask | 0x40 | 0x20;
			keyMask = keyMask & ~6;
		}
		else if (keyCode == Canvas.KEY_NUM3)
		{
			keyMask = keyMask | 2 | 0x20;
			keyMask = keyMask & ~0x44;
		}
		else if (keyCode == Canvas.KEY_NUM7)
		{
			keyMask = keyMask | 0x40 | 4;
			keyMask = keyMask & ~0x22;
		}
		else if (keyCode == Canvas.KEY_NUM1)
		{
			keyMask = keyMask | 2 | 4;
			keyMask = keyMask & ~0x60;
		}
		else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
			keyMask = keyMask | 0x40;
		else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
			keyMask = keyMask | 2;
		else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)
		{
			// Left and right clear each other on press, but up and down do not.
			keyMask = keyMask | 4;
			keyMask = keyMask & ~0x20;
		}
		else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
		{
			keyMask = keyMask | 0x20;
			keyMask = keyMask & ~4;
		}
		else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
			keyMask |= 0x100;
		else if(keyCode==leftSoftCode)
			keyMask = keyMask|0x200;
		else if(keyCode==rightSoftCode)
			keyMask = keyMask|0x400;
	}
	
	public final void keyReleased(int keyCode) 
	{
		gameAction=9999;
		// Soft keys skip the game action lookup so they reach their own branches below.
		if(leftSoftCode!=keyCode && rightSoftCode!=keyCode)
			gameAction=canvas.getGameAction(keyCode);

		// Only the first matching branch clears bits; releasing 9 drops both down and right, 0x60.
		if (keyCode == Canvas.KEY_NUM9)
			keyMask &= ~0x60;
		else
			if (keyCode == Canvas.KEY_NUM3)
				keyMask &= ~0x22;
			else
				if (keyCode == Canvas.KEY_NUM7)
					keyMask &= ~0x44;
				else
					if (keyCode == Canvas.KEY_NUM1)
						keyMask &= ~6;
					else
						if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
							keyMask &= ~0x40;
						else
							if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
								keyMask &= ~2;
							else
								if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT)
									keyMask &= ~4;
								else
									if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT)
										keyMask &= ~0x20;
									else
										if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
											keyMask &= ~0x100;
										else
											if (keyCode == leftSoftCode)
												keyMask &= ~0x200;
											else
												if (keyCode == rightSoftCode)
													keyMask &= ~0x400;
		// Cleared before updating, so any release turns every held flag false, while keyMask keeps
		// the bits of keys still down.
		keyHeld=false;
		updateKeyFlags(keyCode);
		
	}
	
	
}
