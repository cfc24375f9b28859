package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.geometry.objs.elem.IElemSource;

/**
 * Generates texture coordinates on demand using planar projections.
 */
public class PlanarCoordMapper implements IElemSource<Point2d>, Serializable {
    static final long serialVersionUID = 1L;

    /** d_matSize gets a textured material's size parameter. 
     * The raw u/v texcoords are multiplied by the inverse of this size. */
    private final Function<IMaterial, Point2d> d_matSize;
    
    /** d_texOrigin is the location in object space of the texture s,t origin to be used.
     */
    private final Point3d d_texOrigin;
    
    public PlanarCoordMapper(Function<IMaterial, Point2d> matSize, Point3d texOrigin) {
        this.d_matSize = matSize;
        this.d_texOrigin = texOrigin;
    }
    
    @Override
    public IElemSource<Point2d> getPrimSource(int iPrim) {
        return this;
    }

    @Override
    public Point2d getPrimVertElement(int iPrim, int iVert) {
        // With assertions disabled this returns null, so callers must use one of the generate
        // methods.
        assert false : "PlanarCoordMapper cannot be used to retrieve vertex elements - they must be generated instead";
        return null;
    }
    
    @Override
    public IElemSource<Point2d> subset(int iStart, int iEndExcl) {
        // we are unlimited in size, thus our subset is our self
        return this;
    }

    @Override
    public IElemSource<Point2d> transform(Class<Point2d> elemCls, UnaryOperator<Point2d> elemTransform) {
        // arbitrary vertex transforms are not applied
        return this;
    }

    @Override
    public int getNumPrims() {
        // -1 marks the source as unbounded, so callers cannot size arrays from it.
        return -1;
    }

    @Override
    public IElemSource<Point2d> postConcatenate(IElemSource<Point2d> other) {
        // This class does not override equals, so only this same mapper merges; any other source
        // yields null, meaning no combined source.
        return equals(other) ? this : null;
    }

    @Override
    public IElemSource<Point2d> preConcatenate(IElemSource<Point2d> other) {
        return postConcatenate(other);
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public ElementMesh<Point2d> generate(Class<Point2d> elemCls, List<? extends IPolygon> polys,
            IElemSource<Orient> poOrients, IPropsSrc polyProps, int primsPerVert, boolean bMapAllToOne) {
        
        Point2d[] uvPerVert = new Point2d[polys.size()*primsPerVert];
        // Fewer than three vertices per primitive span no plane to project onto, so every slot
        // gets zero UVs, all referencing one shared Point2d instance.
        switch (primsPerVert) {
        case 0:
        case 1:
        case 2:
            Arrays.fill(uvPerVert, new Point2d());
            break;
        default:
            // A one-element array lets the lambda advance the write index, since captured locals
            // must be effectively final.
            int[] iVert = new int[] {0};
            generate(elemCls, polys, poOrients, polyProps, 
                coord -> {
                    uvPerVert[iVert[0]] = coord;
                    iVert[0]++;
                });
            break;        
        }
        // The array holds polys.size()*primsPerVert slots; for example, 4 triangles give 12.
        return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, uvPerVert, primsPerVert);
    }
    
    @Override
    public List<Point2d> generate(Class<Point2d> elemCls, List<? extends IPolygon> polys,
            IElemSource<Orient> poOrients, IPropsSrc polyProps) {
        final ArrayList<Point2d> uvs = new ArrayList<>();
        generate(elemCls, polys, poOrients, polyProps, uvs::add);
        return uvs;
    }
    
    /** generate the texcoords for a list of primitives, passing each one to the sink. Non-polygon primitives are skipped. */
    public void generate(Class<Point2d> elemCls, List<? extends IPrimitive> prims, IElemSource<Orient> poOrients,
            IPropsSrc polyProps, Consumer<Point2d> sink) {
        
        final int nPrims = prims.size();
        // When all nPrims share one property set, the material size is looked up once and
        // polyProps.get(0) stands for every primitive.
        if (polyProps.getUniformCount(0, nPrims)==nPrims) {  // can we retrieve uvsize once?
            Point2d uvSize = d_matSize.apply(polyProps.get(0).getMaterial());
            // uBins is the reciprocal of the size: a size of 0.5 gives 2, so 0.5 units along u
            // maps to 1.0. A zero size gives Infinity.
            double uBins = 1/uvSize.x;
            double vBins = 1/uvSize.y;
            for (int iPrim=0; iPrim<prims.size(); iPrim++) {
                IPrimitive prim = prims.get(iPrim);
                if (prim instanceof IPolygon) {
                    generate((IPolygon)prim, poOrients.getPrimElement(iPrim), uBins, vBins, sink);
                }
            }
            
        } else {
            Iterator<?> it = polyProps.iterator();
            for (int iPrim=0; iPrim<prims.size(); iPrim++) {
                IPrimitive prim = prims.get(iPrim);
                // The iterator advances for every primitive, skipped or not, so the props stay
                // aligned with iPrim.
                IPrimProps props = (IPrimProps)it.next(); // one for each primitive, skipped or not
                if (prim instanceof IPolygon) {
                    generate((IPolygon)prim, poOrients.getPrimElement(iPrim), props, sink);
                }
            }
        }
    }
    
    /** Generate a single polygon's normalized UVs from planar params. 
     */
    private void generate(IPolygon poly, Orient orient, IPrimProps props, Consumer<Point2d> sink) {
        Point2d uvSize = d_matSize.apply(props.getMaterial());
        double uBins = 1/uvSize.x;
        double vBins = 1/uvSize.y;
        generate(poly, orient, uBins, vBins, sink);
    }
    
    /** Generate a single polygon's normalized UVs from planar params. 
     * @param orient of the loop - selects which side's normal is used for the projection.
     * Uses d_texOrigin as measure point, and dimensions uBins by vBins, i.e. 1/size.x, 1/size.y
     */
    private void generate(IPolygon poly, final Orient orient, final double uBins, final double vBins, Consumer<Point2d> sink) {
        
        // The loop winding decides which side's normal, and so which handedness of the u,v basis,
        // is used.
        Vector3d[] uvVecs = generateLocalVecs(poly.getNormal(orient == Orient.CCW));

        // One UV is emitted per polygon point, loop by loop in point order.
        for (int nLoops=poly.getNumLoops(), l=0; l<nLoops; l++) {
            for (int nPt=poly.getNumPoints(l), p=0; p<nPt; p++) {
                Point3d pt = poly.getPoint(l, p);
                sink.accept(generateTexUV(d_texOrigin, uBins, vBins, uvVecs[0], uvVecs[1], pt));
            }
        }
    }
    
    /** Generate texcoords for the baked mesh of a single primitive, projected onto the plane of its averaged normal. Returns null for other mesh types. */
    @Override
    public ElementMesh<Point2d> generate(Class<Point2d> elemCls, IPrimitive cPrim, Orient orient,
            Mesh baked, IPrimProps props) {
        
        // The loop below reads indices three at a time, so only triangle meshes are handled.
        if (baked.primtype != Mesh.TRIANGLES && baked.primtype != 3) {
            return null;
        }

        double uBins, vBins;
        Point2d[] uvs;
        
        Vector3d normDir;
        
        Point3d[] vertBuff = new Point3d[3]; // triangle buffer
        List<Point3d> baseVerts = Arrays.asList(vertBuff);
        boolean bCCW = orient == Orient.CCW;
        Vector3d normSum = new Vector3d(0,0,0);
        for (int iIndex=0; iIndex<baked.indices.length;) {
            vertBuff[0] = baked.vertices[baked.indices[iIndex++]];
            vertBuff[1] = baked.vertices[baked.indices[iIndex++]];
            vertBuff[2] = baked.vertices[baked.indices[iIndex++]];
            Vector3d norm = Util3D.simplePolygonNormal(baseVerts, bCCW);
            // Degenerate triangles give a null normal and add nothing to the sum.
            if (norm!=null) normSum.add(norm);
        }
        // A zero sum, from all-degenerate triangles or normals that cancel, falls back to +Z.
        if (normSum.length()>0) {
            normSum.scale(1.0/ baked.getNumPrims(Mesh.LINES));
            // Unit length is restored here because generateLocalVecs expects a normalized normal.
            normSum.normalize();
            normDir = normSum;
        } else {
            normDir = GeomConstants.VEC3D_ZPOS;
        }

        Vector3d[] uvVecs = generateLocalVecs(normDir);
        Point2d uvSize = d_matSize.apply(props.getMaterial());
        uBins = 1/uvSize.x;
        vBins = 1/uvSize.y;
        
        // One UV per baked vertex, shared between triangles through baked.indices.
        uvs = new Point2d[baked.vertices.length];
        for (int p=0; p<baked.vertices.length; p++) {
            Point3d pt = baked.vertices[p];
            uvs[p] = generateTexUV(d_texOrigin, uBins, vBins, uvVecs[0], uvVecs[1], pt);
        }
            
        return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, uvs, baked.indices, baked.getNumVertsPerPrim());
    }
    
    /** generate normalized texture coords (u,v) for a single point (pt), given measure origin and vectors plus scales uBins and vBins */
    private static Point2d generateTexUV(Point3d origin, double uBins, double vBins, Vector3d uVec, Vector3d vVec, Point3d pt) {
        // offset from the origin
        double px = pt.x-origin.x;
        double py = pt.y-origin.y;
        double pz = pt.z-origin.z;
        
        // Projects the offset onto the basis. For example, offset (2,0,0) with uVec (1,0,0) and
        // uBins 0.5 gives u = 1.
        double u = uVec.x*px + uVec.y*py + uVec.z*pz; // dot products
        double v = vVec.x*px + vVec.y*py + vVec.z*pz;
        
        return new Point2d(uBins*u, vBins*v);
    }
    
    /** Generate local u,v vectors for use as a texture coordinate basis. normal should be a NORMALIZED normal. */
    private static Vector3d[] generateLocalVecs(Vector3d normal) {
        Vector3d uvVec1;
        // A normal along Z has no XY part to rotate, so X is used as u. Otherwise u is the
        // normal's XY part turned 90 degrees, which lies in the plane.
        if (normal.x==0 && normal.y==0) {
            uvVec1 = new Vector3d(1,0,0);
        } else {
            uvVec1 = new Vector3d(-normal.y, normal.x, 0);
            uvVec1.normalize();
        }

        // v = normal × u completes a basis in the plane, perpendicular to u.
        Vector3d uvVec2 = Util3D.cross(normal, uvVec1);
        uvVec2.normalize();

        return new Vector3d[] {uvVec1, uvVec2};
    }
}
