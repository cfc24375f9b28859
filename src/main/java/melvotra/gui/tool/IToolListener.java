package melvotra.gui.tool;

public interface IToolListener
{
	/** The tool has ended its work, or was canceled. */
	void toolEnded(Tool tool, boolean canceled);
}
