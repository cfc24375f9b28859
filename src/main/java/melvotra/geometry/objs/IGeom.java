package melvotra.geometry.objs;

import java.util.List;

import melvotra.geometry.AABox;

/**
 * Geometry held by a node: a list of primitives.
 */
public interface IGeom {
    /**
     * Grows the box by the geometry's points.
     * @return out
     */
    public AABox getBoundingBox(AABox out);

    /**
     * The number of primitives of the given dimension or more ({@link Mesh#POINTS} counts every
     * primitive, {@link Mesh#LINES} lines and faces, {@link Mesh#TRIANGLES} faces).
     */
    public int getNumPrims(int primType);

    /** A copy of the geometry with its points transformed. */
    public IGeom transform(TransformInfo xform);

    /** The primitives, in order. */
    public List<? extends IPrimitive> getPrims();
}
