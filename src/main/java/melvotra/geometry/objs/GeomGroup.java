/*
 * Combines several geometries into one by answering each IGeom call over its members in order:
 * boxes grow one shared out, counts are summed, primitives are concatenated, and a transform
 * yields a new group of transformed members.
 */
package melvotra.geometry.objs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melvotra.geometry.AABox;

/**
 * Several geometries held as one; its primitives are theirs in order.
 */
public class GeomGroup implements IGeom, Serializable {
    private static final long serialVersionUID = 1L;

    public static final GeomGroup EMPTY = new GeomGroup(Collections.emptyList());

    public final List<IGeom> geoms;

    public GeomGroup(final List<? extends IGeom> geoms) {
        // Copied and then wrapped, so later changes to the caller's list never reach the group;
        // the member geometries themselves are shared, not copied.
        this.geoms = Collections.unmodifiableList(new ArrayList<>(geoms));
    }

    @Override public AABox getBoundingBox(final AABox out) {
        for (final IGeom g : this.geoms)
            g.getBoundingBox(out);
        return out;
    }

    @Override public int getNumPrims(final int primType) {
        int res = 0;
        for (final IGeom g : this.geoms)
            res += g.getNumPrims(primType);
        return res;
    }

    /**
     * The group itself is left unchanged; the result holds each member's transformed geometry in
     * the same order.
     */
    @Override public IGeom transform(final TransformInfo xform) {
        final List<IGeom> res = new ArrayList<>(this.geoms.size());
        for (final IGeom g : this.geoms)
            res.add(g.transform(xform));
        return new GeomGroup(res);
    }

    @Override public List<IPrimitive> getPrims() {
        final List<IPrimitive> res = new ArrayList<>();
        for (final IGeom g : this.geoms)
            res.addAll(g.getPrims());
        return res;
    }
}
