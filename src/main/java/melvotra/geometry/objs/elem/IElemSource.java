package melvotra.geometry.objs.elem;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;

/**
 * Per-primitive (and per-primitive-vertex) elements of a geometry, such as UVs or orientations:
 * either kept, or generated for the primitives on demand.
 */
public interface IElemSource<T> {
    /** The source of one primitive's elements. */
    public IElemSource<T> getPrimSource(int iPrim);

    public T getPrimVertElement(int iPrim, int iVert);

    /** The element of a primitive as a whole (that of its first vertex). */
    public default T getPrimElement(final int iPrim) {
        return getPrimVertElement(iPrim, 0);
    }

    /** The elements of the primitives iStart to iEndExcl. */
    public IElemSource<T> subset(int iStart, int iEndExcl);

    public IElemSource<T> transform(Class<T> elemCls, UnaryOperator<T> elemTransform);

    /** The number of primitives the source holds, -1 when it is unlimited. */
    public int getNumPrims();

    /** This source followed by the other, or null when they cannot be combined. */
    public IElemSource<T> postConcatenate(IElemSource<T> other);

    /** The other source followed by this one, or null when they cannot be combined. */
    public IElemSource<T> preConcatenate(IElemSource<T> other);

    public boolean isComposite();

    /**
     * The elements of the polygons' vertices, primsPerVert per polygon.
     */
    public default ElementMesh<T> generate(final Class<T> elemCls, final List<? extends IPolygon> polys,
            final IElemSource<Orient> poOrients, final IPropsSrc polyProps, final int primsPerVert, final boolean bMapAllToOne) {
        final List<T> elems = generate(elemCls, polys, poOrients, polyProps);
        @SuppressWarnings("unchecked")
        final T[] arr = elems.toArray((T[]) Array.newInstance(elemCls, elems.size()));
        return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, arr, primsPerVert);
    }

    /**
     * The elements of each vertex of each polygon (loop after loop), in order; a kept source gives those
     * it holds for the polygon's index.
     */
    public default List<T> generate(final Class<T> elemCls, final List<? extends IPolygon> polys,
            final IElemSource<Orient> poOrients, final IPropsSrc polyProps) {
        final List<T> res = new ArrayList<>();
        for (int iPrim = 0; iPrim < polys.size(); iPrim++) {
            final IPolygon poly = polys.get(iPrim);
            for (int v = 0, l = 0; l < poly.getNumLoops(); l++)
                for (int p = 0; p < poly.getNumPoints(l); p++)
                    res.add(getPrimVertElement(iPrim, v++));
        }
        return res;
    }

    /**
     * The elements of the vertices of a primitive's baked mesh, or null when the source makes none
     * (a kept source holds elements per primitive, not per baked vertex).
     */
    public default ElementMesh<T> generate(final Class<T> elemCls, final IPrimitive cPrim, final Orient orient,
            final Mesh baked, final IPrimProps props) {
        return null;
    }
}
