/*
 * Composes two transforms so that points pass through right first and then left. The same order
 * holds in the matrix product, in the transformer and, reversed, in the inverse. optimize
 * re-concatenates the optimized halves, so identities and mergeable pairs can collapse.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.util.HashSet;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IDOF;
import melvotra.util.Sets;

public class ConcatTransform implements ITransform {
    static final long serialVersionUID = 1L;

    /**
     * left is applied last and right first; ITransform.concatenate puts the receiver on the left.
     */
    public final ITransform left, right;

    public ConcatTransform(final ITransform left, final ITransform right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean equals(final Object other) { return other == this || other instanceof ConcatTransform
            && ((ConcatTransform) other).left.equals(this.left) && ((ConcatTransform) other).right.equals(this.right); }

    @Override public int hashCode() { return 0xB89B23FA ^ this.left.hashCode() + this.right.hashCode(); }

    @Override public Matrix4d toMatrix(final boolean add_safe) {
        // The left matrix is requested as a copy because mul writes into it. The right one is only
        // read, so a shared matrix is fine there. The product L·R moves a column vector through R
        // first.
        final Matrix4d res = this.left.toMatrix(true);
        res.mul(this.right.toMatrix(false));
        return res;
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override public ITransform invert() throws NoninvertibleTransformException {
        // (L·R)^-1 = R^-1·L^-1, so the inverted right side becomes the new left. A failure to
        // invert either side propagates to the caller.
        return new ConcatTransform(this.right.invert(), this.left.invert());
    }

    @Override public ITransform optimize() {
        // Re-concatenating lets an identity half vanish and same-type halves merge; for example,
        // two RotateXforms become a single RotateXform.
        return this.left.optimize().concatenate(this.right.optimize());
    }

    @Override public IDOF getDOF() {
        // If both sides report equal DOFs, the set holds just one entry.
        final HashSet<IDOF> dofs = Sets.fromArrayHS(new IDOF[] { this.left.getDOF(), this.right.getDOF() });
        return new IDOF.CompositeDOF(dofs);
    }

    @Override public ITransformer getTransformer() {
        final ITransformer r = this.right.getTransformer();
        final ITransformer l = this.left.getTransformer();

        return new ITransformer() {
            // Same order as the matrix: right runs first, then left.
            @Override public void transform(final Point3d p) { r.transform(p); l.transform(p); }
            @Override public void transform(final Vector3d v) { r.transform(v); l.transform(v); }
        };
    }

    @Override public boolean isIdentity() { return this.left.isIdentity() && this.right.isIdentity(); }

    @Override public String toString() {
        final StringBuilder res = new StringBuilder();

        res.append(this.left.toString());
        res.append(" <- ");
        res.append(this.right.toString());

        return res.toString();
    }
}
