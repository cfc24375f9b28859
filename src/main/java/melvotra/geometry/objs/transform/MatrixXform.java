/*
 * Wraps a general 4x4 matrix as a transform. The matrix is held by reference and applied directly
 * by the transformer. Concatenating with another MatrixXform merges the two into one matrix
 * product.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IDOF;

public class MatrixXform implements ITransform {
    static final long serialVersionUID = 1L;

    /**
     * Held as given and returned as is by toMatrix(false), so changing this matrix changes the
     * transform.
     */
    public final Matrix4d xform;

    public MatrixXform(final Matrix4d xform) {
        this.xform = xform;
    }

    @Override public IDOF getDOF() { return IDOF.FREE; }

    @Override public Matrix4d toMatrix(final boolean add_safe) {
        return add_safe ? new Matrix4d(this.xform) : this.xform;
    }

    @Override public ITransform concatenate(final ITransform other) {
        if (other instanceof MatrixXform) {
            // A copy of this matrix times the other gives this·other, which moves a point by other
            // first and so matches ConcatTransform order.
            final Matrix4d res = toMatrix(true);
            res.mul(((MatrixXform)other).xform);
            return new MatrixXform(res);
        }
        else
            return ITransform.super.concatenate(other);
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override public ITransform invert() throws NoninvertibleTransformException {
        final Matrix4d res = toMatrix(true);
        try {
            // Inverted on a copy so this transform stays intact. Any failure, such as a singular
            // matrix, surfaces as NoninvertibleTransformException.
            res.invert();
        }
        catch (final Throwable e) {
            throw new NoninvertibleTransformException(Intl.intl("Non-invertible transform matrix."));
        }
        return new MatrixXform(res);
    }

    @Override public ITransform optimize() {
        if (isIdentity())
            return IdentityXform.INSTANCE;
        else
            return ITransform.super.optimize();
    }

    @Override public ITransformer getTransformer() {
        return new ITransformer() {
            @Override
            public void transform(final Point3d p) {
                MatrixXform.this.xform.transform(p);
            }

            @Override
            public void transform(final Vector3d v) {
                MatrixXform.this.xform.transform(v);
            }
        };
    }

    @Override public boolean isIdentity() {
        // Exact element-wise comparison, so a matrix that is off by rounding error is not treated
        // as the identity, and optimize keeps it.
        return this.xform.equals(GeomConstants.IDENTITY4d);
    }

    @Override public String toString() {
        return String.format("Matrix: %s", this.xform.toString());
    }
}
