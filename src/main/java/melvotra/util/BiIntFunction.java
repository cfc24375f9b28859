package melvotra.util;

/**
 * A function of two ints.
 */
@FunctionalInterface
public interface BiIntFunction<R>
{
	public R apply(int a, int b);
}
