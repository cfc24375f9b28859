package melvotra.util;

/**
 * Observer of the changes collected by an {@link Events}.
 */
public interface IEventObserver
{
	/**
	 * Receives the Events holding the changes to react to.
	 */
	public void update(Events events);
}
