package melvotra.io.nativexfer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues the calls made to the native renderer in order, and sends them on flush, with the data of
 * the objects marked dirty. The renderer reads the buffer as records: CONSTRUCT key class, DATA key
 * length bytes, CALL class key method args, STATIC class method args; args are counted and tagged;
 * a string is its UTF-8 length (-1 for null) and bytes.
 */
public class NativeXferMgr
{
	public static final byte CONSTRUCT = 1, DATA = 2, CALL = 3, STATIC = 4;
	public static final byte ARG_NULL = 'N', ARG_BOOLEAN = 'Z', ARG_INT = 'I', ARG_DOUBLE = 'D',
			ARG_STRING = 'S', ARG_OBJECT = 'O';

	NativeXferMgr()
	{
	}

	public void execMethod(Class<?> klass, Object obj, int method, Object... args)
	{
		lockWriteBuffer();
		try
		{
			d_buf.writeByte(CALL);
			d_buf.writeString(klass.getName());
			d_buf.writeInt(((ANativelyMirrored) obj).getKey());
			d_buf.writeInt(method);
			writeArgs(args);
		}
		finally
		{
			unlockWriteBuffer();
		}
	}

	public void execStaticMethod(Class<?> klass, int method, Object... args)
	{
		lockWriteBuffer();
		try
		{
			d_buf.writeByte(STATIC);
			d_buf.writeString(klass.getName());
			d_buf.writeInt(method);
			writeArgs(args);
		}
		finally
		{
			unlockWriteBuffer();
		}
	}

	/** sends the queued calls, then the data of the objects marked dirty */
	public void flush()
	{
		lockWriteBuffer();
		try
		{
			for (ANativelyMirrored obj : d_dirty.values())
				writeData(obj);
			d_dirty.clear();

			ByteBuffer data = ByteBuffer.allocateDirect(d_buf.d_data.position());
			data.put(d_buf.d_data.flip());
			d_buf.d_data.clear();
			Native.invokeAndWait(() -> send(data, data.capacity()));
		}
		finally
		{
			unlockWriteBuffer();
		}
	}

	/** the renderer's answer to the last query: the mirrored object it names, or null */
	public Object read()
	{
		WeakReference<ANativelyMirrored> ref;
		synchronized (d_objects)
		{
			ref = d_objects.get(readAnswer());
		}
		return ref == null ? null : ref.get();
	}

	/** keeps other threads from writing, e.g. between a query and its read */
	public void lockWriteBuffer()
	{
		d_lock.lock();
	}

	public void unlockWriteBuffer()
	{
		d_lock.unlock();
	}

	int register(ANativelyMirrored obj)
	{
		synchronized (d_objects)
		{
			d_objects.put(++d_lastKey, new WeakReference<>(obj));
			return d_lastKey;
		}
	}

	void construct(ANativelyMirrored obj, Class<?> klass)
	{
		lockWriteBuffer();
		try
		{
			d_buf.writeByte(CONSTRUCT);
			d_buf.writeInt(obj.getKey());
			d_buf.writeString(klass.getName());
			writeData(obj);
		}
		finally
		{
			unlockWriteBuffer();
		}
	}

	void markDirty(ANativelyMirrored obj)
	{
		lockWriteBuffer();
		d_dirty.put(obj.getKey(), obj);
		unlockWriteBuffer();
	}

	private void writeData(ANativelyMirrored obj)
	{
		Buffer data = new Buffer();
		obj.writeNativeData(data);
		d_buf.writeByte(DATA);
		d_buf.writeInt(obj.getKey());
		d_buf.writeInt(data.d_data.position());
		d_buf.put(data.d_data.flip());
	}

	private void writeArgs(Object[] args)
	{
		d_buf.writeInt(args.length);
		for (Object arg : args)
		{
			if (arg == null)
				d_buf.writeByte(ARG_NULL);
			else if (arg instanceof Boolean)
			{
				d_buf.writeByte(ARG_BOOLEAN);
				d_buf.writeBoolean((Boolean) arg);
			}
			else if (arg instanceof Integer)
			{
				d_buf.writeByte(ARG_INT);
				d_buf.writeInt((Integer) arg);
			}
			else if (arg instanceof Number)
			{
				d_buf.writeByte(ARG_DOUBLE);
				d_buf.writeDouble(((Number) arg).doubleValue());
			}
			else if (arg instanceof String)
			{
				d_buf.writeByte(ARG_STRING);
				d_buf.writeString((String) arg);
			}
			else
			{
				d_buf.writeByte(ARG_OBJECT);
				d_buf.writeObject((ANativelyMirrored) arg);
			}
		}
	}

	private static native void send(ByteBuffer data, int length);

	private static native int readAnswer();

	/** a growing buffer in the native byte order */
	private static class Buffer implements INativeStream
	{
		private ByteBuffer d_data = ByteBuffer.allocate(256).order(ByteOrder.nativeOrder());

		private void ensure(int n)
		{
			if (d_data.remaining() < n)
			{
				ByteBuffer bigger = ByteBuffer.allocate((d_data.capacity() + n) * 2).order(ByteOrder.nativeOrder());
				d_data = bigger.put(d_data.flip());
			}
		}

		void writeByte(byte b)
		{
			ensure(1);
			d_data.put(b);
		}

		void put(ByteBuffer b)
		{
			ensure(b.remaining());
			d_data.put(b);
		}

		@Override
		public void writeBoolean(boolean b)
		{
			writeByte((byte) (b ? 1 : 0));
		}

		@Override
		public void writeBooleans(boolean... b)
		{
			for (boolean v : b)
				writeBoolean(v);
		}

		@Override
		public void writeInt(int i)
		{
			ensure(4);
			d_data.putInt(i);
		}

		@Override
		public void writeFloats(float... f)
		{
			ensure(4 * f.length);
			for (float v : f)
				d_data.putFloat(v);
		}

		@Override
		public void writeDouble(double d)
		{
			ensure(8);
			d_data.putDouble(d);
		}

		@Override
		public void writeString(String s)
		{
			if (s == null)
			{
				writeInt(-1);
				return;
			}
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			writeInt(b.length);
			ensure(b.length);
			d_data.put(b);
		}

		@Override
		public void writeObject(ANativelyMirrored obj)
		{
			writeInt(obj == null ? 0 : obj.getKey());
		}
	}

	private final ReentrantLock d_lock = new ReentrantLock();
	private final Buffer d_buf = new Buffer();
	// by key: mirrored objects may be equal by value
	private final Map<Integer, ANativelyMirrored> d_dirty = new LinkedHashMap<>();
	private final Map<Integer, WeakReference<ANativelyMirrored>> d_objects = new HashMap<>();
	private int d_lastKey;
}
