package melvotra.cad.in;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import melvotra.Intl;
import melvotra.cad.in.CadImporter.Exporter;
import melvotra.cad.in.fbx.FbxPropEditor;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.util.IPropertySet;

/** Chooses the program that exported an FBX file, which sets the import settings that suit it. */
@SuppressWarnings("serial")
public class ExporterPnl extends guiPanel implements IEditor<IPropertySet> {

	/** the exporter that the SDK found in the file */
	public static final IPropertySet.Prop<Exporter> DETECTED_EXPORTER = new IPropertySet.Prop<>("ExporterPnl.DETECTED_EXPORTER", Exporter.UNKNOWN);
	/** the exporter the file is imported as */
	public static final IPropertySet.Prop<Exporter> EXPORTER = new IPropertySet.Prop<>("ExporterPnl.EXPORTER", Exporter.UNKNOWN);

	public static final List<IPropertySet.Prop<?>> PROPS = Arrays.asList(EXPORTER, FbxPropEditor.Y_UP);

	private final JComboBox<Exporter> d_exporterFld = new JComboBox<>(Exporter.values());

	public ExporterPnl(IPropertySet props) {
		final GridBagHelper gb = new GridBagHelper(this);
		gb.addRow(Intl.intl("Detected:"), new JLabel(props.get(DETECTED_EXPORTER) == Exporter.SIMLAB ? Intl.intl("SimLab") : Intl.intl("Unknown")));
		gb.addRow(Intl.intl("Exported by:"), d_exporterFld);
		gb.finalizeRows();
	}

	/** Sets the exporter and the import settings that suit its files: SimLab writes Z up, the others Y up. */
	public static void initExporter(IPropertySet out, Exporter exporter) {
		out.set(EXPORTER, exporter);
		out.set(FbxPropEditor.Y_UP, exporter != Exporter.SIMLAB);
	}

	@Override
	public void initFrom(IPropertySet props) {
		d_exporterFld.setSelectedItem(props.get(EXPORTER));
	}

	/** A changed exporter resets the settings that follow from it. */
	@Override
	public void saveTo(IPropertySet props) {
		final Exporter exporter = (Exporter) d_exporterFld.getSelectedItem();
		if (exporter != props.get(EXPORTER))
			initExporter(props, exporter);
	}
}
