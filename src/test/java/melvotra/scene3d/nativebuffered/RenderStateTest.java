/*
 * Checks that render objects pass their state to the native side. After Native.manager.flush, each
 * object's sent data is read back as a mirror record found by its key. It covers render options
 * and MultiSceneRenderOptions, a renderer's list of scenes and its camera, and images sent by file
 * path or as a byte buffer. It also reads a material's colour, texture wrap and image key at fixed
 * byte offsets.
 */
package melvotra.scene3d.nativebuffered;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import melvotra.image.IImage;
import melvotra.image.Image;
import melvotra.io.FileSystem;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.stubs.RendererStandIn;
import melvotra.stubs.RendererStandIn.Mirror;
import melvotra.util.PropertySet;

public class RenderStateTest
{
	/** a caller's material that can change */
	private static class Mat extends PropertySet implements IMatAttrs
	{
	}

	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();

	private Image image(String name) throws Exception
	{
		File f = new File(d_tmp.getRoot(), name);
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", f);
		return Image.load(f.getPath(), FileSystem.INSTANCE.getStreamSrc(f.getPath(), 0));
	}

	private static Mirror sent(Object obj)
	{
		// Pushes pending changes so that the mirror looked up by key holds the current data.
		Native.manager.flush();
		return RendererStandIn.mirror(((melvotra.io.nativexfer.ANativelyMirrored) obj).getKey());
	}

	@Test
	public void optionsReachTheRenderer()
	{
		SceneRenderOptions opts = new SceneRenderOptions();
		int[] told = { 0 };
		opts.addObserver((o, arg) -> told[0]++);
		opts.setDrawWireframe(true);
		opts.setPolygonOffset(2, 3);
		ByteBuffer data = sent(opts).data;
		assertEquals(SceneRenderOptions.class.getName(), RendererStandIn.mirror(opts.getKey()).nativeClass);
		// Bytes 0 to 8 are one byte per flag, all 1 here. The floats at 9 and 13 are the two
		// polygon offset arguments, and the one at 17 is zero.
		for (int i = 0; i < 9; i++)
			assertEquals(1, data.get(i));
		assertEquals(2f, data.getFloat(9), 0);
		assertEquals(3f, data.getFloat(13), 0);
		assertEquals(0f, data.getFloat(17), 0);

		SceneRenderOptions copy = opts.clone();
		// A clone gets its own native key and changes apart from the original; byte 2 carries the
		// wireframe flag.
		assertNotEquals(opts.getKey(), copy.getKey());
		copy.setDrawWireframe(false);
		assertTrue(opts.drawWireframe());
		assertEquals(0, sent(copy).data.get(2));

		// the whole set, then one key that the other leaves undefined
		SceneRenderOptions other = new SceneRenderOptions();
		other.setLightingEnabled(false);
		opts.setAutoClip(false);
		// Merging with a key stream copies only AUTO_CLIP, which other leaves undefined, so it
		// becomes undefined here and lighting is untouched.
		opts.merge(other, Stream.of(ISceneRenderOptions.AUTO_CLIP));
		assertFalse(opts.isDefined(ISceneRenderOptions.AUTO_CLIP));
		assertTrue(opts.isLightingEnabled());
		// Merging the whole set turns lighting off. Wireframe stays on because other leaves it
		// undefined. Byte 0 then reads 0.
		opts.merge(other);
		assertFalse(opts.isLightingEnabled());
		assertTrue(opts.drawWireframe());
		assertEquals(0, sent(opts).data.get(0));

		// The setters and merges told no observer; only forceUpdate did, taking the count from 0
		// to 1.
		assertEquals(0, told[0]);
		opts.forceUpdate();
		assertEquals(1, told[0]);

		// set and remove reach every wrapped options object. get reports false once copy has
		// smooth lighting off, and an instance with no targets reports true.
		MultiSceneRenderOptions multi = new MultiSceneRenderOptions(copy, opts);
		multi.set(ISceneRenderOptions.DRAW_TEXTURES, false);
		assertFalse(opts.showTextures() || copy.showTextures());
		multi.remove(ISceneRenderOptions.DRAW_WIREFRAME);
		assertFalse(opts.drawWireframe());
		copy.setSmoothLightingEnabled(false);
		assertFalse(multi.get(ISceneRenderOptions.SMOOTH_LIGHTING));
		assertTrue(new MultiSceneRenderOptions().get(ISceneRenderOptions.SMOOTH_LIGHTING));
	}

	@Test
	public void rendererKeepsRenderables()
	{
		Camera cam = new Camera();
		Scene scene = new Scene(cam), other = new Scene(cam);
		BasicRenderer r = new BasicRenderer(scene);
		r.add(other);
		r.setAutoZFit(true);
		// Z_FIT_ONLY is sent as mode 1, and the visible flag as false.
		r.setMode(BasicRenderer.Mode.Z_FIT_ONLY);
		r.setVisible(false);
		Mirror m = sent(r);
		assertEquals(BasicRenderer.class.getName(), m.nativeClass);
		assertEquals(Arrays.asList(scene.getKey(), other.getKey()), m.renderables);
		assertEquals(cam.getKey(), (int) m.camera);
		assertEquals(1, m.mode);
		assertTrue(m.autoZFit);
		assertFalse(m.visible || r.isVisible());
		r.remove(scene);
		assertEquals(Collections.singletonList(other.getKey()), sent(r).renderables);
		r.clear();
		assertTrue(sent(r).renderables.isEmpty());
		// A renderer built without a scene sends no camera key.
		assertNull(sent(new BasicRenderer()).camera);
	}

	@Test
	public void imagesByFileOrBuffer() throws Exception
	{
		Image img = image("a.png");
		// NativeImageMgr returns the same NativeImage for the same image, so each image is sent
		// once.
		NativeImage nimg = NativeImageMgr.getImage(img);
		assertSame(nimg, NativeImageMgr.getImage(img));
		assertSame(img, nimg.getBaseImage());
		Mirror m = sent(nimg);
		// A file-backed image is sent by path with no buffer, and its filename resolves to the
		// native image's key.
		assertEquals(img.getFilename(), m.path);
		assertEquals(img.getFilename(), m.filename);
		assertNull(m.buffer);
		assertEquals(nimg.getKey(), (int) RendererStandIn.resource(img.getFilename()));

		IImage cached = image("b.png").cacheImage();
		NativeImage ncached = NativeImageMgr.getImage(cached);
		// A cached image is sent as a buffer as long as its file, with no path.
		m = sent(ncached);
		assertNull(m.path);
		assertEquals(new File(cached.getFilename()).length(), m.buffer.remaining());
		assertSame(ncached, NativeImageMgr.getImage(cached));

		// the renderer decrypts what it is handed: it gets the encrypted bytes
		IImage enc = Image.loadUnchecked("enc.png", new DecryptStreamSrc(new ByteBufferStreamSrc(ByteBuffer.wrap(new byte[3]))) {
			public InputStream open(int requireType) { return new ByteArrayInputStream(new byte[1]); }
			public long getSize(int requireType) { return 1; }
			public boolean isLocal() { return true; }
		});
		m = sent(NativeImageMgr.getImage(enc));
		assertTrue(m.decrypt);
		assertEquals(3, m.buffer.remaining());
	}

	@Test
	public void materialWithTexture() throws Exception
	{
		Image img = image("c.png"), img2 = image("d.png");
		Mat mat = new Mat();
		mat.set(IMatAttrs.DIFFUSE_COLOR, Color.RED);
		mat.set(IMatAttrs.DIFFUSE_TEXTURE, Texture.repeated(img, "uv"));
		// The material's diffuse texture image resolves through NativeImageMgr, so it shares the
		// NativeImage of the same image; channels without a texture give null.
		NativeMaterial nmat = new NativeMaterial(mat);
		NativeImage nimg = nmat.getNativeImage(MatChannel.DIFFUSE);
		assertSame(NativeImageMgr.getImage(img), nimg);
		assertNull(nmat.getNativeImage(MatChannel.BUMP));

		// bump (4), bump scale (8), ambient colour (4), texture (4), fade (8), then diffuse
		ByteBuffer data = sent(nmat).data;
		// The listed sizes add up to 28 for the diffuse colour; the wrap ordinal follows at 36 and
		// the image key at 50.
		assertEquals(Color.RED.getRGB(), data.getInt(28));
		assertEquals(Texture.Wrap.REPEAT.ordinal(), data.getInt(36));
		assertEquals(2, data.getInt(44));
		assertEquals(nimg.getKey(), data.getInt(50));

		mat.set(IMatAttrs.DIFFUSE_TEXTURE, Texture.repeated(img2, "uv"));
		// update re-reads the changed material, picking up the new texture and its NativeImage key
		// at the same offset.
		nmat.update();
		NativeImage nimg2 = nmat.getNativeImage(MatChannel.DIFFUSE);
		assertSame(img2, nimg2.getBaseImage());
		assertEquals(nimg2.getKey(), sent(nmat).data.getInt(50));
	}
}
