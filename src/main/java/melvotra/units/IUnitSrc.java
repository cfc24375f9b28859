package melvotra.units;

import javax.measure.unit.Unit;

/**
 * A source of the unit to use, e.g. for showing and entering values.
 */
public interface IUnitSrc
{
	/**
	 * UnitDoubleFormat asks for the unit again on every format and parse.
	 */
	Unit getUnit();
}
