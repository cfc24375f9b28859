package melvotra.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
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

	/**
	 * Tests two objects, either of which may be null, for equality.
	 */
	public static boolean equal(Object a, Object b)
	{
		return Objects.equals(a, b);
	}

	/**
	 * Gets the hash code of an object, 0 for null.
	 */
	public static int hashCode(Object o)
	{
		return Objects.hashCode(o);
	}

	/**
	 * Gets the members of a list in a new array of the given component type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(List<? extends T> list, Class<T> cls)
	{
		return list.toArray((T[])Array.newInstance(cls, list.size()));
	}

	/**
	 * Assigns a (final) field of an object, declared by its class or a superclass, e.g. while it is deserialized.
	 */
	public static void assignFinalField(Object obj, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException
	{
		Class<?> cls = obj.getClass();
		Field field = null;
		while (field == null)
		{
			try
			{
				field = cls.getDeclaredField(fieldName);
			}
			catch (NoSuchFieldException e)
			{
				cls = cls.getSuperclass();
				if (cls == null)
					throw e;
			}
		}
		field.setAccessible(true);
		field.set(obj, value);
	}
}
