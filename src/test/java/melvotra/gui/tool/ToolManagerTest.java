/*
 * Checks ToolManager with tools that log their lifecycle and mouse calls: selecting through
 * toolbar buttons and menu items, routing target events to the current tool, the tool properties
 * action, returning to the tool below when a modal tool ends, pinning a modal tool, and holding
 * back mouse input while a wait cursor is on. The logs of the two tools show the order of
 * activate, deactivate and events.
 */
package melvotra.gui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

import melvotra.gui.Application;

public class ToolManagerTest
{
	/**
	 * Records each lifecycle and mouse call by name so the tests can check order and routing.
	 */
	static class RecTool extends Tool
	{
		final List<String> log = new ArrayList<>();

		RecTool() { super(null); }
		public void activate() { log.add("activate"); }
		public void deactivate() { log.add("deactivate"); }
		public void mousePressed(MouseEvent e) { log.add("press"); }
		public void mouseReleased(MouseEvent e) { log.add("release"); }
		public void mouseWheelMoved(MouseWheelEvent e) { log.add("wheel"); }
	}

	/**
	 * Implements PropertyEditor, so the manager's tool properties action is enabled for it and
	 * calls editProperties.
	 */
	static class PropTool extends RecTool implements PropertyEditor
	{
		boolean edited;

		public void editProperties() { edited = true; }
	}

	private static void mouse(Component c, int id)
	{
		// A left-button event with click count 1 at (0,0), sent straight to the component.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void toolsSelectRouteEventsAndStack()
	{
		JPanel target = new JPanel();
		ToolManager tm = new ToolManager(target);
		RecTool select = new RecTool();
		PropTool line = new PropTool();
		tm.addTool(select, "Select", "select", null);
		// The extra true marks the line tool as the one that ends back to the tool beneath it,
		// select, which stays the root tool.
		tm.addTool(line, "Line", "draw a line", null, true, null);

		tm.getToolbarButton(select).doClick();
		assertSame(select, tm.getCurrentTool());
		assertTrue(tm.getMenuItem(select).isSelected());
		// select is no PropertyEditor, so the properties action stays disabled while it is
		// current.
		assertFalse(tm.getToolPropsAction().isEnabled());

		tm.getMenuItem(line).doClick();
		assertSame(line, tm.getCurrentTool());
		assertSame(select, tm.getRootTool());
		assertTrue(tm.getToolbarButton(line).isSelected());
		mouse(target, MouseEvent.MOUSE_PRESSED);
		mouse(target, MouseEvent.MOUSE_RELEASED);
		target.dispatchEvent(new MouseWheelEvent(target, MouseEvent.MOUSE_WHEEL, 0, 0, 0, 0, 0, false,
		                                         MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		tm.getToolPropsAction().actionPerformed(null);
		assertTrue(line.edited);

		// the modal tool ends: back to the tool below it
		line.end(false);
		assertSame(select, tm.getCurrentTool());
		assertTrue(tm.getToolbarButton(select).isSelected());
		assertEquals(List.of("activate", "deactivate", "activate"), select.log);
		// The press, release and wheel sent to the target all reach the line tool, not select.
		assertEquals(List.of("activate", "press", "release", "wheel", "deactivate"), line.log);

		// the pin on its button keeps a modal tool on after it ends, until canceled
		tm.setCurrentTool(line);
		// A press and release on the current tool's own button set the pin, shown by an icon on
		// that button.
		mouse(tm.getToolbarButton(line), MouseEvent.MOUSE_PRESSED);
		mouse(tm.getToolbarButton(line), MouseEvent.MOUSE_RELEASED);
		assertNotNull(tm.getToolbarButton(line).getIcon());
		line.end(false);
		assertSame(line, tm.getCurrentTool());
		// cancel ends the tool despite the pin and clears the icon.
		line.cancel();
		assertSame(select, tm.getCurrentTool());
		assertNull(tm.getToolbarButton(line).getIcon());
	}

	@Test
	public void inputHeldBack()
	{
		JPanel target = new JPanel();
		JFrame frame = new JFrame();
		frame.add(target);
		frame.setVisible(true);
		try
		{
			ToolManager tm = new ToolManager(target);
			RecTool tool = new RecTool();
			tm.addTool(tool, "Select", "select", null);
			tm.setCurrentTool(tool);

			// This release has no delivered press before it, so it is dropped.
			mouse(target, MouseEvent.MOUSE_RELEASED);
			Application app = new Application();
			app.beginWaitCursor();
			// The press comes while the wait cursor is on and is dropped; the release that follows
			// the wait is dropped as well, since its press never reached the tool.
			mouse(target, MouseEvent.MOUSE_PRESSED);
			app.endWaitCursor();
			mouse(target, MouseEvent.MOUSE_RELEASED);
			mouse(target, MouseEvent.MOUSE_PRESSED);
			mouse(target, MouseEvent.MOUSE_RELEASED);
			// Only the last press and release pair, sent with no wait cursor on, reaches the tool.
			assertEquals(List.of("activate", "press", "release"), tool.log);
		}
		finally
		{
			frame.dispose();
		}
	}
}
