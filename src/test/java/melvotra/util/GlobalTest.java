/*
 * Tests Global's parsing of numbers with units, its refusal of bad or mismatched units, and its
 * formatting to a set number of significant digits. Locale.US is used throughout so that decimal
 * points are dots.
 */
package melvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Locale;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.junit.Test;

import melvotra.units.UnitDouble;

public class GlobalTest
{
	@Test
	public void parsesConvertsAndFormatsUnitValues() throws ParseException
	{
		UnitDouble ft = Global.parseUnitDouble("12 ft", SI.METER, Locale.US);
		assertEquals(NonSI.FOOT, ft.getUnit());
		// The parsed value keeps the foot unit and converts on request: 12 × 0.3048 = 3.6576 m.
		assertEquals(3.6576, ft.getValue(SI.METER), 1e-9);

		// With no default unit, a suffix written without a space is still read.
		UnitDouble m = Global.parseUnitDouble("3.5m", null, Locale.US);
		assertEquals(new UnitDouble(3.5, SI.METER), m);

		// a bare number takes the default unit; "F" next to a temperature default is read as degrees
		assertEquals(new UnitDouble(7, SI.METER), Global.parseUnitDouble("7", SI.METER, Locale.US));
		UnitDouble f = Global.parseUnitDouble("12F", SI.KELVIN, Locale.US);
		assertEquals(NonSI.FAHRENHEIT, f.getUnit());
		// getValueNoUnit gives the number as written, 12, not its value in kelvin.
		assertEquals(12, f.getValueNoUnit(), 0);

		assertEquals(-1.5e6, Global.parseDouble("-1.5E+6", Locale.US), 0);
		// 3.6576 m is below 3.6577 m, so compareTo compares a foot value with a metre one
		// correctly.
		assertTrue(ft.compareTo(new UnitDouble(3.6577, SI.METER)) < 0);
	}

	@Test
	public void refusesUnknownAndIncompatibleUnits()
	{
		// These fail in turn for an unknown unit, a mass where a length is wanted, no number, two
		// decimal points, and two values with units.
		for (String text : new String[] {"12 furlongz", "12 kg", "abc", "1.2.3", "1 ft 2 in"})
		{
			try
			{
				Global.parseUnitDouble(text, SI.METER, Locale.US);
				fail(text);
			}
			catch (ParseException expected)
			{
			}
		}
	}

	@Test
	public void formatsToSignificantDigits()
	{
		Locale dflt = Locale.getDefault();
		// The format calls take no locale, so the default is set to US for the dots expected and
		// restored in finally.
		Locale.setDefault(Locale.US);
		try
		{
			assertEquals("3.14159", Global.format(Math.PI));
			assertEquals("1234.6", Global.format(1234.56, 5));
			// 1234.56 rounds to 1234.6 at 5 digits, while 1234567890 needs an exponent and gives
			// 1.2346E9.
			assertEquals("1.2346E9", Global.format(1234567890, 5));
			assertEquals("1.23E-7", Global.formatSci(1.234e-7, 3));
			assertEquals("0.001", Global.formatFloat(0.001, 6));
			// The result is padded to the width; a number too long for 6 still takes exactly 6
			// characters, and 0.000123456 in 5 becomes " 1E-4".
			assertEquals(" 12.34", Global.formatFixedWidth(12.34, 6));
			assertEquals(6, Global.formatFixedWidth(123456789.0, 6).length());
			assertEquals(" 1E-4", Global.formatFixedWidth(0.000123456, 5));
			assertEquals("3.5 m", Global.format(new UnitDouble(3.5, SI.METER)));
		}
		finally
		{
			Locale.setDefault(dflt);
		}
	}
}
