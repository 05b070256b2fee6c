/*
 * Reads strings from the tests.lang.messages bundle; a missing key returns the key between
 * exclamation marks instead of throwing.
 */
package tests.lang;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("tests.lang.messages");

	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
