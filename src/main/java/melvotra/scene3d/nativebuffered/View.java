/*
 * Pairs a render surface with a scene and forwards coordinate conversions between screen, view,
 * camera, local and world space to the scene's camera. Most of these refresh the surface layout
 * with updateLayout before the camera maps the point. On top of them it builds pick volumes: a
 * screen rectangle is extruded from depth 0 to depth 1, its eight corners are mapped to world
 * space, and either a closed Box3d or an open ConvexHull of the four side planes is returned.
 * Window coordinates and view-screen coordinates are flipped in y about the surface height.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Point;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;

import melvotra.geometry.AABox;
import melvotra.geometry.Box3d;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.search.ITest;

public class View
{
	public View(IRenderSurface surf, Scene scene)
	{
		d_scene = scene;
		d_surface = surf;
	}

	public Scene getScene()
	{
		return d_scene;
	}

	public Camera getCamera()
	{
		return d_scene.getCamera();
	}

	public IRenderSurface getSurface()
	{
		return d_surface;
	}

	public void zoomAboutPoint(double factor, Point2d point)
	{
		// screenToCamera already refreshes the layout; the screen depth is taken as 0 and only x
		// and y of the camera point reach the camera.
		Point3d pt = screenToCamera(new Point3d(point.x, point.y, 0));
		Point2d camPt = new Point2d(pt.x, pt.y);
		updateLayout();
		getCamera().zoomAboutPoint(factor, camPt);
	}

	public void zoom(double factor, Point2d point)
	{
		Point3d pt = screenToCamera(new Point3d(point.x, point.y, 0));
		Point2d camPt = new Point2d(pt.x, pt.y);
		updateLayout();
		getCamera().zoom(factor, camPt);
	}

	public void zoom(double factor)
	{
		double width = getSurface().getWidth();
		double height = getSurface().getHeight();
		updateLayout();
		// Zooms about the surface centre, e.g. an 800 by 600 surface zooms about (400, 300).
		zoom(factor, new Point2d(width * 0.5d, height * 0.5d));
	}

	public double calcScreenZValue(double z)
	{
		updateLayout();
		return d_scene.getCamera().calcScreenZValue(z);
	}

	public Point3d constrainPointToView(Point3d pt, Point3d constraint)
	{
		updateLayout();
		return d_scene.getCamera().constrainPointToView(pt, constraint);
	}

	public Point3d worldToView(Point3d pt)
	{
		updateLayout();
		return d_scene.getCamera().worldToView(pt);
	}

	public Point4d worldToView(Point4d pt)
	{
		updateLayout();
		return d_scene.getCamera().worldToView(pt);
	}

	public Point3d viewToWorld(Point3d pt)
	{
		updateLayout();
		return d_scene.getCamera().viewToWorld(pt);
	}

	public Point4d viewToWorld(Point4d pt)
	{
		updateLayout();
		return d_scene.getCamera().viewToWorld(pt);
	}

	public Point3d worldToLocal(Point3d pt)
	{
		updateLayout();
		return d_scene.getCamera().worldToLocal(pt);
	}

	public Point3d worldToScreen(Point3d worldPt)
	{
		updateLayout();
		return d_scene.getCamera().worldToScreen(worldPt);
	}

	public Point3d worldToScreen(Point4d worldPt)
	{
		updateLayout();
		return d_scene.getCamera().worldToScreen(worldPt);
	}

	public Point3d screenToWorld(Point3d worldPt)
	{
		updateLayout();
		return d_scene.getCamera().screenToWorld(worldPt);
	}

	public Point3d screenToWorld(Point2d pt2d, double zval)
	{
		// zval is the screen depth, the same value the depth-range frustum code uses as 0 for
		// front and 1 for back.
		Point3d pt3d = new Point3d(pt2d.x, pt2d.y, zval);
		return screenToWorld(pt3d);
	}

	public double screenToWorld(double diameter, Point3d worldPt)
	{
		updateLayout();
		return d_scene.getCamera().screenToWorld(diameter, worldPt);
	}

	public Point3d viewToScreen(Point4d pt)
	{
		updateLayout();
		return d_scene.getCamera().viewToScreen(pt);
	}

	public Point3d viewToScreen(Point3d pt)
	{
		updateLayout();
		return d_scene.getCamera().viewToScreen(pt);
	}

	public Point3d screenToView(Point3d pt)
	{
		updateLayout();
		return d_scene.getCamera().screenToView(pt);
	}

	public double screenToView(double val)
	{
		updateLayout();
		return d_scene.getCamera().screenToView(val);
	}

	public Point3d screenToWorld(Point2d screenPt2d)
	{
		// Depth is read from the surface at that pixel when it is an IConcreteRenderSurface,
		// otherwise it stays 0; coordinates are truncated, so (12.7, 5.2) reads pixel (12, 5).
		double z = 0;
		if (d_surface instanceof IConcreteRenderSurface)
			z = ((IConcreteRenderSurface) d_surface).getZValue(
					(int) screenPt2d.x, (int) screenPt2d.y);
		return screenToWorld(new Point3d(screenPt2d.x, screenPt2d.y, z));
	}

	public double screenToWorld(double val)
	{
		return screenToWorld(val, 0d);
	}

	/**
	 * Measures a screen length in world units at depth z by mapping (val, 0, z) and (0, 0, z) to
	 * world space and returning their distance, e.g. val = 10 gives the world length of ten pixels
	 * along x starting at the screen origin.
	 */
	public double screenToWorld(double val, double z)
	{
		Point3d zerocamera = new Point3d(val, 0, z);
		Point3d cp = screenToWorld(zerocamera);

		Point3d t = new Point3d(0, 0, z);
		Point3d org = screenToWorld(t);

		return cp.distance(org);
	}

	public Point3d screenToCamera(Point3d pt)
	{
		updateLayout();
		return d_scene.getCamera().screenToCamera(pt);
	}

	public Point2d windowScreenToViewScreen(Point screenPt)
	{
		return windowScreenToViewScreen(new Point2d(screenPt.x, screenPt.y));
	}

	public Point2d windowScreenToViewScreen(Point2d screenPt)
	{
		// Flips y about the surface height: with height 600, window y 0 becomes 599 and 599
		// becomes 0; the formula is its own inverse, so viewScreenToWindowScreen uses the same
		// one.
		return new Point2d(screenPt.x, d_surface.getHeight() - screenPt.y - 1);
	}

	public Point2d viewScreenToWindowScreen(Point2d screenPt)
	{
		return new Point2d(screenPt.x, d_surface.getHeight() - screenPt.y - 1);
	}

	public Box3d toFrustum(Point2d center, double halfSize)
	{
		// halfSize is added to and subtracted from the centre on both axes, so the rectangle is 2
		// * halfSize wide and tall.
		return (Box3d) toFrustum(center, halfSize, halfSize, false);
	}

	public ConvexHull toInfiniteFrustum(Point2d center, double halfSize)
	{
		return (ConvexHull) toFrustum(center, halfSize, halfSize, true);
	}

	public Box3d toFrustum(Point2d leftBottom, Point2d rightTop)
	{
		// Half extents come from absolute differences, so the corners may be given in either
		// order; e.g. (10, 20) and (30, 60) give centre (20, 40) with half extents 10 and 20.
		Point2d center = new Point2d((leftBottom.x + rightTop.x) * .5d,
				(leftBottom.y + rightTop.y) * .5d);
		return (Box3d) toFrustum(center,
				Math.abs(center.x - leftBottom.x),
				Math.abs(center.y - leftBottom.y),
				false);
	}

	public ConvexHull toInfiniteFrustum(Point2d leftBottom, Point2d rightTop)
	{
		Point2d center = new Point2d((leftBottom.x + rightTop.x) * .5d,
				(leftBottom.y + rightTop.y) * .5d);
		return (ConvexHull) toFrustum(center,
				Math.abs(center.x - leftBottom.x),
				Math.abs(center.y - leftBottom.y),
				true);
	}

	private ITest<AABox> toFrustum(Point2d center, double xDiameter, double yDiameter,
			boolean infinite)
	{

		// xDiameter and yDiameter serve as half extents around the centre.
		Point3d frustum[] = new Point3d[8];
		frustum[0] = new Point3d(center.x - xDiameter, center.y - yDiameter, 0); // front lower left
		frustum[1] = new Point3d(center.x + xDiameter, center.y - yDiameter, 0); // front lower right
		frustum[2] = new Point3d(center.x + xDiameter, center.y + yDiameter, 0); // front upper right
		frustum[3] = new Point3d(center.x - xDiameter, center.y + yDiameter, 0); // front upper left

		// The back corners reuse the front x and y at screen depth 1.
		frustum[4] = new Point3d(frustum[0].x, frustum[0].y, 1); // back lower left
		frustum[5] = new Point3d(frustum[1].x, frustum[1].y, 1); // back lower right
		frustum[6] = new Point3d(frustum[2].x, frustum[2].y, 1); // back upper right
		frustum[7] = new Point3d(frustum[3].x, frustum[3].y, 1); // back upper left

		Point3d clipFrustum[] = new Point3d[8];
		for (int i = 0; i < frustum.length; i++)
		{
			// Each corner goes through screenToWorld, which refreshes the layout before every
			// mapping.
			clipFrustum[i] = screenToWorld(frustum[i]);
		}

		// The public callers' casts depend on this choice: Box3d when finite, ConvexHull when
		// infinite.
		if (!infinite)
		{
			return new Box3d(clipFrustum[0], clipFrustum[1], clipFrustum[2], clipFrustum[3],
					clipFrustum[4], clipFrustum[5], clipFrustum[6], clipFrustum[7]);
		}
		else
		{
			Plane3d[] planes = new Plane3d[4];

			// Each side plane runs through a front edge and its matching back edge, in order
			// bottom, right, top, left; no front or back plane is added, so the hull is open along
			// depth.
			planes[0] = new Plane3d(true, clipFrustum[0], clipFrustum[4], clipFrustum[5],
					clipFrustum[1]);
			planes[1] = new Plane3d(true, clipFrustum[1], clipFrustum[5], clipFrustum[6],
					clipFrustum[2]);
			planes[2] = new Plane3d(true, clipFrustum[3], clipFrustum[2], clipFrustum[6],
					clipFrustum[7]);
			planes[3] = new Plane3d(true, clipFrustum[3], clipFrustum[7], clipFrustum[4],
					clipFrustum[0]);
			return new ConvexHull(planes);
		}
	}

	public Box3d getFrustum()
	{
		// Covers the whole surface from (0, 0) to (width, height); e.g. 800 by 600 gives centre
		// (400, 300) with half extents 400 and 300.
		int width = getSurface().getWidth();
		int height = getSurface().getHeight();
		Point2d p1 = new Point2d(0, 0);
		Point2d p2 = new Point2d(width, height);
		return toFrustum(p1, p2);
	}

	public void updateLayout()
	{
		d_surface.updateLayout();
	}

	public Matrix4d getMatrix(int type)
	{
		updateLayout();
		return getCamera().getMatrix(type);
	}

	private final Scene d_scene;
	private final IRenderSurface d_surface;
}
