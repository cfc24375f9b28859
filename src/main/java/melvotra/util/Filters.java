/*
 * Holds one shared predicate that rejects every input; it never reads its input, so it can be cast
 * to any element type.
 */
package melvotra.util;

import java.util.function.Predicate;

/**
 * Shared filters.
 */
public class Filters
{
	private static final Predicate<Object> REJECT_ALL = (o) -> false;

	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> rejectAll()
	{
		return (Predicate<T>)REJECT_ALL;
	}
}
