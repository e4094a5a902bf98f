/**
 * Parses the fixed "240x320" string into width and height, and leaves both at 0 if parsing fails.
 */
public final class ScreenSize
{
	public static int width = 0;
	public static int height = 0;
	
	static {
		
		String text = "240x320";
		
		try
		{
			width = Integer.valueOf( text.substring(0, text.indexOf("x") ) ).intValue();
			height = Integer.valueOf( text.substring( text.indexOf("x") + 1 ) ).intValue();
		}
		catch (Exception excep)
		{
			
		}
	}
}
