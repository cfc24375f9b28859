package melvotra.gui;

import javax.swing.JSeparator;

/** A horizontal line between parts of a dialog. */
@SuppressWarnings("serial")
public class guiSeparator extends JSeparator
{
	public guiSeparator()
	{
		super(HORIZONTAL);
	}
}
