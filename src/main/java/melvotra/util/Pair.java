/*
 * Holds two fixed values in public fields, with equality and hashing by both values, so equal
 * pairs act as one map or set key.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Pair<A, B> implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final A v1;
	public final B v2;

	public Pair(A v1, B v2)
	{
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override
	public boolean equals(Object o)
	{
		// Type arguments are not checked, and null fields match null.
		return o instanceof Pair && Objects.equals(v1, ((Pair<?, ?>)o).v1) && Objects.equals(v2, ((Pair<?, ?>)o).v2);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(v1, v2);
	}

	@Override
	public String toString()
	{
		return "(" + v1 + ", " + v2 + ")";
	}
}
