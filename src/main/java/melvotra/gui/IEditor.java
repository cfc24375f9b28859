package melvotra.gui;

/** A panel that shows a T and saves what is edited back into it. */
public interface IEditor<T>
{
	/** shows the value */
	void initFrom(T value);

	/** saves what the panel shows into the value */
	void saveTo(T value);
}
