/*
 * Mirrors a material on the native side together with the native images its textures use. On
 * construction and on update, each MatChannel texture that has an image is resolved through
 * NativeImageMgr into a map keyed by the image; computeIfAbsent makes an image shared by several
 * channels resolve once. writeNativeData serializes the material with GeomWriter, writing textures
 * inline and swapping each image for its mapped NativeImage. Equality and hashing follow the
 * wrapped material.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.util.Map;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.ListMap;

// the java-side proxy for native representations of IMatAttrs
public class NativeMaterial extends ANativelyMirrored
{
	public NativeMaterial(IMatAttrs mat)
	{
		d_material = mat;
		d_nimageMap = new ListMap<>();
		updateNativeImages();
		nativeConstructed(NativeMaterial.class);
	}

	@Override
	public Class resolveNativeClass()
	{
		return NativeMaterial.class;
	}

	public IMatAttrs getObject()
	{
		return d_material;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj == this || (obj instanceof NativeMaterial
				&& ((NativeMaterial) obj).d_material.equals(d_material));
	}

	@Override
	public int hashCode()
	{
		// Equal materials give equal hashes, which keeps hashCode consistent with equals.
		return 0x33f8ffa ^ d_material.hashCode();
	}

	public NativeImage getNativeImage(MatChannel chan)
	{
		Texture tex = d_material.getTexture(chan);
		if (tex == null || tex.image == null)
			return null;
		// Also returns null when the texture's image was set after the last updateNativeImages,
		// because the map is refreshed only there.
		return d_nimageMap.get(tex.image);
	}

	@Override
	public void writeNativeData(INativeStream out)
	{
		// needs to write texture objects
		NativeGeomWriterOutput output = new NativeGeomWriterOutput(out) {
			@Override
			public void writeObject(Object obj) throws IOException
			{
				if (obj instanceof Texture)
				{
					// never converted to a native object
					GeomWriter.write(this, (Texture) obj);
				}
				else
				{
					if (obj instanceof IImage)
						obj = d_nimageMap.get(obj);

					super.writeObject(obj);
				}
			}
		};
		try
		{
			GeomWriter.write(output, d_material);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// With assertions enabled, a write error also throws an AssertionError after the trace
			// is printed.
			assert false;
		}
	}

	private void updateNativeImages()
	{
		// Clearing first drops images that no channel uses any more.
		d_nimageMap.clear();

		Function<IImage, NativeImage> f = image -> NativeImageMgr.getImage(image);

		for (MatChannel chan : MatChannel.values())
		{
			Texture tex = d_material.getTexture(chan);
			if (tex != null && tex.image != null)
				d_nimageMap.computeIfAbsent(tex.image, f);
		}
	}

	/**
	 * Call after the material's textures change: the image map is rebuilt before the object is
	 * marked dirty for the native side.
	 */
	public void update()
	{
		updateNativeImages();
		markNativeDirty();
	}

	private IMatAttrs d_material;
	private Map<IImage, NativeImage> d_nimageMap;
}
