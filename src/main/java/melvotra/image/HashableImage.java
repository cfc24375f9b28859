/*
 * Wraps an IImage to give it value equality: images count as equal when width, height and source
 * size match. hashCode sums the same three values, so equal images get equal hashes. Every other
 * IImage method delegates to the wrapped image, and makeHashable returns this wrapper itself.
 */
package melvotra.image;

import java.io.IOException;

import melvotra.io.streamsrc.IStreamSrc;

public class HashableImage implements IImage {
	public final IImage image;

	public HashableImage(IImage img) {
		image = img;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// Any IImage is accepted as the other side, so a plain image can be compared with this
		// wrapper directly.
		if (!(obj instanceof IImage)) {
			return false;
		}

		IImage rhs = (IImage) obj;
		return this.getWidth() == rhs.getWidth() && this.getHeight() == rhs.getHeight() && getFileSize(this,0) == getFileSize(rhs,0);
	}

	@Override
	public int hashCode() {
		return (int) getFileSize(this,0) + getWidth() + getHeight();
	}

	private static long getFileSize(IImage img, int requireType) {
		try {
			return img.getSource().getSize(requireType);
		} catch (IOException e) {
			// An unreadable source counts as size 0, so two unreadable images with the same
			// dimensions compare equal.
			return 0; // source no longer available
		}
	}

	@Override
	public String getFilename() {
		return image.getFilename();
	}

	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}

	@Override
	public boolean hasTransparency() {
		return image.hasTransparency();
	}

	@Override
	public int getBitsPerPixel() {
		return image.getBitsPerPixel();
	}

	@Override
	public IStreamSrc getSource() {
		return image.getSource();
	}

	@Override
	public HashableImage makeHashable() {
		return this;
	}
}
