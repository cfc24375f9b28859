package melvotra.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import melvotra.io.FileSystem;
import melvotra.io.streamsrc.IStreamSrc;

/**
 * Width, height, bpp and transparency are read once at load. The serialized form ends with a
 * version int.
 */
public class Image implements Serializable, IImage {
	static final long serialVersionUID = 1L;
	private final String d_filename;
	private final IInfo d_iinfo;
	private final IStreamSrc d_source;

	protected Image(String filename, IStreamSrc source, IInfo iinfo) {
		d_filename = filename;
		d_iinfo = iinfo;
		d_source = source;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public String getFilename() {
		return d_filename;
	}

	@Override
	public int getHeight() {
		return d_iinfo.height;
	}

	@Override
	public int getWidth() {
		return d_iinfo.width;
	}

	@Override
	public boolean hasTransparency() {
		return d_iinfo.hasTransparency;
	}

	@Override
	public int getBitsPerPixel() {
		return d_iinfo.bpp;
	}

	@Override
	public IStreamSrc getSource() {
		return d_source;
	}

	/** Creates an image from a file, ignoring errors and assuming correctness.
	 * Not recommend because it will leave the info fields blank if the image is malformed. */
	public static Image loadUnchecked(String filename, IStreamSrc src) {
		IInfo iinfo = null;
		try {
			iinfo = retrieveImageInfo(src);
		} catch (IOException e) {
			// On read failure, every info field is zero.
			iinfo = new IInfo();
		}
		return new Image(filename, src, iinfo);
	}

	/** Creates an image from a file, close when finished, throwing an exception if any error occurs */
	public static Image load(String filename, IStreamSrc src) throws IOException {
		IInfo iinfo = retrieveImageInfo(src);
		return new Image(filename, src, iinfo);
	}

	private static IInfo retrieveImageInfo(IStreamSrc src) throws IOException {
		InputStream is = null;
		try {
			is = src.open(0);

			ImageInfo ii = new ImageInfo();
			ii.setInput(is);
			// An unrecognised format also gives zero info, even in load(), which does not throw
			// for it.
			if (ii.check()) {
				return new IInfo(ii.getWidth(), ii.getHeight(), ii.getBitsPerPixel(), ii.hasTransparency());
			} else {
				return new IInfo();
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static byte[] compress(BufferedImage img) throws IOException {
		CustomByteArrayOutputStream baos = new CustomByteArrayOutputStream();
		ImageIO.write(img, "PNG", baos);
		return baos.toByteArray();
	}

	//////////// Java Object ////////// Java Object ///////////
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The version ordinal follows the default fields; readObject must read it in the same
		// order.
		out.writeInt(Version.curr().ordinal());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		@SuppressWarnings("unused")
		int version = in.readInt();

		// After deserialization, the image is registered with ImageManager only if the file at
		// d_filename still matches it by width, height and size.
		if (d_filename != null && new File(d_filename).exists()) { // quick check to see if an associated file may (not) exist
			IStreamSrc filesrc = FileSystem.INSTANCE.getStreamSrc(d_filename, 3);
			Image fileImage = loadUnchecked(d_filename, filesrc);
			if (new HashableImage(fileImage).equals(this)) {
				ImageManager.registerImage(d_filename, this);
			}
		}
	}

	/** Allocates a buffer, ensure bytes remaining if 1L <= count <= Integer.MAX_VALUE, null if n/a */
	public static ByteBuffer allocate(long count) {
		// Example: allocate(0) and allocate(1L<<31) both return null. Other counts get a direct
		// buffer in native byte order.
		if (count > 0 && count <= Integer.MAX_VALUE) {
			ByteBuffer bb = ByteBuffer.allocateDirect((int) count);
			bb.order(ByteOrder.nativeOrder());
			return bb;
		} else {
			return null;
		}
	}

	////////////////////// classes /////////////////// classes ////////////////////

	protected static class IInfo implements Serializable {
		static final long serialVersionUID = 1L;
		public final int width;  // in pixels
		public final int height; // in pixels
		public final int bpp; // bits per pixel
		public final boolean hasTransparency;

		public IInfo() {
			this(0,0,0,false);
		}

		public IInfo(int width, int height, int bpp, boolean transparency) {
			this.width = width;
			this.height = height;
			this.bpp = bpp;
			this.hasTransparency = transparency;
		}
	}

	private static class CustomByteArrayOutputStream extends ByteArrayOutputStream {
		/**
		 * Returns the internal array without copying. Only the first getSize() bytes are valid.
		 */
		public byte[] getBuffer() { return buf; }
		public int getSize() { return count; }
	}

	/** use curr() to get the latest version */
	private enum Version {
		VERSION_0000;

		public static Version curr() {
			// The last declared constant is the current version. New versions must be appended so
			// that existing ordinals keep their meaning.
			return values()[values().length-1];
		}
	}
}
