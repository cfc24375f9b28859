package melvotra.gui.tool;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A tool working on a surface through the device events it gets while it is
 * the current tool. Subclasses override the events they use; the others are ignored.
 */
public abstract class Tool extends MouseAdapter implements IDeviceListener
{
	private final Component d_surface;
	private final Set<IToolListener> d_listeners = new CopyOnWriteArraySet<IToolListener>();

	/** @param surface  the component the tool works on (repainted by repaintSurface), or null */
	protected Tool(Component surface)
	{
		d_surface = surface;
	}

	/** The tool becomes the current one. */
	public abstract void activate();

	/** The tool stops being the current one. */
	public abstract void deactivate();

	/** Drops the tool's work and tells the listeners it ended, canceled. */
	public void cancel()
	{
		end(true);
	}

	/** The tool ends itself: tells its listeners. */
	protected void end(boolean canceled)
	{
		for (IToolListener l : d_listeners)
			l.toolEnded(this, canceled);
	}

	public void addToolListener(IToolListener l)
	{
		d_listeners.add(l);
	}

	public void removeToolListener(IToolListener l)
	{
		d_listeners.remove(l);
	}

	public void repaintSurface()
	{
		if (d_surface != null)
			d_surface.repaint();
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}
}
