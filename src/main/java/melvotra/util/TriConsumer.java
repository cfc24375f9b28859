/*
 * A functional interface whose one method takes three arguments, each of its own type, and returns
 * nothing.
 */
package melvotra.util;

@FunctionalInterface
public interface TriConsumer<A, B, C>
{
	void accept(A a, B b, C c);
}
