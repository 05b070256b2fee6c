/*
 * Reads the program's options from section config of the settings ini. load caches three values in
 * public static fields, which keep their built-in defaults until it is called. Each of the other
 * getters asks Settings again on every call, so it sees later changes to the ini.
 */
package general;

/**
 * The program's configuration, read from section [config] of the settings ini.
 */
public class Config {
	private static final String SECTION = "config";

	public static float fontScale = 1.0f;
	public static boolean showTranslations = false;
	public static double sentimentThreshold = 0.0;

	/**
	 * A value that is not a number makes its parse throw NumberFormatException. For the boolean,
	 * any text but "true" in any case gives false.
	 */
	public static void load() {
		fontScale = Float.parseFloat(Settings.get(SECTION, "font_scale", "1.0"));
		showTranslations = Boolean.parseBoolean(Settings.get(SECTION, "show_translations", "false"));
		sentimentThreshold = Double.parseDouble(Settings.get(SECTION, "sentiment_threshold", "0.0"));
	}

	public static String getUiLanguage() {
		return Settings.get(SECTION, "ui_language", "en");
	}

	public static boolean useOpenGL() {
		return Boolean.parseBoolean(Settings.get(SECTION, "use_opengl", "false"));
	}

	public static boolean useSmoothing() {
		return Boolean.parseBoolean(Settings.get(SECTION, "smoothing", "true"));
	}

	public static int getMaxFPS() {
		return Integer.parseInt(Settings.get(SECTION, "max_fps", "30"));
	}

	public static String getLastOutputDirectory() {
		return Settings.get(SECTION, "last_output_directory", System.getProperty("user.home"));
	}

	/**
	 * Puts the directory into the shared Ini and then writes the whole file at once.
	 */
	public static void setLastOutputDirectory(String dir) {
		Settings.get().put(SECTION, "last_output_directory", dir);
		Settings.save();
	}
}
