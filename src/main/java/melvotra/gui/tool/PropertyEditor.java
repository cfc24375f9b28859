package melvotra.gui.tool;

/** A tool whose properties the user can edit. */
public interface PropertyEditor
{
	void editProperties();
}
