/*
 * Describes one step of a manipulation manager, with the manager as the event source. The
 * constructor is private, so events come only from the static factories. Each factory sets the
 * type and fills only that type's fields, leaving the rest null or false.
 */
package melvotra.scene3d.manip;

import java.util.EventObject;

import melvotra.geometry.IMutableGeomSrc;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.node.IGeomNode;

/**
 * A step of a {@link ManipMgr}, its source.
 */
public class ManipEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public static enum Type {
        SOURCE_CHANGED, HANDLES_MODIFIED, ACTIVE_HANDLE_CHANGED, MANIP_STARTED, MANIP_ENDED
    }

    /**
     * Tells which of the other fields carry data, so read it before reading them.
     */
    public final Type type;
    // SOURCE_CHANGED: the source before
    public final IMutableGeomSrc oldSource;
    // ACTIVE_HANDLE_CHANGED: the handle selected before
    public final IHandle oldHandle;
    // MANIP_ENDED: did the change take effect, and the resulting node
    public final boolean effective;
    public final IGeomNode results;

    private ManipEvent(ManipMgr mgr, Type type, IMutableGeomSrc oldSource, IHandle oldHandle,
                    boolean effective, IGeomNode results) {
        // EventObject rejects a null source with IllegalArgumentException, so every factory needs
        // a manager.
        super(mgr);
        this.type = type;
        this.oldSource = oldSource;
        this.oldHandle = oldHandle;
        this.effective = effective;
        this.results = results;
    }

    public static ManipEvent sourceChanged(ManipMgr mgr, IMutableGeomSrc oldSource) {
        return new ManipEvent(mgr, Type.SOURCE_CHANGED, oldSource, null, false, null);
    }

    public static ManipEvent handlesModified(ManipMgr mgr) {
        return new ManipEvent(mgr, Type.HANDLES_MODIFIED, null, null, false, null);
    }

    public static ManipEvent activeHandleChanged(ManipMgr mgr, IHandle oldHandle) {
        return new ManipEvent(mgr, Type.ACTIVE_HANDLE_CHANGED, null, oldHandle, false, null);
    }

    public static ManipEvent manipStarted(ManipMgr mgr) {
        return new ManipEvent(mgr, Type.MANIP_STARTED, null, null, false, null);
    }

    /**
     * The only factory that can set effective to true or results to anything but null.
     */
    public static ManipEvent manipEnded(ManipMgr mgr, boolean effective, IGeomNode results) {
        return new ManipEvent(mgr, Type.MANIP_ENDED, null, null, effective, results);
    }
}
