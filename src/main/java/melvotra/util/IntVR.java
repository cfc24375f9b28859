package melvotra.util;

import java.util.function.Predicate;

/**
 * A range of int values, used as a predicate that passes the values in the range.
 */
public class IntVR implements Predicate<Integer>
{
	private final int d_min;
	private final int d_max;
	private final boolean d_minInclusive;
	private final boolean d_maxInclusive;

	private IntVR(int min, int max, boolean minInclusive, boolean maxInclusive)
	{
		d_min = min;
		d_max = max;
		d_minInclusive = minInclusive;
		d_maxInclusive = maxInclusive;
	}

	/**
	 * Gets the range of values between two bounds, e.g. between(3, 9, true, false) is 3 &lt;= x &lt; 9.
	 * 
	 * @param min           lower bound
	 * @param max           upper bound
	 * @param minInclusive  whether the lower bound is in the range
	 * @param maxInclusive  whether the upper bound is in the range
	 */
	public static IntVR between(int min, int max, boolean minInclusive, boolean maxInclusive)
	{
		return new IntVR(min, max, minInclusive, maxInclusive);
	}

	public boolean test(Integer x)
	{
		return (d_minInclusive ? x >= d_min : x > d_min)
				&& (d_maxInclusive ? x <= d_max : x < d_max);
	}
}
