/*
 * Maps IPropertySet onto JVM system properties: each key's toString names the property, and values
 * are converted with the TextProp's formatter and parser. The instance methods cast to TextProp
 * and hand off to the static helpers, so other Prop types throw ClassCastException.
 */
package melvotra.util;

public class SystemProps implements IPropertySet
{
	public static final SystemProps INSTANCE = new SystemProps();
	
	@Override
	public <T> void set(Prop<T> key, T val)
	{
		set((TextProp<T>)key, val);
	}

	@Override
	public <T> boolean isDefined(Prop<T> key)
	{
		return isDefined((TextProp<T>)key);
	}

	@Override
	public <T> void remove(Prop<T> key)
	{
		remove((TextProp<T>)key);
	}

	@Override
	public <T> T get(Prop<T> key)
	{
		return get((TextProp<T>)key);
	}
	
	// ----------------------------
	// *** static helpers *** //	
	public static <T> void set(TextProp<T> key, T val)
	{
		String valStr = key.formatter.apply(val);		
		System.setProperty(key.key.toString(), valStr);
	}

	public static <T> boolean isDefined(TextProp<T> key)
	{
		return System.getProperty(key.key.toString()) != null;
	}

	public static <T> void remove(TextProp<T> key)
	{
		System.clearProperty(key.key.toString());
	}
	
	public static <T> T get(TextProp<T> key)
	{		
		String tStr = System.getProperty(key.key.toString());
		
		// An empty property reads as the default even though isDefined reports it as defined. A
		// parse failure prints the stack trace and also yields the default.
		if (tStr==null || tStr.isEmpty())
			return key.defVal;
				
		try
		{
			return key.parser.parse(tStr);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return key.defVal;
		}
	}
}
