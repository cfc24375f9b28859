// STAND-IN for the native renderer, which is not rebuilt here: see the class comment.
package melvotra.stubs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the native renderer (not rebuilt here). stubs/native/melvotra_stubs.c forwards the
 * project's renderer JNI calls to this class. It keeps what a renderer would be told and draws nothing:
 * the mirrored objects by key with the last data written for each, NativeImageMgr's resources by
 * file name, each BasicRenderer's renderables, camera, mode and flags, and each NativeImage's file or buffer.
 */
public final class RendererStandIn
{
	/** what the renderer knows of one mirrored object */
	public static class Mirror
	{
		public String nativeClass;
		public ByteBuffer data;
		// BasicRenderer
		public final List<Integer> renderables = new ArrayList<>();
		public Integer camera;
		public int mode;
		public boolean visible = true, autoZFit;
		// NativeImage
		public String filename, path;
		public ByteBuffer buffer;
		public boolean decrypt, bigEndian;
	}

	private static final Map<Integer, Mirror> s_mirrors = new HashMap<>();
	private static final Map<String, Integer> s_resources = new HashMap<>();
	private static int s_answer;

	private RendererStandIn()
	{
	}

	public static synchronized Mirror mirror(int key)
	{
		return s_mirrors.computeIfAbsent(key, k -> new Mirror());
	}

	/** the key of the image registered for a file name, or null */
	public static synchronized Integer resource(String filename)
	{
		return s_resources.get(filename);
	}

	// ---- forwarded from the native library

	public static synchronized void send(ByteBuffer data, int length)
	{
		ByteBuffer in = data.duplicate().order(ByteOrder.nativeOrder());
		in.position(0).limit(length);
		while (in.hasRemaining())
		{
			byte record = in.get();
			if (record == 1) // CONSTRUCT
				mirror(in.getInt()).nativeClass = string(in);
			else if (record == 2) // DATA
			{
				Mirror m = mirror(in.getInt());
				byte[] bytes = new byte[in.getInt()];
				in.get(bytes);
				m.data = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
			}
			else if (record == 3) // CALL
			{
				String klass = string(in);
				call(klass, mirror(in.getInt()), in.getInt(), args(in));
			}
			else // STATIC
			{
				string(in);
				callImageMgr(in.getInt(), args(in));
			}
		}
	}

	public static synchronized int readAnswer()
	{
		return s_answer;
	}

	public static synchronized void associateFilename(int key, String path, boolean decrypt)
	{
		mirror(key).path = path;
		mirror(key).decrypt = decrypt;
	}

	public static synchronized void associateBuffer(int key, ByteBuffer data, boolean decrypt, boolean inBigEndian)
	{
		Mirror m = mirror(key);
		m.buffer = data;
		m.decrypt = decrypt;
		m.bigEndian = inBigEndian;
	}

	// ---- the calls

	private static void call(String klass, Mirror m, int method, Object[] args)
	{
		if (klass.endsWith(".NativeImage")) // setFilename
		{
			m.filename = (String) args[0];
			return;
		}
		switch (method) // BasicRenderer: setVisible, add, remove, clear, setAutoZFit, setCamera, setMode
		{
			case 0: m.visible = (Boolean) args[0]; break;
			case 1: m.renderables.add((Integer) args[0]); break;
			case 2: m.renderables.remove(args[0]); break;
			case 3: m.renderables.clear(); break;
			case 4: m.autoZFit = (Boolean) args[0]; break;
			case 5: m.camera = (Integer) args[0]; break;
			default: m.mode = (Integer) args[0];
		}
	}

	private static void callImageMgr(int method, Object[] args)
	{
		switch (method) // registerResource, unregisterResource by name, unregisterResource by image, getImage
		{
			case 0: s_resources.put((String) args[0], (Integer) args[1]); break;
			case 1: s_resources.remove(args[0]); break;
			case 2: s_resources.values().remove(args[0]); break;
			default: s_answer = s_resources.getOrDefault(args[0], 0);
		}
	}

	private static Object[] args(ByteBuffer in)
	{
		Object[] args = new Object[in.getInt()];
		for (int i = 0; i < args.length; i++)
		{
			switch (in.get())
			{
				case 'Z': args[i] = in.get() != 0; break;
				case 'I': case 'O': args[i] = in.getInt(); break;
				case 'D': args[i] = in.getDouble(); break;
				case 'S': args[i] = string(in); break;
				default: args[i] = null;
			}
		}
		return args;
	}

	private static String string(ByteBuffer in)
	{
		int n = in.getInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
