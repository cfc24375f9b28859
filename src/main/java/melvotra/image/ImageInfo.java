package melvotra.image;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

/** Reads the size, depth and transparency of an image from its stream through the JDK's image readers. */
public class ImageInfo {
	private InputStream d_input;
	private int d_width;
	private int d_height;
	private int d_bpp;
	private boolean d_transparency;

	public void setInput(InputStream is) {
		d_input = is;
	}

	/** Reads the input's header. @return true if the input is an image of a format a reader recognises */
	public boolean check() throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(d_input);
		if (iis == null) {
			return false;
		}
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) {
				return false;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(iis, true, true);
				d_width = reader.getWidth(0);
				d_height = reader.getHeight(0);
				ImageTypeSpecifier type = reader.getRawImageType(0);
				if (type == null) {
					type = reader.getImageTypes(0).next();
				}
				ColorModel cm = type.getColorModel();
				d_bpp = cm.getPixelSize();
				d_transparency = cm.hasAlpha();
				return true;
			} finally {
				reader.dispose();
			}
		} finally {
			iis.close();
		}
	}

	public int getWidth() {
		return d_width;
	}

	public int getHeight() {
		return d_height;
	}

	public int getBitsPerPixel() {
		return d_bpp;
	}

	public boolean hasTransparency() {
		return d_transparency;
	}
}
