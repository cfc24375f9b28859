/*
 * Stores elements in a flat array addressed by slot: the slot is the primitive index for PER_PRIM,
 * or primitive times vertsPerPrim plus vertex for PER_PRIM_VERTEX, and it is looked up through
 * indices when they are present. Subsetting, filling, transforming and joining each build a new
 * mesh with the same mapping and vertsPerPrim, and none of the methods writes into the arrays
 * held. Joining appends the other mesh's elements and shifts its indices so that they still point
 * at its own elements.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.UnaryOperator;

/**
 * Elements kept in an array, optionally reached through an index array (one slot per primitive
 * vertex, or per primitive).
 */
public class ElementMesh<T> implements IElemSource<T>, Serializable {
    private static final long serialVersionUID = 1L;

    public enum Mapping {
        /** one slot per primitive */
        PER_PRIM,
        /** one slot per vertex of each primitive */
        PER_PRIM_VERTEX
    }

    public final Mapping mapping;
    public final T[] elems;
    /** slot to element index; null when the slots are the elements themselves */
    public final int[] indices;
    public final int vertsPerPrim;

    public ElementMesh(final Mapping mapping, final T[] elems, final int vertsPerPrim) {
        this(mapping, elems, null, vertsPerPrim);
    }

    public ElementMesh(final Mapping mapping, final T[] elems, final int[] indices, final int vertsPerPrim) {
        this.mapping = mapping;
        this.elems = elems;
        this.indices = indices;
        this.vertsPerPrim = vertsPerPrim;
    }

    /**
     * The number of slots one primitive takes: 1 for PER_PRIM, otherwise vertsPerPrim, e.g. 3 for
     * triangles.
     */
    private int slotsPerPrim() {
        return this.mapping == Mapping.PER_PRIM ? 1 : this.vertsPerPrim;
    }

    /**
     * Without indices this gives the identity map 0 to n-1, so an unindexed mesh can be joined
     * with an indexed one.
     */
    private int[] slotIndices() {
        if (this.indices != null)
            return this.indices;
        final int[] res = new int[this.elems.length];
        Arrays.setAll(res, i -> i);
        return res;
    }

    @Override public int getNumPrims() {
        // With 12 elements, no indices, PER_PRIM_VERTEX and vertsPerPrim 3 this gives 4; integer
        // division drops trailing slots that do not fill a whole primitive.
        return (this.indices == null ? this.elems.length : this.indices.length) / slotsPerPrim();
    }

    @Override public T getPrimVertElement(final int iPrim, final int iVert) {
        // For PER_PRIM iVert is ignored; for PER_PRIM_VERTEX, primitive 2, vertex 1 with
        // vertsPerPrim 3 reads slot 7.
        final int slot = this.mapping == Mapping.PER_PRIM ? iPrim : iPrim * this.vertsPerPrim + iVert;
        return this.elems[this.indices == null ? slot : this.indices[slot]];
    }

    @Override public IElemSource<T> getPrimSource(final int iPrim) {
        return subset(iPrim, iPrim + 1);
    }

    @Override public IElemSource<T> subset(final int iStart, final int iEndExcl) {
        final int k = slotsPerPrim();
        if (this.indices == null)
            return new ElementMesh<>(this.mapping, Arrays.copyOfRange(this.elems, iStart * k, iEndExcl * k), this.vertsPerPrim);
        return new ElementMesh<>(this.mapping, this.elems, Arrays.copyOfRange(this.indices, iStart * k, iEndExcl * k), this.vertsPerPrim);
    }

    /** A mesh mapped like this one with fill in every place of nPrims primitives. */
    public ElementMesh<T> filled(final int nPrims, final T fill) {
        // copyOf only supplies an array of the right runtime type and length; fill then overwrites
        // every place.
        final T[] res = Arrays.copyOf(this.elems, nPrims * slotsPerPrim());
        Arrays.fill(res, fill);
        return new ElementMesh<>(this.mapping, res, this.vertsPerPrim);
    }

    @Override public IElemSource<T> transform(final Class<T> elemCls, final UnaryOperator<T> elemTransform) {
        @SuppressWarnings("unchecked")
        final T[] res = (T[]) Array.newInstance(elemCls, this.elems.length);
        for (int i = 0; i < res.length; i++)
            res[i] = elemTransform.apply(this.elems[i]);
        return new ElementMesh<>(this.mapping, res, this.indices, this.vertsPerPrim);
    }

    /** An empty source joins with any other; two element meshes join when they map alike. */
    @Override public IElemSource<T> postConcatenate(final IElemSource<T> other) {
        if (other.getNumPrims() == 0)
            return this;
        if (!(other instanceof ElementMesh))
            return getNumPrims() == 0 ? other : null;
        final ElementMesh<T> o = (ElementMesh<T>) other;
        if (getNumPrims() == 0)
            return o;
        // A different mapping or vertsPerPrim would make slots be read wrongly, so the join fails
        // with null.
        if (o.mapping != this.mapping || o.vertsPerPrim != this.vertsPerPrim)
            return null;

        final T[] all = Arrays.copyOf(this.elems, this.elems.length + o.elems.length);
        System.arraycopy(o.elems, 0, all, this.elems.length, o.elems.length);
        if (this.indices == null && o.indices == null)
            return new ElementMesh<>(this.mapping, all, this.vertsPerPrim);

        final int[] mine = slotIndices(), theirs = o.slotIndices();
        final int[] idx = Arrays.copyOf(mine, mine.length + theirs.length);
        for (int i = 0; i < theirs.length; i++)
            idx[mine.length + i] = theirs[i] + this.elems.length;
        return new ElementMesh<>(this.mapping, all, idx, this.vertsPerPrim);
    }

    @Override public IElemSource<T> preConcatenate(final IElemSource<T> other) {
        // Meshes are joined by the other's postConcatenate, with the other first; for any other
        // source only an empty side lets the join succeed.
        if (other instanceof ElementMesh)
            return other.postConcatenate(this);
        return getNumPrims() == 0 ? other : other.getNumPrims() == 0 ? this : null;
    }

    @Override public boolean isComposite() {
        return false;
    }
}
