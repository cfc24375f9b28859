package melvotra.util;

import java.util.function.Predicate;

/**
 * A range of double values, used as a predicate that passes the values in the range.
 */
public class DoubleVR implements Predicate<Double>
{
	private final double d_min;
	private final boolean d_minInclusive;

	private DoubleVR(double min, boolean minInclusive)
	{
		d_min = min;
		d_minInclusive = minInclusive;
	}

	/**
	 * Gets the range of values above a minimum.
	 * 
	 * @param min        lower bound
	 * @param inclusive  whether the bound itself is in the range
	 */
	public static DoubleVR above(double min, boolean inclusive)
	{
		return new DoubleVR(min, inclusive);
	}

	public boolean test(Double x)
	{
		return d_minInclusive ? x >= d_min : x > d_min;
	}
}
