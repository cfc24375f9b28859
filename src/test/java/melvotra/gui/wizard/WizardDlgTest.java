/*
 * Drives a two-card wizard through a modal run by clicking its buttons from a Swing timer that
 * fires while doModal blocks. Each card keeps an integer field whose text is stored in a shared
 * map under the card's subtitle, and the first card links to the second through getNext. After
 * each step the test records which of Back, Next and Finish are enabled and which card is showing.
 * At the end it checks the FINISH result, the saved map and the count of cancel calls.
 */
package melvotra.gui.wizard;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.Timer;

import org.junit.Test;

public class WizardDlgTest
{
	/** a card with a number field, kept in the data under the card's subtitle */
	static class NumCard extends AWizardCard<Map<String, String>>
	{
		final JFormattedTextField fld = new JFormattedTextField(NumberFormat.getIntegerInstance());
		final String sub;
		final NumCard next;
		int cancels;

		NumCard(String sub, NumCard next)
		{
			this.sub = sub;
			this.next = next;
			fld.setColumns(8);
			add(fld);
		}

		public String getSubTitle() { return sub; }
		public void initFrom(Map<String, String> data) { fld.setText(data.get(sub)); }
		public void saveTo(Map<String, String> data) { data.put(sub, fld.getText()); }
		public AWizardCard<Map<String, String>> getNext() { return next; }
		public void cancel() { cancels++; }
	}

	/**
	 * Searches the component tree depth-first for the first button with exactly this label, and
	 * returns null when none matches.
	 */
	private static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			AbstractButton b = child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void walksTwoCards() throws Throwable
	{
		NumCard last = new NumCard("Count", null);
		NumCard first = new NumCard("Size", last);
		WizardDlg<Map<String, String>> dlg = new WizardDlg<>(null, "Wizard", "New part", first);
		Map<String, String> data = new HashMap<>();
		dlg.init(data);
		List<String> states = new ArrayList<>();
		Throwable[] err = {null};
		// Records one letter per enabled button (B, N, F), or a dash if disabled, followed by the
		// first card's subtitle if it is showing, otherwise the last card's.
		Runnable state = () -> states.add(
				(button(dlg, "< Back").isEnabled() ? "B" : "-") + (button(dlg, "Next >").isEnabled() ? "N" : "-")
				+ (button(dlg, "Finish").isEnabled() ? "F" : "-") + (first.isShowing() ? first.sub : last.sub));

		// Runs once on the event thread after 200 ms, when the modal dialog is up. Any failure is
		// stored and the dialog hidden, so doModal returns and the error is rethrown on the test
		// thread.
		Timer t = new Timer(200, e -> {
			try
			{
				// "x" is not an integer, so this Next leaves the first card showing, which the
				// first recorded state "-N-Size" confirms.
				first.fld.setText("x");
				button(dlg, "Next >").doClick();
				state.run();
				first.fld.setText("12");
				button(dlg, "Next >").doClick();
				state.run();
				// Exactly one cancel on the last card is expected over the whole run, which
				// includes this Back and the Finish below.
				button(dlg, "< Back").doClick();
				state.run();
				first.fld.setText("13");
				// Moves forward the same way the Next button does, so "13" replaces "12" under
				// Size.
				dlg.next();
				last.fld.setText("7");
				button(dlg, "Finish").doClick();
			}
			catch (Throwable x)
			{
				err[0] = x;
				dlg.setVisible(false);
			}
		});
		t.setRepeats(false);
		t.start();
		assertEquals(WizardDlg.FINISH, dlg.doModal());
		if (err[0] != null)
			throw err[0];
		assertEquals(List.of("-N-Size", "B-FCount", "-N-Size"), states);
		assertEquals(1, last.cancels);
		// The map holds each card's last saved text: 13 from the second pass over the first card,
		// and 7 from the last card.
		assertEquals(Map.of("Size", "13", "Count", "7"), data);
		dlg.dispose();
	}
}
