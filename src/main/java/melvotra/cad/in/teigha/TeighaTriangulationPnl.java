/*
 * Edits the two triangulation settings with spinners. initFrom shows the stored normal tolerance
 * in degrees, and saveTo stores it back in degrees together with the facet count.
 */
package melvotra.cad.in.teigha;

import java.util.Arrays;
import java.util.List;

import javax.measure.unit.NonSI;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.IEditor;
import melvotra.gui.guiPanel;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;

/** How finely the Teigha SDK tessellates curved surfaces. */
@SuppressWarnings("serial")
public class TeighaTriangulationPnl extends guiPanel implements IEditor<IPropertySet> {

	/** the largest angle between the normals of neighbouring facets */
	public static final IPropertySet.Prop<UnitDouble> NORMAL_TOLERANCE = new IPropertySet.Prop<>("TeighaTriangulationPnl.NORMAL_TOLERANCE", new UnitDouble(15, NonSI.DEGREE_ANGLE));
	/** the number of facets between two knots of a spline surface */
	public static final IPropertySet.Prop<Integer> BETWEEN_KNOTS = new IPropertySet.Prop<>("TeighaTriangulationPnl.BETWEEN_KNOTS", 4);

	public static final List<IPropertySet.Prop<?>> PROPS = Arrays.asList(NORMAL_TOLERANCE, BETWEEN_KNOTS);

	/**
	 * Ranges from 0.1 to 90 degrees in steps of 1, starting at the property's default of 15. The
	 * 0.1 selects the double constructor, so the spinner's values are Double.
	 */
	private final JSpinner d_tolFld = new JSpinner(new SpinnerNumberModel(15, 0.1, 90, 1));
	/**
	 * Whole numbers from 0 to 64, starting at the property's default of 4; the values are Integer.
	 */
	private final JSpinner d_knotsFld = new JSpinner(new SpinnerNumberModel(4, 0, 64, 1));

	public TeighaTriangulationPnl() {
		final GridBagHelper gb = new GridBagHelper(this);
		gb.addRow(Intl.intl("Normal tolerance (degrees):"), d_tolFld);
		gb.addRow(Intl.intl("Facets between knots:"), d_knotsFld);
		gb.finalizeRows();
	}

	@Override
	public void initFrom(IPropertySet props) {
		// Converted to degrees, so a tolerance stored in another angle unit still shows in
		// degrees.
		d_tolFld.setValue(props.get(NORMAL_TOLERANCE).get(NonSI.DEGREE_ANGLE));
		d_knotsFld.setValue(props.get(BETWEEN_KNOTS));
	}

	@Override
	public void saveTo(IPropertySet props) {
		// Both values are read through Number, which covers the Double and Integer values of the
		// two spinners.
		props.set(NORMAL_TOLERANCE, new UnitDouble(((Number) d_tolFld.getValue()).doubleValue(), NonSI.DEGREE_ANGLE));
		props.set(BETWEEN_KNOTS, ((Number) d_knotsFld.getValue()).intValue());
	}
}
