package melvotra.scene3d.manip;

import java.awt.geom.NoninvertibleTransformException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.IDisplayMgr;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * Tracks one source, its handles and the selected handle, and runs a begin/modify/end phase. While
 * manipulating, a clone of the source is displayed and edited, and the original is taken out of
 * the scene.
 */
public class ManipMgr {
    private final IDisplayMgr<Object> d_dispMgr;
    private IMutableGeomSrc d_source;
    private IMutableGeomSrc d_sourceClone; // used while manipulating
    private Collection<IHandle> d_handles;
    private IHandle d_currHandle;
    private ManipInfo d_manipInfo;
    private boolean d_modified;
    /**
     * Held weakly, so registering does not keep a listener alive. Cleared references are pruned
     * during add and remove.
     */
    private final List<WeakReference<IManipListener>> d_listeners;

    public ManipMgr(IDisplayMgr<Object> dispMgr) {
        super();
        d_dispMgr = dispMgr;
        d_source = null;
        d_handles = Collections.emptyList();
        d_currHandle = null;
        d_manipInfo = null;
        d_modified = false;
        d_listeners = new ArrayList<WeakReference<IManipListener>>();
    }

    // add a listener. will not double add existing listener
    public void addListener(IManipListener listener) {
        // Matches by identity. Dead references found on the way are dropped.
        for (Iterator<WeakReference<IManipListener>> iter = d_listeners.iterator(); iter.hasNext();) {
            WeakReference<IManipListener> ref = iter.next();
            IManipListener l = ref.get();
            if (l == null)
                iter.remove();
            else if (l == listener)
                return;
        }
        d_listeners.add(new WeakReference<IManipListener>(listener));
    }

    // remove a listener
    public void removeListener(IManipListener listener) {
        for (Iterator<WeakReference<IManipListener>> iter = d_listeners.iterator(); iter.hasNext();) {
            WeakReference<IManipListener> ref = iter.next();
            IManipListener l = ref.get();
            if (l == null)
                iter.remove();
            else if (l == listener) {
                iter.remove();
                return;
            }
        }
    }

    /**
     * Returns a snapshot of the live listeners, so a listener may add or remove listeners while an
     * event is being dispatched.
     */
    public IManipListener[] getListeners() {
        List<IManipListener> l = new ArrayList<IManipListener>(d_listeners.size());
        for (WeakReference<IManipListener> ref : d_listeners) {
            IManipListener o = ref.get();
            if (o != null) {
                l.add(o);
            }
        }
        return l.toArray(new IManipListener[l.size()]);
    }

    protected void fireEvent(ManipEvent e) {
        for (IManipListener l : getListeners())
            l.manipChanged(e);
    }

    /**
     * The display mgr for this manip mgr
     * 
     * @return
     */
    public IDisplayMgr<Object> getDisplayMgr() {
        return d_dispMgr;
    }

    /**
     * The current source being manipulated, or null if none
     * 
     * @return
     */
    public IMutableGeomSrc getCurrentManipObj() {
        return d_source;
    }

    /**
     * The current handle selected
     * 
     * @return
     */
    public IHandle getSelectedHandle() {
        return d_currHandle;
    }

    ///////////
    // state //
    ///////////

    /**
     * Set the current source to be manipulated. Can be null to unset.
     * 
     * @param source
     */
    public void setSource(IMutableGeomSrc source) {
        // Identity check, so setting the same source again fires no event.
        if (d_source == source)
            return;

        IMutableGeomSrc oldSrc = d_source;
        d_source = source;
        updateSource(source);
        fireEvent(ManipEvent.sourceChanged(this, oldSrc));
    }

    /**
     * Update the source's handles
     */
    public void updateSource(IMutableGeomSrc source) {
        // Captured before the handles are replaced. The nested end(false) below clears this state.
        boolean inManip = isManipulating();

        d_handles = Collections.emptyList();
        IHandle newCurrHandle = null;
        if (source != null) {
            // Cleared after the first match, so only one equal handle can take over the selection.
            IHandle oldCurrHandle = d_currHandle;
            Collection<? extends IHandle> newHandles = generateHandles(source);
            d_handles = new ArrayList<IHandle>(newHandles.size());
            for (IHandle handle : newHandles) {
                // an equal handle takes over the selection; while manipulating the old one is kept
                if (handle.equals(oldCurrHandle)) {
                    // The old wrapper holds the transforms set up by getConstraint and the begun
                    // inner handle. A fresh wrapper would have neither.
                    if (inManip)
                        handle = oldCurrHandle;
                    newCurrHandle = handle;
                    oldCurrHandle = null;
                }
                d_handles.add(handle);
            }
        }
        fireEvent(ManipEvent.handlesModified(this));

        if (d_currHandle != newCurrHandle) {
            // If the selection disappears mid-manipulation, the manipulation is rolled back before
            // the selection is cleared.
            if (inManip && newCurrHandle == null) {
                System.err.println("Lost current manip handle");
                end(false);
            }

            setSelectedHandle(newCurrHandle);
        }
    }

    /**
     * Get the list of manip handles for the current object being manipulated.
     * 
     * @return
     */
    public Collection<IHandle> getCurrentHandles() {
        return d_handles;
    }

    /**
     * Is there a current source that can be manipulated?
     * 
     * @return
     */
    public boolean canManipulate() {
        return d_source != null;
    }

    /**
     * Is in "modify" phase?
     * 
     * @return
     */
    public boolean isManipulating() {
        return d_manipInfo != null;
    }

    /**
     * Is in "modify" phase on obj?
     * 
     * @return
     */
    public boolean isManipulating(Object obj) {
        // True for either the original source or its working clone.
        return isManipulating() && (d_source == obj || d_sourceClone == obj);
    }

    /**
     * Location started "modify" phase
     * 
     * @return
     */
    public Point3d getManipBegin() {
        return d_manipInfo != null ? d_manipInfo.origLoc : null;
    }

    /**
     * Last location in modify phase
     * 
     * @return
     */
    public Point3d getManipLast() {
        return d_manipInfo != null ? d_manipInfo.lastLoc : null;
    }

    /**
     * The snap constraint in modify phase
     * 
     * @return
     */
    public ISnapConstraint getManipConstraint() {
        return d_manipInfo != null ? d_manipInfo.constraint : null;
    }

    /**
     * In "modification" phase, has the object been modified?
     * 
     * @return
     */
    public boolean isModified() {
        return d_modified;
    }

    //////////////
    // start/mod/end
    //////////////

    /**
     * Set a handle on the current geom object to allow it to be manipulated in
     * the scene. If null, disables this. Must do so before the start method.
     * 
     * @param handle
     */
    public void setSelectedHandle(IHandle handle) {
        // let assertion sort out exceptions, these are programming errors
        assert handle == null || (d_source != null && d_handles.contains(handle));

        if (d_currHandle == handle)
            return;

        IHandle oldCurrHandle = d_currHandle;
        d_currHandle = handle;

        fireEvent(ManipEvent.activeHandleChanged(this, oldCurrHandle));
    }

    /**
     * Start manipulation of the current object
     * 
     * @param begin
     *            the beginning of modification
     */
    public void begin(Point3d begin) {
        // Requires a source and a selected handle.
        assert d_source != null && d_currHandle != null;

        // clone the geom
        d_sourceClone = (IMutableGeomSrc) d_source.clone();
        // The clone goes into the display before the original leaves the scene, so only the clone
        // is seen while dragging.
        d_dispMgr.addDisplays(Arrays.asList(d_sourceClone));
        // remove from the scene
        d_dispMgr.removeFromScene(Arrays.asList(d_source));

        Point3d origLoc = begin;
        IGeomNode oldNode = d_sourceClone.getGeom();
        // Must come before handle.begin. Handle.getConstraint sets up the transforms that begin
        // asserts on.
        ISnapConstraint constraint = d_currHandle.getConstraint(origLoc);

        d_currHandle.begin(origLoc, constraint);
        // Set last, so isManipulating() becomes true only once the handle has begun.
        d_manipInfo = new ManipInfo(oldNode, origLoc, constraint);
        fireEvent(ManipEvent.manipStarted(this));
    }

    /**
     * Modify the manipulation of the current object
     * 
     * @param pt
     *            the point to target the current manip to
     * @throws Exception
     *             if modification fails
     */
    public void modify(Point3d pt) throws Exception {
        assert isManipulating();

        // Recorded even if the handle's modify throws.
        d_manipInfo.lastLoc = pt;
        Object obj = d_currHandle.modify(pt);
        // Only a node result counts as a change. Any other result leaves the clone and the
        // modified flag untouched.
        if (obj instanceof IGeomNode) {
            d_modified = true;
            IGeomNode node = (IGeomNode) obj;
            // generate node and handles
            d_sourceClone.setGeom(node);
            d_dispMgr.updateDisplays(Arrays.asList(d_sourceClone));
            // Handles are regenerated from the edited clone. Because manipulation is active, the
            // selected wrapper instance is kept.
            updateSource(d_sourceClone);
        }
    }

    /**
     * Finish modification of the current object
     * 
     * @param commit
     *            true if transaction is committed, false if modification should
     *            be "rolled back"
     */
    public void end(boolean commit) {
        assert isManipulating();

        boolean manipEff = commit & d_modified;
        // State is cleared before the handle ends and events fire, so a nested updateSource sees
        // no manipulation in progress.
        d_modified = false;
        d_manipInfo = null;
        IGeomNode manipResults = null;
        Object data = d_currHandle.end();
        if (data instanceof IGeomNode) {
            manipResults = (IGeomNode) data;
        } else {
            // A non-node result makes the outcome ineffective even when committed.
            manipEff = false;
        }
        d_dispMgr.removeDisplays(Arrays.asList(d_sourceClone));
        d_sourceClone = null;
        // add back to scene
        d_dispMgr.addToScene(Arrays.asList(d_source));
        // This class never writes manipResults into d_source. Applying them is left to the
        // listeners.
        fireEvent(ManipEvent.manipEnded(this, manipEff, manipResults));

        // Current handles were built from the clone, so they are rebuilt from the unchanged
        // source.
        if (!manipEff) {
            // regenerate handles, with current source
            updateSource(d_source);
        }
    }

    ////////////////////
    // static helpers //
    ////////////////////

    /**
     * Can this object be manipulated by this mgr?
     * 
     * @param source
     * @return
     */
    public static boolean canManipulate(IMutableGeomSrc source) {
        // True when the source's geom yields at least one handle.
        return !generateHandles(source).isEmpty();
    }

    // generate the current list of handles for the source's geom
    private static Collection<? extends IHandle> generateHandles(IMutableGeomSrc source) {
        return generateManipHandles(source.getGeom());
    }

    /**
     * Convenience method to generate a list of manip handles for a geom node
     * 
     * @param parent
     * @return empty unless the local geom of parent is a IManipulatable
     */
    private static Collection<? extends IHandle> generateManipHandles(IGeomNode parent) {
        // Only the node's local geom is examined. Each handle it yields is wrapped with this node.
        IGeom geom = parent.getLocalGeom();
        if (!(geom instanceof IManipulatable))
            return Collections.emptyList();

        IManipulatable manip = (IManipulatable) geom;
        Collection<? extends IHandle> childHandles = manip.generateManipHandles();

        List<IHandle> handles = new ArrayList<IHandle>(childHandles.size());
        for (IHandle childHandle : childHandles) {
            IHandle handle = new Handle(parent, childHandle);
            handles.add(handle);
        }

        return handles;
    }

    ///////////////
    // inner obj //
    ///////////////

    // handle in scene
    private static class Handle implements IHandle {
        /**
         * Wraps a handle that works in its node's local space. Points are mapped into local space
         * with the inverse transform, and constraints are mapped back out.
         */
        private IGeomNode d_node;
        private final IHandle d_handle;
        // transient while in manip mode
        private Matrix4d t_xform;
        private Matrix4d t_invXform;

        public Handle(IGeomNode node, IHandle handle) {
            super();
            this.d_node = node;
            this.d_handle = handle;
        }

        /**
         * Equality goes by the wrapped handle, so a regenerated wrapper matches the previous
         * selection.
         */
        @Override
        public boolean equals(Object obj) {
            return obj == this
                            || (obj instanceof Handle && ((Handle) obj).d_handle.equals(d_handle));
        }

        @Override
        public IGeomNode getGeom() {
            // Handle geometry is placed in the same space as the node by applying its local
            // transform.
            return d_handle.getGeom().transform(d_node.getLocalTransform());
        }

        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter() {
            return d_handle.getPickFilter();
        }

        @Override
        public ISnapConstraint getConstraint(Point3d begin) {
            // A non-invertible transform falls back to identity, so points are passed through
            // unmapped.
            try {
                t_invXform = d_node.getLocalTransform().invert().toMatrix(false);
            } catch (NoninvertibleTransformException e) {
                e.printStackTrace();
                t_invXform = GeomConstants.IDENTITY4d;
            }
            t_xform = d_node.getLocalTransform().toMatrix(false);
            begin = Util3D.xform(t_invXform, begin);
            ISnapConstraint constraint = d_handle.getConstraint(begin);
            // The constraint is returned in outer space. A null constraint passes through
            // unchanged.
            return constraint == null ? constraint : constraint.transform(t_xform);
        }

        @Override
        public void begin(Point3d begin, ISnapConstraint constraint) {
            assert t_invXform != null && t_xform != null;

            begin = Util3D.xform(t_invXform, begin);
            // The caller's constraint is in outer space, so it is mapped back into local space
            // here.
            constraint = constraint == null ? constraint : constraint.transform(t_invXform);
            d_handle.begin(begin, constraint);
        }

        @Override
        public Object modify(Point3d pt) throws Exception {
            pt = Util3D.xform(t_invXform, pt);
            Object obj = d_handle.modify(pt);
            // Keeps the updated node, so later results and getGeom reflect the edit.
            d_node = modify(obj);
            return obj instanceof IGeom ? d_node : null;
        }

        @Override
        public Object end() {
            Object obj = d_handle.end();
            d_node = modify(obj);

            // clear out t vars
            t_invXform = null;
            t_xform = null;

            return obj instanceof IGeom ? d_node : null;
        }

        private IGeomNode modify(Object obj) {
            if (obj instanceof IGeom) {
                return d_node.applyLocalGeom((IGeom) obj);
            }

            return d_node;
        }
    }

    // alive during modification of object
    protected static class ManipInfo {
        /**
         * The clone's geometry at the moment manipulation began.
         */
        public final IGeomNode oldGeom;
        public final Point3d origLoc;
        public final ISnapConstraint constraint;
        public Point3d lastLoc;

        public ManipInfo(IGeomNode oldGeom, Point3d origLoc, ISnapConstraint constraint) {
            super();
            this.oldGeom = oldGeom;
            this.origLoc = origLoc;
            this.constraint = constraint;
            // Starts equal to the origin until modify is first called.
            this.lastLoc = origLoc;
        }
    }
}
