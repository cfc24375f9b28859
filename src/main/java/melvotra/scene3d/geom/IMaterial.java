package melvotra.scene3d.geom;

/**
 * A material of primitives (handed in by the caller).
 */
public interface IMaterial {
}
