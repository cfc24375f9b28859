package melvotra.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.junit.Test;

import melvotra.gui.format.IntFormat;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

public class guiFormattedFldTest {
	@Test
	public void intFieldsCommitValidEditsAndRefuseFilteredOrEmpty() throws ParseException {
		guiFormattedFld<Integer> fld = new guiFormattedFld<>(
				new guiFormattedFld.Formatter<>(new IntFormat(), IntVR.between(3, 9, true, false), false), null);
		fld.setCommitOnValidEdit(true);
		List<Object> seen = new ArrayList<>();
		fld.addValueChangeListener(e -> seen.add(e.getOldValue() + ">" + e.getNewValue()));

		fld.setText("5");
		assertEquals(Integer.valueOf(5), fld.getValue());
		fld.setText("9");
		fld.setText("");
		fld.setText("4x");
		assertEquals(Integer.valueOf(5), fld.getValue());
		assertEquals("[null>5]", seen.toString());
		assertFalse("focus stays on invalid text", fld.getInputVerifier().verify(fld));
		fld.setText("8");
		assertTrue(fld.getInputVerifier().verify(fld));

		fld.setYieldFocusOnError(true);
		assertNull(fld.getInputVerifier());

		guiFormattedFld<Integer> lazy = new guiFormattedFld<>(new guiFormattedFld.Formatter<>(new IntFormat(), null, true), 7);
		lazy.setCommitOnValidEdit(false);
		lazy.setText("");
		assertEquals(Integer.valueOf(7), lazy.getValue());
		lazy.commitEdit();
		assertNull(lazy.getValue());
	}

	@Test
	public void lengthFieldKeepsAboveZeroInItsUnit() throws ParseException {
		ValueField<UnitDouble> fld = ValueFields.udFld(DoubleVR.above(0.0, false), SI.METER);
		fld.setValue(new UnitDouble(-1., NonSI.FOOT));
		assertEquals("-0.3048 m", fld.getText());
		guiFormattedFld.Formatter<?> f = (guiFormattedFld.Formatter<?>) fld.getFormatter();
		for (String t : new String[] { "-0.3048 m", "0", "-2 ft", "2 s", "" }) {
			try {
				f.stringToValue(t);
				throw new AssertionError("took " + t);
			} catch (ParseException expected) {
			}
		}
		fld.setText("2 ft");
		fld.commitEdit();
		assertEquals(new UnitDouble(2, NonSI.FOOT), fld.getValue());
	}
}
