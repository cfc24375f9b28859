/*
 * Finds an image's native mirror by filename, creating and registering a new NativeImage under
 * that filename when the native registry has none. The write buffer stays locked from queuing the
 * lookup through the flush until its reply is read back.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.image.IImage;
import melvotra.io.nativexfer.Native;

// handles proxying the methods for accessing and creating NativeImage objects
public class NativeImageMgr
{
	private static final void registerImage(NativeImage image)
	{
		Native.manager.execStaticMethod(NativeImageMgr.class,
				method_registerResource, image.getBaseImage().getFilename(), image);
	}

	public static final NativeImage getImage(IImage image)
	{
		Native.manager.lockWriteBuffer();
		Native.manager.execStaticMethod(NativeImageMgr.class, method_getImage, image.getFilename());
		Native.manager.flush();
		NativeImage nativeImage = (NativeImage) Native.manager.read();
		Native.manager.unlockWriteBuffer();

		// A null reply means no image with this filename is registered natively, so a new mirror
		// is built and registered.
		if (nativeImage == null)
		{
			nativeImage = new NativeImage(image);
			registerImage(nativeImage);
		}

		return nativeImage;
	}
	private static final int method_registerResource = 0;
	private static final int method_unregisterResource1 = 1;
	private static final int method_unregisterResource2 = 2;
	private static final int method_getImage = 3;
}
