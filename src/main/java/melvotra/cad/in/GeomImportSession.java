/*
 * Fills the tree through a stack of node builders that starts with a root and ends with
 * endSession. Each end call pops a builder, or closes a geometry block, and adds the built node to
 * the builder now on top. Materials are collected by id and looked up when each geometry block
 * ends. Geometry calls append to shared vertex, UV and index buffers, which beginGeom clears. Node
 * and geometry handles come from one counter, and the blocks map keeps every handle for
 * insertReference.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.measure.unit.SI;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.cad.in.fbx.FbxPropEditor;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.IdentityXform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.image.Image;
import melvotra.io.FileSystem;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;

/**
 * Builds the imported model as a tree of IGeomNodes: a node per SDK node (its name in NAME), a node with a
 * MatrixXform per pushed model transform, and a node per geometry block holding its polygons, shells and
 * meshes as a triangle Mesh and its polylines as a line Mesh, with its MATERIAL and UVs in its elements.
 * The root scales the model from its length unit (UnitsPnl.LENGTH_UNIT) to metres, and turns it to Z up
 * when its up axis is Y; it goes to the callback when the session ends.
 */
public class GeomImportSession implements IGeomImportSession {

	public interface ICallback {
		/** the imported model, once the session ended */
		void imported(IGeomNode model);
	}

	/** a node's name, in its elements */
	public static final IPropertySet.Prop<String> NAME = new IPropertySet.Prop<>("GeomImportSession.NAME", null);
	/** the material of a geometry block's node, in its elements */
	public static final IPropertySet.Prop<IMatAttrs> MATERIAL = new IPropertySet.Prop<>("GeomImportSession.MATERIAL", null);

	/** a node being built */
	private static class NodeBuilder {
		final String name;
		/**
		 * 0 for the root and for pushed transforms; beginNode hands out numbers from 1 upward.
		 */
		final long handle;
		final ITransform xform;
		final NodeProps props;
		/**
		 * The finished child nodes, collected until this builder ends.
		 */
		final List<IGeomNode> children = new ArrayList<>();
		NodeBuilder(String name, long handle, ITransform xform, NodeProps props) {
			this.name = name;
			this.handle = handle;
			this.xform = xform;
			this.props = props;
		}
	}

	private final ICallback d_callback;
	private final IPropertySet d_props;

	/**
	 * Filled by endMaterial. A later material with the same id replaces the earlier one.
	 */
	private final Map<Integer, MatAttrs> d_materials = new HashMap<>();
	private int d_matId;
	/**
	 * The material being built. Every apply call's result is stored back here.
	 */
	private MatAttrs d_material;

	/**
	 * The top of the stack is the node that receives new children. The root stays at the bottom
	 * until endSession.
	 */
	private final Deque<NodeBuilder> d_nodes = new ArrayDeque<>();
	/**
	 * A node can be added again as a child through insertReference, so one node object may have
	 * several parents.
	 */
	private final Map<Long, IGeomNode> d_blocks = new HashMap<>();
	private long d_nextHandle = 1;

	private long d_geomHandle;
	/**
	 * d_uvs runs parallel to d_verts: addPoints gives every vertex a zero UV, and polygonOut
	 * overwrites it.
	 */
	private final List<Point3d> d_verts = new ArrayList<>();
	private final List<Point2d> d_uvs = new ArrayList<>();
	private boolean d_hasUVs;
	private final List<Integer> d_tris = new ArrayList<>(), d_lines = new ArrayList<>();

	/**
	 * -1 until setCurrentMatl, so no layer material applies at first.
	 */
	private int d_currMatl = -1;
	private Color d_currColor;

	public GeomImportSession(ICallback callback, IPropertySet props) {
		d_callback = callback;
		d_props = props;
		d_nodes.push(new NodeBuilder(null, 0, IdentityXform.INSTANCE, null));
	}

	/** @return true when the model's up axis is Y */
	protected boolean isYUp(IPropertySet props) {
		return props.get(FbxPropEditor.Y_UP);
	}

	// materials

	@Override
	public void beginMaterial(int matId, String group, boolean twosided) {
		d_matId = matId;
		d_material = new MatAttrs(IMatAttrs.OPTIONS, twosided ? 0 : IMatAttrs.OPT_ONESIDED);
	}

	@Override
	public void endMaterial() {
		// The channel setters write to d_material whatever matId they receive, so they take effect
		// only between beginMaterial and endMaterial.
		d_materials.put(d_matId, d_material);
	}

	@Override
	public void setMatlChnlColor(int matId, int channel, int rgb, int alpha) {
		// The alpha goes to the top byte and rgb is masked to 24 bits; rgb 0x336699 with alpha 128
		// gives ARGB 0x80336699. An out-of-range channel ordinal throws.
		d_material = d_material.applyColor(MatChannel.values()[channel], new Color(alpha << 24 | rgb & 0xFFFFFF, true));
	}

	@Override
	public void setMatlChnlMap(int matId, double mix, int uvSet, int tileMode, String channel, String filename) {
		// valueOf throws for an unknown channel name. Only wraps that need a border colour get
		// black. UV set 0 uses the default name; set 2 gets the default name with "2" appended.
		final MatChannel ch = MatChannel.valueOf(channel);
		final Texture.Wrap wrap = Texture.Wrap.values()[tileMode];
		final Texture tex = new Texture(Image.loadUnchecked(filename, FileSystem.INSTANCE.getStreamSrc(filename, 0)),
				Texture.Mode.MODULATE, wrap, wrap.requiresBorderColor ? Color.BLACK : null,
				uvSet == 0 ? Texture.DEFAULT_UVSET_NAME : Texture.DEFAULT_UVSET_NAME + uvSet);
		d_material = d_material.applyTexture(ch, tex).applyFade(ch, mix);
	}

	@Override
	public void setMatlChnlParams(int matId, double... params) {
		// params[0] is the shininess, and params[i] is the fade of the channel with ordinal i-1.
		// Empty params throw ArrayIndexOutOfBoundsException.
		d_material = d_material.apply(IMatAttrs.SHININESS, params[0]);
		for (int i = 1; i < params.length; i++)
			d_material = d_material.applyFade(MatChannel.values()[i - 1], params[i]);
	}

	@Override
	public void setCurrentColor(int dfltColor, int aciColor, int trueColorRGB, int entityTranslucency) {
		// A negative true colour clears the current colour. Alpha is 255 minus the translucency,
		// so 0 is opaque and 64 gives alpha 191.
		d_currColor = trueColorRGB < 0 ? null : new Color((255 - entityTranslucency) << 24 | trueColorRGB & 0xFFFFFF, true);
	}

	@Override
	public void setCurrentMatl(int layerHandle) {
		d_currMatl = layerHandle;
	}

	/**
	 * @return the material of the geometry being built: that of the innermost node naming one, else the current
	 * material, with the current colour as its diffuse colour where it has none; null when there is neither
	 */
	protected IMatAttrs getCurrentMaterial() {
		int matId = d_currMatl;
		// ArrayDeque iterates from the most recently pushed builder, so the innermost node with a
		// material id overrides the layer material.
		for (NodeBuilder b : d_nodes) {
			if (b.props != null && b.props.matId >= 0) {
				matId = b.props.matId;
				break;
			}
		}
		final MatAttrs mat = d_materials.get(matId);
		// The current colour is applied only when the material has no diffuse colour; with no
		// material it goes onto a fresh MatAttrs.
		if (d_currColor == null || mat != null && mat.isDefined(IMatAttrs.DIFFUSE_COLOR))
			return mat;
		return (mat != null ? mat : new MatAttrs()).applyColor(MatChannel.DIFFUSE, d_currColor);
	}

	// nodes

	@Override
	public void pushModelTransform(double[] m) {
		// Matrix4d reads the 16 values row by row.
		d_nodes.push(new NodeBuilder(null, 0, new MatrixXform(new Matrix4d(m)), null));
	}

	@Override
	public void popModelTransform() {
		// The transform's builder ends like a node, becoming an unnamed child that carries its
		// MatrixXform.
		endNode();
	}

	@Override
	public long beginNode(String name, NodeProps flagsLayerMatlId) {
		d_nodes.push(new NodeBuilder(name, d_nextHandle, IdentityXform.INSTANCE, flagsLayerMatlId));
		// Returns the handle just stored in the builder, then advances the counter.
		return d_nextHandle++;
	}

	@Override
	public void endNode() {
		final NodeBuilder b = d_nodes.pop();
		final PropertySet elems = new PropertySet();
		if (b.name != null)
			elems.set(NAME, b.name);
		// A node has no geometry of its own; its blocks and subnodes are its children.
		final IGeomNode node = GeomNodeUtil.newNode(b.xform, GeomGroup.EMPTY, elems, b.children);
		d_blocks.put(b.handle, node);
		d_nodes.peek().children.add(node);
	}

	@Override
	public void insertReference(long session) {
		// An unknown handle is ignored, as is a geometry block that endGeom did not file.
		final IGeomNode node = d_blocks.get(session);
		if (node != null)
			d_nodes.peek().children.add(node);
	}

	@Override
	public void endSession() {
		while (d_nodes.size() > 1) // what an interrupted import left open
			endNode();
		// s is metres per file unit: for inches, 0.0254.
		final double s = d_props.get(UnitsPnl.LENGTH_UNIT).getConverterTo(SI.METER).convert(1);
		// Row-major, so the Y-up matrix maps (x, y, z) to (s·x, −s·z, s·y), turning the Y axis
		// into Z; otherwise it only scales by s.
		final Matrix4d m = isYUp(d_props) ? new Matrix4d(s, 0, 0, 0, 0, 0, -s, 0, 0, s, 0, 0, 0, 0, 0, 1)
				: new Matrix4d(s, 0, 0, 0, 0, s, 0, 0, 0, 0, s, 0, 0, 0, 0, 1);
		d_callback.imported(GeomNodeUtil.newNode(new MatrixXform(m).optimize(), GeomGroup.EMPTY, new PropertySet(), d_nodes.pop().children));
	}

	// geometry

	@Override
	public long beginGeom() {
		// Clears the buffers of the previous block. The handle comes from the same counter as the
		// node handles, so the two never collide.
		d_geomHandle = d_nextHandle++;
		d_verts.clear();
		d_uvs.clear();
		d_tris.clear();
		d_lines.clear();
		d_hasUVs = false;
		return d_geomHandle;
	}

	@Override
	public void endGeom() {
		final Point3d[] verts = d_verts.toArray(new Point3d[0]);
		final List<IGeom> geoms = new ArrayList<>();
		final PropertySet elems = new PropertySet();
		// Triangles and lines share one vertex array. UVs are attached only to triangles and only
		// when some polygon gave them, indexed like the triangles with three per primitive.
		if (!d_tris.isEmpty()) {
			final int[] tris = d_tris.stream().mapToInt(Integer::intValue).toArray();
			geoms.add(new Mesh(Mesh.TRIANGLES, verts, tris));
			if (d_hasUVs)
				elems.set(Elements.UV, Map.of("teciuv0x193fa", new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, d_uvs.toArray(new Point2d[0]), tris, 3)));
		}
		if (!d_lines.isEmpty())
			geoms.add(new Mesh(Mesh.LINES, verts, d_lines.stream().mapToInt(Integer::intValue).toArray()));
		// A block with no triangles and no lines adds no node and is not filed under its handle.
		if (geoms.isEmpty())
			return;
		// The material is read when the block ends, so colour and layer calls made inside the
		// block count.
		final IMatAttrs mat = getCurrentMaterial();
		if (mat != null)
			elems.set(MATERIAL, mat);
		// A single mesh is used directly; a triangle and a line mesh go into a GeomGroup.
		final IGeomNode node = GeomNodeUtil.newNode(IdentityXform.INSTANCE, geoms.size() == 1 ? geoms.get(0) : new GeomGroup(geoms), elems, List.of());
		d_blocks.put(d_geomHandle, node);
		d_nodes.peek().children.add(node);
	}

	/** adds the points; @return the index of the first */
	private int addPoints(double[] xyz) {
		final int base = d_verts.size();
		// Trailing values that do not make a full point are ignored: 7 values give 2 points.
		for (int i = 0; i + 2 < xyz.length; i += 3) {
			d_verts.add(new Point3d(xyz[i], xyz[i + 1], xyz[i + 2]));
			d_uvs.add(new Point2d());
		}
		return base;
	}

	/** a fan of triangles over the polygon of the vertices at these indices */
	private void addFan(int... iVerts) {
		// n vertices give n−2 triangles, all sharing the first: 0..4 gives (0,1,2), (0,2,3),
		// (0,3,4). Fewer than three vertices give none.
		for (int i = 1; i + 1 < iVerts.length; i++) {
			d_tris.add(iVerts[0]);
			d_tris.add(iVerts[i]);
			d_tris.add(iVerts[i + 1]);
		}
	}

	@Override
	public void polygonOut(double[] xyz, double[] xA, double[] yA) {
		final int base = addPoints(xyz);
		final int[] iVerts = new int[d_verts.size() - base];
		for (int i = 0; i < iVerts.length; i++) {
			iVerts[i] = base + i;
			// UVs cover only the first xA.length points. yA is read at the same index, so it must
			// be at least as long as xA.
			if (xA != null && i < xA.length) {
				d_uvs.get(base + i).set(xA[i], yA[i]);
				d_hasUVs = true;
			}
		}
		addFan(iVerts);
	}

	@Override
	public void polylineOut(double[] pxyz) {
		final int base = addPoints(pxyz);
		// Starts at this polyline's first point, so it never joins the previous one; n points give
		// n−1 segments.
		for (int i = base; i + 1 < d_verts.size(); i++) {
			d_lines.add(i);
			d_lines.add(i + 1);
		}
	}

	@Override
	public void shellProc(int linearProps, double[] vxyz, int[] ivs,
		double[] txyz, String[] uvLevels, int[] uvCounts, int vCount, double[] uvPtTemp,
		int[] invIvs, int uvPtTemp1, boolean[] isArbitrary, int[] perFaceFlags, int[] uvFaceProps) {
		final int base = addPoints(vxyz);
		// Only vxyz and ivs are read. Each record is a count followed by that many indices, so the
		// step is |count|+1. For {4,0,1,2,3,-3,4,5,6} the quad is fanned and the hole is skipped.
		for (int i = 0; i < ivs.length; i += Math.abs(ivs[i]) + 1) {
			if (ivs[i] < 0)
				continue; // a hole: the face is filled whole
			final int[] face = new int[ivs[i]];
			for (int k = 0; k < face.length; k++)
				face[k] = base + ivs[i + 1 + k];
			addFan(face);
		}
	}

	@Override
	public void meshProc(int rows, int columns, int arrayLen, double[] vertices, boolean[] triangles) {
		final int base = addPoints(vertices);
		for (int r = 0; r + 1 < rows; r++) {
			for (int c = 0; c + 1 < columns; c++) {
				// The cell flags run row by row with columns−1 cells per row.
				if (triangles != null && !triangles[r * (columns - 1) + c])
					continue;
				// Vertices run row by row, columns wide. With columns 3, cell (1,0) has i = base+3
				// and fans the quad base+3, base+4, base+7, base+6 into two triangles.
				final int i = base + r * columns + c;
				addFan(i, i + 1, i + columns + 1, i + columns);
			}
		}
	}

	@Override
	public void metafileProc(double[] xyz, double[] xAxis, double[] yAxis) {
		// Five points, origin, +x, +x+y, +y and the origin again, so the polyline closes the
		// rectangle in four segments.
		final double[] frame = new double[15];
		for (int k = 0; k < 3; k++) {
			frame[k] = frame[12 + k] = xyz[k];
			frame[3 + k] = xyz[k] + xAxis[k];
			frame[6 + k] = xyz[k] + xAxis[k] + yAxis[k];
			frame[9 + k] = xyz[k] + yAxis[k];
		}
		polylineOut(frame);
	}

	// curves and text: sent tessellated instead

	@Override
	public boolean circleProc(double[] xyz, double radius, double[] normxyz, double[] xAxis) {
		// Returning false makes the SDK send the curve tessellated, as polylines or polygons.
		return false;
	}

	@Override
	public boolean plineProc(double ltScale, double[] pxy, double[] bulges,
		double[] widths, int[] vis, double elevation, double[] normGd10,
		boolean plyClosed, double[] uvs, int vcount1, int vcount2) {
		return false;
	}

	@Override
	public boolean circularArcProc(double[] dblCtrXy, double dblRadius,
		double[] dblNormXyz, double[] dblStartXyz, double dblThick,
		int boolX, double[] dblLenCurve) {
		return false;
	}

	@Override
	public boolean circularArcProc(double[] startXyz, double[] midXyz,
		double[] endXyz, int intGd10, double[] normXyz) {
		return false;
	}

	@Override
	public boolean ellipticalArcProc(double[] xyz, double[] majorAxisXyz,
		double radiusRatio, double[] normXyz, double startAngle,
		double[] xAxisXyz, double endAngle, double thickness,
		double[] arbAxisXyz, int bool1ArbAxis, double[] lenCurve) {
		return false;
	}

	@Override
	public boolean textProc(double[] xyz10, double[] normGd10, double[] xAxis,
		String value, boolean bool2, int intGc71, double[] vcount2) {
		return false;
	}
}
