package melvotra.gui;

import javax.swing.ImageIcon;

public final class guiUtil
{
	private guiUtil()
	{
	}

	/** Loads one of the toolkit's icons, from the resources in melvotra/gui/icons. */
	public static ImageIcon loadTeciIcon(String name)
	{
		return new ImageIcon(guiUtil.class.getResource("icons/" + name));
	}
}
