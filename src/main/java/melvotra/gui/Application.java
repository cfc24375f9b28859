package melvotra.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * The running application. The program creates it; from then on {@link #getApp()} gives it.
 */
public class Application
{
	private static Application s_app = null;

	private int d_waitCount = 0;
	/** the windows showing the wait cursor, with the cursor each had before */
	private final Map<Window, Cursor> d_waitWindows = new IdentityHashMap<Window, Cursor>();

	public Application()
	{
		s_app = this;
	}

	/** @return the application, or null until one exists */
	public static Application getApp()
	{
		return s_app;
	}

	/** @return the active frame, else the last showing one, else null */
	public Frame getActiveFrame()
	{
		Frame showing = null;
		for (Frame f : Frame.getFrames())
		{
			if (f.isActive())
				return f;
			if (f.isShowing())
				showing = f;
		}
		return showing;
	}

	/** Shows the wait cursor on the application's windows; calls nest, each ended by {@link #endWaitCursor()}. */
	public void beginWaitCursor()
	{
		if (d_waitCount++ > 0)
			return;
		for (Window w : Window.getWindows())
		{
			if (w.isShowing())
			{
				d_waitWindows.put(w, w.getCursor());
				w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
	}

	public void endWaitCursor()
	{
		if (--d_waitCount > 0)
			return;
		for (Map.Entry<Window, Cursor> e : d_waitWindows.entrySet())
			e.getKey().setCursor(e.getValue());
		d_waitWindows.clear();
	}

	/**
	 * @return true when input to the component must be held back: its window shows
	 *         the wait cursor while the application is busy
	 */
	public boolean isInputBlocking(Component c)
	{
		return d_waitWindows.containsKey(SwingUtilities.getRoot(c));
	}
}
