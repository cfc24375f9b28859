/*
 * Serves the remaining bytes of a buffer as streams that can be opened again and again, and
 * serializes those bytes as a length followed by the bytes themselves. Reads are made through
 * duplicates, so opening, reading or writing leaves the held buffer's position and limit as they
 * were. Reading the object back wraps a new array.
 */
package melvotra.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

/** An in-memory stream source over the remaining bytes of a buffer; its bytes are written with it when serialized. */
public class ByteBufferStreamSrc implements IStreamSrc
{
	static final long serialVersionUID = 1L;

	public ByteBufferStreamSrc(ByteBuffer buffer)
	{
		d_buffer = buffer;
	}

	@Override
	public InputStream open(int requireType)
	{
		// A duplicate shares the content but has its own position, so each stream starts at the
		// buffer's current position and streams read independently.
		final ByteBuffer bb = d_buffer.duplicate();
		return new InputStream()
		{
			@Override
			public int read()
			{
				// Masking turns a negative byte into 0..255, so -1 is left to mean end of stream.
				return bb.hasRemaining() ? bb.get() & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len)
			{
				if (len == 0)
					return 0;
				if (!bb.hasRemaining())
					return -1;
				int n = Math.min(len, bb.remaining());
				bb.get(b, off, n);
				return n;
			}

			@Override
			public int available()
			{
				return bb.remaining();
			}
		};
	}

	@Override
	public long getSize(int requireType)
	{
		return d_buffer.remaining();
	}

	@Override
	public boolean isLocal()
	{
		return true;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		byte[] bytes = new byte[d_buffer.remaining()];
		d_buffer.duplicate().get(bytes);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private void readObject(ObjectInputStream in) throws IOException
	{
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		d_buffer = ByteBuffer.wrap(bytes);
	}

	private transient ByteBuffer d_buffer;
}
