package melvotra.units;

import java.io.Serializable;

import javax.measure.unit.Unit;

/**
 * An immutable number with a unit.
 */
public class UnitDouble implements Comparable<UnitDouble>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final double d_value;
	private final Unit d_unit;

	public UnitDouble(double value, Unit unit)
	{
		d_value = value;
		d_unit = unit;
	}

	/**
	 * Gets the value converted to a unit.
	 */
	@SuppressWarnings("unchecked")
	public double getValue(Unit unit)
	{
		return d_unit.getConverterTo(unit).convert(d_value);
	}

	public double getValueNoUnit()
	{
		return d_value;
	}

	public Unit getUnit()
	{
		return d_unit;
	}

	@SuppressWarnings("unchecked")
	public static boolean areCompatible(Unit u1, Unit u2)
	{
		return u1.isCompatible(u2);
	}

	/**
	 * Orders by quantity; equal quantities in different units order by their own number,
	 * and incompatible units by their names.
	 */
	@Override
	public int compareTo(UnitDouble o)
	{
		if (!areCompatible(d_unit, o.d_unit))
		{
			int c = d_unit.toString().compareTo(o.d_unit.toString());
			return (c != 0) ? c : Double.compare(d_value, o.d_value);
		}

		int c = Double.compare(d_value, o.getValue(d_unit));
		return (c != 0) ? c : Double.compare(d_value, o.d_value);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof UnitDouble && Double.compare(((UnitDouble)o).d_value, d_value) == 0
				&& ((UnitDouble)o).d_unit.equals(d_unit);
	}

	@Override
	public int hashCode()
	{
		return Double.hashCode(d_value) * 31 + d_unit.hashCode();
	}

	@Override
	public String toString()
	{
		String u = d_unit.toString();
		return u.isEmpty() ? Double.toString(d_value) : d_value + " " + u;
	}

	/**
	 * Gets the value converted to a unit (as getValue).
	 */
	public double get(Unit unit)
	{
		return getValue(unit);
	}
}
