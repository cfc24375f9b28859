/*
 * Opens the CAD file named by the first argument, prints its length unit and bounds, imports it
 * into a geometry tree and prints that tree and its totals. run calls the importer in this order:
 * open the file, read its unit and bounds, set up the properties, import, then free the importer's
 * data. The model arrives through the callback given to createCompatibleGeomTarget. print walks
 * the tree depth first, and the totals loop walks it flat.
 */
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import melvotra.cad.in.CadImporter;
import melvotra.cad.in.GeomImportSession;
import melvotra.geometry.AABox;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.util.PropertySet;
import melvotra.util.TaskProgress;

/** Opens the CAD file named on the command line, imports it as geometry and prints what it built. */
public class CadImportExample {

	public static void main(String[] args) {
		try {
			// Running with no argument throws ArrayIndexOutOfBoundsException here, which the catch
			// below reports with exit status 1.
			run(args[0]);
			System.exit(0); // the importer's thread stays
		} catch (Exception x) {
			System.err.println(x);
			System.exit(1);
		}
	}

	private static void run(String filename) throws Exception {
		final CadImporter importer = new CadImporter();
		final TaskProgress progress = new TaskProgress();
		importer.openCad(progress, filename);
		final AABox file = importer.getModelBounds();
		System.out.println("length unit ($INSUNITS): " + importer.getLengthUnit() + ", file bounds: " + file.min + " - " + file.max);

		final PropertySet props = new PropertySet();
		importer.initProperties(props, true);
		importer.setProperties(props);

		// A one-element array, because the lambda may only capture an effectively final local but
		// must still store the model.
		final IGeomNode[] model = new IGeomNode[1];
		importer.importCad(progress, importer.createCompatibleGeomTarget(m -> model[0] = m, props));
		importer.freeData();

		// model[0] is read only after importCad returns, so the callback must have run by then;
		// otherwise it is still null.
		print(model[0], "");
		int nodes = 0;
		final Set<IMatAttrs> materials = new LinkedHashSet<>();
		// nodes is counted in the update clause, once per node the flat iterator yields. The
		// LinkedHashSet counts materials that are equal only once.
		for (Iterator<IGeomNode> it = model[0].flatIterator(); it.hasNext(); nodes++) {
			final IMatAttrs mat = it.next().getLocalElements().get(GeomImportSession.MATERIAL);
			if (mat != null)
				materials.add(mat);
		}
		System.out.println("nodes: " + nodes + ", triangles: " + model[0].getNumPrims(2) + ", materials: " + materials.size());
		final AABox b = model[0].getBoundingBox(new AABox());
		System.out.println("bounds (m): " + b.min + " - " + b.max);
	}

	/**
	 * Prints only nodes with a name or a material, naming an unnamed one "geometry", and indents
	 * each level of children by two more spaces. getRGB gives ARGB, so an opaque red diffuse
	 * prints as ffff0000.
	 */
	private static void print(IGeomNode node, String indent) {
		final String name = node.getLocalElements().get(GeomImportSession.NAME);
		final IMatAttrs mat = node.getLocalElements().get(GeomImportSession.MATERIAL);
		if (name != null || mat != null)
			System.out.println(indent + (name != null ? name : "geometry") + ": " + node.getNumPrims(2) + " triangles"
					+ (mat != null ? ", diffuse " + Integer.toHexString(mat.get(IMatAttrs.DIFFUSE_COLOR).getRGB()) : ""));
		for (IGeomNode child : node.getChildren())
			print(child, indent + "  ");
	}
}
