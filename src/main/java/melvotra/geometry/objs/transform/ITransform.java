/*
 * Defines a serializable 3D transform that can be turned into a 4x4 matrix, concatenated, inverted
 * and reduced. It also hands out an ITransformer that moves points and vectors in place.
 * Implementations override concatenate and optimize to merge the cases they recognise.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IDOF;

public interface ITransform extends Serializable {

    /**
     * With add_safe true the caller gets a matrix it may change; with false an implementation may
     * return its own or a shared matrix, which must not be written.
     */
    public Matrix4d toMatrix(boolean add_safe);

    public IDOF getDOF();


    public default ITransform concatenate(final ITransform other) {
        // The result applies other first and then this. An identity other is dropped and this is
        // returned as is.
        return other.isIdentity() ? this : new ConcatTransform(this, other);
    }

    public default ITransform optimize() { return this; }

    public default ITransformer getTransformer() {
        // The matrix is fetched once and captured, so with add_safe false it may be the
        // implementation's own matrix.
        final Matrix4d mat = toMatrix(false);

        return new ITransformer() {
            @Override public void transform(final Point3d p) { mat.transform(p); }
            @Override public void transform(final Vector3d v) { mat.transform(v); }
        };
    }

    public boolean isIdentity();

    public ITransform invert() throws NoninvertibleTransformException;


    public interface ITransformer {
        /**
         * The varargs forms loop over the single-tuple methods, transforming each tuple in place.
         */
        public default void transform(final Point3d... ps) { for (final Point3d p : ps) transform(p); }
        public void transform(Point3d p);

        public default void transform(final Vector3d... vs) { for (final Vector3d v : vs) transform(v); }
        public void transform(Vector3d v);
    }
}
