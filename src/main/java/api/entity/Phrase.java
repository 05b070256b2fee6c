package api.entity;

import java.util.List;

/** A phrase of several words with its PoS tag, as kept in the phrase dictionary. */
public class Phrase {
	private final int id;
	private final List<String> phrase;
	private final String posTag;

	/**
	 * @param id its id in the dictionary, -1 if not stored yet
	 */
	public Phrase(int id, List<String> phrase, String posTag) {
		this.id = id;
		this.phrase = phrase;
		this.posTag = posTag;
	}

	/**
	 * Its words in order.
	 */
	public List<String> getPhrase() {
		return phrase;
	}

	public String getPosTag() {
		return posTag;
	}
}
