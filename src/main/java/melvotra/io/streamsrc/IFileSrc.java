package melvotra.io.streamsrc;

import melvotra.io.FileSystem;

/** A stream source read from a file of a file system. */
public interface IFileSrc extends IStreamSrc
{
	String getFilename();

	FileSystem getFileSystem();
}
