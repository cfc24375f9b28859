/*
 * Read-only description of an image whose bytes come from an IStreamSrc. The default methods build
 * on getSource to check, cache, decode, save and wrap the image.
 */
package melvotra.image;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import melvotra.io.IOUtil;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;

public interface IImage {
	String getFilename();
	int getHeight();
	int getWidth();
	boolean hasTransparency();
	int getBitsPerPixel();
	IStreamSrc getSource();
	default boolean isCached() {
		return getSource().isLocal();
	}

	/**
	 * A source that is not local counts as valid if it can be opened; the stream is closed at once
	 * and no content is read.
	 */
	default boolean isValid() {
		if (isCached()) {
			return true;
		}

		InputStream is = null;
		try {
			is = getSource().open(0);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Returns a new IImage object backed by local storage of the original image.
	 * This means that the filename of the original image is preserved. */
	default IImage cacheImage() {
		if (isCached()) {
			return this;
		}
		try {
			// The whole source is read into a buffer, rewrapped through refilter and reloaded with
			// loadUnchecked, so the metadata is read again from the cached bytes. An IOException
			// returns this image uncached.
			ByteBuffer bb = IOUtil.loadData(getSource(), 1, true, ByteOrder.nativeOrder()).v1;
			IStreamSrc cached = getSource().refilter(new ByteBufferStreamSrc(bb));
			return Image.loadUnchecked(getFilename(), cached);
		} catch (IOException e) {
			return this;
		}
	}

	default BufferedImage toBufferedImage() {
		InputStream is = null;
		try {
			is = getSource().open(0);
			// Returns null on an IOException, and also when ImageIO finds no reader for the data.
			return ImageIO.read(is);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Failures are printed and reported as false, and the file stream is closed either way.
	 */
	default boolean save(String filename, int requireType) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			save(fos, requireType);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally { 
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	default void save(OutputStream os, int requireType) throws IOException {
		IStreamSrc src = getSource();
		byte[] buffer = new byte[8192];
		int count;
		// The caller keeps ownership of os, which is written to but never closed; only the source
		// stream is closed here.
		InputStream is = src.open(requireType);
		try {
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	default HashableImage makeHashable() {
		return new HashableImage(this);
	}
}
