/*
 * Hands out sources that read named files from the local disk through one shared instance; each
 * source stores only the name and opens a fresh stream on every call.
 */
package melvotra.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import melvotra.io.streamsrc.IFileSrc;

/** The local file system. */
public class FileSystem
{
	public static final FileSystem INSTANCE = new FileSystem();

	private FileSystem()
	{
	}

	/** @return a source reading the named file */
	public IFileSrc getStreamSrc(String filename, int requireType)
	{
		// The file is neither opened nor checked here; a missing file fails only later, in open or
		// getSize.
		return new FileSrc(filename);
	}

	private static class FileSrc implements IFileSrc
	{
		static final long serialVersionUID = 1L;

		FileSrc(String filename)
		{
			d_filename = filename;
		}

		@Override
		public InputStream open(int requireType) throws IOException
		{
			// The caller owns and must close the returned stream.
			return new FileInputStream(d_filename);
		}

		@Override
		public long getSize(int requireType) throws IOException
		{
			// The size is read at call time.
			return Files.size(Paths.get(d_filename));
		}

		@Override
		public boolean isLocal()
		{
			return false;
		}

		@Override
		public String getFilename()
		{
			return d_filename;
		}

		@Override
		public FileSystem getFileSystem()
		{
			return INSTANCE;
		}

		private final String d_filename;
	}
}
