/*
 * Walks trees of geometry nodes: a recursive walk that builds each node's transform from its
 * ancestors, a rebuild walk that maps every node in flat order and recreates only the nodes on the
 * path to a change, and an iterator over the same parent-first order. Flattening collapses a tree
 * into one leaf or into a list of geometries with their transforms, and joins each element source
 * node after node, filling gaps. Picking and search bound every primitive in the frame of the
 * root's parent and test those boxes. The mutators return new trees that share every unchanged
 * subtree.
 */
package melvotra.geometry.objs.node;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.TransformInfo;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.IdentityXform;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.Pair;
import melvotra.util.PropertySet;
import melvotra.util.TriFunction;

/**
 * The walks behind {@link IGeomNode}'s default methods, and the project's immutable node.
 */
public final class GeomNodeUtil {
    private GeomNodeUtil() { }

    /** Identity transform, empty geometry, empty elements, no children. */
    public static final IGeomNode EMPTY_NODE =
            newNode(IdentityXform.INSTANCE, GeomGroup.EMPTY, new PropertySet(), Collections.emptyList());

    public static IGeomNode newNode(final ITransform transform, final IGeom geom, final IPropertySet elements,
                                    final Collection<? extends IGeomNode> children) {
        return new Node(transform, geom, elements, children);
    }

    /**
     * A holder of the four parts; the children are copied into an unmodifiable list, so later
     * changes to the collection passed in do not reach the node.
     */
    private static final class Node implements IGeomNode {
        private final ITransform d_transform;
        private final IGeom d_geom;
        private final IPropertySet d_elements;
        private final List<IGeomNode> d_children;

        Node(final ITransform transform, final IGeom geom, final IPropertySet elements,
             final Collection<? extends IGeomNode> children) {
            this.d_transform = transform;
            this.d_geom = geom;
            this.d_elements = elements;
            this.d_children = Collections.unmodifiableList(new ArrayList<>(children));
        }

        @Override public ITransform getLocalTransform() { return this.d_transform; }
        @Override public IGeom getLocalGeom() { return this.d_geom; }
        @Override public IPropertySet getLocalElements() { return this.d_elements; }
        @Override public List<IGeomNode> getChildren() { return this.d_children; }
    }


    // Walks...

    /** Visits the node and its descendants in flat order, each with its accumulated transform. */
    private static void walk(final IGeomNode node, final ITransform accum, final BiConsumer<IGeomNode, ITransform> visit) {
        // The visitor sees a node before its children; each child's transform is the accumulated
        // one concatenated with its own, so accum is the node's whole transform relative to the
        // frame the walk starts in.
        visit.accept(node, accum);
        for (final IGeomNode child : node.getChildren())
            walk(child, accum.concatenate(child.getLocalTransform()), visit);
    }

    /** Each primitive of the tree with its transform to the root's parent frame. */
    private static List<Pair<TransformInfo, IPrimitive>> worldPrims(final IGeomNode node) {
        final List<Pair<TransformInfo, IPrimitive>> res = new ArrayList<>();
        // Starting from the root's own transform makes each transform map into the root's parent
        // frame; one TransformInfo per node is shared by all its primitives, so its matrix is
        // built once per node.
        walk(node, node.getLocalTransform(), (n, t) -> {
            final TransformInfo info = new TransformInfo(t);
            for (final IPrimitive prim : n.getLocalGeom().getPrims())
                res.add(new Pair<>(info, prim));
        });
        return res;
    }

    private static AABox worldBounds(final Pair<TransformInfo, IPrimitive> prim) {
        final AABox res = new AABox();
        // Points the primitive grows the transformer by are mapped through the matrix before
        // reaching res, so res is the axis-aligned box of the transformed points.
        prim.v2.getBoundingBox(GeomUtil.getBoundsTransformer(prim.v1, res));
        return res;
    }

    /**
     * Applies fn to each node in flat order (with its flat index); a node whose children change is rebuilt
     * around the new children.
     */
    private static IGeomNode mapTree(final IGeomNode node, final int[] index,
                                     final BiFunction<Integer, IGeomNode, IGeomNode> fn) {
        // The counter lives in a one-element array so it carries through the recursion; it is read
        // and advanced before the children are visited, so a parent's index is lower than its
        // children's, the same order as walk and FlatIterator.
        final IGeomNode mine = fn.apply(index[0]++, node);
        final List<IGeomNode> children = new ArrayList<>();
        boolean changed = false;
        for (final IGeomNode child : node.getChildren()) {
            final IGeomNode newChild = mapTree(child, index, fn);
            // Reference comparison: a child counts as changed only when fn or a deeper rebuild
            // returned another object.
            changed |= newChild != child;
            children.add(newChild);
        }
        // With no changed child fn's result is returned as it is, with its own children.
        if (!changed)
            return mine;
        // Built from fn's result with the new children; when only a grandchild changes, its parent
        // and grandparent are recreated and all siblings are shared.
        return newNode(mine.getLocalTransform(), mine.getLocalGeom(), mine.getLocalElements(), children);
    }

    private static IGeomNode mapTree(final IGeomNode node, final BiFunction<Integer, IGeomNode, IGeomNode> fn) {
        return mapTree(node, new int[] { 0 }, fn);
    }

    /** The node with the prop set to value in a copy of its elements; the node itself when the value is already there. */
    private static <T> IGeomNode setProp(final IGeomNode node, final IPropertySet.Prop<T> prop, final T value) {
        final IPropertySet old = node.getLocalElements();
        // Identity comparison, so an equal but distinct value still makes a copy.
        if (old.get(prop) == value)
            return node;
        final PropertySet res = new PropertySet();
        // A PropertySet is merged whole; any other set is copied prop by prop for UV and every
        // registered ElemProp.
        if (old instanceof PropertySet)
            res.merge((PropertySet) old);
        else {
            res.merge(old, Elements.UV);
            res.merge(old, Elements.getElemProps());
        }
        res.set(prop, value);
        return node.applyLocalElements(res);
    }


    // Flattening...

    public static IGeomNode flatten(final IGeomNode node, final int opts) {
        // With FOPT_EXCLUDE_ROOT_XFORM the geometry stays in the root's local frame and the root's
        // transform goes on the result; otherwise the geometry is baked into the parent frame and
        // the result carries the identity.
        final boolean exclRoot = (opts & IGeomNode.FOPT_EXCLUDE_ROOT_XFORM) != 0;
        final List<IGeom> geoms = new ArrayList<>();
        final List<IPropertySet> elems = new ArrayList<>();
        walk(node, exclRoot ? IdentityXform.INSTANCE : node.getLocalTransform(), (n, t) -> {
            // Geometry under an identity transform is reused rather than transformed.
            geoms.add(t.isIdentity() ? n.getLocalGeom() : n.getLocalGeom().transform(new TransformInfo(t)));
            // geoms and elems stay aligned, one entry per node in flat order, which concat relies
            // on to size the filler for each node.
            elems.add(n.getLocalElements());
        });

        final PropertySet resElems = new PropertySet();
        // Each registered element prop is joined across the nodes; one that cannot be joined is
        // left off the result.
        for (final Elements.ElemProp<?> prop : Elements.getElemProps())
            concatProp(resElems, prop, elems, geoms);

        // The linked set keeps the order keys are first met and drops repeats, so a key used by
        // several nodes is joined once.
        final Set<String> uvKeys = new LinkedHashSet<>();
        for (final IPropertySet e : elems)
            uvKeys.addAll(e.get(Elements.UV).keySet());
        final Map<String, IElemSource<Point2d>> uvs = new ListMap<>();
        for (final String key : uvKeys) {
            final List<IElemSource<Point2d>> srcs = new ArrayList<>();
            for (final IPropertySet e : elems)
                srcs.add(e.get(Elements.UV).get(key));
            final IElemSource<Point2d> uv = concat(srcs, geoms, new Point2d());
            if (uv != null)
                uvs.put(key, uv);
        }
        if (!uvs.isEmpty())
            resElems.set(Elements.UV, uvs);

        // The result is a single leaf with no children, holding all geometries as one GeomGroup.
        return newNode(exclRoot ? node.getLocalTransform() : IdentityXform.INSTANCE, new GeomGroup(geoms), resElems,
                Collections.emptyList());
    }

    private static <T> void concatProp(final PropertySet res, final Elements.ElemProp<T> prop, final List<IPropertySet> elems,
                                       final List<IGeom> geoms) {
        final List<IElemSource<T>> srcs = new ArrayList<>();
        for (final IPropertySet e : elems)
            srcs.add(e.get(prop));
        final IElemSource<T> src = concat(srcs, geoms, null);
        if (src != null)
            res.set(prop, src);
    }

    /**
     * The nodes' sources one after another through postConcatenate; a node without one (null) holds fill in
     * each place of its geometry's primitives, mapped like the first kept source (skipped when none is kept).
     * Null when there are none or they cannot be joined.
     */
    @SuppressWarnings("unchecked")
    private static <T> IElemSource<T> concat(final List<IElemSource<T>> srcs, final List<IGeom> geoms, final T fill) {
        // The first ElementMesh among the sources sets the mapping of the filler; when there is
        // none, nodes without a source are skipped.
        final ElementMesh<T> like = (ElementMesh<T>) srcs.stream().filter(s -> s instanceof ElementMesh).findFirst().orElse(null);
        IElemSource<T> res = null;
        for (int i = 0; i < srcs.size(); i++) {
            final IElemSource<T> src = srcs.get(i) != null ? srcs.get(i)
                    : like == null ? null : like.filled(geoms.get(i).getNumPrims(Mesh.POINTS), fill);
            if (src == null)
                continue;
            res = res == null ? src : res.postConcatenate(src);
            // One failed join makes the whole result null.
            if (res == null)
                return null;
        }
        return res;
    }

    public static List<Pair<TransformInfo, IGeom>> quickFlatten(final IGeomNode node, final int opts) {
        // QFOPT_FLATTEN_GEOM_GROUPS expands nested GeomGroups recursively, each part sharing its
        // node's TransformInfo.
        final boolean groups = (opts & IGeomNode.QFOPT_FLATTEN_GEOM_GROUPS) != 0;
        final List<Pair<TransformInfo, IGeom>> res = new ArrayList<>();
        // Unlike flatten, no geometry is transformed; each entry pairs the node's geometry with
        // its transform into the root's parent frame.
        walk(node, node.getLocalTransform(), (n, t) -> addGeom(res, new TransformInfo(t), n.getLocalGeom(), groups));
        return res;
    }

    private static void addGeom(final List<Pair<TransformInfo, IGeom>> res, final TransformInfo info, final IGeom geom,
                                final boolean expandGroups) {
        if (expandGroups && geom instanceof GeomGroup) {
            for (final IGeom g : ((GeomGroup) geom).geoms)
                addGeom(res, info, g, true);
        } else
            res.add(new Pair<>(info, geom));
    }


    // Observers...

    /** The node's transform DOF combined with its children's. */
    public static IDOF getDOF(final IGeomNode node) {
        // A leaf gives its own DOF; otherwise the DOFs go into a set, so equal ones from several
        // children count once, and each child gives its own getDOF, which may itself be composite.
        if (node.isLeaf())
            return node.getLocalTransform().getDOF();
        final HashSet<IDOF> dofs = new HashSet<>();
        dofs.add(node.getLocalTransform().getDOF());
        for (final IGeomNode child : node.getChildren())
            dofs.add(child.getDOF());
        return new IDOF.CompositeDOF(dofs);
    }

    /**
     * Hands the collector each primitive whose world bounds the segment origin to end crosses (invDir
     * holds the reciprocals of the ray direction), that match accepts and the predicate takes.
     */
    public static void pickPoints(final IGeomNode node, final IIsectCollector candidates, final IIsectFilter predicate,
                                  final Object collectionToken, final Point3d origin, final Point3d end,
                                  final Vector3d invDir, final ITest<AABox> match) {
        // The segment test runs first, then match, then the predicate, so the predicate only sees
        // primitives whose boxes passed both.
        for (final Pair<TransformInfo, IPrimitive> prim : worldPrims(node)) {
            final AABox bounds = worldBounds(prim);
            if (crosses(bounds, origin, end, invDir) && match.test(bounds) && predicate.accept(collectionToken, prim.v2))
                candidates.collect(collectionToken, prim.v2, prim.v1);
        }
    }

    /** The slab test of the segment origin + t * dir, t from 0 to that of end, dir = 1 / invDir. */
    private static boolean crosses(final AABox box, final Point3d origin, final Point3d end, final Vector3d invDir) {
        // Copying the coordinates into arrays lets one loop handle x, y and z.
        final double[] lo = new double[3], hi = new double[3], o = new double[3], e = new double[3], inv = new double[3];
        box.min.get(lo);
        box.max.get(hi);
        origin.get(o);
        end.get(e);
        invDir.get(inv);

        double tNear = Double.NEGATIVE_INFINITY, tFar = Double.POSITIVE_INFINITY, endDot = 0, dirLen2 = 0;
        for (int i = 0; i < 3; i++) {
            // An infinite reciprocal means the direction has no part on this axis; with the origin
            // inside the slab the axis sets no limit, otherwise both t values below become
            // infinite with the same sign and the test fails.
            if (Double.isInfinite(inv[i]) && lo[i] <= o[i] && o[i] <= hi[i])
                continue; // runs within the slab (or on its face): no bound on t
            // Entry and exit parameters on this axis, taken in either order by min and max so a
            // negative direction works too; origin 0, slab 2 to 4 and reciprocal 0.5 (direction 2)
            // give 1 and 2.
            final double t1 = (lo[i] - o[i]) * inv[i], t2 = (hi[i] - o[i]) * inv[i];
            tNear = Math.max(tNear, Math.min(t1, t2));
            tFar = Math.min(tFar, Math.max(t1, t2));
            final double dir = 1 / inv[i];
            // endDot over dirLen2 is the t of end projected on the direction; origin 0, end 10 and
            // direction 2 give 20 over 4, t 5.
            endDot += (e[i] - o[i]) * dir;
            dirLen2 += dir * dir;
        }
        // A hit needs a non-empty overlap not wholly behind the origin and starting no later than
        // end; the example gives tNear 1 and tFar 2, and 2 is at least 1 while 1 is at most 5, so
        // it is a hit.
        return tFar >= Math.max(tNear, 0) && tNear <= endDot / dirLen2;
    }

    /** Whether some primitive the predicate takes has world bounds that the hull accepts. */
    public static boolean intersectsBox(final IGeomNode node, final Object collectionToken, final IIsectFilter predicate,
                                        final ConvexHull box) {
        // Stops at the first hit; the predicate runs before bounds are built, so rejected
        // primitives are never bounded.
        for (final Pair<TransformInfo, IPrimitive> prim : worldPrims(node))
            if (predicate.accept(collectionToken, prim.v2) && box.test(worldBounds(prim)))
                return true;
        return false;
    }

    /** Hands res each primitive whose world bounds pass the test. */
    public static void find(final IGeomNode node, final ITest<AABox> test, final IResult<? super IPrimitive> res) {
        // Every passing primitive is handed on, without its transform.
        for (final Pair<TransformInfo, IPrimitive> prim : worldPrims(node))
            if (test.test(worldBounds(prim)))
                res.add(prim.v2);
    }

    public static void getAll(final IGeomNode node, final IResult<? super IPrimitive> res) {
        // Takes each node's local primitives in flat order, with no transform or bounds test.
        final Iterator<IGeomNode> it = new FlatIterator(node);
        while (it.hasNext())
            for (final IPrimitive prim : it.next().getLocalGeom().getPrims())
                res.add(prim);
    }


    // Mutators: each node of the tree, in flat order...

    public static <T> IGeomNode applyElements(final Elements.ElemProp<T> type, final IGeomNode node,
                                              final BiFunction<Integer, IElemSource<T>, IElemSource<T>> cb) {
        // The callback gets the node's flat index and n.getElements(type); returning the same
        // source object leaves that node as it is.
        return mapTree(node, (i, n) -> setProp(n, type, cb.apply(i, n.getElements(type))));
    }

    /** The callback gets each node's UV set under the key (NO_UV where it has none) and gives the new one. */
    public static IGeomNode applyUVElements(final String uvKey, final IGeomNode node,
                                            final BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> cb) {
        return mapTree(node, (i, n) -> {
            final Map<String, IElemSource<Point2d>> old = n.getLocalElements().get(Elements.UV);
            // Returning the source passed in, NO_UV included, leaves the node unchanged; otherwise
            // the map is copied, so the old node's map is not altered.
            final IElemSource<Point2d> was = old.getOrDefault(uvKey, Elements.NO_UV);
            final IElemSource<Point2d> uv = cb.apply(i, was);
            if (uv == was)
                return n;
            final Map<String, IElemSource<Point2d>> uvs = new ListMap<>(old);
            uvs.put(uvKey, uv);
            return setProp(n, Elements.UV, uvs);
        });
    }

    /** The callback gets each UV set of each node, with its key, and gives the new one. */
    public static IGeomNode applyUVElements(final IGeomNode node,
            final TriFunction<String, Integer, IElemSource<Point2d>, IElemSource<Point2d>> cb) {
        return mapTree(node, (i, n) -> {
            final Map<String, IElemSource<Point2d>> old = n.getLocalElements().get(Elements.UV);
            // The callback runs for every key; the node is replaced only when some returned source
            // differs by reference, and a node with no UV sets is never passed to it.
            final Map<String, IElemSource<Point2d>> uvs = new ListMap<>();
            boolean changed = false;
            for (final Map.Entry<String, IElemSource<Point2d>> e : old.entrySet()) {
                final IElemSource<Point2d> uv = cb.apply(e.getKey(), i, e.getValue());
                changed |= uv != e.getValue();
                uvs.put(e.getKey(), uv);
            }
            return changed ? setProp(n, Elements.UV, uvs) : n;
        });
    }

    public static <T> IGeomNode applyProp(final IPropertySet.Prop<T> prop, final IGeomNode node,
                                          final BiFunction<IGeomNode, T, T> cb) {
        // The callback gets the node and its local value, not one inherited.
        return mapTree(node, (i, n) -> setProp(n, prop, cb.apply(n, n.getLocalElements().get(prop))));
    }

    public static <T> IGeomNode applyUniformProp(final IPropertySet.Prop<T> prop, final IGeomNode node, final T value) {
        // setProp's identity check leaves nodes that already hold this value unchanged.
        return mapTree(node, (i, n) -> setProp(n, prop, value));
    }

    public static IGeomNode modify(final IGeomNode node, final Function<IGeom, IGeom> geomFn,
                                   final Function<IPropertySet, IPropertySet> elemsFn) {
        // Both functions run on every node, elements on the node that already has the new
        // geometry.
        return mapTree(node, (i, n) -> n.applyLocalGeom(geomFn.apply(n.getLocalGeom()))
                .applyLocalElements(elemsFn.apply(n.getLocalElements())));
    }

    /** The tree without the nodes that have neither geometry nor children left; EMPTY_NODE when nothing is left. */
    public static IGeomNode prune(final IGeomNode node) {
        final IGeomNode res = pruned(node);
        return res == null ? EMPTY_NODE : res;
    }

    private static IGeomNode pruned(final IGeomNode node) {
        final List<IGeomNode> children = new ArrayList<>();
        boolean changed = false;
        for (final IGeomNode child : node.getChildren()) {
            // Children are pruned first, so a node whose children all vanish can go too: a parent
            // with no primitives whose only child has none is removed, and prune then returns
            // EMPTY_NODE.
            final IGeomNode newChild = pruned(child);
            // A removed child comes back as null, which differs from the child, so removal also
            // counts as a change.
            changed |= newChild != child;
            if (newChild != null)
                children.add(newChild);
        }
        if (children.isEmpty() && node.getLocalGeom().getNumPrims(Mesh.POINTS) == 0)
            return null;
        return changed ? newNode(node.getLocalTransform(), node.getLocalGeom(), node.getLocalElements(), children) : node;
    }


    /** Visits a tree depth first, each parent before its children. */
    public static class FlatIterator implements Iterator<IGeomNode> {
        /**
         * A stack of child iterators, the top one being the level now walked.
         */
        private final Deque<Iterator<? extends IGeomNode>> d_stack = new ArrayDeque<>();

        public FlatIterator(final IGeomNode root) {
            // The root is wrapped in a one-item iterator so it is taken like any child.
            this.d_stack.push(Collections.singleton(root).iterator());
        }

        @Override public boolean hasNext() {
            // Spent levels are popped until one has a node left; hasNext thus changes the stack,
            // and next calls it first so peek never meets a spent iterator.
            while (!this.d_stack.isEmpty() && !this.d_stack.peek().hasNext())
                this.d_stack.pop();
            return !this.d_stack.isEmpty();
        }

        @Override public IGeomNode next() {
            if (!hasNext())
                throw new NoSuchElementException();
            final IGeomNode res = this.d_stack.peek().next();
            // Pushing the returned node's children puts them before its later siblings, giving the
            // parent-first depth-first order of walk.
            this.d_stack.push(res.getChildren().iterator());
            return res;
        }
    }
}
