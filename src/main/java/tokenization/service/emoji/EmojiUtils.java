package tokenization.service.emoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tokenization.service.emoji.dto.Emoji;

import utils.ResourceUtils;

/**
 * Finds emojis in texts. Their names, categories and subcategories come from the emoji table
 * emoji/emoji.tsv (emoji, name, Unicode emoji group, subgroup); other pictographs count as emojis
 * without a name.
 */
public final class EmojiUtils {
	private static Map<Integer, Emoji> table = null;

	private EmojiUtils() {
	}

	private static synchronized Map<Integer, Emoji> table() {
		if (table == null) {
			table = new HashMap<>();
			try (InputStream in = ResourceUtils.loadResourceAsStream("emoji/emoji.tsv");
					BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					String[] f = line.split("\t");
					if (f.length == 4 && !line.startsWith("#")) {
						table.put(f[0].codePointAt(0), new Emoji(f[1], f[2], f[3]));
					}
				}
			} catch (IOException | NullPointerException e) {
				e.printStackTrace();
			}
		}
		return table;
	}

	private static boolean isEmoji(int codePoint) {
		return table().containsKey(codePoint) || (codePoint >= 0x1F000 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF);
	}

	public static boolean containsEmoji(String s) {
		return s != null && s.codePoints().anyMatch(EmojiUtils::isEmoji);
	}

	/**
	 * The emojis in the text in their order (null for an emoji not in the table).
	 */
	public static List<Emoji> getAllEmojisInString(String s) {
		List<Emoji> result = new ArrayList<>();
		if (s != null) {
			s.codePoints().filter(EmojiUtils::isEmoji).forEach(cp -> result.add(table().get(cp)));
		}
		return result;
	}

	/**
	 * The names of the emojis in the text, each as ":name: " ("" if there is none).
	 */
	public static String getEmojiTextRepresentation(String s) {
		StringBuilder sb = new StringBuilder();
		for (Emoji e : getAllEmojisInString(s)) {
			if (e != null) {
				sb.append(':').append(e.getName().replace(' ', '_')).append(": ");
			}
		}
		return sb.toString();
	}
}
