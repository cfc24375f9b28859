/*
 * Reflects space across a plane stored as four coefficients, building the reflection matrix on
 * demand. A reflection is its own inverse, so invert returns this object. Concatenating with a
 * mirror across an equal plane cancels to the identity.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;

import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.IDOF;

public class MirrorXform implements ITransform, Serializable {
    private static final long serialVersionUID = 1L;


    public final Plane3d plane;

    public MirrorXform(final Plane3d plane) {
        this.plane = plane;
    }

    @Override public boolean equals(final Object other) { return other == this ||
            other instanceof MirrorXform && ((MirrorXform) other).plane.equals(this.plane); }

    @Override public int hashCode() { return 0x13BEA8F ^ this.plane.hashCode(); }

    @Override public Matrix4d toMatrix(final boolean add_safe) {
        // Reflection matrix across the plane: I - 2 * n * [n, w]
        final double x = 2d * this.plane.x,
                y = 2d * this.plane.y,
                z = 2d * this.plane.z;

        // A new matrix is built on each call, so add_safe makes no difference. With plane (1, 0,
        // 0, -2) the first row gives x' = -x + 4, so x = 3 maps to 1 and points with x = 2 stay
        // where they are.
        return new Matrix4d(
                1d - x * this.plane.x, -x * this.plane.y, -x * this.plane.z, -x * this.plane.w,
                -y * this.plane.x, 1d - y * this.plane.y, -y * this.plane.z, -y * this.plane.w,
                -z * this.plane.x, -z * this.plane.y, 1d - z * this.plane.z, -z * this.plane.w,
                0, 0, 0, 1);
    }

    @Override public ITransform concatenate(final ITransform other) {
        // Reflecting twice across the same plane restores every point, so the pair is replaced by
        // the identity.
        if (other instanceof MirrorXform && ((MirrorXform) other).plane.equals(this.plane))
            return IdentityXform.INSTANCE;
        else
            return ITransform.super.concatenate(other);
    }

    @Override public IDOF getDOF() { return IDOF.FREE; }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override public ITransform invert() throws NoninvertibleTransformException { return this; }

    /**
     * Always false, so concatenation never drops a mirror as if it were an identity.
     */
    @Override public boolean isIdentity() { return false; }

    @Override public String toString() {
        return String.format("Mirror: (%g, %g, %g, %g)",
                this.plane.x, this.plane.y, this.plane.z, this.plane.w);
    }
}
