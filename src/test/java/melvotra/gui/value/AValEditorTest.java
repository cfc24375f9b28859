/*
 * Tests that an AValEditor subclass fires one value change for each setValue and follows edits
 * committed in a field it registered. One editor wraps a single integer field. The other loads a
 * Point into two fields, one after the other. Each listener records what its change events carry,
 * so the asserted lists show how many events fired and in what order.
 */
package melvotra.gui.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

import org.junit.Test;

import melvotra.gui.GridBagHelper;

public class AValEditorTest
{
	/** edits a count in a registered number field */
	static class CountEditor extends AValEditor<Integer>
	{
		/**
		 * registerEd hands back the field it is given, so the field can be registered and kept in
		 * a single expression.
		 */
		final JFormattedTextField fld = registerEd(new JFormattedTextField(NumberFormat.getIntegerInstance()));

		CountEditor()
		{
			super(Integer.class);
			add(fld);
		}

		protected void loadValue(Integer v) { fld.setValue(v); }
		/**
		 * The integer format may parse text into a Number other than Integer, so the value is read
		 * as a Number and narrowed.
		 */
		protected Integer saveValue() { return ((Number) fld.getValue()).intValue(); }
		public void add(GridBagHelper gb) { gb.addRow("Count", this); }
	}

	/** edits a point in two registered fields, loaded one by one */
	static class PointEditor extends AValEditor<Point>
	{
		final JFormattedTextField x = registerEd(new JFormattedTextField(0)), y = registerEd(new JFormattedTextField(0));

		PointEditor() { super(Point.class); }

		protected void loadValue(Point p) { x.setValue(p.x); y.setValue(p.y); }
		protected Point saveValue() { return new Point((Integer) x.getValue(), (Integer) y.getValue()); }
		public void add(GridBagHelper gb) { gb.addRow("Point", this); }
	}

	@Test
	public void loadingRegisteredEditorsFiresOneChange()
	{
		PointEditor ed = new PointEditor();
		List<Object> changes = new ArrayList<>();
		ed.addValueListener(e -> changes.add(e.getNewValue()));
		// loadValue sets x and then y, which is two field changes, yet exactly one event carrying
		// the whole Point is expected.
		ed.setValue(new Point(1, 2));
		assertEquals(List.of(new Point(1, 2)), changes);
	}

	@Test
	public void keepsValueInStepWithField() throws Exception
	{
		CountEditor ed = new CountEditor();
		ed.add(new GridBagHelper(new JPanel()));
		List<String> changes = new ArrayList<>();
		ed.addValueListener(e -> changes.add(e.getOldValue() + " > " + e.getNewValue()));

		ed.setValue(4);
		assertEquals(4, ed.fld.getValue());
		// The flag is cleared here so that the later isModified check shows that the committed
		// edit set it, not setValue.
		ed.setModified(false);

		ed.fld.setText("6");
		// commitEdit parses "6" into the field's value and the editor follows it, giving "4 > 6".
		// The earlier event shows null as the old value because nothing was set before.
		ed.fld.commitEdit();
		assertEquals(Integer.valueOf(6), ed.getValue());
		assertTrue(ed.isModified());
		assertEquals(List.of("null > 4", "4 > 6"), changes);
	}
}
