/*
 * Shared helpers for random numbers and for loading images and sprite sheets. The loaders log
 * failures and return null instead of throwing.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtil 
{
	private static Random random = new Random();

	static final int randomBit(int bias) 
	{
		return Math.abs(random.nextInt() % 2);
	}
	
	static final int randomInt(int i) 
	{
		if (i == 1)
			return 0;
		// nextInt() % i lies strictly between -i and i, so abs gives 0..i-1. An i of 0 throws
		// ArithmeticException.
		return Math.abs(random.nextInt() % i);
	}
	
	static final Image loadImage(String str) 
	{
		Image img = null;
		
		try {
			img = Image.createImage(str);
		} 
		catch (Throwable throwable) 
		{
			Log.log((new StringBuffer()).append(
					"Common.createImage(").append(str).append(
					") exception : ").append(throwable.getMessage())
					.toString());
		}

		System.gc();
		return img;
	}
	
	static final Sprite loadSprite(String fileName, int w, int h) 
	{
		Image img = null;
		Sprite spr = null;
		
		try 
		{
			img = loadImage(fileName);
			// w and h are frame counts across and down, not pixel sizes. Example: a 240x60 image
			// with w=4 and h=1 gives 60x60 frames. Any Sprite constructor exception, or a null
			// image, is caught, and null is returned.
			int frameW = img.getWidth() / w;
			int frameH = img.getHeight() / h;
			spr = new Sprite(img, frameW, frameH);
		}
		
		catch (Throwable throwable) 
		{	
			Log.log((new StringBuffer()).append("Common.createSprite(")
					.append(fileName).append(", ").append(w).append(", ")
					.append(h).append(") exception : ").append(
							throwable.getMessage()).toString());
		}

		System.gc();
		return spr;
	}
	
	
}
