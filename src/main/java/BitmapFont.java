/*
 * Holds a bitmap font: one strip image plus tables of character codes, x offsets into the strip,
 * and glyph widths. The constructor sorts the code table and reorders the other two tables to
 * match. After that, one index from indexOf points into all three arrays. It also records the
 * widest digit glyph and the widest glyph of any other kind.
 */
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{
	public Image image;
	public short[] charCodes;
	public byte[] charWidths;
	public short[] charXOffsets;
	

	public int imageHeight;
	public int spacing;

	private int digitWidth;
	private int letterWidth;

	// Binary search; returns -(insertion point + 1) when the code is missing
	public static int indexOf(short shortCodes[], short charCode)
	{
		int lowBound = 0;
		int highBound = shortCodes.length - 1;
		
        while(lowBound <= highBound) 
        {
              // Addition binds before >>>, so this is (low+high)>>>1, and the unsigned shift keeps
              // the midpoint non-negative even if the sum overflows.
              int currentIndex = lowBound + highBound >>> 1;
              short currentCharCode = shortCodes[currentIndex];
              
              if(currentCharCode < charCode)
              {
            	  lowBound = currentIndex + 1;
              }else if(currentCharCode > charCode)
              {
            	  highBound = currentIndex - 1;
              }else 
              {
                   return currentIndex;
              }
         }

         // Example: with codes {32, 48, 65} and a search for 50, mid 1 (48) raises low to 2, then
         // mid 2 (65) drops high to 1, so the result is -(2+1) = -3.
         return -(lowBound + 1);
	}


	
	// Sorts the codes in place and returns the original index of each sorted entry
	private static short[] sortedOrder(short charCodes[], boolean flag)
	{
		 short order[] = new short[charCodes.length];
		 
		 int k = charCodes.length;
		 while(k-- != 0)
			 order[k] = (short)k;

		 // Selection sort that swaps order in step with the codes. Example: {66, 65} becomes {65,
		 // 66} and order becomes {1, 0}.
		 for(int l = 0; l < charCodes.length - 1; l++)
		 {
			 short min = (short)l;
			 for(int i = l + 1; i < charCodes.length; i++)
			 {
				 if(charCodes[i] < charCodes[min])
					 min = (short)i;
			 }

			 short code = charCodes[min];
			 charCodes[min] = charCodes[l];
			 charCodes[l] = code;
			 short index = order[min];
			 order[min] = order[l];
			 order[l] = index;
		 }	 
		 return order;
	}

	
	public BitmapFont(Image image, short charCodes[], short charXOffs[], byte charWidths[], int spacing, boolean flag)
	{
		 this.image = image;
		 imageHeight = image.getHeight();
		 this.spacing = 1;
		 
		 this.charCodes = charCodes;
		 this.charXOffsets = charXOffs;
		 this.charWidths = charWidths;

		 letterWidth = digitWidth = 0;
	    
		int earlierLength = 0;
		short orderedCharCodes[] = null;
		// Sorts the caller's charCodes array in place.
		orderedCharCodes = sortedOrder(charCodes, true);
		
		short charXOffsetsCopy[] = new short[charCodes.length];
		byte charWidthsCopy[] = new byte[charCodes.length];		
		int k = charCodes.length;
		
		// Both source arrays need at least charCodes.length entries. The copies are needed because
		// the loop below writes into the same arrays it reads from.
		System.arraycopy(charXOffs, 0, charXOffsetsCopy, 0, k);
		System.arraycopy(charWidths, 0, charWidthsCopy, 0, k);
		int cofs = 0;
		int cwds = 0;

		while(k-- != 0)
		{
			// Slot k takes the offset and width of the code now sorted into slot k.
			cofs = charXOffsetsCopy[orderedCharCodes[k]];
			this.charXOffsets[k] = (short)cofs;
			cwds = charWidthsCopy[orderedCharCodes[k]];
			this.charWidths[k] = (byte)cwds;
		}

		earlierLength = this.charCodes.length;

		// digitWidth ends as the widest glyph among '0'..'9', and letterWidth as the widest glyph
		// among all other codes.
		while(earlierLength-- != 0)
		{
			byte byte0 = this.charWidths[earlierLength];
			short word0  = this.charCodes[earlierLength];
			if(word0 >= '0' && word0 <= '9')
			{
				if(byte0 > digitWidth)
				{
					digitWidth = byte0;
				}
			}
			else
			if(byte0 > letterWidth)
				letterWidth = byte0;
		}

	}

}
