package melvotra.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.Pair;

public class IOUtil
{
	/** Reads the whole stream of a source.
	 * @return the bytes in a buffer (direct if asked, in the given order, positioned at 0) and whether that order is big-endian */
	public static Pair<ByteBuffer, Boolean> loadData(IStreamSrc src, int requireType, boolean direct, ByteOrder order) throws IOException
	{
		byte[] bytes;
		try (InputStream is = src.open(requireType))
		{
			bytes = is.readAllBytes();
		}
		ByteBuffer bb = direct ? ByteBuffer.allocateDirect(bytes.length) : ByteBuffer.allocate(bytes.length);
		bb.order(order);
		bb.put(bytes);
		bb.flip();
		return new Pair<>(bb, bb.order() == ByteOrder.BIG_ENDIAN);
	}
}
