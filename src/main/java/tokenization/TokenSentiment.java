package tokenization;

/** The sources of a token's sentiment ({@link Sentiment#getSource()}). */
public class TokenSentiment {
	/** a user's sentiment of the word pair (driver, concept) */
	public static final int BIGRAM_USER = 0;
	/** the analysis' sentiment of the word pair */
	public static final int BIGRAM_AUTO = 1;
	/** a user's sentiment of the word (or of this one token) */
	public static final int UNIGRAM_USER = 2;
	/** the sentiment of the word in a third party's lexicon */
	public static final int UNIGRAM_THIRD_PARTY = 3;
	/** the analysis' sentiment of the word */
	public static final int UNIGRAM_AUTO = 4;

	public static String getSentimentSourceString(int source) {
		switch (source) {
		case BIGRAM_USER:
			return "BiGram User";
		case BIGRAM_AUTO:
			return "BiGram Auto";
		case UNIGRAM_USER:
			return "UniGram User";
		case UNIGRAM_THIRD_PARTY:
			return "UniGram ThirdParty";
		case UNIGRAM_AUTO:
			return "UniGram Auto";
		default:
			return "Unknown";
		}
	}
}
