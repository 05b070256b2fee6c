package utils;

/** The server's language ids (the index) and their ISO 639-1 codes. */
public final class LanguageUtils {
	private static final String[] ISO2_CODES = { "de", "en", "fr", "it", "es", "nl", "pt", "pl" };
	private static final String[] NAMES = { "german", "english", "french", "italian", "spanish", "dutch", "portuguese", "polish" };

	/**
	 * The English name of the language in lower case (e.g. "german"), or null for an unknown id.
	 */
	public static String getLanguageString(int languageID) {
		return isValidLanguageID(languageID) ? NAMES[languageID] : null;
	}

	public static boolean isValidLanguageID(int languageID) {
		return languageID >= 0 && languageID < ISO2_CODES.length;
	}

	public static String getIso2Code(int languageID) {
		return ISO2_CODES[languageID];
	}

	/**
	 * The id of the language with this ISO 639-1 code, or -1.
	 */
	public static int getLanguageID(String iso2Code) {
		for (int i = 0; i < ISO2_CODES.length; i++) {
			if (ISO2_CODES[i].equalsIgnoreCase(iso2Code)) {
				return i;
			}
		}
		return -1;
	}
}
