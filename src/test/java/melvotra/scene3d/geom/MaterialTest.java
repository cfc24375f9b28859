package melvotra.scene3d.geom;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import melvotra.image.HashableImage;
import melvotra.image.IImage;
import melvotra.image.Image;
import melvotra.io.FileSystem;
import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;
import melvotra.util.TeciProps;

public class MaterialTest
{
	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();

	private IImage image(String name, int w) throws IOException
	{
		File f = new File(d_tmp.getRoot(), name);
		ImageIO.write(new BufferedImage(w, 2, BufferedImage.TYPE_INT_ARGB), "png", f);
		return Image.load(f.getPath(), FileSystem.INSTANCE.getStreamSrc(f.getPath(), 0));
	}

	@Test
	public void saveAndLoad() throws Exception
	{
		Texture tex = Texture.repeated(image("d.png", 3), "uv2");
		IMatAttrs mat = new MatAttrs(IMatAttrs.DIFFUSE_COLOR, new Color(10, 20, 30, 40), IMatAttrs.DIFFUSE_TEXTURE, tex,
		                             IMatAttrs.SHININESS, 12.5, IMatAttrs.OPTIONS, IMatAttrs.OPT_ONESIDED);
		IMatAttrs hashable = MatUtil.makeImagesHashable(mat);
		assertTrue(hashable.getTexture(MatChannel.DIFFUSE).image instanceof HashableImage);
		IMatAttrs plain = new MatAttrs(IMatAttrs.SHININESS, 2.0);
		assertSame(plain, MatUtil.makeImagesHashable(plain));

		TeciProps props = new TeciProps();
		mat.save(props, img -> img.getFilename());
		IMatAttrs back = IMatAttrs.load(props, f -> Image.loadUnchecked(f, FileSystem.INSTANCE.getStreamSrc(f, 0)).makeHashable());
		assertEquals(hashable, back);
		assertEquals(hashable.hashCode(), back.hashCode());
		assertEquals("uv2", back.getTexture(MatChannel.DIFFUSE).uvSet);
		assertEquals(new Color(10, 20, 30, 40), back.getColor(MatChannel.DIFFUSE));
		assertEquals(IMatAttrs.OPT_ONESIDED, back.getOptions());
		assertEquals(Collections.singleton("uv2"), back.getUVSets());
		assertEquals(Arrays.asList(MatChannel.AMBIENT, MatChannel.DIFFUSE, MatChannel.EMISSIVE, MatChannel.OPACITY,
		                           MatChannel.REFLECTION, MatChannel.SPECULAR), Arrays.asList(MatUtil.getSupportedChannels(back)));
		assertNull(MatUtil.getChannel(back, MatChannel.BUMP).v1);

		// the reserved uv set name reads back as the default, and an image the loader cannot give drops the texture
		props.setProperty("diffuse.tex.uvSet", "teciuv0x193fa");
		IImage img = back.getTexture(MatChannel.DIFFUSE).image;
		assertEquals(Texture.DEFAULT_UVSET_NAME, IMatAttrs.load(props, f -> img).getTexture(MatChannel.DIFFUSE).uvSet);
		assertNull(IMatAttrs.load(props, f -> null).getTexture(MatChannel.DIFFUSE));
	}

	@Test
	public void apply() throws Exception
	{
		Texture tex = Texture.clampedToEdge(image("a.png", 2), "uvset");
		MatAttrs mat = new MatAttrs(Color.RED, null, 0.5);
		MatAttrs m2 = mat.applyColor(MatChannel.SPECULAR, Color.BLUE).applyTexture(MatChannel.BUMP, tex)
		                 .applyFade(MatChannel.OPACITY, 0.25).apply(IMatAttrs.SHININESS, 3.0);
		assertEquals(Color.BLUE, m2.getColor(MatChannel.SPECULAR));
		assertSame(tex, m2.getTexture(MatChannel.BUMP));
		assertEquals(0.25, m2.getFade(MatChannel.OPACITY), 0);
		assertEquals(Color.RED, m2.getColor(MatChannel.DIFFUSE));
		assertEquals(0.5, m2.getFade(MatChannel.SPECULAR), 0);
		assertNull(mat.getTexture(MatChannel.BUMP)); // the original is unchanged

		// the same values built another way are equal; a default value leaves the property undefined
		MatAttrs m3 = new MatAttrs(IMatAttrs.DIFFUSE_COLOR, Color.RED, IMatAttrs.SPECULAR_FADE, 0.5).apply(
		        IMatAttrs.SPECULAR_COLOR, Color.BLUE, IMatAttrs.BUMP, tex, IMatAttrs.OPACITY_FADE, 0.25, IMatAttrs.SHININESS, 3.0);
		assertEquals(m2, m3);
		assertEquals(m2.hashCode(), m3.hashCode());
		assertNotEquals(m2, m3.apply(IMatAttrs.SHININESS, 4.0));
		assertFalse(m2.apply(IMatAttrs.SHININESS, 0.0).isDefined(IMatAttrs.SHININESS));
		assertTrue(m2.isDefined(IMatAttrs.SHININESS));

		// channels without a colour or fade take none
		assertEquals(m2, m2.applyColor(MatChannel.BUMP, Color.GREEN).applyFade(MatChannel.NORMAL, 0.1));
	}

	@SuppressWarnings("serial")
	static class CachingStream extends ObjectOutputStream implements IPropertySet
	{
		final PropertySet d_props = new PropertySet();
		CachingStream(ByteArrayOutputStream bos) throws IOException { super(bos); }
		public <T> void set(Prop<T> key, T val) { d_props.set(key, val); }
		public <T> boolean isDefined(Prop<T> key) { return d_props.isDefined(key); }
		public <T> void remove(Prop<T> key) { d_props.remove(key); }
		public <T> T get(Prop<T> key) { return d_props.get(key); }
	}

	private static byte[] write(Texture tex, boolean cache) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (CachingStream out = new CachingStream(bos))
		{
			out.set(Texture.PROP_CACHE_IN_STREAM, cache);
			out.writeObject(tex);
		}
		return bos.toByteArray();
	}

	private static Texture read(byte[] bytes) throws Exception
	{
		return (Texture) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
	}

	@Test
	public void textureSerialization() throws Exception
	{
		IImage img = image("t.png", 5);
		Texture tex = Texture.clampedToBorder(img, Texture.Mode.DECAL, Color.GREEN, "zq7");
		byte[] plain = write(tex, false);
		Texture back = MatUtil.makeImageHashable(read(plain));
		assertNotSame(img, back.image);
		assertEquals(MatUtil.makeImageHashable(tex), back);
		assertEquals(MatUtil.makeImageHashable(tex).hashCode(), back.hashCode());
		assertEquals("zq7", back.uvSet);
		assertEquals(Color.GREEN, back.borderColor);
		assertNotEquals(tex, Texture.clampedToBorder(img, Texture.Mode.DECAL, Color.RED, "zq7"));
		// the border colour counts only where the wrap uses it
		assertEquals(Texture.clampedToEdge(img, "u"), new Texture(img, Texture.Mode.MODULATE, Texture.Wrap.CLAMP_TO_EDGE, Color.RED, "u"));

		// version 0: the same stream without the uv set reads back with the default uv set
		String s = new String(plain, "ISO-8859-1");
		String v1 = "\u0077\u0004\u0000\u0000\u0000\u0001";
		String uv = "\u0074\u0000\u0003zq7\u0078";
		assertTrue(s.contains(v1) && s.contains(uv));
		s = s.replaceFirst(v1, "\u0077\u0004\u0000\u0000\u0000\u0000").replace(uv, "\u0078");
		Texture v0 = read(s.getBytes("ISO-8859-1"));
		assertEquals(Texture.DEFAULT_UVSET_NAME, v0.uvSet);
		assertEquals(Texture.Mode.DECAL, v0.mode);

		// a stream that asks for it gets the image's bytes, readable once the file is gone
		byte[] cached = write(tex, true);
		assertTrue(cached.length > plain.length);
		new File(img.getFilename()).delete();
		Texture c = read(cached);
		assertTrue(c.image.isCached());
		assertEquals(5, c.image.toBufferedImage().getWidth());
		assertFalse(read(plain).image.isValid());
	}
}
