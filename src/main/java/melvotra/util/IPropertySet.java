package melvotra.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Interface to a collection of properties.
 */
public interface IPropertySet
{
	/**
	 * Set a (typed) property.
	 * 
	 * @param key   property to set
	 * @param val   value of property
	 */
    public <T> void set(Prop<T> key, T val);
    
    /**
     * Set a (typed) property, but only if the property does not equal its default.
     * 
     * @param key   property to set
     * @param val   value of property
     */
    public default <T> void setIfNotDefault(Prop<T> key, T val)
    {
    	// A value equal to the default removes the property, so only non-defaults are stored;
    	// Objects.equals treats a null value and a null default as equal.
    	final Object def = key.defVal;
    	
    	if (!Objects.equals(def, val))
    		set(key, val);
    	else
    		remove(key);
    }
    
    /**
     * Tests if a property has a specified value.
     * 
     * @param key   property to check if set
     * @return      true if a value exists
     */
    public <T> boolean isDefined(Prop<T> key);
    
    /**
     * Removes a property.
     * 
     * @param key   property to remove
     */
    public <T> void remove(Prop<T> key);
    
    /**
     * Retrieves the value of a property.
     * 
     * @param key      property to retrieve
     * @return         value of a property, or null if not defined and default value is null
     */
    public <T> T get(Prop<T> key);
    
    /**
     * Merges in a property from another property set into this set.
     * 
     * @param from   set to pull properties from
     * @param keys   property keys to import
     */
    public default void merge(IPropertySet from, Stream<? extends Prop<?>> keys)
    {
    	// Consumes the stream; it cannot be reused afterwards.
    	keys.forEach(key -> merge(from, key));
    }
    
    /**
     * Merges in a property from another property set into this set.
     * 
     * @param from   set to pull properties from
     * @param keys   property keys to import
     */
    public default void merge(IPropertySet from, Iterator<? extends Prop<?>> keys)
    {
    	while (keys.hasNext())
    		merge(from, keys.next());
    }
    
    /**
     * Merges in a property from another property set into this set.
     * 
     * @param from   set to pull properties from
     * @param keys   property keys to import
     */
    public default void merge(IPropertySet from, Collection<? extends Prop<?>> keys)
    {
    	for (Prop<?> key : keys)
        	merge(from, key);
    }
    
    /**
     * Merges in a property from another property set into this set.
     * 
     * @param from   set to pull properties from
     * @param keys   property keys to import
     */
    public default void merge(IPropertySet from, Prop<?> ... keys)
    {
    	for (Prop<?> key : keys)
        	merge(from, key);
    }
    
    /**
     * Merges in a property from another property set into this set.
     * 
     * @param from   set to pull properties from
     * @param key   property key to import
     */
    public default <T> void merge(IPropertySet from, Prop<T> key)
    {
		// The target mirrors the source: a property undefined there is removed here instead of
		// keeping the local value.
		if (!from.isDefined(key))
		{
			remove(key);
		}
		else
		{
			set(key, from.get(key));
		}
    }
    
    /**
     * Tests if a list of properties are equal.
     * 
     * @param to   other set to compare to
     * @return     true if equal, false otherwise
     */
    public default boolean compare(IPropertySet to, Collection<? extends Prop<?>> k)
    {
    	// Compares through get, so an undefined property equals one set explicitly to its default.
    	// An empty key list compares equal.
    	for (Prop<?> p : k)
    		if (!Objects.equals(this.get(p), to.get(p)))
    			return false;
    	
    	return true;
    }
    
    /**
     * Tests if a list of properties are equal.
     * 
     * @param to   other set to compare to
     * @return     true if equal, false otherwise
     */
    public default boolean compare(IPropertySet to, Stream<? extends Prop<?>> k)
    {
    	return k.allMatch(key -> Objects.equals(this.get(key), to.get(key)));
    }
    
    /**
     * Generates a hash of a list of properties.
     * 
     * @return     hash of values
     */
    public default int hash(Collection<? extends Prop<?>> k)
    {
    	// A sum of value hashes: key order does not matter and null values add 0, so sets that
    	// compare equal over the same keys hash equal.
    	int h = -131878941;
    	
    	for (Prop<?> key : k)
    		h += Objects.hashCode(this.get(key));
    	
    	return h;
    }

	/**
	 * The key identifies the property; defVal is what get returns when it is undefined.
	 */
	public class Prop<T>
    {
        public final Object key;
        public final T defVal;
        
        public Prop(Object key, T defVal)
        {
            this.key = key;
            this.defVal = defVal;
        }
    }     
}
