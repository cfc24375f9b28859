/*
 * Exercises Events, which gathers add, remove and change notices for each object class and reports
 * them to observers. pause and resume nest: notices made while paused are held, and observers hear
 * of them once, at the outermost resume, after which the record reads as unmodified. d_observer
 * logs into d_seen how many added objects each notification sees. The tests read both the order
 * and the content of notifications from that list.
 */
package melvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class EventsTest
{
	// each notification records how many objects it reported added
	private final List<Integer> d_seen = new ArrayList<>();
	private final IEventObserver d_observer = (evts) -> d_seen.add(evts.getEvents(Object.class).getAddedObjs().size());

	@Test
	public void notifiesObserversOnceAfterNestedPauses()
	{
		Events evts = new Events();
		evts.addObserver(d_observer);

		evts.pause();
		evts.pause();
		assertFalse(evts.added("a"));
		evts.added(1, 2);
		evts.changed("b");
		// This resume only undoes the inner pause, so it returns false and nothing fires, though
		// willFireOnResume shows notices are waiting.
		assertFalse(evts.resume());
		assertTrue(evts.willFireOnResume());

		IEventRecord<Integer> ints = evts.getEvents(Integer.class);
		assertEquals(Set.of(1, 2), ints.getAddedObjs());
		assertTrue(ints.areAddsOnly());
		IEventRecord<Object> all = evts.getEvents(Object.class);
		// Asking for Object gives a composite over the String and Integer records, so "a", 1 and 2
		// count as three adds.
		assertTrue(all instanceof CompositeEvtRec);
		assertEquals(3, all.getAddedObjs().size());
		assertTrue(all.isChanged("b"));
		assertEquals(Set.of(1), all.filter((o) -> Integer.valueOf(1).equals(o)).getAddedObjs());

		// The outer resume returns true and the observer sees all three adds in a single
		// notification.
		assertTrue(evts.resume());
		assertEquals(List.of(3), d_seen);
		assertFalse(evts.getEvents(Object.class).isModified());
	}

	@Test
	public void observersChangesAreNotifiedNextAndAFailureStopsNoLaterOne()
	{
		Events evts = new Events();
		// On its first call only, this observer adds two objects, which come out as a second
		// notification with 2 adds, so d_seen reads 1, 2.
		IEventObserver adder = (e) -> { if (d_seen.add(e.getEvents(Object.class).getAddedObjs().size()) && d_seen.size() == 1) e.added("x", "y"); };
		evts.addObserver(adder);
		evts.added("a");
		assertEquals(List.of(1, 2), d_seen);

		Events evts2 = new Events();
		IEventObserver failing = (e) -> { throw new IllegalStateException(); };
		evts2.addObserver(failing);
		try
		{
			// The observer's exception reaches the caller of added; once that observer is swapped
			// for d_observer, the next add is reported normally with 1 add.
			evts2.added("b");
			fail();
		}
		catch (IllegalStateException expected)
		{
		}
		evts2.removeObserver(failing);
		evts2.addObserver(d_observer);
		evts2.added("c");
		assertEquals(List.of(1, 2, 1), d_seen);
	}

	@Test
	public void compositeGathersAnObjectsChangesFromEveryChannel()
	{
		EventChannel<String> a = new EventChannel<>(String.class, false), b = new EventChannel<>(String.class, false);
		a.changed("s", "colour");
		b.changed("s", "size");
		Set<Object> changes = new HashSet<>();
		// getChanges fills the given set from both channels, so colour from one and size from the
		// other both appear.
		new CompositeEvtRec<String>(List.of(a, b)).getChanges("s", changes);
		assertEquals(Set.of("colour", "size"), changes);
	}

	@Test
	public void addThenRemoveCancels()
	{
		Events evts = new Events();
		evts.addObserver(d_observer);
		evts.pause();
		evts.added("x");
		// Removing an object added in the same pause cancels the add: removed gives false and the
		// String record reads unmodified.
		assertFalse(evts.removed("x"));
		assertFalse(evts.getEvents(String.class).isModified());
		evts.removed("y");
		evts.changed("y", "colour");
		// areRemovesOnly stays true even though the removed y is then marked changed.
		assertTrue(evts.getEvents(String.class).areRemovesOnly());
		evts.resume();
		// The observer still fires on resume, seeing 0 adds.
		assertEquals(List.of(0), d_seen);
	}

	@Test
	public void changesByIdAndListeningOff()
	{
		Events evts = new Events();
		evts.pause();
		evts.changed("s", "colour", "size");
		evts.changed("t", "size");
		IEventRecord<String> rec = evts.getEvents(String.class);
		// Both objects had a size change, but only s had a kind other than size.
		assertEquals(Set.of("s", "t"), rec.getChangedObjs("size"));
		assertEquals(Set.of("s"), rec.getChangedNotOfType("size"));
		// True when every recorded change kind is among those named; s's colour makes it false for
		// size alone.
		assertTrue(rec.areChangesExclusiveTo("colour", "size", "shape"));
		assertFalse(rec.areChangesExclusiveTo("size"));
		assertTrue(rec.areChangesOnly());
		// rejectAll yields the shared empty record, checked by identity.
		assertTrue(rec.filter(Filters.rejectAll()) == EmptyEventRec.INSTANCE);

		// With listening off, the add is dropped rather than held, and resume turns listening back
		// on.
		evts.pause(false);
		assertFalse(evts.added("ignored"));
		evts.resume();
		assertTrue(evts.isListening());
		assertFalse(evts.getEvents(String.class).getAddedObjs().contains("ignored"));
	}
}
