/*
 * Tests typed properties. TeciProps stores each Prop's value as text under its name and gives the
 * Prop's default when the value is missing or does not parse. SystemProps does the same over Java
 * system properties. PropertySet values can be merged, cloned, compared and hashed over a list of
 * Props.
 */
package melvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.measure.unit.NonSI;

import org.junit.Test;

import melvotra.units.UnitDouble;

public class PropsTest
{
	private static final TeciProps.Prop<Integer> COUNT = new TeciProps.Prop<>("count", 3);
	private static final TeciProps.Prop<UnitDouble> LENGTH = new TeciProps.Prop<>("length", new UnitDouble(1, NonSI.FOOT));
	private static final TeciProps.Prop<Boolean> FLAG = new TeciProps.Prop<>("flag", false);

	@Test
	public void teciPropsKeepTypedValuesAsText()
	{
		TeciProps props = new TeciProps();
		// Nothing is set, so COUNT's default 3 comes back.
		assertEquals(3, props.getInt(COUNT));

		props.set(COUNT, 42);
		props.set(LENGTH, new UnitDouble(2.5, NonSI.INCH));
		// 42 is kept as the text "42" under the Prop's name.
		assertEquals("42", props.getProperty("count"));
		assertEquals(42, props.getInt(COUNT));
		assertEquals(new UnitDouble(2.5, NonSI.INCH), props.getUnitDouble(LENGTH));
		// A name never set gives the default passed in, 1.5.
		assertEquals(1.5, props.getDouble("other", 1.5), 0);

		// a bad stored value falls back to the default
		props.setProperty("count", "forty");
		assertEquals(3, props.getInt(COUNT));

		// Nothing is stored when the value equals FLAG's default false; true differs and is
		// stored.
		props.setIfNotDefault(FLAG, false);
		assertFalse(props.isDefined(FLAG));
		props.setIfNotDefault(FLAG, true);
		assertTrue(props.getBoolean(FLAG));
	}

	@Test
	public void teciPropsDefaultsNullsAndMissingFlags()
	{
		TeciProps defs = new TeciProps();
		defs.set(COUNT, 5);
		// props takes defs as its defaults, so merging COUNT from props brings in 5 from defs.
		TeciProps props = new TeciProps(defs);
		PropertySet merged = new PropertySet();
		merged.merge(props, COUNT);
		assertEquals(Integer.valueOf(5), merged.get(COUNT));

		props.set(LENGTH, new UnitDouble(1, NonSI.INCH));
		// Setting null removes the property.
		props.set(LENGTH, null);
		assertFalse(props.isDefined(LENGTH));
		// A Prop built from a type alone has no default, and getBoolean gives false for it.
		assertFalse(props.getBoolean(new TeciProps.Prop<Boolean>("missing", Boolean.class)));
	}

	@Test
	public void systemPropsRoundTrip()
	{
		TextProp<Double> scale = new TextProp<>("melvotra.test.scale", 1.0);
		SystemProps.INSTANCE.set(scale, 2.25);
		assertEquals(2.25, SystemProps.INSTANCE.get(scale), 0);
		System.setProperty("melvotra.test.scale", "x");
		// The unparsable text x falls back to the default 1.0.
		assertEquals(1.0, SystemProps.INSTANCE.get(scale), 0);
		SystemProps.INSTANCE.remove(scale);
		assertFalse(SystemProps.INSTANCE.isDefined(scale));
	}

	@Test
	public void propertySetMergesCopiesAndCompares()
	{
		PropertySet a = new PropertySet();
		a.set(COUNT, 7);
		// FLAG is unset, so get gives its default, false.
		assertEquals(Boolean.FALSE, a.get(FLAG));

		// The clone is separate: setting FLAG on b leaves it undefined in a.
		PropertySet b = a.clone();
		b.set(FLAG, true);
		assertFalse(a.isDefined(FLAG));

		TeciProps t = new TeciProps();
		// Only the listed Props are copied; compare and hash over one list agree once the values
		// match.
		t.merge(b, COUNT, FLAG);
		assertTrue(t.compare(b, java.util.List.of(COUNT, FLAG)));

		a.merge(b);
		assertTrue(a.compare(b, java.util.List.of(COUNT, FLAG)));
		assertEquals(b.hash(java.util.List.of(COUNT, FLAG)), a.hash(java.util.List.of(COUNT, FLAG)));
		// Merging from an empty TeciProps removes FLAG from b, so an undefined source value clears
		// the target.
		b.merge(new TeciProps(), FLAG);
		assertFalse(b.isDefined(FLAG));
	}
}
