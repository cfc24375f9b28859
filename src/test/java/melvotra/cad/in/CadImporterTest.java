/*
 * Exercises the CAD import path end to end: a small OBJ-style text mesh is written to a temporary
 * file under different extensions, opened by CadImporter, described through properties and
 * editors, and replayed into a geometry session and a recording proxy session. Each import is
 * checked by the resulting model's bounds, primitive counts, materials and the order of session
 * calls. Further tests drive the geometry sessions directly, check refused files and cancellation,
 * and check when the units panel writes its value. The fields d_calls and d_model are shared
 * between the recorder, the model callbacks and the assertions.
 */
package melvotra.cad.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import melvotra.cad.in.fbx.FbxPropEditor;
import melvotra.cad.in.teigha.TeighaGeomImportSession;
import melvotra.cad.in.teigha.TeighaPropEditor;
import melvotra.geometry.AABox;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.units.ConstantUnitSrc;
import melvotra.util.PropertySet;
import melvotra.util.TaskProgress;

public class CadImporterTest {

	@Rule
	public TemporaryFolder d_dir = new TemporaryFolder();

	/**
	 * Names of session calls in the order they arrive; "imported" is appended by the model
	 * callback, and a leading "cancel" entry tells the recorder to cancel.
	 */
	private final List<String> d_calls = new ArrayList<>();
	/**
	 * Set by the model callback that each geometry target is created with, then read by
	 * materials() and the assertions.
	 */
	private IGeomNode d_model;

	/**
	 * Five vertices and four texture vertices: group floor is one quad (1/1 2/2 3/3 4/4) in
	 * material blue, and group wall is one triangle (1 2 5) in material plain, so the mesh spans
	 * 10 by 5 by 2 in file units.
	 */
	private static final String MESH = "usemtl blue\nv 0 0 0\nv 10 0 0\nv 10 5 0\nv 0 5 0\nv 0 0 2\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n"
			+ "g floor\nf 1/1 2/2 3/3 4/4\ng wall\nusemtl plain\nf 1 2 5\n";

	/**
	 * Creates the file under the per-test temporary folder, so each name may be used once per
	 * test, and returns its path for openCad.
	 */
	private String write(String name, String text) throws IOException {
		final File f = d_dir.newFile(name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	/** a session recording the names of the calls; at its end it waits for the progress to reach its max */
	private IImportSession recorder(TaskProgress progress, int max) {
		// The proxy implements every IImportSession method with the one handler below, so any call
		// the importer makes is recorded by name.
		return (IImportSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IImportSession.class}, (p, m, a) -> {
			d_calls.add(m.getName());
			// Polls for at most 200 rounds of 10 ms (about 2 s) until progress reads {max, max}; a
			// negative max skips the wait.
			if (m.getName().equals("endSession") && max >= 0)
				for (int i = 0; i < 200 && !Arrays.equals(progress.getProgress(), new int[] {max, max}); i++)
					Thread.sleep(10);
			// A "cancel" entry placed in the log before the import makes the first beginNode
			// cancel the progress, and the 200 ms pause gives the importer time to see it.
			if (m.getName().equals("beginNode") && d_calls.contains("cancel")) {
				progress.cancel();
				Thread.sleep(200);
			}
			// Primitive return types need a non-null value, because returning null from a proxy
			// handler for a long or boolean method throws on unboxing; other methods get null.
			return m.getReturnType() == long.class ? 0L : m.getReturnType() == boolean.class ? false : null;
		});
	}

	/**
	 * Expects six values in the order min x, y, z then max x, y, z, within 1e-9.
	 */
	private static void assertBox(AABox b, double... minMax) {
		assertArrayEquals(minMax, new double[] {b.min.x, b.min.y, b.min.z, b.max.x, b.max.y, b.max.z}, 1e-9);
	}

	/**
	 * Collects the MATERIAL element of each node in flat iteration order, skipping nodes without
	 * one, so index 0 is the first material met in that order.
	 */
	private List<IMatAttrs> materials() {
		final List<IMatAttrs> out = new ArrayList<>();
		for (Iterator<IGeomNode> it = d_model.flatIterator(); it.hasNext(); ) {
			final IMatAttrs m = it.next().getLocalElements().get(GeomImportSession.MATERIAL);
			if (m != null)
				out.add(m);
		}
		return out;
	}

	@Test
	public void importsAnFbxTypeFileIntoTwoSessions() throws Exception {
		// The exporter comment line and "units 2" come before the mesh, so detection, length unit
		// and bounds all come from this one file.
		final String fn = write("model.obj", "# Exported by SimLab\nunits 2\nnewmtl blue\nKd 0 0 1\n" + MESH);
		final CadImporter imp = new CadImporter();
		final TaskProgress progress = new TaskProgress();
		imp.openCad(progress, fn);
		assertEquals(2, imp.getLengthUnit());
		final AABox b = imp.getModelBounds();
		// Bounds are reported in file units, before any unit scaling.
		assertBox(b, 0, 0, 0, 10, 5, 2);
		assertFalse(imp.isBoundsSlow());
		assertEquals(CadImporter.Exporter.SIMLAB, imp.detectExporter());

		final PropertySet props = new PropertySet();
		imp.initProperties(props, true);
		// Unit code 2 from the file is expected to show up as feet in the initialised properties.
		assertEquals(NonSI.FOOT, props.get(UnitsPnl.LENGTH_UNIT));
		assertEquals(CadImporter.Exporter.SIMLAB, props.get(ExporterPnl.DETECTED_EXPORTER));
		assertFalse(props.get(FbxPropEditor.Y_UP)); // SimLab writes Z up
		final List<CadImporter.Editor> eds = imp.createPropertyEditors(true, true, props, new ConstantUnitSrc(SI.METER));
		assertEquals(3, eds.size());
		// With both flags true the editors come in this order: exporter, units, then the format's
		// own editor.
		assertTrue(eds.get(0).editor instanceof ExporterPnl && eds.get(1).editor instanceof UnitsPnl && eds.get(2).editor instanceof FbxPropEditor);
		final PropertySet saved = props.clone();
		// Each editor loads props and saves into a clone; compare over the editor's own property
		// keys must find nothing changed, so an editor that alters values on a plain load and save
		// fails here.
		for (CadImporter.Editor e : eds) {
			e.editor.initFrom(props);
			e.editor.saveTo(saved);
			assertTrue(e.desc, saved.compare(props, e.props));
		}

		// The callback logs "imported" so the log shows when the model is handed over relative to
		// the recorder's calls.
		final IGeomImportSession geom = imp.createCompatibleGeomTarget(m -> { d_model = m; d_calls.add("imported"); }, props);
		assertEquals(GeomImportSession.class, geom.getClass());
		imp.importCad(progress, geom, recorder(progress, 2));
		// The geometry target's calls are not recorded; the list shows the recorder's calls for
		// two materials and two nodes, then its endSession, then the model callback.
		assertEquals(List.of("beginMaterial", "setMatlChnlColor", "endMaterial", "beginMaterial", "endMaterial",
				"beginNode", "beginGeom", "polygonOut", "endGeom", "endNode", "beginNode", "beginGeom", "polygonOut", "endGeom", "endNode",
				"endSession", "imported"), d_calls); // the last session is called first
		assertArrayEquals(new int[] {2, 2}, progress.getProgress());
		imp.freeData();

		// Three triangles: the floor quad is expected as two and the wall as one.
		assertEquals(3, d_model.getNumPrims(2));
		// Feet turned to metres: 10 ft × 0.3048 = 3.048, 5 ft = 1.524 and 2 ft = 0.6096.
		assertBox(d_model.getBoundingBox(new AABox()), 0, 0, 0, 3.048, 1.524, 0.6096);
		final List<IMatAttrs> mats = materials();
		assertEquals(Color.BLUE, mats.get(0).get(IMatAttrs.DIFFUSE_COLOR));
		assertEquals(Color.WHITE, mats.get(1).get(IMatAttrs.DIFFUSE_COLOR));
		final IGeomNode floor = d_model.getChildren().iterator().next();
		assertEquals("floor", floor.getLocalElements().get(GeomImportSession.NAME));
		// The floor face uses texture vertices 1 to 4, so primitive 0, vertex 1 takes vt 1 0 and
		// its u is 1.0.
		assertEquals(1.0, floor.getChildren().iterator().next().getLocalElements().get(Elements.UV).get("teciuv0x193fa").getPrimVertElement(0, 1).x, 0);
	}

	@Test
	public void importsATeighaFileWithItsColours() throws Exception {
		// The same mesh under a .dxf name with "units 4" selects the other session type and its
		// own property editor.
		final String fn = write("model.dxf", "units 4\nnewmtl blue\nKd 0 0 1\n" + MESH);
		final CadImporter imp = new CadImporter();
		final TaskProgress progress = new TaskProgress();
		imp.openCad(progress, fn);
		assertFalse(imp.isBoundsSlow());
		final PropertySet props = new PropertySet();
		imp.initProperties(props, true);
		final List<CadImporter.Editor> eds = imp.createPropertyEditors(false, true, props, new ConstantUnitSrc(SI.METER));
		assertEquals(2, eds.size());
		assertTrue(eds.get(0).editor instanceof UnitsPnl && eds.get(1).editor instanceof TeighaPropEditor);
		imp.setProperties(props);
		assertEquals(0, imp.setTriangulationParams(-1, 2)); // refused by the SDK

		final IGeomImportSession geom = imp.createCompatibleGeomTarget(m -> d_model = m, props);
		assertTrue(geom instanceof TeighaGeomImportSession);
		imp.importCad(progress, geom);
		// The expected box is the file's 10, 5, 2 scaled by 0.001.
		assertBox(d_model.getBoundingBox(new AABox()), 0, 0, 0, 0.01, 0.005, 0.002);
		final List<IMatAttrs> mats = materials();
		assertEquals(Color.BLUE, mats.get(0).get(IMatAttrs.DIFFUSE_COLOR)); // the material's own colour
		assertEquals(Color.WHITE, mats.get(1).get(IMatAttrs.DIFFUSE_COLOR)); // by layer: colour index 7
	}

	@Test
	public void colourIndexAndTrueColour() {
		final GeomImportSession s = new TeighaGeomImportSession(m -> d_model = m, new PropertySet());
		// Each row gives the first three arguments of setCurrentColor; the expected colours below
		// pair with the rows in order, so a second value of 256 takes the first value's colour (1
		// gives red), and a third value other than -1 wins over the index, as 0x123456 does in the
		// third row.
		final int[][] colours = {{1, 256, -1}, {7, 5, -1}, {7, 5, 0x123456}, {7, 0, -1}, {7, 250, -1}, {7, 40, -1}};
		for (int[] c : colours) {
			s.setCurrentColor(c[0], c[1], c[2], 0);
			s.beginGeom();
			s.polygonOut(new double[] {0, 0, 0, 1, 0, 0, 0, 1, 0}, new double[0], new double[0]);
			s.endGeom();
		}
		s.endSession();
		// One material is expected per drawn triangle, in the order the rows were set.
		final int[] rgb = {0xFF0000, 0x0000FF, 0x123456, 0xFFFFFF, 0x333333, 0xFFBF00};
		final List<IMatAttrs> mats = materials();
		for (int i = 0; i < rgb.length; i++)
			assertEquals(new Color(rgb[i]), mats.get(i).get(IMatAttrs.DIFFUSE_COLOR));
	}

	@Test
	public void buildsTransformsReferencesShellsMeshesAndLines() {
		final GeomImportSession s = new GeomImportSession(m -> d_model = m, new PropertySet()); // Y up by default
		// Row-major 4×4 matrix that moves x by 10; it applies to geometry added until
		// popModelTransform.
		s.pushModelTransform(new double[] {1, 0, 0, 10, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
		final long node = s.beginNode("a", new NodeProps(0, 0, -1));
		s.beginGeom();
		s.shellProc(0, new double[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}, new int[] {4, 0, 1, 2, 3, -3, 0, 1, 2, 3, 0, 1, 2},
				null, null, null, 0, null, null, 0, null, null, null);
		s.meshProc(3, 3, 27, new double[27], new boolean[] {true, false, true, true});
		s.polylineOut(new double[] {0, 0, 0, 0, 0, 1, 0, 0, 2});
		s.metafileProc(new double[] {0, 0, 0}, new double[] {1, 0, 0}, new double[] {0, 1, 0});
		s.endGeom();
		s.endNode();
		s.popModelTransform();
		s.insertReference(node);
		assertFalse(s.circleProc(null, 1, null, null));
		s.endSession();

		// Node "a" appears twice, once under the pushed transform and once through
		// insertReference, so each per-node count is doubled.
		assertEquals(2 * (2 + 1 + 6), d_model.getNumPrims(2)); // the node twice
		assertEquals(2 * (2 + 4 + 9), d_model.getNumPrims(1));
		final Iterator<? extends IGeomNode> children = d_model.getChildren().iterator();
		final IGeomNode moved = children.next();
		assertTrue(moved.getChildren().iterator().next() == children.next()); // the reference is the node itself
		// The y-up to z-up turn maps (x, y, z) to (x, -z, y): the polyline's z of 0 to 2 becomes y
		// of -2 to 0, and the shell's y of 0 to 1 becomes z of 0 to 1.
		assertBox(d_model.getBoundingBox(new AABox()), 0, -2, 0, 11, 0, 1); // y up turned to z up
	}

	@Test
	public void missingOrUnsupportedFilesAreRefused() throws Exception {
		final CadImporter imp = new CadImporter();
		// A missing .dwg path and an existing .txt file are both expected to fail with an
		// IOException carrying a message.
		for (String fn : new String[] {new File(d_dir.getRoot(), "none.dwg").getPath(), write("model.txt", MESH)}) {
			try {
				imp.openCad(new TaskProgress(), fn);
				fail(fn);
			} catch (IOException x) {
				assertNotNull(x.getMessage());
			}
		}
		// After failed opens nothing is loaded, so no geometry target and no editors are offered.
		assertEquals(null, imp.createCompatibleGeomTarget(m -> d_model = m, new PropertySet()));
		assertTrue(imp.createPropertyEditors(true, true, new PropertySet(), new ConstantUnitSrc(SI.METER)).isEmpty());
	}

	@Test
	public void cancelStopsTheImportAndEndsTheSessions() throws Exception {
		final CadImporter imp = new CadImporter();
		imp.openCad(new TaskProgress(), write("model.fbx", MESH));
		// Runs twice on one opened importer: cancelled before importCad starts, and cancelled by
		// the recorder during the first node.
		for (boolean before : new boolean[] {true, false}) {
			d_calls.clear();
			final TaskProgress progress = new TaskProgress();
			if (before)
				progress.cancel();
			else
				d_calls.add("cancel"); // the recorder cancels in the first node
			try {
				imp.importCad(progress, imp.createCompatibleGeomTarget(m -> d_calls.add("imported"), new PropertySet()), recorder(progress, -1));
				fail();
			} catch (CancellationException x) {
				// Cancel before start reaches no beginNode; cancel in the first node stops after
				// exactly one, and in both cases the model callback still runs.
				assertEquals(before ? 0 : 1, d_calls.stream().filter("beginNode"::equals).count());
				assertTrue(d_calls.contains("imported"));
			}
		}
	}

	@Test
	public void nonModalUnitsSaveAtOnce() {
		for (boolean modal : new boolean[] {true, false}) {
			final PropertySet props = new PropertySet();
			final UnitsPnl pnl = new UnitsPnl(new ConstantUnitSrc(NonSI.FOOT), modal);
			pnl.initFrom(props);
			@SuppressWarnings("unchecked")
			final JComboBox<Object> units = (JComboBox<Object>) pnl.getComponent(1);
			assertEquals(NonSI.FOOT, units.getSelectedItem());
			units.setSelectedItem(NonSI.INCH);
			// A modal panel keeps the selection out of props until saved, so props still reads
			// metres; a non-modal panel writes inches at once.
			assertEquals(modal ? SI.METER : NonSI.INCH, props.get(UnitsPnl.LENGTH_UNIT));
		}
	}
}
