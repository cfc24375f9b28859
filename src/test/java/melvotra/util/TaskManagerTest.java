/*
 * Tests TaskManager's undo and redo of Tasks, the menu text it builds from each task's name, the
 * notices it sends its observers, and the wait cursor shown while longer tasks run. The task
 * helper logs "+name" on run and "-name" on undo into d_log, so tests read the order of calls from
 * that string.
 */
package melvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Cursor;

import javax.swing.JFrame;

import org.junit.Test;

import melvotra.gui.Application;

public class TaskManagerTest
{
	private final StringBuilder d_log = new StringBuilder();

	private Task task(String name, boolean undoable, int est, Runnable during)
	{
		return new Task()
		{
			public void run() { d_log.append('+').append(name); during.run(); }
			public void undo() { d_log.append('-').append(name); during.run(); }
			public boolean canUndo() { return undoable; }
			public int getEst() { return est; }
		};
	}

	@Test
	public void execUndoRedoWithDescriptions()
	{
		TaskManager tm = new TaskManager();
		int[] notes = {0};
		tm.addObserver((o, arg) -> notes[0]++);
		// With nothing to undo, the text is plain Undo.
		assertEquals("Undo", tm.describeUndo());
		tm.exec(task("a", true, 0, () -> {}), "Move");
		tm.exec(task("b", true, 0, () -> {}), "Paint");
		assertEquals("Undo Paint", tm.describeUndo());
		tm.undo();
		assertEquals("Undo Move", tm.describeUndo());
		assertEquals("Redo Paint", tm.describeRedo());
		tm.redo();
		assertFalse(tm.canRedo());
		assertEquals("Undo Paint", tm.describeUndo());
		assertEquals("+a+b-b+b", d_log.toString());
		// Two execs, one undo and one redo each notify once, giving four notices.
		assertEquals(4, notes[0]);

		// a task that cannot be undone drops the whole history
		tm.undo();
		tm.exec(task("c", false, 0, () -> {}), "Save");
		assertFalse(tm.canUndo());
		assertFalse(tm.canRedo());
		assertEquals("Redo", tm.describeRedo());
	}

	@Test
	public void mediumTaskShowsWaitCursorNested()
	{
		JFrame frame = new JFrame();
		frame.setVisible(true);
		try
		{
			Application app = new Application();
			TaskManager tm = new TaskManager();
			Runnable waits = () -> assertEquals(Cursor.WAIT_CURSOR, frame.getCursor().getType());
			// With estimate 1 the frame shows the wait cursor while the task runs and the default
			// cursor afterwards.
			tm.exec(task("m", true, 1, waits), "Medium");
			assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());

			app.beginWaitCursor();
			tm.undo();
			// A wait cursor begun from outside outlasts the undo and goes only at endWaitCursor.
			assertEquals(Cursor.WAIT_CURSOR, frame.getCursor().getType());
			app.endWaitCursor();
			assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
			assertEquals("+m-m", d_log.toString());
		}
		finally
		{
			frame.dispose();
		}
	}
}
