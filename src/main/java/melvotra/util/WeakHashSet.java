package melvotra.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set that holds its members weakly: a member that is no longer referenced elsewhere drops out.
 */
public class WeakHashSet<E> extends AbstractSet<E>
{
	private final WeakHashMap<E, Boolean> d_map = new WeakHashMap<E, Boolean>();

	@Override
	public boolean add(E e)
	{
		return d_map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean remove(Object o)
	{
		return d_map.remove(o) != null;
	}

	@Override
	public boolean contains(Object o)
	{
		return d_map.containsKey(o);
	}

	@Override
	public void clear()
	{
		d_map.clear();
	}

	@Override
	public Iterator<E> iterator()
	{
		return d_map.keySet().iterator();
	}

	@Override
	public int size()
	{
		return d_map.size();
	}
}
