package utils;

import java.util.HashMap;
import java.util.Map;

/** String helpers. */
public final class StringUtils {

	/**
	 * The Dice coefficient of the two strings' letter pairs (ignoring case): twice the number of pairs they share
	 * over the number of pairs of both; 1 for equal strings, 0 for strings without common pairs.
	 */
	public static double dice_coefficient(String a, String b) {
		a = a.toLowerCase();
		b = b.toLowerCase();
		if (a.equals(b)) {
			return 1;
		}
		if (a.length() < 2 || b.length() < 2) {
			return 0;
		}
		Map<String, Integer> pairs = new HashMap<>();
		for (int i = 0; i < a.length() - 1; i++) {
			pairs.merge(a.substring(i, i + 2), 1, Integer::sum);
		}
		int shared = 0;
		for (int i = 0; i < b.length() - 1; i++) {
			if (pairs.merge(b.substring(i, i + 2), -1, Integer::sum) >= 0) {
				shared++;
			}
		}
		return 2.0 * shared / (a.length() - 1 + b.length() - 1);
	}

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
