package melvotra.util;

import java.util.function.Predicate;

/**
 * Shared predicates, recognised by identity so that filtering can be skipped.
 */
public class Predicates
{
	private static final Predicate<Object> ALWAYS_TRUE = (o) -> true;

	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> alwaysTrue()
	{
		return (Predicate<T>)ALWAYS_TRUE;
	}

	/**
	 * Tells whether a predicate is the shared always-true one.
	 */
	public static boolean alwaysTrue(Predicate<?> p)
	{
		return p == ALWAYS_TRUE;
	}

	/**
	 * Tells whether a predicate is the shared always-false one ({@link Filters#rejectAll()}).
	 */
	public static boolean alwaysFalse(Predicate<?> p)
	{
		return p == Filters.rejectAll();
	}
}
