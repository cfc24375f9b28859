/*
 * Checks UnitDoubleFormat against a metre unit source: bare numbers take the source unit, numbers
 * with a compatible unit keep that unit, formatting converts to the source unit with or without
 * the unit name, and incompatible units, junk and empty text are refused. Aliases and IntFormat's
 * integer parsing are checked too.
 */
package melvotra.gui.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParseException;
import java.text.ParsePosition;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.junit.Test;

import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;

public class UnitDoubleFormatTest {
	/**
	 * The second argument, true here, makes format append the unit name, as the "3.048 m" and
	 * "3.048" results below show.
	 */
	private final UnitDoubleFormat d_fmt = new UnitDoubleFormat(new ConstantUnitSrc(SI.METER), true);

	@Test
	public void parsesWithAndWithoutUnitAndShowsInSourceUnit() throws ParseException {
		assertEquals(new UnitDouble(2.5, SI.METER), d_fmt.parseObject("2.5"));
		UnitDouble tenFt = (UnitDouble) d_fmt.parseObject("10 ft");
		assertEquals(new UnitDouble(10, NonSI.FOOT), tenFt);
		assertEquals(new UnitDouble(10, NonSI.FOOT), d_fmt.parseObject("10ft"));
		// 10 ft converts to 10 × 0.3048 = 3.048 in metres.
		assertEquals("3.048 m", d_fmt.format(tenFt));
		assertEquals("3.048", new UnitDoubleFormat(new ConstantUnitSrc(SI.METER), false).format(tenFt));
	}

	@Test
	public void refusesIncompatibleUnitAndJunk() {
		for (String t : new String[] { "3 s", "3s", "3 kg", "abc", "" }) {
			ParsePosition pos = new ParsePosition(0);
			// Seconds and kilograms are not lengths, and the other strings hold no number, so each
			// gives null with the error at index 0.
			assertNull(t, d_fmt.parseObject(t, pos));
			assertEquals(t, 0, pos.getErrorIndex());
		}
	}

	@Test
	public void aliasesParseToTheirValueAndShowAsFirstName() throws ParseException {
		UnitDouble three = new UnitDouble(3., SI.METER);
		d_fmt.alias(three, "blah", "blah2");
		assertEquals(three, d_fmt.parseObject("blah"));
		assertEquals(three, d_fmt.parseObject("blah2"));
		assertEquals("blah", d_fmt.format(three));
		// 300 cm equals the alias's 3 m in value but still formats as "3 m", not as the alias
		// name.
		assertEquals("3 m", d_fmt.format(new UnitDouble(300, SI.CENTIMETER)));
	}

	@Test
	public void intFormatRefusesNonInts() throws ParseException {
		IntFormat f = new IntFormat();
		assertEquals(-42, f.parseObject("-42"));
		assertEquals(0, f.parseObject("-0"));
		// 99999999999 is larger than an int can hold, so it is refused like "x".
		for (String t : new String[] { "x", "99999999999" }) {
			assertNull(t, f.parseObject(t, new ParsePosition(0)));
		}
		ParsePosition pos = new ParsePosition(0);
		// Parsing stops at the dot, so "3.5" yields 3 with the position at index 1.
		assertEquals(3, f.parseObject("3.5", pos));
		assertEquals(1, pos.getIndex());
	}
}
