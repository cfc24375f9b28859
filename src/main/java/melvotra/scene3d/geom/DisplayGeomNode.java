/*
 * Holds a geometry node with the property source for its primitives, both in final fields;
 * transform returns this same object when the node's transform hands back the node itself,
 * otherwise a fresh holder with the new node and the shared source.
 */
package melvotra.scene3d.geom;

import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;

public class DisplayGeomNode
{
   /**
    * EMPTY uses a FlattenedProps with no entries alongside the empty node.
    */
   public static final DisplayGeomNode EMPTY = new DisplayGeomNode(GeomNodeUtil.EMPTY_NODE, new FlattenedProps());

   public final IGeomNode geom;
   public final IPropsSrc props;

   public DisplayGeomNode(IGeomNode geom, IPropsSrc props) {
      this.geom = geom;
      this.props = props;
   }

   public DisplayGeomNode(IGeomNode node, IPrimProps uniformProps) {
      this(node, new UniformProps(uniformProps));
   }

   public DisplayGeomNode(IGeomNode node, IPrimProps... flattenedProps) {
      this(node, new FlattenedProps(flattenedProps));
   }

   public DisplayGeomNode transform(ITransform transform) {
      IGeomNode newGeom = geom.transform(transform);
      if (newGeom == geom) {return this;} // no modify

      return new DisplayGeomNode(newGeom, this.props);
   }
}
