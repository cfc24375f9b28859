package melvotra.geometry;

import java.io.Serializable;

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
		return Double.hashCode(x) + 31 * (Double.hashCode(y) + 31 * (Double.hashCode(z) + 31 * Double.hashCode(w)));
	}
}
