/*
 * Tests TaskProgress. It starts indeterminate with no progress, and reset(n) gives a range of n. A
 * message generator builds the message from the current and maximum counts. After cancel, check
 * throws CancellationException until reset starts it running again.
 */
package melvotra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CancellationException;

import org.junit.Test;

public class TaskProgressTest
{
	@Test
	public void reportsProgressMessagesAndCancel()
	{
		TaskProgress p = new TaskProgress();
		assertTrue(p.isIndeterminate());
		assertNull(p.getProgress());

		p.reset(4);
		p.setProgress(1);
		assertArrayEquals(new int[] {1, 4}, p.getProgress());
		p.setMessage("loading");
		assertEquals("loading", p.getMessage());
		p.setMessageGenerator((cur, max) -> cur + " of " + max);
		assertEquals("1 of 4", p.getMessage());

		p.check();
		p.cancel();
		assertFalse(p.isRunning());
		try
		{
			p.check();
			throw new AssertionError("not cancelled");
		}
		catch (CancellationException expected)
		{
		}
		p.reset();
		assertTrue(p.isRunning() && p.isIndeterminate());
	}
}
