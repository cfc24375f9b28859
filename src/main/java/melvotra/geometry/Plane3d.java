package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * A plane: the points p where n.p + w = 0, n = (x, y, z).
 */
public class Plane3d implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double x, y, z, w;

	public Plane3d(double x, double y, double z, double w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * The plane through the points, its normal of unit length (Newell's): seen from the side it points to,
	 * the points turn counter-clockwise when ccw, clockwise otherwise.
	 */
	public Plane3d(boolean ccw, Point3d... pts)
	{
		double nx = 0, ny = 0, nz = 0, d = 0;
		for (int i = 0; i < pts.length; i++)
		{
			Point3d a = pts[i], b = pts[(i + 1) % pts.length];
			// Newell's sums: for the unit square (0,0), (1,0), (1,1), (0,1) in z = 0, only the
			// third edge adds to nz (1 * 2 = 2), giving the normal (0, 0, 1).
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
		}
		// Flipping the sign of the length reverses the normal when ccw is false. With fewer than
		// three points, or collinear points, the sum is zero and the components come out NaN.
		double len = Math.sqrt(nx * nx + ny * ny + nz * nz) * (ccw ? 1 : -1);
		x = nx / len;
		y = ny / len;
		z = nz / len;
		for (Point3d p : pts)
			d += x * p.x + y * p.y + z * p.z;
		// w is the mean of -n.p over all points, so points slightly off the plane average out.
		w = -d / pts.length;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Plane3d))
			return false;
		Plane3d p = (Plane3d)o;
		return p.x == x && p.y == y && p.z == z && p.w == w;
	}

	@Override
	public int hashCode()
	{
		// + 0.0 makes -0.0 hash as 0.0, which equals it
		return Double.hashCode(x + 0.0) + 31 * (Double.hashCode(y + 0.0) + 31 * (Double.hashCode(z + 0.0) + 31 * Double.hashCode(w + 0.0)));
	}
}
