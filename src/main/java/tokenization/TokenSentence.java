package tokenization;

import com.fasterxml.jackson.annotation.JsonValue;

/** A sentence of a review: its text, where it lies in its section and its sentiment. */
public class TokenSentence {
	private final int idxStart;
	private final int idxEnd;
	private final String sentence;
	private final double sentiment;

	/**
	 * @param idxStart offset of its first character in its section
	 * @param idxEnd offset of its last character (inclusive)
	 * @param sentiment -1 … 1
	 */
	public TokenSentence(int idxStart, int idxEnd, String sentence, double sentiment) {
		this.idxStart = idxStart;
		this.idxEnd = idxEnd;
		this.sentence = sentence;
		this.sentiment = sentiment;
	}

	public int getIdxStart() {
		return idxStart;
	}

	public int getIdxEnd() {
		return idxEnd;
	}

	/**
	 * Its text (which it stands for in an export).
	 */
	@JsonValue
	public String getSentence() {
		return sentence;
	}

	public double getSentiment() {
		return sentiment;
	}
}
