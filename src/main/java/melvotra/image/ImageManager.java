package melvotra.image;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registry of images by file name. */
public class ImageManager {
	static final Map<String, Image> s_images = new ConcurrentHashMap<>();

	public static void registerImage(String filename, Image image) {
		s_images.put(filename, image);
	}
}
