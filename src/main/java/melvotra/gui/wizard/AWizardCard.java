package melvotra.gui.wizard;

import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import melvotra.gui.guiPanel;

/**
 * A card of a WizardDlg: it shows the wizard's data of type T, saves it back,
 * and gives the card that follows. The dialog observes it: a card calls
 * {@link #stateChanged()} when its subtitle or the actions it allows change.
 */
@SuppressWarnings("serial")
public abstract class AWizardCard<T> extends guiPanel {
	private final List<Observer> d_observers = new CopyOnWriteArrayList<>();

	public abstract String getSubTitle();

	/** Shows the data. */
	public abstract void initFrom(T data);

	/** Saves the card's entries into the data. */
	public abstract void saveTo(T data);

	/** @return the card that follows this one, or null for the last card */
	public abstract AWizardCard<T> getNext();

	/** The user leaves the card without saving it (back or cancel). */
	public abstract void cancel();

	/**
	 * @param action  0 cancel, 1 next, 4 finish
	 * @return whether the action is allowed now: next when a card follows,
	 *         finish on the last card, cancel always
	 */
	public boolean isActionEnabled(T data, int action) {
		switch (action) {
		case 1:
			return getNext() != null;
		case 4:
			return getNext() == null;
		default:
			return true;
		}
	}

	public void addObserver(Observer o) {
		d_observers.add(o);
	}

	public void removeObserver(Observer o) {
		d_observers.remove(o);
	}

	/** Tells the observers that the card's state has changed. */
	protected void stateChanged() {
		for (Observer o : d_observers) {
			o.update(null, this);
		}
	}
}
