package melvotra.scene3d.geom;

/**
 * The display props of a primitive (handed in by the caller).
 */
public interface IPrimProps {
    public IMaterial getMaterial();
}
