package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A planar polygon of one or more loops of points (handed in by the caller).
 */
public interface IPolygon extends IPrimitive {
    /** The unit normal of the side from which the outer loop runs counter-clockwise when ccw, else the other side. */
    public Vector3d getNormal(boolean ccw);

    public int getNumLoops();

    public int getNumPoints(int loop);

    public Point3d getPoint(int loop, int i);
}
