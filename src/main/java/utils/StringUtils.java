package utils;

/** String helpers. */
public final class StringUtils {

	/**
	 * The name with every character that is not allowed in file names (\ / : * ? " < > | and control characters) replaced by _.
	 */
	public static String cleanFilename(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
