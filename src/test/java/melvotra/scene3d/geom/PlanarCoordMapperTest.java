package melvotra.scene3d.geom;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.IdentityXform;
import melvotra.geometry.objs.transform.TranslateXform;

/**
 * The mapper under test takes u from x and v from y, relative to an origin of (0.5, 0, 0), with u
 * divided by the texture width s and v by the height 2s.
 */
public class PlanarCoordMapperTest {
    /** A material whose texture size is (s, 2s). */
    private static class Mat implements IMaterial, IPrimProps {
        final double s;
        Mat(final double s) { this.s = s; }
        /**
         * The material is its own IPrimProps, so any props holder can hand it back as the
         * material.
         */
        @Override public IMaterial getMaterial() { return this; }
    }

    /** A one-loop polygon, as a caller hands it in. */
    private static IPolygon poly(final Point3d... pts) {
        return new IPolygon() {
            // The normal comes from the points themselves, so a collinear polygon can have no
            // normal.
            @Override public Vector3d getNormal(final boolean ccw) { return Util3D.simplePolygonNormal(Arrays.asList(pts), ccw); }
            @Override public int getNumLoops() { return 1; }
            @Override public int getNumPoints(final int loop) { return pts.length; }
            @Override public Point3d getPoint(final int loop, final int i) { return pts[i]; }
            @Override public AABox getBoundingBox(final AABox out) { for (final Point3d p : pts) out.grow(p); return out; }
        };
    }

    private static final IPolygon SQUARE = poly(new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0));
    /**
     * The size function casts to Mat, so every material handed to this mapper has to be a Mat.
     */
    private static final PlanarCoordMapper MAPPER = new PlanarCoordMapper(m -> new Point2d(((Mat) m).s, 2 * ((Mat) m).s),
            new Point3d(0.5, 0, 0));

    private static ElementMesh<Orient> orients(final Orient... o) {
        // There is one orientation per primitive, in primitive order.
        return new ElementMesh<>(Mapping.PER_PRIM, o, 1);
    }

    @Test public void unitSquarePerVertex() {
        final List<Point2d> uvs = MAPPER.generate(Point2d.class, List.of(SQUARE), orients(Orient.CCW), new UniformProps(new Mat(0.5)));
        // With Mat(0.5) the texture is 0.5 by 1; for (0,0,0), u = (0 - 0.5) / 0.5 = -1 and v = 0 /
        // 1 = 0.
        assertEquals(List.of(new Point2d(-1, 0), new Point2d(1, 0), new Point2d(1, 1), new Point2d(-1, 1)), uvs);

        // seen from the other side v runs the other way
        final ElementMesh<Point2d> cw = MAPPER.generate(Point2d.class, List.of(SQUARE), orients(Orient.CW),
                new UniformProps(new Mat(0.5)), 4, false);
        // Vertex 2 is (1,1,0): u stays 1, while v = 1 becomes -1 under CW.
        assertEquals(new Point2d(1, -1), cw.getPrimVertElement(0, 2));

        // each polygon's own material when they differ
        final List<Point2d> mixed = MAPPER.generate(Point2d.class, List.of(SQUARE, SQUARE), orients(Orient.CCW, Orient.CCW),
                new FlattenedProps(new Mat(0.5), new Mat(1)));
        // Index 2 is vertex 2 of the first square, mapped with Mat(0.5).
        assertEquals(new Point2d(1, 1), mixed.get(2));
        // Index 6 is vertex 2 of the second square, mapped with Mat(1): u = (1 - 0.5) / 1 = 0.5
        // and v = 1 / 2 = 0.5.
        assertEquals(new Point2d(0.5, 0.5), mixed.get(6));

        // a skipped primitive still takes its props
        final List<Point2d> afterLine = new ArrayList<>();
        // The lambda primitive is not a polygon, so it yields no coordinates, but it still uses up
        // Mat(0.5).
        MAPPER.generate(Point2d.class, List.<IPrimitive>of(box -> box, SQUARE), orients(Orient.CCW, Orient.CCW),
                new FlattenedProps(new Mat(0.5), new Mat(1)), afterLine::add);
        // (0.5, 0.5) is the Mat(1) result, which shows the square received the second material.
        assertEquals(new Point2d(0.5, 0.5), afterLine.get(2));
    }

    @Test public void triangleMeshOnItsPlane() {
        // two triangles in the plane x = 3, facing +x
        final Mesh baked = new Mesh(Mesh.TRIANGLES, new Point3d[] { new Point3d(3, 0, 0), new Point3d(3, 1, 0),
                new Point3d(3, 1, 1), new Point3d(3, 0, 1) }, new int[] { 0, 1, 2, 0, 2, 3 });
        final ElementMesh<Point2d> uvs = MAPPER.generate(Point2d.class, null, Orient.CCW, baked, new Mat(1));
        assertEquals(2, uvs.getNumPrims());
        // On a plane facing +x, u follows y and v follows z; (3,1,1) gives u = 1 and v = 1 / 2 =
        // 0.5.
        assertEquals(new Point2d(1, 0.5), uvs.getPrimVertElement(0, 2));
        // Vertex 2 of the second triangle is (3,0,1), giving (0, 0.5).
        assertEquals(new Point2d(0, 0.5), uvs.getPrimVertElement(1, 2));

    }

    @Test public void degenerateMeshFallsBackToZ() {
        // The three points are collinear, so no normal exists.
        assertNull(Util3D.simplePolygonNormal(Arrays.asList(new Point3d(0, 0, 0), new Point3d(1, 1, 1), new Point3d(2, 2, 2)), true));
        final Mesh flat = new Mesh(Mesh.TRIANGLES, new Point3d[] { new Point3d(0, 0, 0), new Point3d(1, 1, 1),
                new Point3d(2, 2, 2) }, new int[] { 0, 1, 2 });
        final ElementMesh<Point2d> uvs = MAPPER.generate(Point2d.class, null, Orient.CCW, flat, new Mat(1));
        // The fallback projects along z: (2,2,2) gives u = (2 - 0.5) / 1 = 1.5 and v = 2 / 2 = 1.
        assertEquals(new Point2d(1.5, 1), uvs.getPrimVertElement(0, 2));

        final Mesh lines = new Mesh(Mesh.LINES, flat.vertices, new int[] { 0, 1 });
        // A mesh with no faces gives null rather than an empty result.
        assertNull(MAPPER.generate(Point2d.class, null, Orient.CCW, lines, new Mat(1)));
    }

    @Test public void displayGeomTransform() {
        final IGeomNode node = GeomNodeUtil.newNode(new TranslateXform(1, 0, 0), GeomNodeUtil.EMPTY_NODE.getLocalGeom(),
                new melvotra.util.PropertySet(), List.of());
        final DisplayGeom dg = new DisplayGeom(node, new Mat(1));
        // An identity transform returns the same instance, not a copy.
        assertSame(dg, dg.transform(IdentityXform.INSTANCE));
        final DisplayGeom moved = dg.transform(new TranslateXform(0, 2, 0));
        // Moving the geometry keeps the same props object.
        assertSame(dg.props, moved.props);
        final Point3d p = new Point3d();
        moved.node.getLocalTransform().getTransformer().transform(p);
        // The new translation is composed with the node's own: (1,0,0) + (0,2,0) = (1,2,0).
        assertEquals(new Point3d(1, 2, 0), p);
    }
}
