package melvotra.scene3d.picking;

import melvotra.geometry.objs.IPrimitive;

/**
 * Chooses the primitives a pick or a box search may take (handed in by the caller).
 */
@FunctionalInterface
public interface IIsectFilter {
    /**
     * @param collectionToken the token of the pick or search
     * @param prim            a primitive under consideration
     * @return whether the primitive may be taken
     */
    public boolean accept(Object collectionToken, IPrimitive prim);
}
