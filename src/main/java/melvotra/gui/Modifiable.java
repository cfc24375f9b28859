package melvotra.gui;

/** Something whose contents the user can change since they were last saved. */
public interface Modifiable
{
	boolean isModified();

	void setModified(boolean modified);
}
