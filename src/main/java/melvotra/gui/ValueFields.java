package melvotra.gui;

import java.util.function.Predicate;

import javax.measure.unit.Unit;

import melvotra.gui.format.UnitDoubleFormat;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;

/**
 * Makes value fields.
 */
public class ValueFields {
	/**
	 * Gets a field for a UnitDouble shown in a unit, whose number in that unit must pass a range.
	 */
	public static ValueField<UnitDouble> udFld(Predicate<Double> range, Unit unit) {
		UnitDoubleFormat fmt = new UnitDoubleFormat(new ConstantUnitSrc(unit), true);
		Predicate<UnitDouble> filter = (range == null) ? null : v -> range.test(v.getValue(unit));
		return new ValueField<>(new guiFormattedFld.Formatter<>(fmt, filter, false), null);
	}
}
