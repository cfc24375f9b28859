/*
 * Pairs a transform with the matrix it yields, built once in the constructor with toMatrix(true),
 * so many points can be mapped without rebuilding the matrix; transform copies the point first, so
 * the caller's point stays unchanged.
 */
package melvotra.geometry.objs;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.objs.transform.ITransform;

/**
 * A transform together with its matrix.
 */
public class TransformInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final ITransform transform;
    public final Matrix4d matrix;

    public TransformInfo(final ITransform transform) {
        this.transform = transform;
        this.matrix = transform.toMatrix(true);
    }

    /** The point transformed, as a new point. */
    public Point3d transform(final Point3d p) {
        final Point3d res = new Point3d(p);
        this.matrix.transform(res);
        return res;
    }
}
