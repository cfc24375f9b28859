package melvotra.gui.format;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.measure.unit.Unit;

import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Global;

/**
 * A Format of UnitDouble values: shows a value in the unit source's unit, and parses text with
 * Global.parseUnitDouble, taking a number without a unit in that unit. Aliases are names that
 * stand for values.
 */
@SuppressWarnings("serial")
public class UnitDoubleFormat extends java.text.Format {
	private final IUnitSrc d_unitSrc;
	private final boolean d_showUnit;
	private final Map<String, UnitDouble> d_aliases;

	/**
	 * @param unitSrc   gives the unit to show values in and to take unitless text in
	 * @param showUnit  whether the formatted text ends with the unit
	 */
	public UnitDoubleFormat(IUnitSrc unitSrc, boolean showUnit) {
		d_unitSrc = unitSrc;
		d_showUnit = showUnit;
		d_aliases = new LinkedHashMap<>();
	}

	/** each name parses to the value, and the value shows as the first name */
	public void alias(UnitDouble value, String... names) {
		for (String name : names) {
			// A name put again keeps its first place but takes the new value.
			d_aliases.put(name, value);
		}
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		UnitDouble v = (UnitDouble) obj;
		// Aliases are checked first, in the order their names were put, so a value with several
		// names shows as the first name put for it.
		for (Map.Entry<String, UnitDouble> e : d_aliases.entrySet()) {
			if (e.getValue().equals(v)) {
				return toAppendTo.append(e.getKey());
			}
		}
		Unit u = d_unitSrc.getUnit();
		double x = v.getValue(u);
		return toAppendTo.append(d_showUnit ? Global.format(x, u) : Global.format(x));
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		String text = source.substring(pos.getIndex());
		// The whole rest of the text, trimmed, must match a name.
		UnitDouble v = d_aliases.get(text.trim());
		if (v == null) {
			try {
				v = Global.parseUnitDouble(text, d_unitSrc.getUnit());
			} catch (ParseException ex) {
				// A parse failure and a null result are both reported as an error at the start
				// index; the index is left unchanged.
				v = null;
			}
			if (v == null) {
				pos.setErrorIndex(pos.getIndex());
				return null;
			}
		}
		// On success all the remaining text counts as consumed.
		pos.setIndex(source.length());
		return v;
	}
}
