package melvotra.cad.in;

import java.util.Arrays;
import java.util.List;

import javax.measure.quantity.Length;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.units.IUnitSrc;
import melvotra.util.IPropertySet;

/** Edits the length unit that the coordinates of an imported file are in. */
@SuppressWarnings("serial")
public class UnitsPnl extends guiPanel implements IEditor<IPropertySet> {

	/** the unit of the file's lengths; the imported model is scaled from it to metres */
	public static final IPropertySet.Prop<Unit<Length>> LENGTH_UNIT = new IPropertySet.Prop<>("UnitsPnl.LENGTH_UNIT", SI.METER);

	public static final List<IPropertySet.Prop<?>> PROPS = Arrays.asList(LENGTH_UNIT);

	/** the length units by their number in DXF's $INSUNITS (null for those not offered) */
	private static final List<Unit<Length>> s_insUnits = Arrays.asList(null, NonSI.INCH, NonSI.FOOT, NonSI.MILE,
			SI.MILLI(SI.METER), SI.CENTI(SI.METER), SI.METER, SI.KILO(SI.METER), null, null, NonSI.YARD);

	private final IUnitSrc d_lengthDflt;
	private final boolean d_modal;
	private final JComboBox<Unit<?>> d_unitFld = new JComboBox<>();
	private IPropertySet d_props;

	/**
	 * @param lengthDflt  the unit shown when the properties give none
	 * @param modal       true when the edits are saved only by saveTo (as from a modal dialog's OK),
	 *                    false to save each change at once into the properties last shown
	 */
	public UnitsPnl(IUnitSrc lengthDflt, boolean modal) {
		d_lengthDflt = lengthDflt;
		d_modal = modal;
		for (Unit<Length> u : s_insUnits)
			if (u != null)
				d_unitFld.addItem(u);
		d_unitFld.addActionListener(e -> {
			if (!d_modal && d_props != null)
				saveTo(d_props);
		});
		final GridBagHelper gb = new GridBagHelper(this);
		gb.addRow(Intl.intl("Length unit:"), d_unitFld);
		gb.finalizeRows();
	}

	/** Defaults the length unit to the one the opened file gives, when the SDK reports one. */
	public static void initProps(IPropertySet props, String filename, CadImporter importer) {
		final int insUnits = importer.getLengthUnit();
		if (insUnits > 0 && insUnits < s_insUnits.size() && s_insUnits.get(insUnits) != null)
			props.set(LENGTH_UNIT, s_insUnits.get(insUnits));
	}

	@Override
	public void initFrom(IPropertySet props) {
		d_props = null; // not saved back while loading
		final Unit<?> unit = props.isDefined(LENGTH_UNIT) ? props.get(LENGTH_UNIT) : d_lengthDflt.getUnit();
		if (((DefaultComboBoxModel<Unit<?>>) d_unitFld.getModel()).getIndexOf(unit) < 0)
			d_unitFld.addItem(unit);
		d_unitFld.setSelectedItem(unit);
		d_props = props;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void saveTo(IPropertySet props) {
		props.set(LENGTH_UNIT, (Unit<Length>) d_unitFld.getSelectedItem());
	}
}
