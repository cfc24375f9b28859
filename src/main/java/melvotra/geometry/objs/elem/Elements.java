package melvotra.geometry.objs.elem;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.util.IPropertySet;

/**
 * The element props a geometry node's element set holds.
 */
public final class Elements {
    private Elements() { }

    private static final List<ElemProp<?>> s_elemProps = new CopyOnWriteArrayList<>();

    /** A prop whose value is a source of elements; unset, it is null. */
    public static class ElemProp<T> extends IPropertySet.Prop<IElemSource<T>> {
        public ElemProp(final Object key) {
            super(key, null);
            s_elemProps.add(this);
        }
    }

    /** Every ElemProp made so far (flatten joins each of them). */
    public static List<ElemProp<?>> getElemProps() {
        return Collections.unmodifiableList(s_elemProps);
    }

    /** The UV sets by name; "teciuv0x193fa" is the default set. */
    public static final IPropertySet.Prop<Map<String, IElemSource<Point2d>>> UV =
            new IPropertySet.Prop<>("uv", Collections.emptyMap());

    /** An empty UV source. */
    public static final IElemSource<Point2d> NO_UV = new ElementMesh<>(Mapping.PER_PRIM_VERTEX, new Point2d[0], 1);

    /** The orientation of a polygon's loops. */
    public enum Orient { CCW, CW }
}
