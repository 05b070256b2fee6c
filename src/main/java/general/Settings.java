/*
 * Loads the user's ini file once, on the first call to get, and shares that one Ini between all
 * callers. Later reads come from memory, and save writes the whole Ini back to the same file. get
 * and save are synchronized, so concurrent first calls load the file only once.
 */
package general;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

/**
 * The user's settings: an ini file in the user's home ({@code ~/.inmap/inmap.ini}),
 * or the file named by the system property {@code inmap.settings}.
 */
public class Settings {
	private static Ini ini = null;

	public static File getFile() {
		String path = System.getProperty("inmap.settings");
		if (path != null) {
			return new File(path);
		}
		return new File(new File(System.getProperty("user.home"), ".inmap"), "inmap.ini");
	}

	public static synchronized Ini get() {
		if (ini == null) {
			ini = new Ini();
			// With escaping off, backslashes in values, as in Windows paths, are read and stored
			// as written.
			ini.getConfig().setEscape(false);
			File file = getFile();
			try {
				// A missing file leaves the Ini empty, so every lookup falls back to its default.
				// A read error is printed and leaves whatever was loaded before it.
				if (file.isFile()) {
					ini.load(file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ini;
	}

	public static String get(String section, String key, String defaultValue) {
		String value = get().get(section, key);
		// Blank and whitespace-only values also give the default, and other values come back
		// trimmed.
		return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
	}

	public static synchronized void save() {
		File file = getFile();
		try {
			// Creates the directory first, since storing fails when it is missing.
			file.getParentFile().mkdirs();
			get().store(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isWritable() {
		File file = getFile();
		if (file.exists()) {
			return file.canWrite();
		}
		File dir = file.getParentFile();
		// Creates the directory as a side effect, so the result tells whether the file could be
		// created there.
		dir.mkdirs();
		return dir.canWrite();
	}
}
