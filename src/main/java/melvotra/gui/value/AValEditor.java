/*
 * Abstract Swing panel that holds one typed value and keeps it in step with the child editors it
 * registers. A "value" change from any registered child calls updateValue, which checks
 * validateData, builds a value with saveValue and stores it through setValue. setValue pushes the
 * value back into the children through loadValue while d_loading is set, so their change events
 * during that push are ignored. It then fires its own "value" change and marks the panel modified.
 */
package melvotra.gui.value;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.JComponent;

import melvotra.gui.guiPanel;

@SuppressWarnings("serial")
public abstract class AValEditor<T> extends guiPanel implements IValEditor<T>, PropertyChangeListener {
	private final Class<T> d_type;
	private T d_value;
	private boolean d_loading; // while loadValue fills the registered editors, their changes are not saved back

	public AValEditor(Class<T> type) {
		d_type = type;
	}

	public JComponent getComponent() {
		return this;
	}

	public Class<T> getType() {
		return d_type;
	}

	/** use to register any IValEditor or standard swing component, which will automatically trigger this component's updateValue method */
	@SuppressWarnings("unchecked")
	protected <T2> T2 registerEd(T2 ed) {
		// Components are tested first, so a JComponent-based IValEditor is hooked through the
		// Component branch on the same "value" property.
		if (ed instanceof Component) {
			((Component) ed).addPropertyChangeListener("value", this);
		} else if (ed instanceof IValEditor) {
			((IValEditor<T>) ed).addValueListener(this);
		}
		return ed;
	}

	@SuppressWarnings("unchecked")
	protected <T2> T2 unregisterEd(T2 ed) {
		if (ed instanceof Component) {
			((Component) ed).removePropertyChangeListener("value", this);
		} else if (ed instanceof IValEditor) {
			((IValEditor<T>) ed).removeValueListener(this);
		}
		return ed;
	}

	public void setValue(T newVal) {
		// An equal value returns here with no event and no modified flag, which also stops a save
		// that yields an unchanged value from firing again.
		if (Objects.equals(newVal, d_value)) return;

		T oldVal = d_value;
		d_value = newVal;
		d_loading = true;
		loadValue(newVal);
		d_loading = false;
		fireValueChange(oldVal, d_value);
		setModified(true);
	}

	public T getValue() {
		return d_value;
	}

	/** sub classes should implement */
	protected abstract void loadValue(T newVal);

	protected abstract T saveValue();

	protected void updateValue() {
		if (!d_loading && validateData(false, false)) {
			setValue(saveValue());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		updateValue();
	}

	protected void fireValueChange(T oldValue, T newValue) {
		firePropertyChange("value", oldValue, newValue);
	}
}
