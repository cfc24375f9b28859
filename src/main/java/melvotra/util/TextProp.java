/*
 * Defines a property key that carries its own text conversion: a parser from String to T, and a
 * formatter from T to String that defaults to toString, with null kept as null. When no parser is
 * given, it is looked up in a static table by value class, which is either passed in or inferred
 * from the default's runtime class. SystemProps and TeciProps use these keys to store values as
 * text.
 */
package melvotra.util;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import melvotra.units.UnitDouble;

public class TextProp<T> extends IPropertySet.Prop<T>
{
	public final IParser<T> parser;
	public final Function<T, String> formatter;

	public interface IParser<T>
	{
		public T parse(String str) throws ParseException;
	}
	
	// parsers for the supported value types
    private static final Map<Class, IParser> s_parsers;
    static
    {
    	s_parsers = new HashMap<Class, IParser>();
    	s_parsers.put(Boolean.class, (str) -> Boolean.valueOf(str));
    	s_parsers.put(Integer.class, (str) -> Integer.parseInt(str));
    	s_parsers.put(Long.class, (str) -> Long.parseLong(str));
    	s_parsers.put(Float.class, (str) -> Float.parseFloat(str));
    	s_parsers.put(Double.class, (str) -> Double.parseDouble(str));
    	s_parsers.put(String.class, (str) -> str);
    	// Fixed to Locale.US with no expected unit, so stored text parses the same whatever the
    	// JVM default locale is.
    	s_parsers.put(UnitDouble.class, (str) -> Global.parseUnitDouble(str, null, Locale.US));
    }
    
    public TextProp(Object _key, T def)
    {
        // The type is taken from the first table class the default is an instance of. For a null
        // or unsupported default the assert fires, or the type is null, and then no parser is
        // found.
        this(_key, def, getSupportedType(def));
    }

    public TextProp(Object _key, Class<T> parseType)
    {
        this(_key, null, parseType);
    }

    protected TextProp(Object _key, T def, Class<T> _parseType)
    {
        this(_key, def, TextProp.<T>getParser(_parseType));
    }

    public TextProp(Object _key, T def, IParser<T> _parser)
    {
    	this(_key, def, _parser, (val) -> (val==null) ? null : val.toString());
    }
    
    public TextProp(Object _key, T def, IParser<T> _parser, Function<T, String> _formatter)
    {
        super(_key, def);
        parser = _parser;
        formatter = _formatter;
    }
    
    private static <T> Class<T> getSupportedType(T def)
    {
    	for (Class k : s_parsers.keySet())
    		if (k.isInstance(def))
    			return k;
    	
    	assert false;
    	return null;
    }
    
    @SuppressWarnings("unchecked")
	private static <T> IParser<T> getParser(Class<T> parseType)
    {
    	// An unsupported or null class returns a null parser, which TeciProps.get treats as "use
    	// the default".
    	return (IParser<T>) s_parsers.get(parseType);
    }
}
