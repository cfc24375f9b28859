/*
 * Represents a rotation as a quaternion, either given directly or built from an axis and an angle.
 * It is applied through a matrix or through a hand-expanded quaternion product. Two rotations
 * concatenate by multiplying their quaternions, and inversion uses the quaternion inverse. A
 * rotation whose scalar part is exactly 1 optimizes to the identity. The axis and angle are
 * recovered from the quaternion for display.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.objs.IDOF;

public class RotateXform implements ITransform, Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * Stored by reference. getAngle and getAxis read x, y, z as the axis times sin(angle/2) and w
     * as cos(angle/2).
     */
    public final Quat4d rotation;


    /**
     * The angle goes to AxisAngle4d in radians; toString converts it back to degrees.
     */
    public RotateXform(final double ax, final double ay, final double az, final double ang) {
        this(new AxisAngle4d(ax, ay, az, ang));
    }

    public RotateXform(final AxisAngle4d rot) {
        this(toQuat(rot));
    }

    public RotateXform(final Quat4d rot) {
        this.rotation = rot;
    }

    private static Quat4d toQuat(final AxisAngle4d rot) {
        final Quat4d res = new Quat4d();
        res.set(rot);
        return res;
    }


    @Override public boolean equals(final Object other) { return other == this ||
            other instanceof RotateXform && ((RotateXform) other).rotation.equals(this.rotation); }

    @Override public int hashCode() { return 0x0239FA83 ^ this.rotation.hashCode(); }

    @Override public Matrix4d toMatrix(final boolean add_safe) {
        // A new matrix is built on every call, so add_safe has no effect here.
        final Matrix4d res = new Matrix4d();
        res.set(this.rotation);
        return res;
    }

    @Override public IDOF getDOF() { return IDOF.FREE; }


    public double getAngle() {
        // For a quarter turn about z, w = cos(45°) ≈ 0.7071, and 2·acos(0.7071) gives π/2.
        return 2d * Math.acos(this.rotation.w);
    }

    public Vector3d getAxis() {
        // The vector part of the quaternion is the axis scaled by sin(angle / 2)
        final double invSinHalfAngle = 1d / Math.sin(getAngle() / 2d);
        // Continuing the quarter turn about z: z = 0.7071 and 1/sin(π/4) ≈ 1.414, which gives the
        // axis (0, 0, 1).
        return new Vector3d(this.rotation.x * invSinHalfAngle, this.rotation.y * invSinHalfAngle, this.rotation.z * invSinHalfAngle);
    }

    @Override public ITransform concatenate(final ITransform other) {
        if (other instanceof RotateXform) {
            final RotateXform right = (RotateXform) other;
            // Copied first because mul works in place. The product this·other rotates by other
            // first and then by this.
            final Quat4d res = new Quat4d(this.rotation);
            res.mul(right.rotation);
            return new RotateXform(res);
        }
        else
            return ITransform.super.concatenate(other);
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override public ITransform invert() throws NoninvertibleTransformException {
        try {
            // Inverted on a copy so this rotation keeps its value.
            final Quat4d res = new Quat4d(this.rotation);
            res.inverse();
            return new RotateXform(res);
        }
        catch (final Throwable e) {
            throw new NoninvertibleTransformException(Intl.intl("Non-invertible rotation transform."));
        }
    }

    @Override public ITransform optimize() {
        if (isIdentity())
            return IdentityXform.INSTANCE;
        else
            return ITransform.super.optimize();
    }

    @Override public ITransformer getTransformer() {
        // Rotates the tuple in place as q * v * q^-1, expanded by hand
        return new ITransformer() {
            // Points and vectors share one routine, because a rotation has no translation part to
            // treat differently.
            @Override public void transform(final Point3d p) { transform((Tuple3d) p); }

            @Override public void transform(final Vector3d v) { transform((Tuple3d) v); }

            private void transform(final Tuple3d v) {
                // First product t = q·v, with v taken as a quaternion whose scalar part is zero;
                // tw is the scalar part of t.
                final double tw = -RotateXform.this.rotation.x * v.x -
                        RotateXform.this.rotation.y * v.y -
                        RotateXform.this.rotation.z * v.z;

                final double tx = RotateXform.this.rotation.w * v.x +
                        RotateXform.this.rotation.y * v.z -
                        RotateXform.this.rotation.z * v.y;

                final double ty = RotateXform.this.rotation.w * v.y -
                        RotateXform.this.rotation.x * v.z +
                        RotateXform.this.rotation.z * v.x;

                final double tz = RotateXform.this.rotation.w * v.z +
                        RotateXform.this.rotation.x * v.y -
                        RotateXform.this.rotation.y * v.x;

                // Second product t·conj(q). The conjugate equals the inverse only for a unit
                // quaternion, so the result is a pure rotation only then. For example, q = (0, 0,
                // 0.7071, 0.7071) takes v = (1, 0, 0) to t = (0.7071, 0.7071, 0) with tw = 0, and
                // then to (0, 1, 0).
                v.x = -tw * RotateXform.this.rotation.x +
                        tx * RotateXform.this.rotation.w -
                        ty * RotateXform.this.rotation.z +
                        tz * RotateXform.this.rotation.y;

                v.y = -tw * RotateXform.this.rotation.y +
                        tx * RotateXform.this.rotation.z +
                        ty * RotateXform.this.rotation.w -
                        tz * RotateXform.this.rotation.x;

                v.z = -tw * RotateXform.this.rotation.z -
                        tx * RotateXform.this.rotation.y +
                        ty * RotateXform.this.rotation.x +
                        tz * RotateXform.this.rotation.w;
            }
        };
    }

    /**
     * Exact test of the scalar part, so optimize replaces only an exactly unrotated quaternion
     * with IdentityXform.
     */
    @Override public boolean isIdentity() { return this.rotation.w == 1; }

    @Override public String toString() {
        final Vector3d axis = getAxis();
        final double ang = getAngle();
        return String.format("Rotate: %s %s deg", axis, Double.toString(Math.toDegrees(ang)));
    }
}
