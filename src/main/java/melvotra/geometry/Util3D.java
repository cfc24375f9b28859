package melvotra.geometry;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * 3D vector helpers.
 */
public class Util3D
{
	/**
	 * The unit normal of a simple polygon (Newell's method), facing the side from which the points
	 * run counter-clockwise when ccw is true, the other side otherwise.
	 * 
	 * @return the normal, or null when the polygon has no area
	 */
	public static Vector3d simplePolygonNormal(List<Point3d> pts, boolean ccw)
	{
		Vector3d n = new Vector3d();
		for (int i = 0, nPts = pts.size(); i < nPts; i++)
		{
			Point3d a = pts.get(i), b = pts.get((i + 1) % nPts);
			n.x += (a.y - b.y) * (a.z + b.z);
			n.y += (a.z - b.z) * (a.x + b.x);
			n.z += (a.x - b.x) * (a.y + b.y);
		}
		double len = n.length();
		if (len == 0)
			return null;
		n.scale((ccw ? 1 : -1) / len);
		return n;
	}

	public static Vector3d cross(Vector3d a, Vector3d b)
	{
		Vector3d res = new Vector3d();
		res.cross(a, b);
		return res;
	}

	/** The point transformed by xform, as a new point. */
	public static Point3d xform(Matrix4d xform, Point3d pt)
	{
		Point3d res = new Point3d();
		xform.transform(pt, res);
		return res;
	}
}
