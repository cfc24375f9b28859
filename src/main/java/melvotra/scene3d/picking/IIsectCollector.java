package melvotra.scene3d.picking;

import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.TransformInfo;

/**
 * Collects the candidate primitives of a pick (handed in by the caller).
 */
@FunctionalInterface
public interface IIsectCollector {
    /**
     * @param collectionToken the token of the pick
     * @param prim            a primitive whose world bounds the pick segment crosses
     * @param xform           the primitive's transform to world coordinates
     */
    public void collect(Object collectionToken, IPrimitive prim, TransformInfo xform);
}
