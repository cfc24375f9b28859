/*
 * Walks the given iterables one after another, fetching each one's iterator only once the previous
 * one is used up.
 */
package melvotra.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates a list of collections in turn.
 */
public class CompositeIterator<E> implements Iterator<E>
{
	private final Iterator<? extends Iterable<? extends E>> d_sources;
	private Iterator<? extends E> d_current = Collections.emptyIterator();

	public CompositeIterator(List<? extends Iterable<? extends E>> sources)
	{
		d_sources = sources.iterator();
	}

	@Override
	public boolean hasNext()
	{
		// A loop rather than an if, so empty iterables are skipped; hasNext may advance to later
		// sources but never consumes an element.
		while (!d_current.hasNext() && d_sources.hasNext())
			d_current = d_sources.next().iterator();
		return d_current.hasNext();
	}

	@Override
	public E next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		return d_current.next();
	}
}
