package melvotra.geometry;

import melvotra.geometry.objs.node.IGeomNode;

/**
 * A source of geometry whose node can be replaced, and which can be cloned
 * (handed in by the caller).
 */
public interface IMutableGeomSrc extends Cloneable {
    public Object clone();

    public IGeomNode getGeom();

    public void setGeom(IGeomNode geom);
}
