/*
 * Runs FieldTest.main on its own thread with System.out captured, waits for its dialog to show,
 * and works the dialog's formatted fields on the event thread. Each field's commitEdit outcome
 * shows which texts its settings allow, and the captured output shows what the change listeners
 * and the OK or Cancel button print. start() must have found the dialog and its fields before each
 * test runs, and stop() puts the real System.out back.
 */
package melvotra.gui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import melvotra.gui.guiDialog;

/** Runs FieldTest's main, types into its dialog's fields and closes it. Needs a display (xvfb-run). */
public class FieldTestTest {
	private final PrintStream d_sysOut = System.out;
	/**
	 * Receives everything FieldTest prints, for comparison with the expected lines.
	 */
	private final ByteArrayOutputStream d_out = new ByteArrayOutputStream();
	/**
	 * Fields in the order they sit directly in the dialog pane; the tests read them by index as
	 * int1 to int4, ud1 and ud2.
	 */
	private final List<JFormattedTextField> d_flds = new ArrayList<>();
	private Thread d_main;
	private guiDialog d_dlg;

	@Before
	public void start() throws Exception {
		System.setOut(new PrintStream(d_out, true));
		d_main = new Thread(() -> FieldTest.main(new String[0]));
		d_main.start();
		// Polls every 50 ms for up to 200 rounds, about 10 s, for a showing guiDialog.
		for (int i = 0; i < 200 && d_dlg == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof guiDialog && w.isShowing()) {
					d_dlg = (guiDialog) w;
				}
			}
		}
		// Only direct children of the dialog pane are collected, so the field indices depend on
		// that container's layout.
		collect(d_dlg.getDialogPane());
	}

	@After
	public void stop() {
		System.setOut(d_sysOut);
	}

	@Test
	public void fieldsTakeWhatTheirSettingsAllowAndOkPrintsTheValues() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFormattedTextField int1 = d_flds.get(0), int2 = d_flds.get(1), int3 = d_flds.get(2);
			JFormattedTextField int4 = d_flds.get(3), ud1 = d_flds.get(4), ud2 = d_flds.get(5);
			// ud1 starts at -1 ft, shown in metres as -0.3048 m.
			assertEquals("-0.3048 m", ud1.getText());
			assertTrue("started at -1 ft, not above 0 m", refused(ud1, "-0.3048 m"));
			assertFalse("focus stays on invalid text", ud1.getInputVerifier().verify(ud1));
			assertFalse(refused(ud1, "2 ft"));
			assertTrue(ud1.getInputVerifier().verify(ud1));

			int1.setText("12");
			d_sysOut.flush();
			// setText alone must not trigger a change notice, so nothing has been printed yet.
			assertEquals("commits only on Enter or focus loss", "", d_out.toString());
			assertFalse(refused(int1, "12"));
			int2.setText("34");
			assertTrue("not null allowed", refused(int2, ""));
			assertTrue(refused(int2, "3.5"));
			assertFalse(refused(int3, "7"));
			assertFalse("null allowed", refused(int3, " "));
			assertEquals(null, int3.getValue());
			assertTrue("3 <= x < 9", refused(int4, "9"));
			assertFalse(refused(int4, "3"));
			// ud2 accepts an alias name, later printed as its value, 3.0 m.
			assertFalse(refused(ud2, "blah2"));
			assertEquals("yields focus", null, int1.getInputVerifier());
			click("OK");
		});
		// main returns once the dialog closes; the join waits up to 10 s for that before reading
		// the output.
		d_main.join(10000);
		// Change notices come first, then the six values printed on OK: int3 is null, ud1 is 2 ft
		// and ud2 is the alias's 3 m.
		assertEquals(String.join(System.lineSeparator(), "iFld1 changed: 12", "iFld2 changed: 34 null 34",
				"12", "34", "null", "3", "2.0 ft", "3.0 m", ""), d_out.toString());
	}

	@Test
	public void cancelPrintsNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(refused(d_flds.get(0), "5"));
			click("Cancel");
		});
		d_main.join(10000);
		// Cancel prints no values; only the change notice from committing 5 appears.
		assertEquals("iFld1 changed: 5" + System.lineSeparator(), d_out.toString());
	}

	/**
	 * Returns true when the field's formatter or its limits reject the text, since commitEdit then
	 * throws ParseException.
	 */
	private static boolean refused(JFormattedTextField fld, String text) {
		fld.setText(text);
		try {
			fld.commitEdit();
			return false;
		} catch (ParseException ex) {
			return true;
		}
	}

	/**
	 * Walks the content pane's component tree breadth-first, growing the list as it goes, and
	 * clicks the first button whose text matches.
	 */
	private void click(String text) {
		List<Component> all = new ArrayList<>();
		all.add(d_dlg.getContentPane());
		for (int i = 0; i < all.size(); i++) {
			Component c = all.get(i);
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
				return;
			}
			if (c instanceof Container) {
				for (Component k : ((Container) c).getComponents()) {
					all.add(k);
				}
			}
		}
		// Fails the test when no button has the text.
		throw new AssertionError("no button " + text);
	}

	private void collect(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFormattedTextField) {
				d_flds.add((JFormattedTextField) k);
			}
		}
	}
}
