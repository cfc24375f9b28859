/*
 * A scene-graph node holds a local transform, a local geometry, a property set of per-element data
 * and child nodes, and most operations either recurse over that tree or hand off to GeomNodeUtil.
 * Mutators never change the node they are called on: each builds a replacement through
 * GeomNodeUtil.newNode that shares the untouched parts. When the new part is the very same object,
 * the mutator returns the node itself. Bounds and primitive counts walk the children recursively,
 * while flattening, picking, searching and property rewriting are delegated. Every flat iterator
 * starts from one node-level walk and maps each visited node to one of its parts.
 */
package melvotra.geometry.objs.node;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.TransformInfo;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectCollector;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.MappedIterator;
import melvotra.util.Pair;
import melvotra.util.TriFunction;

public interface IGeomNode {
    /**
     * Has the same value as FOPT_EXCLUDE_ROOT_XFORM, so the two options can only be told apart by
     * which method receives them.
     */
    public int QFOPT_FLATTEN_GEOM_GROUPS = 1;

    public static final int FOPT_EXCLUDE_ROOT_XFORM = 1;


    public ITransform getLocalTransform();

    public IGeom getLocalGeom();

    public IPropertySet getLocalElements();

    public Collection<? extends IGeomNode> getChildren();


    // Mutators...

    public default IGeomNode transform(final ITransform tform) {
        final ITransform myTform = getLocalTransform();

        // The incoming transform goes on the outside, because ConcatTransform runs its right side
        // first: local geometry is moved by the node's own transform and then by tform. When tform
        // is the identity, IdentityXform.concatenate hands back myTform itself, the reference
        // check below matches, and the node is returned unchanged.
        final ITransform newTform = tform.concatenate(myTform);

        if (newTform == myTform)
            return this;
        else
            return GeomNodeUtil.newNode(newTform, getLocalGeom(), getLocalElements(), getChildren());
    }

    public default IGeomNode applyLocalGeom(final IGeom newGeom) {
        // Compared by reference rather than equals, so an equal but distinct geometry still yields
        // a new node. The transform and element setters below follow the same rule.
        if (newGeom == getLocalGeom())
            return this;
        else
            return GeomNodeUtil.newNode(getLocalTransform(), newGeom, getLocalElements(), getChildren());
    }

    public default IGeomNode applyLocalTransform(final ITransform newTransform) {
        if (newTransform == getLocalTransform())
            return this;
        else
            return GeomNodeUtil.newNode(newTransform, getLocalGeom(), getLocalElements(), getChildren());
    }

    public default IGeomNode applyLocalElements(final IPropertySet newElements) {
        if (newElements == getLocalElements())
            return this;
        else
            return GeomNodeUtil.newNode(getLocalTransform(), getLocalGeom(), newElements, getChildren());
    }


    // Observers...

    public default AABox getBoundingBox(final AABox out) {
        // GeomUtil.getBoundsTransformer pairs the caller's box with this node's transform. The
        // local geometry and every child report into that result, and each child wraps it again
        // with its own transform on the way down.
        final AABox res = GeomUtil.getBoundsTransformer(new TransformInfo(getLocalTransform()), out);

        getLocalGeom().getBoundingBox(res);

        for (final IGeomNode child : getChildren())
            child.getBoundingBox(res);

        // The caller's box is what comes back, so a caller can pass a fresh box and use the return
        // value directly.
        return out;
    }

    public default IGeomNode flatten(final int opts) {
        return GeomNodeUtil.flatten(this, opts);
    }

    public default IGeomNode flatten() {
        // Option value 0 sets no option bits.
        return flatten(0);
    }

    public default List<Pair<TransformInfo, IGeom>> quickFlatten(final int opts) {
        return GeomNodeUtil.quickFlatten(this, opts);
    }

    /**
     * Run a no-options decomposition through {@link #quickFlatten(int)}.
     */
    public default List<Pair<TransformInfo, IGeom>> quickFlatten() {
        return quickFlatten(0);
    }

    public default<T> IElemSource<T> getElements(final Elements.ElemProp<T> type) {
        return getLocalElements().get(type);
    }

    public default int getNumPrims(final int primType) {
        // Sums the count over the whole subtree. For example, a node holding 3 primitives of the
        // type with two leaf children holding 2 each gives 7.
        int res = getLocalGeom().getNumPrims(primType);

        for (final IGeomNode child : getChildren())
            res += child.getNumPrims(primType);

        return res;
    }

    public default IDOF getDOF() {
        return GeomNodeUtil.getDOF(this);
    }

    public default boolean isLeaf() {
        return getChildren().isEmpty();
    }

    public default void pickPoints
            (final IIsectCollector candidates,
             final IIsectFilter predicate,
             final Object collectionToken,
             final Point3d origin, final Point3d end, final Vector3d invDir,
             final ITest<AABox> match) {
        GeomNodeUtil.pickPoints(this, candidates, predicate, collectionToken, origin, end, invDir, match);
    }

    public default boolean intersectsBox
            (final Object collectionToken, final IIsectFilter predicate, final ConvexHull box) {
        return GeomNodeUtil.intersectsBox(this, collectionToken, predicate, box);
    }


    public default<T> IGeomNode applyElements(final Elements.ElemProp<T> type,
                                              final BiFunction<Integer, IElemSource<T>, IElemSource<T>> cb) {
        return GeomNodeUtil.applyElements(type, this, cb);
    }

    public default IGeomNode applyUVElements(final String uvKey, final BiFunction<Integer, IElemSource<Point2d>,
            IElemSource<Point2d>> cb) {
        return GeomNodeUtil.applyUVElements(uvKey, this, cb);
    }

    /**
     * Applies the given elements as the only UV set, under the default UV key.
     */
    public default IGeomNode initUVElements(final IElemSource<Point2d> uvs) {
        // Sets a one-entry UV map, so any UV sets held under other keys are dropped, unlike
        // applyDefaultUVElements.
        return applyUniformProp(Elements.UV, Collections.singletonMap("teciuv0x193fa", uvs));
    }

    /**
     * Sets the given elements under the default UV key, keeping any other UV sets.
     * @see #initUVElements(IElemSource)
     */
    public default IGeomNode applyDefaultUVElements(final IElemSource<Point2d> uvs) {
        // The supplier returns the same instance on every call, so every node the callback reaches
        // shares these elements.
        return applyDefaultUVElements(() -> uvs);
    }

    /**
     * Sets the supplied elements under the default UV key, keeping any other UV sets.
     * @see #initUVElements(IElemSource)
     */
    public default IGeomNode applyDefaultUVElements(final Supplier<IElemSource<Point2d>> uvGen) {
        // The supplier is called once each time this callback runs, so a supplier can give each
        // node its own elements.
        return applyProp(Elements.UV, (node, oldUVs) -> {
            // With no UV sets yet, a one-entry map is enough. Otherwise the old map is copied, so
            // the node's existing map is left untouched, and only the default key is added or
            // overwritten.
            if (oldUVs.isEmpty())
                return Collections.singletonMap("teciuv0x193fa", uvGen.get());
            else {
                final Map<String, IElemSource<Point2d>> newUVs = new ListMap<>(oldUVs);
                newUVs.put("teciuv0x193fa", uvGen.get());
                return newUVs;
            }
        });
    }

    public default IGeomNode applyUVElements(
            final TriFunction<String, Integer, IElemSource<Point2d>, IElemSource<Point2d>> cb) {
        return GeomNodeUtil.applyUVElements(this, cb);
    }

    public default <T> IGeomNode applyProp(final IPropertySet.Prop<T> prop,
                                           final BiFunction<IGeomNode, T, T> cb) {
        return GeomNodeUtil.applyProp(prop, this, cb);
    }

    public default <T> IGeomNode applyUniformProp(final IPropertySet.Prop<T> prop, final T value) {
        return GeomNodeUtil.applyUniformProp(prop, this, value);
    }

    public default<T> IGeomNode prune() {
        return GeomNodeUtil.prune(this);
    }


    public default void find(final ITest<AABox> test, final IResult<? super IPrimitive> res) {
        GeomNodeUtil.find(this, test, res);
    }

    public default void getAll(final IResult<? super IPrimitive> res) {
        GeomNodeUtil.getAll(this, res);
    }

    public default IGeomNode modify(final Function<IGeom, IGeom> geomFn,
                                    final Function<IPropertySet, IPropertySet> elemsFn) {
        return GeomNodeUtil.modify(this, geomFn, elemsFn);
    }

    public default Iterator<IGeomNode> flatIterator() {
        return new GeomNodeUtil.FlatIterator(this);
    }

    public default Iterator<IGeom> flatGeomIterator() {
        return new MappedIterator<>(flatIterator(), IGeomNode::getLocalGeom);
    }

    public default Iterator<IPropertySet> flatElemIterator() {
        return new MappedIterator<>(flatIterator(), IGeomNode::getLocalElements);
    }

    public default<T> Iterator<IElemSource<T>> flatElemIterator(final Elements.ElemProp<T> prop) {
        return new MappedIterator<>(flatIterator(), node -> node.getElements(prop));
    }

    public default Iterator<Map<String, IElemSource<Point2d>>> flatUVIterator() {
        // Yields each node's whole UV map, keyed by UV set name.
        return new MappedIterator<>(flatIterator(), node -> node.getLocalElements().get(Elements.UV));
    }

    public default Iterator<IElemSource<Point2d>> flatUVIterator(final String key) {
        // A node with no UV set under the key yields Elements.NO_UV rather than null.
        return new MappedIterator<>(flatIterator(), node -> node.getLocalElements().get(Elements.UV).getOrDefault(key, Elements.NO_UV));
    }

    public default Iterator<ITransform> flatTransformIterator() {
        return new MappedIterator<>(flatIterator(), IGeomNode::getLocalTransform);
    }
}
