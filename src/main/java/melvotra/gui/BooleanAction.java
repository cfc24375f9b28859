package melvotra.gui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * An action with a selected state, shared by its toggle buttons and menu items.
 * Registered as a PropertyChangeListener on its buttons, it takes up an icon set
 * on one of them (e.g. a decorated one), so that its other buttons show it too.
 */
@SuppressWarnings("serial")
public class BooleanAction extends AbstractAction implements PropertyChangeListener
{
	public BooleanAction(String name, boolean selected, Icon icon)
	{
		super(name, icon);
		putValue(SELECTED_KEY, Boolean.valueOf(selected));
	}

	public Icon getIcon()
	{
		return (Icon) getValue(SMALL_ICON);
	}

	public boolean isSelected()
	{
		return Boolean.TRUE.equals(getValue(SELECTED_KEY));
	}

	public void setSelected(boolean selected)
	{
		putValue(SELECTED_KEY, Boolean.valueOf(selected));
	}

	/** A button with a selected state gives it; any other source flips it. */
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src instanceof AbstractButton && ((AbstractButton) src).getModel() instanceof JToggleButton.ToggleButtonModel)
			setSelected(((AbstractButton) src).isSelected());
		else
			setSelected(!isSelected());
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (AbstractButton.ICON_CHANGED_PROPERTY.equals(evt.getPropertyName()) && evt.getNewValue() != getValue(SMALL_ICON))
			putValue(SMALL_ICON, evt.getNewValue());
	}
}
