package melvotra.util;

/**
 * A function of three arguments.
 */
@FunctionalInterface
public interface TriFunction<A, B, C, R>
{
	/**
	 * Returns the result of the function on the three arguments.
	 */
	public R apply(A a, B b, C c);
}
