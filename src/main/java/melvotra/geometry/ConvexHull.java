package melvotra.geometry;

import java.io.Serializable;

import melvotra.geometry.search.ITest;

/**
 * A convex volume bounded by planes whose normals point outward: the inside of each plane is
 * where n.p + w <= 0. Accepts a box that is not wholly outside any of the planes.
 */
public class ConvexHull implements ITest<AABox>, Serializable
{
	private static final long serialVersionUID = 1L;

	public final Plane3d[] planes;

	public ConvexHull(Plane3d[] planes)
	{
		this.planes = planes;
	}

	@Override
	public boolean test(AABox box)
	{
		for (Plane3d p : planes)
		{
			// the corner of the box furthest inside the plane
			double x = p.x >= 0 ? box.min.x : box.max.x;
			double y = p.y >= 0 ? box.min.y : box.max.y;
			double z = p.z >= 0 ? box.min.z : box.max.z;
			if (p.x * x + p.y * y + p.z * z + p.w > 0)
				return false;
		}
		return true;
	}
}
