package melvotra.units;

import javax.measure.unit.Unit;

/**
 * A unit source that always gives the same unit.
 */
public class ConstantUnitSrc implements IUnitSrc
{
	private final Unit d_unit;

	public ConstantUnitSrc(Unit unit)
	{
		// The unit is kept as given; getUnit returns it on every call.
		d_unit = unit;
	}

	public Unit getUnit()
	{
		return d_unit;
	}
}
