import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Looks up text by key in the /text.csr resource and keeps each found value in memory.
 */
final class TextResources
{
    
	private Hashtable cache;
	
	TextResources() 
	{
		cache=new Hashtable();
	}
	
	// Private Implementation Method to read string resource from text
	// file by key name. The file has a format where the first 4 bytes
	// is an integer indicating how many key/value string pairs
	// there are in the file, followed by the pairs as UTF strings.
	//
	// The search is linear, so callers should go through the cache.
	private String readResourceText(String key)
	{
		InputStream is=null;
		DataInputStream dis=null;
		String value=null;
		try
		{
			is = this.getClass().getResourceAsStream("/text.csr");
			dis = new DataInputStream(is);
			// A count of zero or less reads no pairs and returns null.
			for(int i=dis.readInt();i>0;i--)
			{
				String name=dis.readUTF();
				value=dis.readUTF();
				// The first matching key wins, and its value is trimmed.
				if(name.equals(key))
					return value.trim();
				value=null;
			}
		}
		catch(Throwable any)
		{
			// A missing or truncated resource is logged and gives null.
			System.out.println("ERROR executing getString: "+any.toString());
		}
		finally
		{
			if(is!=null)
				try{is.close();}
				catch(Throwable any){}
		}
		System.out.println("WARNING getString("+key +") returns null!");
		return null;
	}
	
	// Returns the string for a key, reading it from the resource on first use
	final String getString(final String name)
	{
		if(cache.containsKey(name))
			return (String)cache.get(name);
		final String value=readResourceText(name);
		// Null is not cached, so a missing key rereads the file on every call.
		if(value!=null)
			cache.put(name,value);
		return value;
	}

}
