/*
 * Tests ManipMgr, which takes a geometry source, generates handles from its geometry and runs a
 * begin, modify, end manipulation through the selected handle. The fixture is one vertex under a
 * translation by (10,0,0); its handle records what it receives and returns a newly moved vertex on
 * each modify. Disp records which objects are shown, taken out of the scene and updated, and fails
 * if a removal or update does not match an earlier add. Listener events are collected and drained
 * by types() to check their kinds and order, both for a committed drag and for a rollback when the
 * dragged handle disappears.
 */
package melvotra.scene3d.manip;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.TransformInfo;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TranslateXform;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.manip.ManipEvent.Type;
import melvotra.util.Pair;
import melvotra.util.PropertySet;

public class ManipMgrTest {
    // a single vertex; its handle moves it. With renumber, a moved vertex gets another key,
    // so its handles no longer equal the old ones
    class Vertex implements IManipulatable {
        /**
         * The vertex position in the node's local coordinates, before the node's translation.
         */
        final Point3d p;
        final int key;
        final boolean renumber;

        Vertex(Point3d p, int key, boolean renumber) {
            this.p = p;
            this.key = key;
            this.renumber = renumber;
        }

        @Override
        public Collection<? extends IHandle> generateManipHandles() {
            // Each call makes a new handle, but handles compare by vertex key, so regenerated
            // handles can equal the earlier ones.
            return Collections.singletonList(new VertexHandle(this));
        }

        @Override
        public AABox getBoundingBox(AABox out) {
            return out;
        }

        @Override
        public int getNumPrims(int type) {
            return 0;
        }

        @Override
        public IGeom transform(TransformInfo xform) {
            // Ignores the transform and returns the same vertex, so the translation lives only in
            // the node.
            return this;
        }

        @Override
        public List<? extends IPrimitive> getPrims() {
            return Collections.emptyList();
        }
    }

    /**
     * Holds a matrix; transform premultiplies it by the given one, so the test can read the
     * transform the manager applied.
     */
    static class Constraint implements ISnapConstraint {
        final Matrix4d m;

        Constraint(Matrix4d m) {
            this.m = m;
        }

        @Override
        public ISnapConstraint transform(Matrix4d xform) {
            Matrix4d r = new Matrix4d();
            // r = xform * m. With m the identity and xform the node's translation, r is that
            // translation, which is the (10,0,0) checked in manipulatesThroughHandle.
            r.mul(xform, m);
            return new Constraint(r);
        }
    }

    /**
     * Keeps what the manager passed in: the begin point, the constraint, each point given to
     * modify, and the latest vertex returned.
     */
    class VertexHandle implements IHandle {
        final Vertex v;
        Point3d begun;
        Constraint constraint;
        List<Point3d> got = new ArrayList<Point3d>();
        Vertex last;

        VertexHandle(Vertex v) {
            this.v = v;
        }

        @Override
        public boolean equals(Object o) {
            // Equal only by vertex key, so a renumbered vertex yields a handle that no longer
            // equals the selected one.
            return o instanceof VertexHandle && ((VertexHandle) o).v.key == v.key;
        }

        @Override
        public int hashCode() {
            return v.key;
        }

        @Override
        public IGeomNode getGeom() {
            return null;
        }

        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter() {
            return null;
        }

        @Override
        public ISnapConstraint getConstraint(Point3d begin) {
            Matrix4d m = new Matrix4d();
            m.setIdentity();
            return new Constraint(m);
        }

        @Override
        public void begin(Point3d begin, ISnapConstraint c) {
            // Points the test's active field at whichever handle the manager actually drove, so
            // its recorded inputs can be asserted.
            active = this;
            begun = begin;
            constraint = (Constraint) c;
            last = v;
        }

        @Override
        public Object modify(Point3d pt) {
            got.add(pt);
            // With renumber set, the key grows by one, so handles generated from the new geometry
            // lose equality with the selected handle.
            last = new Vertex(new Point3d(pt), v.renumber ? v.key + 1 : v.key, v.renumber);
            return last;
        }

        @Override
        public Object end() {
            // Returns the last modify result, or the original vertex if modify never ran, because
            // begin sets last to v.
            return last;
        }
    }

    static class Src implements IMutableGeomSrc {
        IGeomNode node;

        Src(IGeomNode node) {
            this.node = node;
        }

        @Override
        public Object clone() {
            // The clone shares the node, but setGeom on the clone replaces only the clone's node,
            // so the source keeps its vertex.
            return new Src(node);
        }

        @Override
        public IGeomNode getGeom() {
            return node;
        }

        @Override
        public void setGeom(IGeomNode geom) {
            node = geom;
        }
    }

    static class Disp implements IDisplayMgr<Object> {
        final Set<Object> shown = new HashSet<Object>();
        final Set<Object> outOfScene = new HashSet<Object>();
        final List<Object> updated = new ArrayList<Object>();

        @Override
        public void addDisplays(Collection<? extends Object> objs) {
            shown.addAll(objs);
        }

        @Override
        public void removeDisplays(Collection<? extends Object> objs) {
            // Fails if any object was not shown, so each removal must match an earlier
            // addDisplays.
            assertTrue(shown.removeAll(objs));
        }

        @Override
        public void updateDisplays(Collection<? extends Object> objs) {
            assertTrue(shown.containsAll(objs));
            updated.addAll(objs);
        }

        @Override
        public void addToScene(Collection<? extends Object> objs) {
            // Fails unless the objects were taken out of the scene before, so each return to the
            // scene pairs with a removeFromScene.
            assertTrue(outOfScene.removeAll(objs));
        }

        @Override
        public void removeFromScene(Collection<? extends Object> objs) {
            outOfScene.addAll(objs);
        }
    }

    final Disp disp = new Disp();
    final ManipMgr mgr = new ManipMgr(disp);
    final List<ManipEvent> events = new ArrayList<ManipEvent>();
    final IManipListener listener = events::add;
    /**
     * Set by VertexHandle.begin.
     */
    VertexHandle active; // the last handle begun

    Src src(boolean renumber) {
        // the vertex (1,2,3) under a translation by (10,0,0)
        return new Src(GeomNodeUtil.newNode(new TranslateXform(10, 0, 0),
                        new Vertex(new Point3d(1, 2, 3), 0, renumber), new PropertySet(),
                        Collections.<IGeomNode>emptyList()));
    }

    /**
     * Returns the types of the collected events in order and clears the list, so each assertion
     * sees only the events since the previous call.
     */
    List<Type> types() {
        List<Type> l = new ArrayList<Type>();
        for (ManipEvent e : events)
            l.add(e.type);
        events.clear();
        return l;
    }

    static Point3d local(IMutableGeomSrc s) {
        return ((Vertex) s.getGeom().getLocalGeom()).p;
    }

    @Test
    public void manipulatesThroughHandle() throws Exception {
        Src src = src(false);
        mgr.addListener(listener);
        mgr.setSource(src);
        // Setting a source fires HANDLES_MODIFIED and then SOURCE_CHANGED.
        assertEquals(List.of(Type.HANDLES_MODIFIED, Type.SOURCE_CHANGED), types());
        assertEquals(1, mgr.getCurrentHandles().size());
        IHandle h = mgr.getCurrentHandles().iterator().next();
        mgr.setSelectedHandle(h);
        assertEquals(List.of(Type.ACTIVE_HANDLE_CHANGED), types());

        // World point (11,2,3) minus the (10,0,0) translation is local (1,2,3), the begun point
        // checked below.
        mgr.begin(new Point3d(11, 2, 3));
        assertEquals(List.of(Type.MANIP_STARTED), types());
        // While dragging, a clone of the source is displayed and the source itself is taken out of
        // the scene.
        Src clone = (Src) disp.shown.iterator().next();
        assertNotSame(src, clone);
        assertEquals(Set.of(src), disp.outOfScene);
        // the handle works in the node's local coordinates, the constraint goes out through the node
        assertEquals(new Point3d(1, 2, 3), active.begun);
        Matrix4d id = new Matrix4d();
        id.setIdentity();
        assertEquals(id, active.constraint.m);
        Vector3d t = new Vector3d();
        ((Constraint) mgr.getManipConstraint()).m.get(t);
        assertEquals(new Vector3d(10, 0, 0), t);

        // World (15,2,3) becomes local (5,2,3) for the handle. The clone gets the moved vertex
        // while the source keeps (1,2,3).
        mgr.modify(new Point3d(15, 2, 3));
        assertEquals(List.of(new Point3d(5, 2, 3)), active.got);
        assertEquals(new Point3d(5, 2, 3), local(clone));
        assertEquals(new Point3d(1, 2, 3), local(src));
        assertEquals(List.of(clone), disp.updated);
        assertEquals(List.of(Type.HANDLES_MODIFIED), types());
        // After modify regenerates the handles, the selection is still the same handle object.
        assertSame(h, mgr.getSelectedHandle());

        // end(true) commits: the event is effective and carries the moved geometry, and the
        // display and scene sets are empty again.
        mgr.end(true);
        ManipEvent end = events.get(0);
        assertEquals(List.of(Type.MANIP_ENDED), types());
        assertTrue(end.effective);
        assertEquals(new Point3d(5, 2, 3), ((Vertex) end.results.getLocalGeom()).p);
        assertTrue(disp.shown.isEmpty() && disp.outOfScene.isEmpty());
        assertFalse(mgr.isManipulating());

        // rolled back: not effective, the handles regenerated from the source
        events.clear();
        mgr.begin(new Point3d(11, 2, 3));
        mgr.modify(new Point3d(12, 2, 3));
        events.clear();
        // end(false) rolls back: after MANIP_ENDED the handles are regenerated from the source and
        // a handle equal to h is selected again.
        mgr.end(false);
        assertFalse(events.get(0).effective);
        assertEquals(List.of(Type.MANIP_ENDED, Type.HANDLES_MODIFIED, Type.ACTIVE_HANDLE_CHANGED), types());
        assertEquals(h, mgr.getSelectedHandle());
        assertTrue(mgr.getCurrentHandles().contains(mgr.getSelectedHandle()));
        assertTrue(disp.shown.isEmpty() && disp.outOfScene.isEmpty());
    }

    @Test
    public void lostHandleEndsManip() throws Exception {
        Src src = src(true);
        mgr.setSource(src);
        mgr.setSelectedHandle(mgr.getCurrentHandles().iterator().next());
        mgr.addListener(listener);
        mgr.begin(new Point3d(11, 2, 3));
        events.clear();
        // the moved vertex's handle is another one: the manip is rolled back
        mgr.modify(new Point3d(15, 2, 3));
        // The second event is the MANIP_ENDED of the rollback, which follows the HANDLES_MODIFIED
        // from modify.
        assertFalse(events.get(1).effective);
        // Renumbering the key loses the dragged handle, so the manager ends the manip without
        // effect, regenerates handles and changes the selection twice, ending with none.
        assertEquals(List.of(Type.HANDLES_MODIFIED, Type.MANIP_ENDED, Type.HANDLES_MODIFIED,
                        Type.ACTIVE_HANDLE_CHANGED, Type.ACTIVE_HANDLE_CHANGED), types());
        assertFalse(mgr.isManipulating());
        assertNull(mgr.getSelectedHandle());
        // The source keeps its original vertex, and the display and scene sets are empty again.
        assertEquals(new Point3d(1, 2, 3), local(src));
        assertTrue(disp.shown.isEmpty() && disp.outOfScene.isEmpty());
    }
}
