package melvotra.geometry.objs;

import melvotra.geometry.AABox;

/**
 * One primitive of a geometry (a point, line, face or polygon).
 */
public interface IPrimitive {
    /**
     * Grows the box by the primitive's points.
     * @return out
     */
    public AABox getBoundingBox(AABox out);
}
