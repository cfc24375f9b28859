/*
 * Wraps a native CAD import library behind a Java object whose JNI calls all run on one shared
 * worker thread. A caller opens a file with openCad, which records the detected importer type and
 * file name. That type then picks the geometry target, the property editors and the settings
 * passed back to native code. importCad then streams the model into one or more import sessions
 * through a fan-out adapter. While native code runs, progress travels both ways through a small
 * direct int buffer that a timer polls.
 */
package melvotra.cad.in;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.measure.unit.NonSI;

import melvotra.Intl;
import melvotra.cad.in.fbx.FbxPropEditor;
import melvotra.cad.in.teigha.TeighaGeomImportSession;
import melvotra.cad.in.teigha.TeighaPropEditor;
import melvotra.cad.in.teigha.TeighaTriangulationPnl;
import melvotra.geometry.AABox;
import melvotra.gui.IEditor;
import melvotra.io.FilenameManager;
import melvotra.units.IUnitSrc;
import melvotra.util.IPropertySet;
import melvotra.util.TaskProgress;

public class CadImporter {

	public static final int
		/**Teigha importer.*/
		TYPE_TEIGHA = 0,
		/**FBX importer.*/
		TYPE_FBX = 1;

	static {
		System.loadLibrary("melvotra"); // the CAD SDK's JNI functions
	}

	/**
	 * No Java code here reads or writes this field; only the native methods can use it.
	 */
	private long d_peerObj;

	/**
	 * Starts at -1, which matches neither TYPE_TEIGHA nor TYPE_FBX, so every type switch falls to
	 * its "nothing opened" branch until openCad succeeds.
	 */
	private int d_openedType = -1;
	private String d_openedFn = "";


	private native void create();

	private native void destroy();

	private native int jniOpen(String filename, IntBuffer progress) throws IOException;

	private native int jniGetLengthUnit();
	
	private native double[] jniGetModelBounds();

	private native void jniImportCad(IImportSession session, IntBuffer progress) throws IOException, CancellationException;

	private native int jniSetTriangulationParams(double normalTol, int density);
	
	private native int jniDetectExporter();


	/** @return the supported types, interleaved ext/description*/
	public static String[] getSupportedFileFormats() {
		// Pairs are laid out as extension then description, so even indices (0, 2, 4, 6, 8) hold
		// extensions and the odd index after each holds its translated label.
		return new String[] {"dxf", Intl.intl("Drawing Exchange Format File"), "dwg", Intl.intl("Drawing (AutoDesk)"), "fbx", Intl.intl("Autodesk FBX"), "dae", Intl.intl("Collada DAE"), "obj", Intl.intl("Alias OBJ")};
	}

	public CadImporter() {
		// The native peer is created on the shared import thread, the same thread every later
		// native call uses.
		run(() -> create());
	}

	@Override
	public void finalize() throws Throwable {
		// Releasing the native peer also goes through run, so destroy runs on the import thread
		// even when finalization happens on another thread.
		freeData();
		super.finalize();
	}

	public void freeData() {
		run(() -> destroy());
	}

	/**
	 * A weak reference lets the worker thread be collected once it dies; the executor's factory
	 * updates the reference to point at any replacement thread.
	 */
	private static volatile WeakReference<Thread> s_currThread = new WeakReference<>(null);
	private static final ExecutorService s_executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			final Thread t = Executors.defaultThreadFactory().newThread(r);
			System.out.println("Creating new CAD import thread: "+t);
			s_currThread = new WeakReference<>(t);
			return t;
		}
	});
	private void run(Runnable r) {
		// A call that is already on the worker runs inline. Submitting to the single-thread
		// executor from its own thread and then waiting would block forever.
		if (Thread.currentThread() == s_currThread.get()) {
			r.run();
		} else {
			try {
				s_executor.submit(r).get();
			} catch (Throwable x) {
				// Failures are only printed, so callers of create and destroy never see an
				// exception.
				x.printStackTrace();
			}
		}
	}
	/**
	 * Any failure, including one thrown by the callable itself, returns dflt. For example, a bad
	 * native array or enum index yields the caller's fallback value instead of an exception.
	 */
	private <T> T call(T dflt, Callable<T> c) {
		try {
			if (Thread.currentThread() == s_currThread.get())
				return c.call();
			return s_executor.submit(c).get();
		} catch (Throwable x) {
			return dflt;
		}
	}

	/**
	 * Unlike call, failures propagate. IOException and CancellationException keep their type;
	 * anything else, including an interrupted wait, becomes an IOException.
	 */
	private void runIO(Callable<?> c) throws IOException, CancellationException {
		try {
			if (Thread.currentThread() == s_currThread.get())
				c.call();
			else
				s_executor.submit(c).get();
		} catch (ExecutionException xx) {
			if (xx.getCause() instanceof IOException) throw ((IOException)xx.getCause());
			if (xx.getCause() instanceof CancellationException) throw ((CancellationException)xx.getCause());
			// The message is built from the cause's simple class name and message, e.g.
			// "IllegalStateException: bad header".
			throw new IOException(format(xx.getCause()), xx.getCause());
		} catch (IOException | CancellationException x) {
			throw x;
		} catch (Throwable x) {
			throw new IOException(x);
		}
	}

	private static String format(Throwable x) {
		return x.getClass().getSimpleName()+": "+x.getLocalizedMessage();
	}


	public void openCad(TaskProgress task, String filename) throws IOException, CancellationException { // opened type and filename available afterward

		String base = new File(filename).getName();
		// The percentage is computed in float before truncating. For example, current 25 and max
		// 200 give 0.125 * 100 = 12%, where integer division would give 0.
		task.setMessageGenerator((current, max) -> {
			switch (current) {
				case TaskProgress.INDETERMINATE: return String.format(Intl.intl("Opening %s"), base);
				default: return String.format(Intl.intl("Opening %s: %d %%"), base, (int)(((float)current/max)*100));
			}
		});

		final NativeProgress progress = new NativeProgress(task);
		try {
			runIO(() -> {
				// Type and file name are assigned only after jniOpen returns, so a failed open
				// leaves the previous values in place.
				d_openedType = jniOpen(filename, progress.buffer);
				d_openedFn = filename;
				return null;
			});
		} finally {
			// The polling timer is cancelled even when the open fails or is cancelled; otherwise
			// its thread would keep running every 16 ms.
			progress.end();
		}
	}

	private static Timer newUITimer(String name, Runnable r) {
		// The timer runs r immediately and then every 16 ms on its own non-daemon thread, so the
		// caller must cancel it.
		Timer timer = new Timer(name);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				r.run();
			}
		}, 0, 16);
		return timer;
	}

	public IGeomImportSession createCompatibleGeomTarget(GeomImportSession.ICallback callback, IPropertySet props) {
		// Returns null when no file has been opened or the opened type is unknown.
		switch (d_openedType) {
		case TYPE_TEIGHA:
			return new TeighaGeomImportSession(callback, props);
		case TYPE_FBX:
			return new GeomImportSession(callback, props);
		}
		return null;
	}

	public int getLengthUnit() {
		return call(0, () -> jniGetLengthUnit());
	}
	
	public AABox getModelBounds() {
		return call(new AABox(), () -> {
			final double[] b = jniGetModelBounds();
			// Expects at least six values from native code. A null or shorter array throws, and
			// call turns that into an empty AABox.
			return new AABox(b[0], b[1], b[2], b[3], b[4], b[5]);
		});
	}
	
	/**
	 * @return true if getModelBounds() is expected to be slow
	 */
	public boolean isBoundsSlow() {
		// DXF files under the Teigha importer report fast bounds and other Teigha extensions
		// report slow ones. FBX is always fast, and an unopened importer (type -1) reports slow.
		switch (d_openedType) {
		case TYPE_TEIGHA:
			return !FilenameManager.getExtension(d_openedFn).equalsIgnoreCase("dxf");
		case TYPE_FBX:
			return false;
		}
		return true;
	}

	/**Passes the triangulation settings to the native importer; returns 0 on failure*/
	public int setTriangulationParams(double deviation, int fidelity) {
		return call(0, () -> jniSetTriangulationParams(deviation, fidelity));
	}
	
	public static enum Exporter {
		SIMLAB, UNKNOWN
	}
	public Exporter detectExporter() {
		return call(Exporter.UNKNOWN, () -> {
			final int e = jniDetectExporter();
			// An ordinal outside the enum's range throws, and call maps that to UNKNOWN.
			return Exporter.values()[e];
		});
	}
	
	public void initProperties(IPropertySet out, boolean setDefaults) {
		if(!setDefaults)
			return; //only defaulting properties is currently supported
		
		// Unit defaults come first for every type; FBX files then also get the detected exporter
		// stored and its defaults applied.
		UnitsPnl.initProps(out, d_openedFn, this);
		if(d_openedType == TYPE_FBX) {
			final Exporter exporter = detectExporter();
			out.set(ExporterPnl.DETECTED_EXPORTER, exporter);
			ExporterPnl.initExporter(out, exporter);
		}
	}

	public static class Editor {
		public final String desc;
		public final IEditor<IPropertySet> editor;
		public final List<? extends IPropertySet.Prop<?>> props;
		public Editor(String desc, IEditor<IPropertySet> editor, List<? extends IPropertySet.Prop<?>> props) {
			this.desc = desc;
			this.editor = editor;
			this.props = props;
		}
	}
	
	public List<Editor> createPropertyEditors(boolean modal, boolean setDefaults, IPropertySet props, IUnitSrc lengthDflt) {
		if(!setDefaults) //only defaulting properties is currently supported
			return Collections.emptyList();
			
		final List<Editor> out = new ArrayList<>();
		// Editors are listed in this order: the FBX exporter panel (FBX only), then units, then
		// type-specific import settings.
		if(d_openedType == TYPE_FBX) {
			out.add(new Editor(Intl.intl("FBX Exporter"), new ExporterPnl(props), ExporterPnl.PROPS));
		}
		out.add(new Editor(Intl.intl("Units"), new UnitsPnl(lengthDflt, modal), UnitsPnl.PROPS));
		switch (d_openedType) {
		case TYPE_TEIGHA:
			out.add(new Editor(Intl.intl("Import Settings"), new TeighaPropEditor(), TeighaPropEditor.PROPS));
			break;
		case TYPE_FBX:
			out.add(new Editor(Intl.intl("Import Settings"), new FbxPropEditor(), FbxPropEditor.PROPS));
			break;
		default:
			// With no recognised opened type the whole list is discarded, including the Units
			// editor already added.
			return Collections.emptyList();
		}
		return out;
	}

	public void setProperties(IPropertySet props) {
		switch (d_openedType) {
		case TYPE_TEIGHA:
			// The normal tolerance is converted to degrees before being passed. Only Teigha files
			// forward settings; other types ignore the properties.
			setTriangulationParams(props.get(TeighaTriangulationPnl.NORMAL_TOLERANCE).get(NonSI.DEGREE_ANGLE), props.get(TeighaTriangulationPnl.BETWEEN_KNOTS).intValue());
			break;
		}
	}

	/** Imports the opened CAD into all given sessions, reporting to the progress*/
	public void importCad(TaskProgress progress, IImportSession... session) throws IOException, CancellationException {

		progress.setMessageGenerator((current, max) -> {
			switch (current) {
				case TaskProgress.INDETERMINATE: return Intl.intl("Importing objects");
				default: return String.format(Intl.intl("Importing object: %1$d / %2$d"), current, max);
			}
		});
		
		final NativeProgress pb = new NativeProgress(progress);
		try {
			runIO(() -> {
				// The splitter is built on the worker thread, and endSession runs in a finally
				// block, so every recipient is told the session ended even when import fails or is
				// cancelled.
				final IImportSession s = new ImportSessionSplitter(session);
				try {
					jniImportCad(s, pb.buffer);
				} finally {
					s.endSession();
				}
				return null;
			});
		} finally {
			pb.end();
		}
	}
	
	/**
	 * Forwards each callback from native import to every recipient in turn. Methods that return a
	 * value give back only the value from the last recipient called.
	 */
	private static class ImportSessionSplitter implements IImportSession {



		private IImportSession[] d_recipients;



		public ImportSessionSplitter( IImportSession[] recipients )
		{
			d_recipients = recipients;
			// Reverses the caller's array in place: with sessions A, B, C the call order becomes
			// C, B, A. The first session passed is therefore called last and supplies every return
			// value.
			for (int i = 0; i < recipients.length / 2; i++) {
				int i2 = recipients.length - 1 - i;
				IImportSession s = recipients[i];
				recipients[i] = recipients[i2];
				recipients[i2] = s;
			}
		}



		public void beginMaterial( int matId, String group, boolean twosided )
		{
			for (IImportSession s: d_recipients) s.beginMaterial(matId, group, twosided);
		}



		public void endMaterial()
		{
			for (IImportSession s: d_recipients) s.endMaterial();
		}



		public void setMatlChnlColor( int matId, int channel, int r, int g )
		{
			for (IImportSession s: d_recipients) s.setMatlChnlColor(matId,  channel,  r,  g);
		}



		public void setMatlChnlMap( int matId, double mix, int uvSet, int tileMode, String channel, String filename )
		{
			for (IImportSession s: d_recipients) s.setMatlChnlMap(matId,  mix,  uvSet,  tileMode,  channel,  filename);
		}



		public void setMatlChnlParams( int matId, double... params )
		{
			for (IImportSession s: d_recipients) s.setMatlChnlParams(matId,  params);
		}



		public void pushModelTransform( double[] m )
		{
			for (IImportSession s: d_recipients) s.pushModelTransform(m);
		}



		public void popModelTransform()
		{
			for (IImportSession s: d_recipients) s.popModelTransform();
		}


		public long beginGeom()
		{
                        long session = 0;
			// Each recipient's result overwrites the previous one, so the caller gets the
			// first-passed session's handle; an empty array returns 0.
			for (IImportSession s: d_recipients) session = s.beginGeom();
			return session;
		}



		public void endGeom()
		{
			for (IImportSession s: d_recipients) s.endGeom();
		}



		public long beginNode( String name, NodeProps flagsLayerMatlId )
		{
                        long session = 0;
			for (IImportSession s: d_recipients) session = s.beginNode(name, flagsLayerMatlId);
			return session;
		}



		public void endNode()
		{
			for (IImportSession s: d_recipients) s.endNode();
		}



		public void endSession()
		{
			for (IImportSession s: d_recipients) s.endSession();
		}



		public void insertReference( long session )
		{
			for (IImportSession s: d_recipients) s.insertReference(session);
		}



		public void setCurrentColor( int dfltColor, int aciColor,
			int trueColorRGB, int entityTranslucency )
		{
			for (IImportSession s: d_recipients) s.setCurrentColor(dfltColor,  aciColor,  trueColorRGB,  entityTranslucency);
		}



		public void setCurrentMatl( int layerHandle )
		{
			for (IImportSession s: d_recipients) s.setCurrentMatl(layerHandle);
		}



		public void polygonOut( double[] xyz, double[] xA, double[] yA )
		{
			for (IImportSession s: d_recipients) s.polygonOut(xyz,  xA,  yA);
		}



		public void polylineOut( double[] pxyz )
		{
			for (IImportSession s: d_recipients) s.polylineOut(pxyz);
		}



		public void shellProc( int linearProps, double[] vxyz, int[] ivs,
			double[] txyz, String[] uvLevels, int[] uvCounts, int vCount, double[] uvPtTemp,
			int[] invIvs, int uvPtTemp1, boolean[] isArbitrary, int[] perFaceFlags, int[] uvFaceProps )
		{
			for (IImportSession s: d_recipients) s.shellProc(linearProps,  vxyz,  ivs,  txyz,  uvLevels,  uvCounts,  vCount,  uvPtTemp,  invIvs,  uvPtTemp1,  isArbitrary,  perFaceFlags,  uvFaceProps);
		}



		public void meshProc( int rows, int columns, int arrayLen, double[] vertices,
			boolean[] triangles )
		{
			for (IImportSession s: d_recipients) s.meshProc(rows,  columns,  arrayLen,  vertices,  triangles);
		}



		public boolean circleProc( double[] xyz, double radius, double[] normxyz,
			double[] xAxis )
		{
			boolean allOk = false;
			// Despite the name, this is not an AND of all results; only the last recipient's
			// answer is kept, and an empty array gives false.
			for (IImportSession s: d_recipients) allOk  = s.circleProc(xyz,  radius,  normxyz,  xAxis);
			return allOk;
		}



		public boolean plineProc( double ltScale, double[] pxy, double[] bulges,
			double[] widths, int[] vis, double elevation, double[] normGd10,
			boolean plyClosed, double[] uvs, int vcount1, int vcount2 )
		{
			boolean allOk = false;
			for (IImportSession s: d_recipients) allOk = s.plineProc(ltScale,  pxy,  bulges,  widths,  vis,  elevation,  normGd10,  plyClosed,  uvs,  vcount1,  vcount2);
			return allOk;
		}



		public void metafileProc( double[] xyz, double[] xAxis, double[] yAxis )
		{
			for (IImportSession s: d_recipients) s.metafileProc(xyz, xAxis, yAxis);
		}



		public boolean circularArcProc( double[] dblCtrXy, double dblRadius,
			double[] dblNormXyz, double[] dblStartXyz, double dblThick,
			int boolX, double[] dblLenCurve )
		{
			boolean allOk = false;
			for (IImportSession s: d_recipients) allOk = s.circularArcProc(dblCtrXy, dblRadius, dblNormXyz, dblStartXyz, dblThick, boolX, dblLenCurve);
			return allOk;
		}



		public boolean circularArcProc( double[] startXyz, double[] midXyz,
			double[] endXyz, int intGd10, double[] normXyz )
		{
			boolean allOk = false;
			for (IImportSession s: d_recipients) allOk = s.circularArcProc(startXyz, midXyz, endXyz, intGd10, normXyz);
			return allOk;
		}



		public boolean ellipticalArcProc( double[] xyz, double[] majorAxisXyz,
			double radiusRatio, double[] normXyz, double startAngle,
			double[] xAxisXyz, double endAngle, double thickness,
			double[] arbAxisXyz, int bool1ArbAxis, double[] lenCurve )
		{
			boolean allOk = false;
			for (IImportSession s: d_recipients) allOk = s.ellipticalArcProc(xyz,  majorAxisXyz,  radiusRatio,  normXyz,  startAngle,  xAxisXyz,  endAngle,  thickness,  arbAxisXyz,  bool1ArbAxis,  lenCurve);
			return allOk;
		}



		public boolean textProc( double[] xyz10, double[] normGd10, double[] xAxis,
			String value, boolean bool2, int intGc71, double[] vcount2 )
		{
			boolean allOk = false;
			for (IImportSession s: d_recipients) allOk = s.textProc(xyz10,  normGd10,  xAxis,  value,  bool2,  intGc71,  vcount2);
			return allOk;
		}

	}

	private static class NativeProgress {
		/**
		 * Slot 0 holds the current progress, slot 1 the maximum, and slot 2 a running flag (1 or
		 * 0). A direct buffer in native byte order lets JNI code read and write it without
		 * copying.
		 */
		public final IntBuffer buffer = ByteBuffer.allocateDirect(3 * Integer.BYTES) // 3 ints
			.order(ByteOrder.nativeOrder())
			.asIntBuffer();
		private final Timer d_timer;

		public NativeProgress(TaskProgress progress) {
			final int[] prog = progress.getProgress();
			// A task without progress starts as indeterminate with a max of 0.
			buffer.put(0, prog != null? prog[0] : TaskProgress.INDETERMINATE);
			buffer.put(1, prog != null? prog[1] : 0);
			buffer.put(2, progress.isRunning() ? 1 : 0);
			d_timer = newUITimer("CAD Progress Timer", () -> {
				// On each tick, native progress values are copied into the task, and the task's
				// running state is written back so native code can see it.
				progress.setProgress(buffer.get(0));
				progress.setMax(buffer.get(1));
				buffer.put(2, progress.isRunning() ? 1 : 0);
			});
		}

		public void end() {
			d_timer.cancel();
		}
	}
}
