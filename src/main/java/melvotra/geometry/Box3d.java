package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

import melvotra.geometry.search.ITest;

/**
 * A volume of six planar faces given by its eight corners, as a view frustum's: the front face's lower left,
 * lower right, upper right and upper left corners, then the back face's in the same order. Accepts a box
 * not wholly outside any face.
 */
public class Box3d implements ITest<AABox>, Serializable
{
	private static final long serialVersionUID = 1L;

	public Box3d(Point3d p0, Point3d p1, Point3d p2, Point3d p3, Point3d p4, Point3d p5, Point3d p6,
			Point3d p7)
	{
		d_hull = new ConvexHull(new Plane3d[] {
				new Plane3d(true, p0, p1, p2, p3), // front
				new Plane3d(true, p4, p7, p6, p5), // back
				new Plane3d(true, p0, p4, p5, p1), // bottom
				new Plane3d(true, p1, p5, p6, p2), // right
				new Plane3d(true, p3, p2, p6, p7), // top
				new Plane3d(true, p3, p7, p4, p0) }); // left
	}

	@Override
	public boolean test(AABox box)
	{
		return d_hull.test(box);
	}

	private final ConvexHull d_hull;
}
