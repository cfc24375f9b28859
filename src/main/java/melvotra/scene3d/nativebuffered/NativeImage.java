/*
 * Mirrors an image on the native side by giving it either a file path or the image's loaded bytes.
 * The constructor flushes queued native calls, runs setData through Native.invokeAndWait, and only
 * then queues the setFilename method with the image's filename. setData unwraps one
 * DecryptStreamSrc layer to set the decrypt flag, passes a path when the remaining source is a
 * file on a FileSystem, and otherwise loads the whole stream into a native-order ByteBuffer.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.image.IImage;
import melvotra.io.FileSystem;
import melvotra.io.IOUtil;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.streamsrc.IFileSrc;
import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.Pair;

public class NativeImage extends ANativelyMirrored
{
	static final long serialVersionUID = 1L;

	protected NativeImage(final IImage image)
	{
		d_baseImage = image;

		// hand the image data to the native side before its filename is set
		Native.manager.flush();
		Native.invokeAndWait(new Runnable() {
			@Override
			public void run()
			{
				NativeImage.this.setData(image);
			}
		});

		Native.manager.execMethod(NativeImage.class, this, method_setFilename, image.getFilename());
	}

	@Override
	public void writeNativeData(INativeStream out)
	{
	}
	/**
	 * Index passed to execMethod to select the native setFilename handler.
	 */
	private static final int method_setFilename = 1;

	@Override
	public Class resolveNativeClass()
	{
		return NativeImage.class;
	}

	public IImage getBaseImage()
	{
		return d_baseImage;
	}

	private native void associateFilename(int key, String path, boolean decrypt);
	private native void associateBuffer(int key, ByteBuffer data, boolean decrypt, boolean inBigEndian);

	protected void setData(IImage image)
	{

		IStreamSrc src = image.getSource();
		boolean decrypt = false;
		if (src instanceof DecryptStreamSrc)
		{
			decrypt = true;
			src = ((DecryptStreamSrc) src).getBaseSource();
		}

		if (src instanceof IFileSrc && ((IFileSrc) src).getFileSystem() instanceof FileSystem)
		{
			IFileSrc fsrc = (IFileSrc) src;
			associateFilename(getKey(), fsrc.getFilename(), decrypt);
		}
		else
		{
			// Stays null if loading throws, in which case only the stack trace is printed and no
			// buffer is associated with this key.
			Pair<ByteBuffer, Boolean> pair = null;
			try
			{
				pair = IOUtil.loadData(src, 0, true, ByteOrder.nativeOrder());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (pair != null)
			{
				// pair.v2 goes to the native side as the inBigEndian flag for the loaded bytes.
				associateBuffer(getKey(), pair.v1, decrypt, pair.v2);
			}
		}
	}

	private final IImage d_baseImage;
}
