package melvotra.scene3d.picking;

import javax.vecmath.Matrix4d;

/**
 * A constraint on snapped points (handed in by the caller).
 */
public interface ISnapConstraint {
    // this constraint in the coordinates given by xform
    public ISnapConstraint transform(Matrix4d xform);
}
