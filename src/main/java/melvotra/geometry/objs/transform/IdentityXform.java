/*
 * Provides the identity transform as one shared instance that leaves every point and vector
 * unchanged and drops out of any concatenation.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.objs.IDOF;

public class IdentityXform implements ITransform, Serializable {
    private static final long serialVersionUID = 1L;

    public static final IdentityXform INSTANCE = new IdentityXform();

    private IdentityXform() { }


    @Override public boolean equals(final Object o) { return o == this; }
    @Override public int hashCode() { return -31241841; }
    /**
     * Swaps a deserialized copy for INSTANCE, which keeps the reference-only equals correct after
     * serialization.
     */
    private Object readResolve() throws ObjectStreamException { return INSTANCE; }


    @Override public Matrix4d toMatrix(final boolean add_safe) {
        // Without add_safe the shared constant is returned, so callers must not change it.
        return add_safe ? new Matrix4d(GeomConstants.IDENTITY4d) : GeomConstants.IDENTITY4d;
    }

    @Override public IDOF getDOF() { return IDOF.FREE; }

    /**
     * Returns other itself, which lets IGeomNode.transform spot a no-op by reference.
     */
    @Override public ITransform concatenate(final ITransform other) { return other; }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override public ITransform invert() throws NoninvertibleTransformException { return this; }

    @Override public ITransformer getTransformer() {
        return new ITransformer() {
            @Override public void transform(final Point3d p) {}

            @Override public void transform(final Vector3d v) {}
        };
    }

    @Override public boolean isIdentity() { return true; }

    @Override public String toString() { return "Identity"; }
}
