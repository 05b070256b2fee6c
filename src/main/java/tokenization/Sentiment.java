package tokenization;

import java.util.Objects;

/**
 * One sentiment a token gets in the analysis of a review: from which token it comes (the sentiment word,
 * which may drive a target token), its value and its source ({@link TokenSentiment}).
 */
public class Sentiment<T> {
	private final Token token;
	private final T sentiment;
	private final int source;
	private final Token target;
	private final int ruleID;

	/**
	 * @param token the token the sentiment comes from
	 * @param target the token it drives, or null
	 * @param ruleID the extraction rule that found the relation to the target, or -1
	 */
	public Sentiment(Token token, T sentiment, int source, Token target, int ruleID) {
		this.token = token;
		this.sentiment = sentiment;
		this.source = source;
		this.target = target;
		this.ruleID = ruleID;
	}

	public T getSentiment() {
		return sentiment;
	}

	public int getSource() {
		return source;
	}

	public int getTokenID() {
		return token.getDbID();
	}

	/**
	 * The token the sentiment comes from.
	 */
	public Token getToken() {
		return token;
	}

	/**
	 * The token it drives, or null.
	 */
	public Token getTarget() {
		return target;
	}

	/**
	 * The extraction rule that found the relation to the target, or -1.
	 */
	public int getRuleID() {
		return ruleID;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Sentiment)) {
			return false;
		}
		Sentiment<?> other = (Sentiment<?>) o;
		return getTokenID() == other.getTokenID() && source == other.source && Objects.equals(sentiment, other.sentiment);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getTokenID(), sentiment, source);
	}
}
