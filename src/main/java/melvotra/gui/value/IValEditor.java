package melvotra.gui.value;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import melvotra.gui.GridBagHelper;

/** typized ValEditor to support setters and getters */
public interface IValEditor<T> {
	Class<T> getType();

	T getValue();
	void setValue(T value);

	/** all IValEditor must be implemented using a JComponent */
	JComponent getComponent();

	/** add this component to GridBagHelper */
	void add(GridBagHelper gb);

	/**
	 * Listeners are bound to the "value" property of the backing component, the same property
	 * AValEditor fires.
	 */
	default void addValueListener(PropertyChangeListener l) {
		getComponent().addPropertyChangeListener("value", l);
	}

	default void removeValueListener(PropertyChangeListener l) {
		getComponent().removePropertyChangeListener("value", l);
	}

	/**
	 * Returns only listeners registered for "value".
	 */
	default PropertyChangeListener[] getValueListeners() {
		return getComponent().getPropertyChangeListeners("value");
	}
}
