/**
 * Prints messages to standard output, indented four spaces per level; enter logs then deepens,
 * exit shallows then logs.
 */
public final class Log
{

	private static int tabCount = 0;
	private static String space = "    ";

	public static void enter(final String message)
	{
		log(message);
		Log.tabCount++;
	}

	public static void exit(final String message)
	{
		Log.tabCount--;
		log(message);
	}

	public static void log(final String message) {
		for (int i = 0; i < Log.tabCount; ++i) {
			System.out.print(Log.space);
		}
		System.out.println(message);
	}
}
