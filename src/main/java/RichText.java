/*
 * Draws text with the shared bitmap font and measures its width, and renders a simple markup in
 * which each '~' starts a segment whose next character picks color, bold, underline or
 * strikethrough. drawText cuts each glyph out of the font strip through a per-glyph clip.
 * measureWidth uses the same skipping rules, so measured widths match drawn advances. drawMarkup
 * keeps a running x across segments and a color stack indexed by step+offset across calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichText 
{
	public String text;

	public StringBuffer lineBuffer = new StringBuffer();
	public StringBuffer wordBuffer = new StringBuffer();
	public StringBuffer tempBuffer = new StringBuffer();
	public StringBuffer outputBuffer = new StringBuffer();
	/**
	 * Static, so each new RichText replaces the buffer for every instance.
	 */
	public static StringBuffer sharedBuffer;

	public boolean dirty = false;		
	public boolean visible = true;
	public boolean wrapped;

	public int lineCount;

	private int lastColor;
	public int offsetX;

	public Vector pending;
	public Vector cache;
	public Vector colorStack;
	public Vector widths;
	public Vector marks;

	private Font baseFont = null;
	private Font boldFont;
	
	public RichText()
	{		
		visible = true;

		pending = new Vector();
		cache = new Vector();
		colorStack = new Vector();
		widths = new Vector();
		marks = new Vector();
		sharedBuffer = new StringBuffer();

		baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	public static int measureWidth(String str) 
	{

		int width = 0;
		int index = 0;
		BitmapFont font = Fonts.glyphRenderer;
		int length = str.length();
		short c;

		while (length-- > 0) 
		{
			// A backslash and the character after it are skipped and add no width.
			c = (short) str.charAt(index++);

			// Handle escape sequences
			if (c == '\\') 
			{
				index++;     // Skip next character
				length--;
				continue;
			}

			int glyphIndex = font.indexOf(font.charCodes, c);
			if (glyphIndex >= 0) 
			{
				// Codes missing from the font add nothing. Example: widths 5 and 6 with spacing 1
				// give (5+1)+(6+1)-1 = 12.
				width += font.charWidths[glyphIndex] + font.spacing;
			}
		}

		return width - font.spacing;
	}

	public static int parseField(String text, int index) 
	{
		int value = 0;
		int pos2 = 0;
		String sub;
		int pos1;
		int startIndex;
		int searchFrom = 0;
		startIndex = 0;

		// Each pass moves to the next space-delimited field, so index 0 is the token after the
		// first space. Example: "a 12 34" gives 12 for index 0 and 34 for index 1, and the last
		// field runs to the end of the text. A field that is not numeric throws
		// NumberFormatException.
		for (pos1 = 0; pos1 <= index; pos1++) 
		{
			// Find the space before the field
			startIndex = text.indexOf(" ", searchFrom);
			// Find the space after the field
			pos2 = text.indexOf(" ", startIndex + 1);
			searchFrom = pos2;
		}
		

		
		if (pos2 != -1) 
		{
		// Extract substring between the spaces
		sub = text.substring(startIndex+1, pos2);
		// Parse decimal value
			value = Integer.parseInt(sub);
		
		} else {
			// Extract substring up to the end of the text
			sub = text.substring(startIndex+1, text.length());
			// Parse decimal value
			value = Integer.parseInt(sub);
		}
				
		
		return value;
	}


	
	private void drawUnderlined(String text, int x, int y, int offset, Graphics g)
	{
		drawText(text, x, y, g);
		
		// offset 1 puts the line at the full baseFont height below y, which gives an underline.
		// offset 2 puts it halfway down, which gives a strikethrough. The line is as long as the
		// bitmap text's measured width.
		g.drawLine(x, (y + baseFont.getHeight()/offset), x+measureWidth(text), 
				(y + baseFont.getHeight()/offset));
	}

	public static void drawText(String str, int x, int y, Graphics g) 
	{
		int baseX = x;
		int index = 0;
		BitmapFont font = Fonts.glyphRenderer;
		short charCode;
		int length = str.length();

		int clipY = g.getClipY();
		int clipH = g.getClipHeight();
		int clipX = g.getClipX();
		int clipW = g.getClipWidth();

		int currentX = baseX;

			while (length-- > 0) 
			{

			charCode = (short) str.charAt(index++);

			if(charCode == '\\')
	        {
	            index++;
	            length--;
	            continue;
	        } 
			
			int glyphIndex = font.indexOf(font.charCodes, charCode);
				if (glyphIndex >= 0)
				{

					byte charWidth = font.charWidths[glyphIndex];
	
	
				if(charCode != 32)
				{
	
					// The clip is a window one glyph wide, and the whole strip is drawn shifted
					// left by the glyph's offset, so only that glyph shows through.
					g.setClip(currentX, y, charWidth, font.imageHeight);
					g.drawImage(font.image, currentX - font.charXOffsets[glyphIndex], y, Graphics.LEFT | Graphics.TOP);
				}
					// Spaces advance without drawing, while unknown codes neither draw nor
					// advance.
					currentX += charWidth + font.spacing;
				}
			}

		// Restores the caller's clip, which each glyph overwrote.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void drawMarkup(String markupText, int baseX, int baseY, int param1, int step, int offset, Graphics out) 
	{
		int maxWidth = 0;
		
		int saveColor = out.getColor();

		this.text = markupText;

		if (markupText.length() == 0) 
		{
			// Ensure offset available in stack
			if(colorStack.size() == step + offset)
				colorStack.addElement(Integer.toString(lastColor));
			return;
		}

		int tagStart = this.text.indexOf("~");
		int tagEnd = this.text.indexOf("~", tagStart + 1);

		int cstaIdx = step + offset;
		
		// Initialize color stack if empty
		if(colorStack.size() == 0)
		{
			colorStack.addElement(Integer.toString(saveColor));
			lastColor = saveColor;
		}
	
		// Ensure offset in range
		if (colorStack.size() == cstaIdx)
		{
			colorStack.addElement(Integer.toString(lastColor));
		}
		
		// The stack stores colors as decimal strings. Example: with step 2, offset 0 and a size of
		// 2, lastColor is pushed as entry 2, and that color is then applied.
		if(colorStack.size() >= cstaIdx)
			out.setColor(Integer.parseInt(colorStack.elementAt(cstaIdx).toString()));

	
		
		char tagCode = ' ';
	
		if ((tagStart) == -1) 
		{
			// With no '~', the whole string is drawn, and tagStart becomes 0. The loop then makes
			// one pass through the default case, finds no '~' after index 0, and ends.
			tagStart = 0;
			drawText(markupText, baseX, baseY, out);
		}
		else {
			if ((tagEnd) == -1) 
				tagEnd = this.text.length();

			String firstPart = this.text.substring(0, tagStart);
			tagCode = tagStart + 1 < this.text.length() ? this.text.charAt(tagStart+1) : ' ';
			// maxWidth is the running x advance from baseX for the following segments.
			maxWidth = measureWidth(firstPart);
			drawText(firstPart, baseX, baseY, out);
		}

		// Process markup tags
		while (tagStart != -1) 
		{
				String tagContent;
	
			switch (tagCode) {

			case 'p':
				int levelTmp;
				// A p segment draws nothing. The three characters starting at tagStart+3 must
				// still parse as an integer.
				tagContent = this.text.substring((tagStart + 3), (tagStart + 6));
				levelTmp = Integer.parseInt(tagContent);
				
				break;
				
				case 'd':  // Default color
					tagContent = this.text.substring(tagStart+2, tagEnd);
					// Restore the original color
					out.setColor(saveColor);
					//use default font
					out.setFont(null);
					drawText(tagContent, baseX + maxWidth, baseY, out);
					maxWidth += measureWidth(tagContent);
					
					// Update last color
					lastColor = saveColor;
				break;
					
				// Change color
			case 'c':
				// Parse the six hex digits of the color that follow the tag
				tagContent = this.text.substring(tagStart+2, tagEnd);
				// The content's first character is skipped, and the next six are read as hex.
				// Example: "~c#00FF00 Go" sets 0x00FF00 and draws "Go" from tagStart+10, past the
				// separator character.
				int hexColor = Integer.parseInt(tagContent.substring(1, 7), 16);
					String fullText = this.text.substring((tagStart + 10), tagEnd);
					
					// Set new color
					out.setColor(hexColor);
					drawText(fullText, baseX + maxWidth, baseY, out);
					
					maxWidth += measureWidth(fullText);
					//Update last color
					lastColor = hexColor;
				break;
			
				// Bold text
			case 'b':
				tagContent = this.text.substring(tagStart+2, tagEnd);
				boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
				// Set new font
				out.setFont(boldFont);
				drawText(tagContent, baseX + maxWidth, baseY, out);
				maxWidth += measureWidth(tagContent);
				break;
				
				// Underlined text
			case 'u':
				tagContent = this.text.substring(tagStart+2, tagEnd);
				drawUnderlined(tagContent, baseX + maxWidth, baseY, 1, out);
				maxWidth += measureWidth(tagContent);
				break;
				// Strikethrough text
			case 'l':
				tagContent = this.text.substring(tagStart+2, tagEnd);
				drawUnderlined(tagContent, baseX + maxWidth, baseY, 2, out);
				maxWidth += measureWidth(tagContent);
				break;
		
			// Unknown tag - ignore
			default:
			break;

			}

			// The '~' that ends one segment also starts the next one, and the character after it
			// is the next tag code.
			tagStart = this.text.indexOf("~", tagStart + 1);
			tagCode = tagStart + 1 < this.text.length() ? this.text.charAt(tagStart + 1) : ' ';
			tagEnd = this.text.indexOf("~", tagStart + 1);
			if (tagEnd == -1)
				tagEnd = this.text.length();
			
		}
		
		// Restore original color
		out.setColor(saveColor);
		
		// Ensure offset available in stack
		if(colorStack.size() == step + offset)
			colorStack.addElement(Integer.toString(lastColor));
	}
}
