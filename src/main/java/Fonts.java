/*
 * Sets up the system fonts and the shared bitmap glyph renderer that the text drawing code uses,
 * along with a shared line height. loadFonts must run before resetLineHeight, because that method
 * reads glyphRenderer.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class Fonts {

	private static Font titleFont = null;
	private static Font glyphFont = null;			
	private static Font smallFont = null;
	private static Font tinyFont = null;

	static BitmapFont glyphRenderer = null;

	static int lineHeight;

	static final void loadFonts()
	{	
		glyphFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		tinyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// If the image fails to load, loadImage returns null, and the BitmapFont constructor then
		// throws when it asks for the height.
		Image glyphTexture = GameUtil.loadImage("/fnt.png");
		int spacing = 1;

		glyphRenderer = new BitmapFont(glyphTexture, GlyphTable.charCodes, GlyphTable.charOffsets, GlyphTable.charWidths, spacing,
			false);
			
		titleFont = tinyFont;
		lineHeight = titleFont.getHeight();	
	}
	
	static final void resetLineHeight()
	{
		// Switches the line height from the system font to the height of the bitmap strip.
		lineHeight = glyphRenderer.imageHeight;
	}
}
