/*
 * Checks View's conversions between world, view, local and screen coordinates, its zooming and its
 * picking volumes, all against one fixed camera. The camera and a 400 by 300 render surface are
 * built for each test instance. The constructor aims the camera and sets its window. The surface's
 * updateLayout sets the camera's viewport to the whole surface. Every expected pixel below is
 * worked out from this setup, so changing the window, eye or surface size changes those numbers.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.Assert.*;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.AABox;

public class ViewTest
{
	/**
	 * The one camera that both the Scene and the surface's updateLayout refer to.
	 */
	private final Camera d_cam = new Camera();
	private final View d_view = new View(new IRenderSurface() {
		public int getWidth() { return 400; }
		public int getHeight() { return 300; }
		public void updateLayout() { d_cam.setViewport(0, 0, 400, 300); }
	}, new Scene(d_cam));

	public ViewTest()
	{
		// the eye at z = 10 looking at the origin; at the origin a pixel is 0.05 across
		d_cam.lookAt(new Point3d(0, 0, 10), new Point3d(), new Vector3d(0, 1, 0));
		// The window is 2 wide at distance 1, so 20 wide at the origin's distance 10; 20 / 400
		// pixels gives the 0.05 above, and 1.5 / 2 keeps the 300 / 400 aspect.
		d_cam.setWindow(true, -1, 1, -.75, .75, 1, 100);
	}

	private static void assertNear(Point3d expected, Point3d actual)
	{
		// epsilonEquals allows up to 1e-6 in each coordinate, and the message prints both points
		// when the check fails.
		assertTrue(expected + " != " + actual, expected.epsilonEquals(actual, 1e-6));
	}

	/** a small box round the world point seen at the pixel, half way in depth */
	private AABox boxAt(double x, double y)
	{
		Point3d p = d_view.screenToWorld(new Point3d(x, y, .5));
		return new AABox(p.x - .01, p.y - .01, p.z - .01, p.x + .01, p.y + .01, p.z + .01);
	}

	@Test
	public void coordinatesRoundTrip()
	{
		Point3d p = new Point3d(1, 2, -3);
		Point3d screen = d_view.worldToScreen(p);
		assertNear(p, d_view.screenToWorld(screen));
		Point3d v = d_view.worldToView(p);
		assertNear(p, d_view.viewToWorld(v));
		assertNear(screen, d_view.viewToScreen(v));
		assertNear(v, d_view.screenToView(screen));
		Point4d h = d_view.worldToView(new Point4d(1, 2, -3, 1));
		assertNear(screen, d_view.viewToScreen(h));
		// (2, 4, -6, 2) is (1, 2, -3) scaled by w = 2, so it must land on the same screen point;
		// this shows w is divided out.
		assertNear(screen, d_view.worldToScreen(new Point4d(2, 4, -6, 2)));
		Point4d back = d_view.viewToWorld(h);
		// viewToWorld on a Point4d need not give w = 1, so the point is divided by w before
		// comparing.
		assertNear(p, new Point3d(back.x / back.w, back.y / back.w, back.z / back.w));

		Point3d origin = d_view.worldToScreen(new Point3d());
		// The origin lies on the eye's line of sight, so it maps to the centre pixel of the 400 by
		// 300 surface.
		assertEquals(200, origin.x, 1e-9);
		assertEquals(150, origin.y, 1e-9);
		assertNear(new Point3d(0, 0, -10), d_view.worldToLocal(new Point3d()));
		// 4 pixels at the origin's depth are 4 × 0.05 = 0.2 world units.
		assertEquals(.2, d_view.screenToWorld(4, new Point3d()), 1e-9);
		// Screen z is 0 at local z -1, the near distance, and 1 at -100, the far distance.
		assertEquals(0, d_view.calcScreenZValue(-1), 1e-9);
		assertEquals(1, d_view.calcScreenZValue(-100), 1e-9);
		// p sits at local z -13; the result takes local z -15 from world z -5 yet keeps p's screen
		// x and y, so p slides along its line of sight.
		Point3d c = d_view.constrainPointToView(p, new Point3d(0, 0, -5));
		assertEquals(-15, d_view.worldToLocal(c).z, 1e-9);
		assertNear(new Point3d(screen.x, screen.y, 0), new Point3d(d_view.worldToScreen(c).x, d_view.worldToScreen(c).y, 0));
	}

	@Test
	public void zoomAboutAndToAPoint()
	{
		Point3d under = d_view.screenToWorld(new Point3d(300, 200, .5));
		// The point under pixel 300, 200 stays put. The axis point at its depth was at 200, 150
		// and doubles its offset from the pixel: 300 + 2 × (200 - 300) = 100 and 200 + 2 × (150 -
		// 200) = 100.
		d_view.zoomAboutPoint(2, new Point2d(300, 200));
		assertNear(new Point3d(300, 200, .5), d_view.worldToScreen(under));
		assertNear(new Point3d(100, 100, .5), d_view.worldToScreen(new Point3d(0, 0, under.z)));
		// zoom instead brings the world point under the pixel to the centre.
		d_view.zoom(2, new Point2d(300, 200));
		assertNear(new Point3d(200, 150, .5), d_view.worldToScreen(under));
	}

	@Test
	public void pickVolumes()
	{
		// A box 5 pixels off in x and y is inside the volume picked round 100, 100; a box at 300,
		// 200 is not.
		assertTrue(d_view.toFrustum(new Point2d(100, 100), 10).test(boxAt(105, 95)));
		assertFalse(d_view.toFrustum(new Point2d(100, 100), 10).test(boxAt(300, 200)));
		assertTrue(d_view.toInfiniteFrustum(new Point2d(90, 90), new Point2d(110, 110)).test(boxAt(105, 95)));
		assertFalse(d_view.toInfiniteFrustum(new Point2d(90, 90), new Point2d(110, 110)).test(boxAt(300, 200)));
		// x 100 is inside the 90 to 110 rectangle but y 150 is not, so this box is out.
		assertFalse(d_view.toInfiniteFrustum(new Point2d(90, 90), new Point2d(110, 110)).test(boxAt(100, 150)));
		// the box frustum ends at the far plane, the infinite one does not
		AABox far = new AABox(-2, -3, -200, -1.9, -2.9, -199);
		assertTrue(d_view.toInfiniteFrustum(new Point2d(0, 0), new Point2d(400, 300)).test(far));
		assertFalse(d_view.getFrustum().test(far));
		// The whole view volume holds a box at mid depth anywhere on screen.
		assertTrue(d_view.getFrustum().test(boxAt(300, 200)));
	}
}
