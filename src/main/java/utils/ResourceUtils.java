package utils;

import java.io.InputStream;
import java.net.URL;

/**
 * Resources on the class path, named with or without a leading slash.
 */
public final class ResourceUtils {

	private static String strip(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	public static URL getResourceURL(String path) {
		return ResourceUtils.class.getClassLoader().getResource(strip(path));
	}

	public static InputStream loadResourceAsStream(String path) {
		return ResourceUtils.class.getClassLoader().getResourceAsStream(strip(path));
	}
}
