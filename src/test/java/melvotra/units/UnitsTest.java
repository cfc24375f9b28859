/*
 * JUnit 3 test checking that UnitDouble returns its value in its own unit, converts between feet
 * and metres, and orders mixed-unit values through compareTo.
 */
package melvotra.units;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.measure.unit.Unit;

public class UnitsTest
extends TestCase
{
   private UnitDouble d_val1;
   private UnitDouble d_val2;

	public UnitsTest( String s )
	{
		super( s );
	}

	protected void setUp()
	throws Exception
	{
		super.setUp();
		d_val1 = new UnitDouble( 5.1, NonSI.FOOT );
		d_val2 = new UnitDouble( 8.3, SI.METER );
	}

	protected void tearDown()
	throws Exception
	{
		super.tearDown();
	}


	
	public void testCommon()
	{
		assertEquals( 5.1, d_val1.getValue( NonSI.FOOT ), 0.0 );
		assertEquals( 8.3, d_val2.getValue( SI.METER ), 0.0 );
	}
	
	public void testConversion()
	{
		// 5.1 ft × 0.3048 m/ft = 1.55448 m, and 8.3 m ÷ 0.3048 ≈ 27.230971 ft.
		assertEquals( 1.55448, d_val1.getValue( SI.METER ), 0.00001 );
		assertEquals( 27.230971, d_val2.getValue( NonSI.FOOT ), 0.00001 );
	}
	
	public void testCompareTo()
	{
		List<UnitDouble> alst = new ArrayList<UnitDouble>();
		alst.add( new UnitDouble( 3.047, Unit.valueOf( "m" ) ) );
		alst.add( new UnitDouble( 10.0, Unit.valueOf( "ft" ) ) );
		alst.add( new UnitDouble( 3.049, Unit.valueOf( "m" ) ) );
		alst.add( new UnitDouble( 3.048, Unit.valueOf( "m" ) ) );
		alst.add( new UnitDouble( 10.000001, Unit.valueOf( "ft" ) ) );
		Collections.sort( alst );
		
		// 10 ft is exactly 3.048 m, yet 3.048 m must come before 10.0 ft although it was inserted
		// later; since Collections.sort is stable, compareTo cannot report these two as equal.
		// 10.000001 ft, about 3.0480003 m, falls between them and 3.049 m.
		assertTrue( alst.toString().equals( "[3.047 m, 3.048 m, 10.0 ft, 10.000001 ft, 3.049 m]" ) );
	}
}
