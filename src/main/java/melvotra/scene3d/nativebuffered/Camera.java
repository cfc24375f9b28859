package melvotra.scene3d.nativebuffered;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;

/**
 * A camera. The view transform takes world to local (eye) coordinates, looking down -z; the projection
 * of a window on the near plane takes local to view coordinates (homogeneous clip coordinates in the
 * Point4d forms, -1..1 in the Point3d forms); the viewport takes view to screen pixels, z in 0..1.
 * Camera coordinates are the window's: local x, y on the near plane.
 */
public class Camera extends ANativelyMirrored
{
	static final long serialVersionUID = 1L;

	public static final int VIEW_MATRIX = 0, PROJECTION_MATRIX = 1, VIEWPORT_MATRIX = 2;

	public Camera()
	{
		nativeConstructed(Camera.class);
	}

	@Override
	public Class<?> resolveNativeClass()
	{
		return Camera.class;
	}

	@Override
	public void writeNativeData(INativeStream out)
	{
		for (int type = VIEW_MATRIX; type <= VIEWPORT_MATRIX; type++)
		{
			Matrix4d m = getMatrix(type);
			for (int r = 0; r < 4; r++)
				for (int c = 0; c < 4; c++)
					out.writeDouble(m.getElement(r, c));
		}
	}

	/** places the eye, looking at the target with up pointing up */
	public void lookAt(Point3d eye, Point3d target, Vector3d up)
	{
		Vector3d f = new Vector3d();
		f.sub(target, eye);
		f.normalize();
		Vector3d s = new Vector3d();
		s.cross(f, up);
		s.normalize();
		Vector3d u = new Vector3d();
		u.cross(s, f);
		Vector3d e = new Vector3d(eye);
		d_view = new Matrix4d(new double[] { s.x, s.y, s.z, -s.dot(e), u.x, u.y, u.z, -u.dot(e),
				-f.x, -f.y, -f.z, f.dot(e), 0, 0, 0, 1 });
		markNativeDirty();
	}

	/** the window on the near plane (local x, y), the near and far distances, perspective or orthographic */
	public void setWindow(boolean perspective, double left, double right, double bottom, double top,
			double near, double far)
	{
		d_perspective = perspective;
		d_left = left;
		d_right = right;
		d_bottom = bottom;
		d_top = top;
		d_near = near;
		d_far = far;
		markNativeDirty();
	}

	public void setViewport(int x, int y, int width, int height)
	{
		d_viewport = new int[] { x, y, width, height };
		markNativeDirty();
	}

	public Matrix4d getMatrix(int type)
	{
		if (type == VIEW_MATRIX)
			return new Matrix4d(d_view);
		if (type == VIEWPORT_MATRIX)
		{
			double hw = d_viewport[2] * .5, hh = d_viewport[3] * .5;
			return new Matrix4d(hw, 0, 0, d_viewport[0] + hw, 0, hh, 0, d_viewport[1] + hh,
					0, 0, .5, .5, 0, 0, 0, 1);
		}
		double w = d_right - d_left, h = d_top - d_bottom, d = d_far - d_near;
		if (d_perspective)
			return new Matrix4d(2 * d_near / w, 0, (d_right + d_left) / w, 0,
					0, 2 * d_near / h, (d_top + d_bottom) / h, 0,
					0, 0, -(d_far + d_near) / d, -2 * d_far * d_near / d,
					0, 0, -1, 0);
		return new Matrix4d(2 / w, 0, 0, -(d_right + d_left) / w,
				0, 2 / h, 0, -(d_top + d_bottom) / h,
				0, 0, -2 / d, -(d_far + d_near) / d,
				0, 0, 0, 1);
	}

	public Point3d worldToLocal(Point3d pt)
	{
		Point3d p = new Point3d(pt);
		d_view.transform(p);
		return p;
	}

	public Point4d worldToView(Point4d pt)
	{
		Point4d p = new Point4d(pt);
		worldToClip().transform(p);
		return p;
	}

	public Point3d worldToView(Point3d pt)
	{
		return divide(worldToView(new Point4d(pt.x, pt.y, pt.z, 1)));
	}

	public Point4d viewToWorld(Point4d pt)
	{
		Point4d p = new Point4d(pt);
		Matrix4d m = worldToClip();
		m.invert();
		m.transform(p);
		return p;
	}

	public Point3d viewToWorld(Point3d pt)
	{
		return divide(viewToWorld(new Point4d(pt.x, pt.y, pt.z, 1)));
	}

	public Point3d viewToScreen(Point3d pt)
	{
		Point3d p = new Point3d(pt);
		getMatrix(VIEWPORT_MATRIX).transform(p);
		return p;
	}

	public Point3d viewToScreen(Point4d pt)
	{
		return viewToScreen(divide(pt));
	}

	public Point3d screenToView(Point3d pt)
	{
		Point3d p = new Point3d(pt);
		Matrix4d m = getMatrix(VIEWPORT_MATRIX);
		m.invert();
		m.transform(p);
		return p;
	}

	/** a length in pixels across the screen as a length in view coordinates */
	public double screenToView(double val)
	{
		return val * 2 / d_viewport[2];
	}

	public Point3d worldToScreen(Point3d pt)
	{
		return viewToScreen(worldToView(pt));
	}

	public Point3d worldToScreen(Point4d pt)
	{
		return viewToScreen(worldToView(pt));
	}

	public Point3d screenToWorld(Point3d pt)
	{
		return viewToWorld(screenToView(pt));
	}

	/** a length in pixels across the screen at a world point as a world length */
	public double screenToWorld(double diameter, Point3d worldPt)
	{
		Point3d s = worldToScreen(worldPt);
		Point3d across = new Point3d(s.x + diameter, s.y, s.z);
		return screenToWorld(across).distance(screenToWorld(s));
	}

	/** the screen point in camera coordinates: on the window, at local z = -near */
	public Point3d screenToCamera(Point3d pt)
	{
		Point3d v = screenToView(pt);
		return new Point3d(d_left + (v.x + 1) * .5 * (d_right - d_left),
				d_bottom + (v.y + 1) * .5 * (d_top - d_bottom), -d_near);
	}

	/** the screen z value (0..1) of a local (eye) z */
	public double calcScreenZValue(double z)
	{
		Point4d p = new Point4d(0, 0, z, 1);
		getMatrix(PROJECTION_MATRIX).transform(p);
		return (p.z / p.w + 1) * .5;
	}

	/** the world point seen where pt is seen, at the depth of the constraint point */
	public Point3d constrainPointToView(Point3d pt, Point3d constraint)
	{
		Point3d s = worldToScreen(pt);
		s.z = worldToScreen(constraint).z;
		return screenToWorld(s);
	}

	/** zooms in by the factor on a window centred on the point (camera coordinates) */
	public void zoom(double factor, Point2d pt)
	{
		double hw = (d_right - d_left) * .5 / factor, hh = (d_top - d_bottom) * .5 / factor;
		setWindow(d_perspective, pt.x - hw, pt.x + hw, pt.y - hh, pt.y + hh, d_near, d_far);
	}

	/** zooms in by the factor keeping the point (camera coordinates) where it is seen */
	public void zoomAboutPoint(double factor, Point2d pt)
	{
		setWindow(d_perspective, pt.x + (d_left - pt.x) / factor, pt.x + (d_right - pt.x) / factor,
				pt.y + (d_bottom - pt.y) / factor, pt.y + (d_top - pt.y) / factor, d_near, d_far);
	}

	private Matrix4d worldToClip()
	{
		Matrix4d m = getMatrix(PROJECTION_MATRIX);
		m.mul(d_view);
		return m;
	}

	private static Point3d divide(Point4d p)
	{
		return new Point3d(p.x / p.w, p.y / p.w, p.z / p.w);
	}

	private Matrix4d d_view = GeomConstants.IDENTITY4d;
	private boolean d_perspective = true;
	private double d_left = -1, d_right = 1, d_bottom = -1, d_top = 1, d_near = 1, d_far = 100;
	private int[] d_viewport = { 0, 0, 1, 1 };
}
