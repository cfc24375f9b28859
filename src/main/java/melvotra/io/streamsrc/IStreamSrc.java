package melvotra.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/** A source of a byte stream that can be opened again and again, kept with what is read from it. */
public interface IStreamSrc extends Serializable
{
	/** @return a new stream over the source's bytes; the caller closes it */
	InputStream open(int requireType) throws IOException;

	/** @return the number of bytes the source holds */
	long getSize(int requireType) throws IOException;

	/** @return true if the bytes are held in memory rather than read from elsewhere */
	boolean isLocal();

	/** @return a source that filters the given raw source as this one filters its own; a plain source returns raw */
	default IStreamSrc refilter(IStreamSrc raw)
	{
		return raw;
	}
}
