/*
 * Wraps each member in a key whose equality and hash use identity, and keeps the members in a
 * linked map from key to member. Equal but distinct objects are therefore all kept, in insertion
 * order.
 */
package melvotra.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A set whose members are compared by identity, iterated in insertion order.
 */
public class LinkedIdentityHashSet<E> extends AbstractSet<E>
{
	private final LinkedHashMap<Key, E> d_map = new LinkedHashMap<Key, E>();

	private static final class Key
	{
		private final Object d_obj;

		Key(Object obj)
		{
			d_obj = obj;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof Key && ((Key)o).d_obj == d_obj;
		}

		@Override
		public int hashCode()
		{
			return System.identityHashCode(d_obj);
		}
	}

	@Override
	public boolean add(E e)
	{
		return d_map.putIfAbsent(new Key(e), e) == null;
	}

	@Override
	public boolean remove(Object o)
	{
		return d_map.remove(new Key(o)) != null;
	}

	@Override
	public boolean contains(Object o)
	{
		return d_map.containsKey(new Key(o));
	}

	@Override
	public void clear()
	{
		d_map.clear();
	}

	@Override
	public Iterator<E> iterator()
	{
		// The values are the members themselves, in the order their keys were first put; adding a
		// member again leaves its place unchanged.
		return d_map.values().iterator();
	}

	@Override
	public int size()
	{
		return d_map.size();
	}
}
