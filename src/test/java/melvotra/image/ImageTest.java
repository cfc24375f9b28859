/*
 * Checks how Image loads from files, makes an in-memory cached copy, hashes, saves and serializes,
 * using PNG and JPEG files written to a temporary folder. An uncached image depends on its file,
 * so deleting the file makes it invalid, while the cached copy still decodes and can write its
 * bytes back out. Deserialization consults ImageManager.s_images, a static map from filename to
 * image, which the tests read and edit directly. The failure cases are a file that holds no image
 * and a missing file.
 */
package melvotra.image;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import melvotra.io.FileSystem;

public class ImageTest {
	@Rule
	public TemporaryFolder d_tmp = new TemporaryFolder();

	/** writes a w x h image of the given type as a file of the given format */
	static String writeImage(File dir, String name, int w, int h, int type, String format) throws IOException {
		BufferedImage img = new BufferedImage(w, h, type);
		// Writes an ARGB value with partial alpha at (0,0). The PNG keeps it, which gives the
		// transparency and the exact pixel readback checked later.
		img.setRGB(0, 0, 0x80FF0000);
		File f = new File(dir, name);
		assertTrue(ImageIO.write(img, format, f));
		return f.getPath();
	}

	static Image load(String filename) throws IOException {
		// Opens the file through the shared FileSystem stream source with a type of 0. Image.load
		// throws IOException for a missing file, as notAnImageOrMissing expects.
		return Image.load(filename, FileSystem.INSTANCE.getStreamSrc(filename, 0));
	}

	@SuppressWarnings("unchecked")
	static <T> T roundTrip(T obj) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(obj);
		}
		// Serializes into memory and reads straight back, so the class's own read logic runs,
		// including any lookup in ImageManager.
		return (T) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
	}

	@Test
	public void loadCacheSave() throws Exception {
		String png = writeImage(d_tmp.getRoot(), "a.png", 3, 2, BufferedImage.TYPE_INT_ARGB, "png");
		String jpg = writeImage(d_tmp.getRoot(), "b.jpg", 4, 5, BufferedImage.TYPE_INT_RGB, "jpg");
		Image a = load(png);
		Image b = load(jpg);
		assertEquals(3, a.getWidth());
		assertEquals(2, a.getHeight());
		// An ARGB PNG gives 32 bits per pixel with transparency; an RGB JPEG gives 24 bits
		// without.
		assertEquals(32, a.getBitsPerPixel());
		assertTrue(a.hasTransparency());
		assertEquals(4, b.getWidth());
		assertEquals(5, b.getHeight());
		assertEquals(24, b.getBitsPerPixel());
		assertFalse(b.hasTransparency());
		assertFalse(a.isCached());
		assertTrue(a.isValid());

		IImage cached = a.cacheImage();
		assertTrue(cached.isCached());
		assertSame(cached, cached.cacheImage());
		assertEquals(png, cached.getFilename());
		// An image and its cached copy give equal hashable forms with equal hashes, so they count
		// as one image; images from different files do not.
		assertEquals(a.makeHashable(), cached.makeHashable());
		assertEquals(a.makeHashable().hashCode(), cached.makeHashable().hashCode());
		assertNotEquals(a.makeHashable(), b.makeHashable());

		// Once the file is gone, the uncached image is invalid, yields no BufferedImage and fails
		// to save, while the cached copy still decodes the pixel.
		new File(png).delete();
		assertFalse(a.isValid());
		assertNull(a.toBufferedImage());
		assertFalse(a.save(new File(d_tmp.getRoot(), "x.png").getPath(), 0));
		assertTrue(cached.isValid());
		BufferedImage bi = cached.toBufferedImage();
		assertEquals(0x80FF0000, bi.getRGB(0, 0));
		assertEquals(3, bi.getWidth());

		// the cached copy writes the original bytes back out
		String copy = new File(d_tmp.getRoot(), "copy.png").getPath();
		assertTrue(cached.save(copy, 0));
		// The written file's length equals the source size, so save wrote the stored bytes rather
		// than re-encoding them.
		assertEquals(cached.getSource().getSize(0), new File(copy).length());
		assertEquals(3, load(copy).getWidth());
	}

	@Test
	public void serialization() throws Exception {
		String png = writeImage(d_tmp.getRoot(), "s.png", 7, 3, BufferedImage.TYPE_INT_ARGB, "png");
		Image a = load(png);
		Image a2 = roundTrip(a);
		assertEquals(7, a2.getWidth());
		assertTrue(a2.hasTransparency());
		// Deserializing a file-backed image yields the instance registered in ImageManager under
		// its filename.
		assertSame(a2, ImageManager.s_images.get(png));

		IImage cached = a.cacheImage();
		new File(png).delete();
		// With the entry removed, the following read cannot reuse a registered image for this
		// path.
		ImageManager.s_images.remove(png);
		IImage c2 = roundTrip(cached);
		assertNull(ImageManager.s_images.get(png)); // its file is gone
		assertTrue(c2.isCached());
		assertEquals(7, c2.toBufferedImage().getWidth());

		// a file that now holds another image does not take the copy
		writeImage(d_tmp.getRoot(), "s.png", 4, 4, BufferedImage.TYPE_INT_ARGB, "png");
		// The same path now holds a 4x4 image, so reading the uncached image back registers
		// nothing under it.
		roundTrip(a);
		assertNull(ImageManager.s_images.get(png));
	}

	@Test
	public void notAnImageOrMissing() throws Exception {
		File txt = d_tmp.newFile("t.png");
		Files.write(txt.toPath(), "no image here".getBytes());
		Image t = load(txt.getPath());
		// A file that holds no image still loads, with zero width and zero bits per pixel, instead
		// of failing.
		assertEquals(0, t.getWidth());
		assertEquals(0, t.getBitsPerPixel());

		String missing = new File(d_tmp.getRoot(), "missing.png").getPath();
		try {
			load(missing);
			fail();
		} catch (IOException e) {
		}
		// loadUnchecked gives an empty, invalid image for a missing file instead of throwing.
		// Caching it returns itself, and its hashable form hashes to 0.
		Image m = Image.loadUnchecked(missing, FileSystem.INSTANCE.getStreamSrc(missing, 0));
		assertEquals(0, m.getHeight());
		assertFalse(m.isValid());
		assertSame(m, m.cacheImage());
		assertEquals(0, m.makeHashable().hashCode());
	}
}
