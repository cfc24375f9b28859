/*
 * Checks scene-graph nodes built with GeomNodeUtil.newNode on a three-level tree: bounds and
 * primitive counts through nested transforms, flattening with and without the root transform, hull
 * and segment searches, pruning of empty nodes, UV element appliers and geometry replacement. The
 * shared tree() and uvs() helpers give known coordinates so each expected value can be traced by
 * hand.
 */
package melvotra.geometry.objs.node;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.TransformInfo;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.IdentityXform;
import melvotra.geometry.objs.transform.ScaleXform;
import melvotra.geometry.objs.transform.TranslateXform;
import melvotra.util.Pair;
import melvotra.util.PropertySet;

public class GeomNodeTest {
    /**
     * One triangle over the unit corner at z = 0, shared by the root and the grandchild in tree().
     */
    private static final Mesh TRI = new Mesh(Mesh.TRIANGLES,
            new Point3d[] { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0) }, new int[] { 0, 1, 2 });
    /**
     * Two line segments, (0,0)-(1,0) and (1,0)-(1,1), used as the child's geometry.
     */
    private static final Mesh LINES = new Mesh(Mesh.LINES,
            new Point3d[] { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0) }, new int[] { 0, 1, 1, 2 });

    /**
     * Builds n per-primitive-vertex UV points whose x is n and whose y is the point's index, so a
     * value read back shows which set and which slot it came from: uvs(2) holds (2,0) and (2,1).
     */
    private static IElemSource<Point2d> uvs(final int n) {
        final Point2d[] pts = new Point2d[n];
        for (int i = 0; i < n; i++)
            pts[i] = new Point2d(n, i);
        return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, pts, 1);
    }

    /** root: TRI moved by (10,0,0); child: LINES scaled by 2; grandchild: TRI moved by (0,0,5) under it. */
    private static IGeomNode tree() {
        final IGeomNode grand = GeomNodeUtil.newNode(new TranslateXform(0, 0, 5), TRI, new PropertySet(), Collections.emptyList());
        final IGeomNode child = GeomNodeUtil.newNode(new ScaleXform(2, 2, 2), LINES, new PropertySet(), List.of(grand));
        return GeomNodeUtil.newNode(new TranslateXform(10, 0, 0), TRI, new PropertySet(), List.of(child));
    }

    private static void assertBox(final AABox b, final double... v) {
        assertArrayEquals(v, new double[] { b.min.x, b.min.y, b.min.z, b.max.x, b.max.y, b.max.z }, 1e-9);
    }

    @Test public void treeBoundsFlattenAndFind() {
        final IGeomNode root = tree();
        // Traced through the transforms: the root triangle spans x 10 to 11; the lines are scaled
        // by 2 then moved, giving x 10 to 12 and y 0 to 2; the grandchild's z of 5 is scaled to
        // 10.
        assertBox(root.getBoundingBox(new AABox()), 10, 0, 0, 12, 2, 10);
        assertEquals(4, root.getNumPrims(Mesh.POINTS));
        assertEquals(2, root.getNumPrims(Mesh.TRIANGLES));
        assertTrue(root.getDOF() instanceof IDOF.CompositeDOF);

        final IGeomNode flat = root.flatten();
        assertTrue(flat.isLeaf());
        assertTrue(flat.getLocalTransform().isIdentity());
        assertBox(flat.getBoundingBox(new AABox()), 10, 0, 0, 12, 2, 10);
        assertEquals(4, flat.getNumPrims(Mesh.POINTS));

        final IGeomNode flatLocal = root.flatten(IGeomNode.FOPT_EXCLUDE_ROOT_XFORM);
        assertEquals(root.getLocalTransform(), flatLocal.getLocalTransform());
        // Without the root's move the flattened geometry keeps the scale and the grandchild's
        // lift, so x and y run 0 to 2 and z 0 to 10.
        assertBox(flatLocal.getLocalGeom().getBoundingBox(new AABox()), 0, 0, 0, 2, 2, 10);

        final List<Pair<TransformInfo, IGeom>> quick = root.quickFlatten();
        assertEquals(3, quick.size());
        assertSame(LINES, quick.get(1).v2);
        // The grandchild's full transform: (1,0,0) lifted to (1,0,5), scaled to (2,0,10), then
        // moved to (12,0,10).
        assertEquals(new Point3d(12, 0, 10), quick.get(2).v1.transform(new Point3d(1, 0, 0)));
        // Flattening has already merged the tree, and the group option still yields three entries,
        // one per merged geometry.
        assertEquals(3, flat.quickFlatten(IGeomNode.QFOPT_FLATTEN_GEOM_GROUPS).size());

        // the hull x <= 11.5, y >= 0.5, z <= 1: the root's triangle only
        final ConvexHull hull = new ConvexHull(new Plane3d[] { new Plane3d(1, 0, 0, -11.5), new Plane3d(0, -1, 0, 0.5),
                new Plane3d(0, 0, 1, -1) });
        // Of the lines, the first lies at y 0, below 0.5, and the second at x 12, beyond 11.5; the
        // grandchild sits at z 10, above 1; so only the root triangle at x 10 to 11 and y 0 to 1
        // meets the hull.
        final List<IPrimitive> found = new ArrayList<>();
        root.find(hull, found::add);
        assertEquals(1, found.size());
        assertSame(TRI, ((Mesh.Prim) found.get(0)).mesh);
        // The second argument filters primitives; once the triangle is rejected no other primitive
        // meets the hull, so the result is false.
        assertTrue(root.intersectsBox(null, (tok, p) -> true, hull));
        assertFalse(root.intersectsBox(null, (tok, p) -> ((Mesh.Prim) p).mesh != TRI, hull));
    }

    @Test public void boxOutsideHullNotFound() {
        // The single plane keeps x <= 1, so a box starting at 1.5 fails while one starting at 0.5
        // passes, and the whole tree, at x >= 10, yields nothing.
        final ConvexHull hull = new ConvexHull(new Plane3d[] { new Plane3d(1, 0, 0, -1) });
        assertFalse(hull.test(new AABox(1.5, 0, 0, 3, 1, 1)));
        assertTrue(hull.test(new AABox(0.5, 0, 0, 3, 1, 1)));
        final List<IPrimitive> found = new ArrayList<>();
        tree().find(hull, found::add);
        assertTrue(found.isEmpty());
    }

    @Test public void pickAlongSegment() {
        final List<IPrimitive> hits = new ArrayList<>();
        final List<TransformInfo> xforms = new ArrayList<>();
        // down the z axis through (10.2, 0.2): the root's triangle (z = 0) and the grandchild's (z = 10)
        tree().pickPoints((tok, p, x) -> { hits.add(p); xforms.add(x); }, (tok, p) -> "t".equals(tok), "t",
                new Point3d(10.2, 0.2, 20), new Point3d(10.2, 0.2, -1), new Vector3d(1 / 0.0, 1 / 0.0, -1 / 21.0), b -> true);
        assertEquals(2, hits.size());
        // The second hit is the grandchild, whose transform takes the origin to (10, 0, 10).
        assertEquals(new Point3d(10, 0, 10), xforms.get(1).transform(new Point3d()));
        hits.clear();
        // the segment stops short of both
        tree().pickPoints((tok, p, x) -> hits.add(p), (tok, p) -> true, null,
                new Point3d(10.2, 0.2, 20), new Point3d(10.2, 0.2, 15), new Vector3d(1 / 0.0, 1 / 0.0, -0.2), b -> true);
        assertTrue(hits.isEmpty());
    }

    @Test public void pruneDropsEmptyNodes() {
        final IGeomNode empty = GeomNodeUtil.newNode(new TranslateXform(1, 1, 1), GeomGroup.EMPTY, new PropertySet(), List.of());
        final IGeomNode emptyParent = GeomNodeUtil.newNode(IdentityXform.INSTANCE, GeomGroup.EMPTY, new PropertySet(), List.of(empty));
        final IGeomNode leaf = GeomNodeUtil.newNode(IdentityXform.INSTANCE, TRI, new PropertySet(), List.of());
        final IGeomNode root = GeomNodeUtil.newNode(IdentityXform.INSTANCE, GeomGroup.EMPTY, new PropertySet(),
                List.of(emptyParent, leaf));
        // The empty leaf and its empty parent are dropped, while the root stays because it still
        // holds a leaf with geometry.
        final IGeomNode pruned = root.prune();
        assertEquals(List.of(leaf), new ArrayList<>(pruned.getChildren()));
        assertSame(leaf, leaf.prune());
        // A node with no geometry left anywhere prunes to the shared EMPTY_NODE instance.
        assertSame(GeomNodeUtil.EMPTY_NODE, emptyParent.prune());
    }

    @Test public void uvAppliersAndFlattenedUVs() {
        final IGeomNode root = tree();
        final IGeomNode withUV = root.applyUVElements("teciuv0x193fa", (i, old) -> {
            assertSame(Elements.NO_UV, old);
            // The applier gets the node's flat index and its old set; node 1, the lines, gets two
            // UVs and the other two nodes one each, four in all.
            return uvs(i == 1 ? 2 : 1);
        });
        assertEquals(0, root.flatUVIterator("teciuv0x193fa").next().getNumPrims());

        // the flattened set holds the nodes' sets in flat order
        final IElemSource<Point2d> flatUV = withUV.flatten().getLocalElements().get(Elements.UV).get("teciuv0x193fa");
        assertEquals(4, flatUV.getNumPrims());
        // Flat order places node 0's (1,0) at 0, node 1's (2,0) and (2,1) at 1 and 2, and node 2's
        // (1,0) at 3.
        assertEquals(new Point2d(2, 1), flatUV.getPrimElement(2));
        assertEquals(new Point2d(1, 0), flatUV.getPrimElement(3));
        // a first node without the set keeps its primitives' places, so the second node's UVs stay its own
        final IElemSource<Point2d> partUV = root.applyUVElements("teciuv0x193fa", (i, old) -> i == 1 ? uvs(2) : old)
                .flatten().getLocalElements().get(Elements.UV).get("teciuv0x193fa");
        assertEquals(new Point2d(2, 0), partUV.getPrimElement(1));
        assertEquals(new Point2d(2, 1), partUV.getPrimElement(2));

        // another set is kept beside the default one; the TriFunction applier sees both
        final IGeomNode two = withUV.applyProp(Elements.UV, (n, old) -> {
            final java.util.Map<String, IElemSource<Point2d>> m = new java.util.LinkedHashMap<>(old);
            m.put("b", uvs(3));
            return m;
        }).applyDefaultUVElements(uvs(5));
        final List<String> seen = new ArrayList<>();
        assertSame(two, two.applyUVElements((key, i, src) -> { seen.add(key + i + src.getNumPrims()); return src; }));
        // Each entry is key, node index and that set's primitive count: the default set now holds
        // uvs(5) and "b" holds uvs(3).
        assertEquals(Arrays.asList("teciuv0x193fa05", "b03", "teciuv0x193fa15", "b13", "teciuv0x193fa25", "b23"), seen);

        // Initialising from uvs(7) leaves only one UV set on the node, dropping the extra set "b".
        assertEquals(1, two.initUVElements(uvs(7)).getLocalElements().get(Elements.UV).size());
    }

    @Test public void modifyInFlatOrder() {
        // Only LINES is swapped, so all three geometries read back as TRI in flat order.
        final Iterator<IGeom> geoms = tree().modify(g -> g == LINES ? TRI : g, e -> e).flatGeomIterator();
        for (int i = 0; i < 3; i++)
            assertSame(TRI, geoms.next());
        assertFalse(geoms.hasNext());
    }
}
