/*
 * Letter picker drawn as a strip of A to Z between two red arrow triangles, with a red box marking
 * the chosen letter. init must run before paint or getLetter, since it allocates the slot array
 * and sizes the strip. scroll slides the strip and rotates every slot by one letter each time a
 * key width is crossed. stopAtNextLetter arms a latch that freezes scrolling after the next full
 * step, and reset clears it. All state is static, so the program has one wheel.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LetterWheel
{

	private static char letters[] = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
	/**
	 * Letter index per drawn slot. All slots shift together, so neighbouring slots always hold
	 * consecutive letters modulo 26.
	 */
	private static int keys[];
	private static int keysToDraw;
	private static int top = 0;
	/**
	 * Pixel offset of the strip within the current letter step; reset to zero each time the
	 * letters rotate.
	 */
	private static int dragX = 0;
	private static int left = 0;
	private static int fontHalfHeight;
	private static int keyWidth = 25;
	private static int keyHeight = 25;
	private static int firstLetterOffset = 0;
	private static int totalWidth;
	private static boolean on = false;
	private static boolean stop = false;
	private static StringBuffer letter = new StringBuffer();
	private static int fontHeight = 0;
	
	public LetterWheel()
	{
	}

	public static void init(int width, Font font)
	{
		totalWidth = width;
		// Four slots beyond those that fit leave spare letters at both edges while the strip
		// slides; a width of 200 gives 8 + 4 = 12 slots.
		keysToDraw = (totalWidth / keyWidth) + 4;
		keys = new int[keysToDraw];
		// Half the strip width in whole keys, then turned into the x of slot 1: width 200 gives 4
		// keys and, on a 240-wide screen, 120 - 100 = 20.
		firstLetterOffset = ((totalWidth>>1) / keyWidth);
		firstLetterOffset = (ScreenSize.width>>1) - firstLetterOffset * keyWidth;
		// Shift binds looser than minus, so this is (keyHeight - font height) / 2; a 15-pixel font
		// gives 5.
		fontHalfHeight = keyHeight - font.getHeight()>>1;
		// Half the font height; the arrows and touch bands span top to top + 2 × this.
		fontHeight = font.getHeight()>>1;
		for(int i=0; i<keysToDraw; i++)
		{
			keys[i] = i;
		}
		// Same precedence: (screen width - strip width) / 2, centring the strip; 240 and 200 give
		// 20.
		left = ScreenSize.width - totalWidth>>1;
	}

	public static void setTop(int y)
	{
		top = y;
	}

	public static String getLetter()
	{
		letter.setLength(0);
		// Steps one letter back from the middle slot, wrapping A to Z; since slots are consecutive
		// this is slot keysToDraw/2 - 1. With 12 fresh slots, keys[6] is 6, giving index 5, F.
		int index = keys[keysToDraw >> 1]-1 < 0 ? 25 : keys[keysToDraw>>1] - 1;
		letter.append(letters[index]);
		return letter.toString();
	}

	public static void scroll(boolean right, boolean left)
	{
		// Once the latch is set, input is ignored until reset.
		if(stop)
		{
			return;
		}
		if(right)
		{
			dragX += 3;
		}
		if(left)
		{
			dragX -= 3;
		}
		// With the 25-pixel key a step happens at 24 pixels, after eight 3-pixel moves.
		if(Math.abs(dragX) >= keyWidth - 1)
		{
			// Dragging left brings the next letter in: every slot advances one, Z wrapping to A.
			if(dragX < 0)
			{
				for(int I=0; I<keysToDraw; I++)
				{
					keys[I] = keys[I] + 1 > 25 ? 0 : keys[I] + 1;
				}
			}
			if(dragX > 0)
			{
				for(int I=0; I<keysToDraw; I++)
				{
					keys[I] = keys[I] - 1 < 0 ? 25 : keys[I]-1;
				}
			}
			dragX = 0;
			// After stopAtNextLetter, the first completed step freezes the wheel on a whole
			// letter.
			if(on)
			{
				stop = true;
			}
		}
	}

	public static void paint(Graphics g)
	{
		g.setClip(0,0,ScreenSize.width,ScreenSize.height);
		g.setColor(0xFF0000);
		g.fillTriangle(left,top + fontHeight,left + keyWidth,top,left + keyWidth,top + (fontHeight<<1));
		g.fillTriangle(left + totalWidth,top + fontHeight,left + totalWidth - keyWidth,top,left + totalWidth - keyWidth,top + (fontHeight<<1));
		// The arrows were drawn under the full-screen clip; the letters are clipped to start one
		// pixel inside each arrow.
		g.setClip(left + keyWidth + 1, 0, totalWidth - ((keyWidth + 1)<<1),ScreenSize.height);
		g.setColor(0x000000);
		for(int I=0; I<keysToDraw; I++)
		{
			g.drawString(letters[keys[I]] + "", ((I-1)*keyWidth) + dragX + firstLetterOffset,top,0);
		}
		g.setColor(0xFF0000);
		// Two rectangles one pixel apart form a two-pixel frame centred on the strip's middle.
		g.drawRect(left +(totalWidth>>1)-(keyWidth-1>>1), top - fontHalfHeight, keyWidth -1, keyHeight -1);
		g.drawRect(left +(totalWidth>>1)-(keyWidth+1>>1), top - fontHalfHeight-1, keyWidth +1, keyHeight +1);
	}

	// the wheel stops once the next full letter step is reached
	public static void stopAtNextLetter()
	{
		on = true;
	}

	public static void reset()
	{
		on = false;
		stop = false;
	}

	public static int getTop()
	{
		return top;
	}

	public static boolean isLeftArrow(int x,int y)
	{
		// Bounds are strict, so a touch exactly on an edge misses; the band matches the triangle's
		// height.
		if(y > top && y < top + (fontHeight<<1) && x > left && x < left + keyWidth)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isRightArrow(int x,int y)
	{
		if(y > top && y < top + (fontHeight<<1) && x > left + totalWidth - keyWidth && x < left + totalWidth)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isLetterArea(int x,int y)
	{
		// Everything strictly between the two arrows, in the same band.
		if(y > top && y < top + (fontHeight<<1) && x < left + totalWidth - keyWidth && x > left + keyWidth)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
