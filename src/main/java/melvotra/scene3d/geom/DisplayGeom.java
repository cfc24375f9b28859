/*
 * Immutable pairing of a geometry node with a property source; transform rebuilds it only when the
 * node changes, and the new holder shares the same property source.
 */
package melvotra.scene3d.geom;

import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;

public class DisplayGeom
{
   public static final DisplayGeom EMPTY = new DisplayGeom(GeomNodeUtil.EMPTY_NODE, new FlattenedProps());

   public final IGeomNode node;
   public final IPropsSrc props;

   public DisplayGeom(IGeomNode geomNode, IPropsSrc props) {
      node = geomNode;
      this.props = props;
   }

   public DisplayGeom(IGeomNode node, IPrimProps uniformProps) {
      this(node, new UniformProps(uniformProps));
   }

   /**
    * Java tries non-varargs overloads first, so a single IPrimProps goes to the uniform
    * constructor above; zero or several arguments land here.
    */
   public DisplayGeom(IGeomNode node, IPrimProps... flattenedProps) {
      this(node, new FlattenedProps(flattenedProps));
   }

   public DisplayGeom transform(ITransform transform) {
      IGeomNode newGeom = node.transform(transform);
      if (newGeom == node) {return this;} // no modify

      return new DisplayGeom(newGeom, this.props);
   }
}
