/*
 * Stores points, lines or triangles as shared vertices plus an index array that is read in runs of
 * primtype + 1 entries, one run per primitive. Counts, bounds and Prim views all work from the
 * index array, so a vertex that no index names never counts. A Prim finds its corners from its
 * position alone.
 */
package melvotra.geometry.objs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

import melvotra.geometry.AABox;

/**
 * Geometry of fixed-size primitives (points, lines or triangles): each primitive takes the next
 * {@link #getNumVertsPerPrim()} entries of indices, each an index into vertices.
 */
public class Mesh implements IGeom, Serializable {
    private static final long serialVersionUID = 1L;

    /** Values of primtype: the dimension of the primitives. */
    public static final int POINTS = 0, LINES = 1, TRIANGLES = 2;

    public final int primtype;
    public final Point3d[] vertices;
    public final int[] indices;

    public Mesh(final int primtype, final Point3d[] vertices, final int[] indices) {
        this.primtype = primtype;
        this.vertices = vertices;
        this.indices = indices;
    }

    public int getNumVertsPerPrim() {
        return this.primtype + 1;
    }

    /**
     * A mesh counts for every dimension up to its own: a triangle mesh of 9 indices gives 3 for
     * POINTS, LINES or TRIANGLES, while a line mesh asked for TRIANGLES gives 0. Integer division
     * drops a trailing run shorter than a primitive.
     */
    @Override public int getNumPrims(final int primType) {
        return this.primtype >= primType ? this.indices.length / getNumVertsPerPrim() : 0;
    }

    @Override public AABox getBoundingBox(final AABox out) {
        for (final int i : this.indices)
            out.grow(this.vertices[i]);
        return out;
    }

    @Override public Mesh transform(final TransformInfo xform) {
        final Point3d[] res = new Point3d[this.vertices.length];
        for (int i = 0; i < res.length; i++)
            res[i] = xform.transform(this.vertices[i]);
        // The vertices are new, but the same index array is handed over, so both meshes share it.
        return new Mesh(this.primtype, res, this.indices);
    }

    @Override public List<Prim> getPrims() {
        // POINTS counts every primitive, whatever the mesh's type.
        final int n = getNumPrims(POINTS);
        final List<Prim> res = new ArrayList<>(n);
        for (int i = 0; i < n; i++)
            res.add(new Prim(this, i));
        return res;
    }

    /** The primitive at an index of a mesh. */
    public static class Prim implements IPrimitive {
        public final Mesh mesh;
        public final int index;

        public Prim(final Mesh mesh, final int index) {
            this.mesh = mesh;
            this.index = index;
        }

        @Override public AABox getBoundingBox(final AABox out) {
            final int n = this.mesh.getNumVertsPerPrim();
            // Primitive 2 of a triangle mesh reads indices 6, 7 and 8.
            for (int i = this.index * n; i < (this.index + 1) * n; i++)
                out.grow(this.mesh.vertices[this.mesh.indices[i]]);
            return out;
        }
    }
}
