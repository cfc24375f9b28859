/*
 * Checks that IntVR and DoubleVR include or exclude each bound as their flags ask.
 */
package melvotra.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueRangeTest {
	@Test
	public void boundsAreInOrOutAsAsked() {
		IntVR halfOpen = IntVR.between(3, 9, true, false);
		IntVR open = IntVR.between(3, 9, false, false);
		IntVR closed = IntVR.between(3, 9, true, true);
		int[] xs = { 2, 3, 4, 8, 9, 10 };
		// Each string gives half-open, open and closed in that order: 3 is only in the ranges
		// taking the lower bound, 9 only in closed, and 2 and 10 in none.
		String[] expect = { "fff", "tft", "ttt", "ttt", "fft", "fff" };
		for (int i = 0; i < xs.length; i++) {
			String got = "" + t(halfOpen.test(xs[i])) + t(open.test(xs[i])) + t(closed.test(xs[i]));
			assertEquals("x=" + xs[i], expect[i], got);
		}

		assertEquals("fft", "" + t(DoubleVR.above(0, false).test(0.0)) + t(DoubleVR.above(0, false).test(-1e-9))
				+ t(DoubleVR.above(0, false).test(1e-9)));
		// With true, 0 and positive infinity are in while -1e-9 is out; with false, 0 itself is
		// out.
		assertEquals("tft", "" + t(DoubleVR.above(0, true).test(0.0)) + t(DoubleVR.above(0, true).test(-1e-9))
				+ t(DoubleVR.above(0, true).test(Double.POSITIVE_INFINITY)));
	}

	private static char t(boolean b) {
		return b ? 't' : 'f';
	}
}
