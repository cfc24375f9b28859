package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

public final class GeomUtil {
    private GeomUtil() { }

    /**
     * A box that transforms each point it grows by and grows out by the result.
     */
    public static AABox getBoundsTransformer(final TransformInfo xform, final AABox out) {
        return new AABox() {
            private static final long serialVersionUID = 1L;

            @Override public void grow(final Point3d p) { out.grow(xform.transform(p)); }
        };
    }
}
