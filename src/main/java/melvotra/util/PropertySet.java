/*
 * Stores typed property values in a hash map keyed by each property's key object, and falls back
 * to the property's default when a key is unset; cloning and merging copy map entries, not the
 * values themselves.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An in-memory property set.
 */
public class PropertySet implements IPropertySet, Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;

	private HashMap<Object, Object> d_values = new HashMap<Object, Object>();

	@Override
	public <T> void set(Prop<T> key, T val)
	{
		d_values.put(key.key, val);
	}

	@Override
	public <T> boolean isDefined(Prop<T> key)
	{
		return d_values.containsKey(key.key);
	}

	@Override
	public <T> void remove(Prop<T> key)
	{
		d_values.remove(key.key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(Prop<T> key)
	{
		// Tests containsKey rather than null, so an explicitly stored null is returned instead of
		// the default.
		return d_values.containsKey(key.key) ? (T)d_values.get(key.key) : key.defVal;
	}

	/**
	 * Takes every entry of another set.
	 * 
	 * @param from   set to take the entries of
	 */
	public void merge(PropertySet from)
	{
		d_values.putAll(from.d_values);
	}

	@Override
	@SuppressWarnings("unchecked")
	public PropertySet clone()
	{
		try
		{
			PropertySet res = (PropertySet)super.clone();
			// Without a fresh map the clone would share entries with this set.
			res.d_values = (HashMap<Object, Object>)d_values.clone();
			return res;
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
