package melvotra.cad.in;

/**
 * Receives a CAD model from the native SDK during CadImporter.importCad: materials, nodes with their
 * geometry, model transforms and references to blocks already sent. Coordinates are flat x,y,z arrays.
 */
public interface IImportSession {

	/** starts material matId, named group; its channels follow until endMaterial */
	public void beginMaterial(int matId, String group, boolean twosided);

	public void endMaterial();

	/** colour of a channel (a MatChannel ordinal) of material matId: rgb as 0xRRGGBB, with its alpha (0..255) */
	public void setMatlChnlColor(int matId, int channel, int rgb, int alpha);

	/** texture map of a channel (a MatChannel name) of material matId, mixed in by mix, on uv set uvSet, tiled by tileMode (a Texture.Wrap ordinal) */
	public void setMatlChnlMap(int matId, double mix, int uvSet, int tileMode, String channel, String filename);

	/** the other parameters of material matId: its shininess, then the fade of each channel in MatChannel order, as many as given */
	public void setMatlChnlParams(int matId, double... params);

	/** the following nodes and geometry lie in the frame of this 4x4 row-major matrix, until popModelTransform */
	public void pushModelTransform(double[] m);

	public void popModelTransform();

	/** starts a block of geometry in the current node; @return its handle for insertReference */
	public long beginGeom();

	public void endGeom();

	/** starts a child node of the current node; @return its handle for insertReference */
	public long beginNode(String name, NodeProps flagsLayerMatlId);

	public void endNode();

	/** the import is over, whether it finished or not */
	public void endSession();

	/** inserts again the node or geometry block of a handle given by beginNode or beginGeom */
	public void insertReference(long session);

	/** colour of the following geometry: its true colour (-1 when none), else its AutoCAD colour index (dfltColor's when 0 or 256: by block, by layer) */
	public void setCurrentColor(int dfltColor, int aciColor, int trueColorRGB, int entityTranslucency);

	/** the following geometry takes the material of this layer */
	public void setCurrentMatl(int layerHandle);

	/** a polygon, with the texture coordinates of its points (xA the u, yA the v; empty when none) */
	public void polygonOut(double[] xyz, double[] xA, double[] yA);

	/** a polyline through the points */
	public void polylineOut(double[] pxyz);

	/** a shell: vertices vxyz and the face list ivs (a count then that many vertex indices, per face; a negative count is a hole of the face before) */
	public void shellProc(int linearProps, double[] vxyz, int[] ivs,
		double[] txyz, String[] uvLevels, int[] uvCounts, int vCount, double[] uvPtTemp,
		int[] invIvs, int uvPtTemp1, boolean[] isArbitrary, int[] perFaceFlags, int[] uvFaceProps);

	/** a grid of rows x columns vertices; triangles, when given, tells per cell whether to draw it */
	public void meshProc(int rows, int columns, int arrayLen, double[] vertices, boolean[] triangles);

	/** the curve and text procs return false when the session wants them tessellated instead */
	public boolean circleProc(double[] xyz, double radius, double[] normxyz, double[] xAxis);

	public boolean plineProc(double ltScale, double[] pxy, double[] bulges,
		double[] widths, int[] vis, double elevation, double[] normGd10,
		boolean plyClosed, double[] uvs, int vcount1, int vcount2);

	/** the frame of an embedded metafile: its origin and the two sides */
	public void metafileProc(double[] xyz, double[] xAxis, double[] yAxis);

	public boolean circularArcProc(double[] dblCtrXy, double dblRadius,
		double[] dblNormXyz, double[] dblStartXyz, double dblThick,
		int boolX, double[] dblLenCurve);

	public boolean circularArcProc(double[] startXyz, double[] midXyz,
		double[] endXyz, int intGd10, double[] normXyz);

	public boolean ellipticalArcProc(double[] xyz, double[] majorAxisXyz,
		double radiusRatio, double[] normXyz, double startAngle,
		double[] xAxisXyz, double endAngle, double thickness,
		double[] arbAxisXyz, int bool1ArbAxis, double[] lenCurve);

	public boolean textProc(double[] xyz10, double[] normGd10, double[] xAxis,
		String value, boolean bool2, int intGc71, double[] vcount2);
}
