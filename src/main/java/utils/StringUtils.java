package utils;

/** String helpers. */
public final class StringUtils {

	/**
	 * The name with every character that is not allowed in file names (\ / : * ? " < > | and control characters) replaced by _.
	 */
	public static String cleanFilename(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	/**
	 * The string without its leading white space.
	 */
	public static String ltrim(String s) {
		return s.replaceAll("^\\s+", "");
	}

	/**
	 * The string without its trailing white space.
	 */
	public static String rtrim(String s) {
		return s.replaceAll("\\s+$", "");
	}
}
