/*
 * Drives ColorButton through its modal colour chooser: a Swing Timer finds the showing chooser,
 * logs the colour it opened with, picks a new one and closes it with OK or the window's close. The
 * shared d_log then shows the order of chooser display, observer notice and editingFinished calls,
 * and the button's colour and modified flag show whether the pick was kept.
 */
package melvotra.gui.colorscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.Test;

import melvotra.gui.Application;

public class ColorButtonTest
{
	private final List<String> d_log = new ArrayList<>();

	/** When the chooser shows, notes its colour, picks another and closes it with OK or the window's close. */
	private Timer choose(Color pick, boolean ok)
	{
		// Each tick looks through all windows and acts only on a SimpleColorChooser that is
		// showing.
		Timer t = new Timer(100, e -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof SimpleColorChooser && w.isShowing())
				{
					SimpleColorChooser c = (SimpleColorChooser) w;
					d_log.add("shows " + c.getColor().getRGB());
					c.setColor(pick);
					if (ok)
						c.getRootPane().getDefaultButton().doClick();
					else
						c.dispatchEvent(new WindowEvent(c, WindowEvent.WINDOW_CLOSING));
					((Timer) e.getSource()).stop();
				}
			}
		});
		t.start();
		return t;
	}

	@Test
	public void choosesColourAndTellsObservers()
	{
		new Application();
		ColorButton btn = new ColorButton()
		{
			protected void editingFinished(boolean ok) { d_log.add("finished " + ok); }
		};
		btn.addObserver((o, arg) -> d_log.add("changed"));
		// Setting a colour through code marks the button modified, so the flag is cleared before
		// the chooser rounds.
		btn.setColor(Color.RED);
		assertTrue(btn.isModified());
		btn.setModified(false);

		choose(Color.BLUE, true);
		btn.doClick();
		assertEquals(Color.BLUE, btn.getColor());
		assertTrue(btn.isModified());

		btn.setModified(false);
		choose(Color.GREEN, false);
		btn.doClick();
		// Closing through the window keeps blue and leaves the flag clear, and no "changed" entry
		// is logged for it.
		assertEquals(Color.BLUE, btn.getColor());
		assertFalse(btn.isModified());
		assertEquals(List.of("shows " + Color.RED.getRGB(), "changed", "finished true",
		                     "shows " + Color.BLUE.getRGB(), "finished false"), d_log);
	}
}
