package melvotra.scene3d.geom;

/**
 * The display props of each primitive of a geometry, in primitive order.
 */
public interface IPropsSrc extends Iterable<IPrimProps> {
    public IPrimProps get(int iPrim);

    /** How many primitives from start (before end) share the props of start. */
    public int getUniformCount(int start, int end);
}
