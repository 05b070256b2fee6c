/*
 * Holds one shared resource bundle, loaded when the class loads: German when the configured UI
 * language is "de", English otherwise.
 */
package utils;

import general.Config;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class StringResource {
	private static final String baseName = "language.inmap";
	private static ResourceBundle bundle = null;

	static {
		if (Config.getUiLanguage().equalsIgnoreCase("de"))
			initResources(Locale.GERMAN);
		else
			initResources(Locale.ENGLISH);
	}

	public static void initResources() {
		initResources(null);
	}

	public static void initResources(Locale locale) {
		// A null locale falls back to English.
		if (locale == null) {
			bundle = ResourceBundle.getBundle(baseName, Locale.ENGLISH);
		} else {
			bundle = ResourceBundle.getBundle(baseName, locale);
		}
	}

	public static String get(String resource) {
		if (bundle == null) {
			initResources();
		}

		try {
			return bundle.getString(resource);
		} catch (MissingResourceException e) {
			System.err.println(e);
			return null;
		}
	}
}
