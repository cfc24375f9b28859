package melvotra.util;

import java.util.Iterator;
import java.util.function.Function;

/**
 * An iterator giving a function of each item of another iterator.
 */
public class MappedIterator<A, B> implements Iterator<B>
{
	private final Iterator<? extends A> d_src;
	private final Function<? super A, ? extends B> d_fn;

	public MappedIterator(Iterator<? extends A> src, Function<? super A, ? extends B> fn)
	{
		d_src = src;
		d_fn = fn;
	}

	@Override
	public boolean hasNext()
	{
		return d_src.hasNext();
	}

	@Override
	public B next()
	{
		return d_fn.apply(d_src.next());
	}
}
