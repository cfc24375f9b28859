// STAND-IN for the native CAD SDK (Teigha/FBX), which is not rebuilt here: see the class comment.
package melvotra.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import melvotra.cad.in.CadImporter;
import melvotra.cad.in.IImportSession;
import melvotra.cad.in.NodeProps;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;

/**
 * STAND-IN for the native CAD SDK (Teigha for dxf/dwg, FBX for fbx/dae/obj) behind CadImporter's
 * native methods; stubs/native forwards each of them here with the importer's d_peerObj.
 * It reads a plain OBJ-style text mesh whatever the extension: v, vt, f, g/o, usemtl lines, plus
 * "units N" (the length unit in DXF's $INSUNITS numbering), inline material lines (newmtl, Kd, Ns, map_Kd)
 * and "#" comments (one naming SimLab makes SimLab the exporter).
 */
public class CadSdkStandIn {

	private static class Mat {
		final int id;
		final String name;
		int kd = -1; // 0xRRGGBB, -1 when none
		Double ns;
		String map;
		Mat(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private static class Group {
		final String name;
		final List<int[][]> faces = new ArrayList<>(); // {vertex indices, vt indices, {material id}}
		Group(String name) {
			this.name = name;
		}
	}

	private static class Model {
		int type = -1, units, exporter = CadImporter.Exporter.UNKNOWN.ordinal(), numFaces;
		String dir;
		final List<double[]> v = new ArrayList<>(), vt = new ArrayList<>();
		final List<Group> groups = new ArrayList<>();
		final Map<String, Mat> mats = new LinkedHashMap<>();
		double normalTol = 15;
		int density = 4;
	}

	private static final Map<Long, Model> s_models = new HashMap<>();
	private static long s_nextPeer = 1;

	public static synchronized long create() {
		s_models.put(s_nextPeer, new Model());
		return s_nextPeer++;
	}

	public static synchronized void destroy(long peer) {
		s_models.remove(peer);
	}

	private static synchronized Model model(long peer) {
		return s_models.get(peer);
	}

	private static void check(IntBuffer progress) {
		if (progress.get(2) == 0)
			throw new CancellationException();
	}

	public static int open(long peer, String filename, IntBuffer progress) throws IOException {
		final File file = new File(filename);
		final String name = file.getName().toLowerCase(Locale.ROOT);
		final String ext = name.substring(name.lastIndexOf('.') + 1);
		final int type;
		switch (ext) {
		case "dxf": case "dwg":
			type = CadImporter.TYPE_TEIGHA;
			break;
		case "fbx": case "dae": case "obj":
			type = CadImporter.TYPE_FBX;
			break;
		default:
			throw new IOException("Unsupported file format: " + file.getName());
		}
		if (!file.isFile())
			throw new IOException("File not found: " + filename);

		final Model m = model(peer);
		final Model parsed = new Model();
		parsed.normalTol = m.normalTol;
		parsed.density = m.density;
		parsed.dir = file.getAbsoluteFile().getParent();
		progress.put(0, 0);
		progress.put(1, (int) file.length());
		// DWG files are binary, yet this stub reads every file as lines of text and skips lines
		// whose first word it does not know, so a real .dwg is not loaded as a drawing here as
		// Teigha would load it.
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			Group g = null;
			Mat useMat = null, newMat = null;
			int read = 0;
			for (String line; (line = in.readLine()) != null; ) {
				check(progress);
				read += line.length() + 1;
				progress.put(0, Math.min(read, (int) file.length()));
				final String[] t = line.trim().split("\\s+");
				switch (t[0]) {
				case "#":
				case "":
					if (line.toLowerCase(Locale.ROOT).contains("simlab"))
						parsed.exporter = CadImporter.Exporter.SIMLAB.ordinal();
					break;
				case "v":
					parsed.v.add(new double[] {num(t, 1), num(t, 2), num(t, 3)});
					break;
				case "vt":
					parsed.vt.add(new double[] {num(t, 1), num(t, 2)});
					break;
				case "g":
				case "o":
					g = new Group(t.length > 1 ? t[1] : "");
					parsed.groups.add(g);
					break;
				case "usemtl":
					useMat = mat(parsed, t[1]);
					break;
				case "newmtl":
					newMat = mat(parsed, t[1]);
					break;
				case "Kd":
					newMat.kd = rgb(num(t, 1)) << 16 | rgb(num(t, 2)) << 8 | rgb(num(t, 3));
					break;
				case "Ns":
					newMat.ns = num(t, 1);
					break;
				case "map_Kd":
					newMat.map = t[1];
					break;
				case "units":
					parsed.units = Integer.parseInt(t[1]);
					break;
				case "f":
					if (g == null) {
						g = new Group("default");
						parsed.groups.add(g);
					}
					final int[] vs = new int[t.length - 1], vts = new int[t.length - 1];
					for (int i = 1; i < t.length; i++) {
						final String[] idx = t[i].split("/");
						vs[i - 1] = index(idx[0], parsed.v.size());
						vts[i - 1] = idx.length > 1 && !idx[1].isEmpty() ? index(idx[1], parsed.vt.size()) : -1;
					}
					g.faces.add(new int[][] {vs, vts, {useMat == null ? -1 : useMat.id}});
					parsed.numFaces++;
					break;
				}
			}
		}
		catch (RuntimeException x) {
			if (x instanceof CancellationException)
				throw x;
			throw new IOException("Bad line in " + file.getName() + ": " + x, x);
		}
		parsed.type = type;
		synchronized (CadSdkStandIn.class) {
			s_models.put(peer, parsed);
		}
		return type;
	}

	private static double num(String[] t, int i) {
		return Double.parseDouble(t[i]);
	}

	private static int rgb(double c) {
		return (int) Math.round(Math.max(0, Math.min(1, c)) * 255);
	}

	private static int index(String s, int count) {
		final int i = Integer.parseInt(s);
		return i < 0 ? count + i : i - 1;
	}

	private static Mat mat(Model m, String name) {
		return m.mats.computeIfAbsent(name, n -> new Mat(m.mats.size(), n));
	}

	public static int getLengthUnit(long peer) {
		return model(peer).units;
	}

	public static double[] getModelBounds(long peer) {
		final double[] b = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
				Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
		for (double[] p : model(peer).v) {
			for (int i = 0; i < 3; i++) {
				b[i] = Math.min(b[i], p[i]);
				b[i + 3] = Math.max(b[i + 3], p[i]);
			}
		}
		return b;
	}

	public static int detectExporter(long peer) {
		return model(peer).exporter;
	}

	/** @return 1 when taken, 0 for settings the SDK refuses */
	public static int setTriangulationParams(long peer, double normalTol, int density) {
		if (!(normalTol > 0) || density < 0)
			return 0;
		final Model m = model(peer);
		m.normalTol = normalTol;
		m.density = density;
		return 1;
	}

	public static void importCad(long peer, IImportSession session, IntBuffer progress) throws IOException {
		final Model m = model(peer);
		if (m.type < 0)
			throw new IOException("No CAD file opened");
		int done = 0;
		progress.put(0, 0);
		progress.put(1, m.numFaces);
		check(progress);
		final List<Mat> mats = new ArrayList<>(m.mats.values());
		for (Mat mat : mats) {
			session.beginMaterial(mat.id, mat.name, false);
			if (mat.kd >= 0)
				session.setMatlChnlColor(mat.id, MatChannel.DIFFUSE.ordinal(), mat.kd, 255);
			if (mat.ns != null)
				session.setMatlChnlParams(mat.id, mat.ns);
			if (mat.map != null)
				session.setMatlChnlMap(mat.id, 1, 0, Texture.Wrap.REPEAT.ordinal(), MatChannel.DIFFUSE.name(), new File(m.dir, mat.map).getPath());
			session.endMaterial();
		}
		for (Group g : m.groups) {
			final boolean teigha = m.type == CadImporter.TYPE_TEIGHA;
			int run = -2;
			if (teigha)
				session.beginNode(g.name, new NodeProps(0, g.faces.isEmpty() ? -1 : g.faces.get(0)[2][0], -1));
			for (int[][] f : g.faces) {
				check(progress);
				final int matId = f[2][0];
				if (matId != run) { // the faces of one material go in one block
					if (run != -2) {
						session.endGeom();
						if (!teigha)
							session.endNode();
					}
					run = matId;
					if (teigha) {
						session.setCurrentMatl(matId);
						session.setCurrentColor(7, 256, matId < 0 ? -1 : mats.get(matId).kd, 0);
					}
					else
						session.beginNode(g.name, new NodeProps(0, 0, matId));
					session.beginGeom();
				}
				final double[] xyz = new double[f[0].length * 3];
				final double[] us = new double[f[1][0] < 0 ? 0 : f[0].length], vs = new double[us.length];
				for (int i = 0; i < f[0].length; i++) {
					System.arraycopy(m.v.get(f[0][i]), 0, xyz, i * 3, 3);
					if (us.length > 0) {
						us[i] = m.vt.get(f[1][i])[0];
						vs[i] = m.vt.get(f[1][i])[1];
					}
				}
				session.polygonOut(xyz, us, vs);
				progress.put(0, ++done);
			}
			if (run != -2)
				session.endGeom();
			if (teigha || run != -2)
				session.endNode();
		}
	}
}
