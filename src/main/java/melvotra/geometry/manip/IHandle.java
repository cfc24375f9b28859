package melvotra.geometry.manip;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * A handle through which a geometry is manipulated (handed in by the caller).
 */
public interface IHandle {
    // the geometry showing the handle
    public IGeomNode getGeom();

    // how points are picked for this handle
    public Pair<SnapMode, IIsectFilter> getPickFilter();

    // the constraint on the points of a manipulation starting at begin, or null
    public ISnapConstraint getConstraint(Point3d begin);

    public void begin(Point3d begin, ISnapConstraint constraint);

    // the manipulated geometry for pt
    public Object modify(Point3d pt) throws Exception;

    // the resulting geometry
    public Object end();
}
