package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * An axis-aligned box; a new box is empty (min above max) until it grows by a point.
 */
public class AABox implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final Point3d min, max;

	public AABox()
	{
		this(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
				Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
	}

	public AABox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
	{
		min = new Point3d(minX, minY, minZ);
		max = new Point3d(maxX, maxY, maxZ);
	}

	/**
	 * Grows the box so that it holds the point.
	 */
	public void grow(Point3d p)
	{
		min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
		max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
	}
}
