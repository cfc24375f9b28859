package melvotra.io;

import java.io.File;

public class FilenameManager
{
	/** @return the extension of the file's name, without its dot; "" when it has none */
	public static String getExtension(String filename)
	{
		final String name = new File(filename).getName();
		final int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}
}
