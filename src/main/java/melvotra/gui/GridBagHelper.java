package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;

/** Lays out a container as rows of a label and its component, top to bottom. */
public class GridBagHelper
{
	private final Container d_container;
	private int d_row = 0;

	public GridBagHelper(Container container)
	{
		d_container = container;
		d_container.setLayout(new GridBagLayout());
	}

	/** Adds a row: the label on the left, the component stretched on the right. */
	public void addRow(String label, Component component)
	{
		JLabel lbl = new JLabel(label);
		lbl.setLabelFor(component);
		GridBagUtil.add(d_container, lbl, 0, d_row, 1, 1, 4, 6, 4, 6, GridBagConstraints.HORIZONTAL, 0, 0);
		GridBagUtil.add(d_container, component, 1, d_row, 1, 1, 4, 0, 4, 6, GridBagConstraints.HORIZONTAL, 1, 0);
		d_row++;
	}

	/** Adds a row of text across both columns, in the font style given (Font.PLAIN, BOLD, ITALIC). */
	public void addRow(String text, int fontStyle)
	{
		JLabel lbl = new JLabel(text);
		lbl.setFont(lbl.getFont().deriveFont(fontStyle));
		GridBagUtil.add(d_container, lbl, 0, d_row, 2, 1, 4, 6, 4, 6, GridBagConstraints.HORIZONTAL, 0, 0);
		d_row++;
	}

	/** Ends the rows: the space left below them stays empty, so the rows keep to the top. */
	public void finalizeRows()
	{
		GridBagUtil.add(d_container, Box.createGlue(), 0, d_row, 2, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 0, 1);
		d_row++;
	}
}
