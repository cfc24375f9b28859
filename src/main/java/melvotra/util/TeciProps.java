/*
 * Stores typed settings as text in a java.util.Properties, whose defaults table, passed to the
 * copy constructor, is also searched on reads. Reads look up the text and parse it with the key's
 * parser, returning the key's default when the text is missing, no parser exists or parsing
 * throws. The convenience getters that take a string key and a default build a temporary Prop
 * whose parser is picked by class. Writes format through a TeciProps.Prop's formatter; other keys
 * store toString.
 */
package melvotra.util;

import java.util.Properties;

import melvotra.units.UnitDouble;

public class TeciProps extends Properties implements IPropertySet
{
    public TeciProps()
    {
    }
    
    public TeciProps(Properties p)
    {
    	super(p);
    }
    
    @Override
    public <T> boolean isDefined(IPropertySet.Prop<T> key)
    {
        return getProperty(key.key.toString()) != null; // its own or its defaults'
    }
    
    protected <T> T get(String key, T def, Class<T> parseType)
    {
    	// For example, getInt("width", 5) builds a Prop with default 5 and the Integer.parseInt
    	// parser on every call.
    	return get(new Prop<T>(key, def, parseType));
    }
    
    @Override
    @SuppressWarnings("unchecked")
	public <T> T get(IPropertySet.Prop<T> key)
    {
    	// Reads accept only TeciProps.Prop keys; any other Prop fails this cast.
    	assert key instanceof TeciProps.Prop;
    	TeciProps.Prop<T> k = (TeciProps.Prop<T>)key;
    	return get(k);
    }
    
    public <T> T get(Prop<T> key)
    {
        // The key must be a String here, as TeciProps.Prop guarantees.
        String str = getProperty((String)key.key);
        
        if (str == null)
        	return key.defVal;
        
        if (key.parser == null)
        	return key.defVal;
        
        try
        {
            return key.parser.parse(str); 
        }
        catch (Throwable e)
        {
        	e.printStackTrace();
        	return key.defVal;
        }
    }
    
    public boolean getBoolean(String key, boolean def)
    {
    	return get(key, def, Boolean.class);
    }

    public boolean getBoolean(Prop<Boolean> key)
    {
    	// This yields false when both the stored value and the default are absent.
    	return Boolean.TRUE.equals(get(key));
    }

    public int getInt(String key, int def)
    {
    	return get(key, def, Integer.class);
    }

    public int getInt(Prop<Integer> key)
    {
    	// The result is unboxed, so the key needs a non-null parsed value or default.
    	return get(key);
    }

    public long getLong(String key, long def)
    {
    	return get(key, def, Long.class);
    }

    public long getLong(Prop<Long> key)
    {
    	return get(key);
    }

    public float getFloat(String key, float def)
    {
    	return get(key, def, Float.class);
    }

    public float getFloat(Prop<Float> key)
    {
    	return get(key);
    }

    public double getDouble(String key, double def)
    {
    	return get(key, def, Double.class);
    }

    public double getDouble(Prop<Double> key)
    {
    	return get(key);
    }

    public String getString(String key, String def)
    {
    	return get(key, def, String.class);
    }

    public String getString(Prop<String> key)
    {
    	return get(key);
    }

    public UnitDouble getUnitDouble(Prop<UnitDouble> key)
    {
    	return get(key);
    }

    public UnitDouble getUnitDouble(String key, UnitDouble def)
    {
    	return get(key, def, UnitDouble.class);
    }

    @Override
    @SuppressWarnings("unchecked")
	public <T> void set(IPropertySet.Prop<T> key, T val)
    {    	
    	// A TeciProps.Prop writes through its own formatter. Any other key writes under its key's
    	// toString, using val's toString.
    	if (key instanceof TeciProps.Prop)
    		set((TeciProps.Prop<T>)key, val);
    	else
    		set(key.key.toString(), val);
    }
    
    public <T> void set(TeciProps.Prop<T> key, T val)
    {
    	String text = key.formatter.apply(val);
        set(key.key.toString(), text);
    }

    public void set(String key, Object val)
    {
    	// Hashtable rejects null values, so a null value removes the key.
    	String text = (val == null) ? null : val.toString();
        if (text == null)
        	remove(key);
        else
        	setProperty(key, text);
    }
    
    @Override
	public <T> void remove(IPropertySet.Prop<T> key)
	{
		// Removes only this set's own entry. A value in the defaults table stays visible to
		// isDefined and get.
		remove(key.key);
	}
	
	/**
	 * The first constructor infers the parse type from the default, so it asserts the default is
	 * non-null. The class-only constructor leaves the default null.
	 */
	public static class Prop<T> extends TextProp<T>
	{
	    public Prop(String _key, T def)
	    {
	        super(_key, def);
	        assert def != null;
	    }
	    
	    public Prop(String _key, Class<T> _parseType)
	    {
	    	super(_key, _parseType);
	    }
	    
	    private Prop(String _key, T def, Class<T> _parseType)
	    {
	    	super(_key, def, _parseType);
	    }
	}
}
