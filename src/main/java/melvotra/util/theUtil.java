package melvotra.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * General utility methods.
 */
public final class theUtil
{
	private theUtil()
	{
	}

	/**
	 * Gets the members of a set that pass a predicate, in the set's order.
	 */
	public static <T> Set<T> filter(Set<T> set, Predicate<? super T> p)
	{
		if (Predicates.alwaysTrue(p))
			return set;

		Set<T> res = new LinkedHashSet<T>();
		for (T t : set)
			if (p.test(t))
				res.add(t);
		return res;
	}

	/**
	 * Gets the images of the members of a set under a function, in the set's order.
	 */
	public static <T, R> Set<R> map(Set<T> set, Function<? super T, R> fn)
	{
		Set<R> res = new LinkedHashSet<R>();
		for (T t : set)
			res.add(fn.apply(t));
		return res;
	}
}
