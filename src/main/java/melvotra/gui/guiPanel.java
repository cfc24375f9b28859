package melvotra.gui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.UIManager;

/** The project's panel: it knows whether it was modified and checks the data typed into it. */
@SuppressWarnings("serial")
public class guiPanel extends JPanel implements Modifiable
{
	private boolean d_modified = false;

	/**
	 * Checks the data held by the panel: every field's text must be valid and every
	 * nested guiPanel must validate.
	 *
	 * @param showErrors  true to signal the first invalid component to the user
	 * @param focus       true to move the focus to the first invalid component
	 * @return true when the data is valid
	 */
	public boolean validateData(boolean showErrors, boolean focus)
	{
		return validate(this, showErrors, focus);
	}

	private static boolean validate(Container c, boolean showErrors, boolean focus)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof guiPanel)
			{
				if (!((guiPanel) child).validateData(showErrors, focus))
					return false;
			}
			else if (child instanceof JFormattedTextField && !((JFormattedTextField) child).isEditValid())
			{
				if (showErrors)
					UIManager.getLookAndFeel().provideErrorFeedback(child);
				if (focus)
					child.requestFocusInWindow();
				return false;
			}
			else if (child instanceof Container && !validate((Container) child, showErrors, focus))
				return false;
		}
		return true;
	}

	public boolean isModified()
	{
		return d_modified;
	}

	public void setModified(boolean modified)
	{
		d_modified = modified;
	}
}
