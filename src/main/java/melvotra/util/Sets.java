/*
 * Builds a hash set from an array, so duplicates collapse to one.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Set helpers.
 */
public class Sets
{
	public static <T> HashSet<T> fromArrayHS(T[] items)
	{
		return new HashSet<T>(Arrays.asList(items));
	}
}
