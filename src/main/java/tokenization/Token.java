package tokenization;

import com.fasterxml.jackson.annotation.JsonValue;

import general.GenData;

import java.util.List;

/**
 * One word of an analysed review: where it lies in its section of the review, its lemma, PoS tag and
 * sentiment, its sentence and, for a driver, the concept token it drives.
 */
public class Token {
	private final GenData db;
	private final int dbID;
	private final int articleID;
	private final int sentenceID;
	private final int source;
	private final int firstIndex;
	private final int lastIndex;
	private final String tokenString;
	private final String baseform;
	private final String posTag;
	private final double sentiment;
	private final TokenSentence tokenSentence;
	private final Token relationTarget;
	private Article parent = null;

	/**
	 * @param db the connection it was read with (used when a caller hands no connection)
	 * @param source its section of the review: 0 text, 1 pro, 2 contra, 3 neutral
	 * @param firstIndex offset of its first character in its section
	 * @param lastIndex offset of its last character (inclusive)
	 * @param relationTarget the concept token a driver drives, or null
	 */
	public Token(GenData db, int dbID, int articleID, int sentenceID, int source, int firstIndex, int lastIndex, String tokenString, String baseform,
			String posTag, double sentiment, TokenSentence tokenSentence, Token relationTarget) {
		this.db = db;
		this.dbID = dbID;
		this.articleID = articleID;
		this.sentenceID = sentenceID;
		this.source = source;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
		this.tokenString = tokenString;
		this.baseform = baseform;
		this.posTag = posTag;
		this.sentiment = sentiment;
		this.tokenSentence = tokenSentence;
		this.relationTarget = relationTarget;
	}

	public int getDbID() {
		return dbID;
	}

	/**
	 * The id of its review.
	 */
	public int getArticleID() {
		return articleID;
	}

	int getSentenceID() {
		return sentenceID;
	}

	/**
	 * Its section of the review: 0 text, 1 pro, 2 contra, 3 neutral.
	 */
	public int getSource() {
		return source;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public String getBaseform() {
		return baseform;
	}

	public String getOrgPosTag() {
		return posTag;
	}

	/**
	 * Its sentiment (a user's sentiment of this token if there is one).
	 */
	public double getSentiment() {
		return sentiment;
	}

	/**
	 * The sentiment of its sentence, or null.
	 */
	public Double getSentenceSentiment() {
		return tokenSentence == null ? null : tokenSentence.getSentiment();
	}

	/**
	 * Its sentence (which it stands for in an export).
	 */
	@JsonValue
	public TokenSentence getTokenSentence() {
		return tokenSentence;
	}

	/**
	 * The concept token this driver drives, or null.
	 */
	public Token getRelationTarget() {
		return relationTarget;
	}

	/**
	 * The word as it stands in the review.
	 */
	public String getTokenString(GenData db) {
		return tokenString;
	}

	/**
	 * The word as it stands in the review.
	 */
	public String getTokenOrgString(GenData db) {
		return tokenString;
	}

	/**
	 * The text of its sentence.
	 */
	public String getSentence(GenData db) {
		return tokenSentence == null ? null : tokenSentence.getSentence();
	}

	/**
	 * Its review with its tokens: the article it was read with, else read now as it is stored (with the given connection,
	 * or the one it was read with if none is given).
	 */
	public Article getParent(GenData db) {
		if (parent != null) {
			return parent;
		}
		GenData con = db != null ? db : this.db;
		return con == null ? null : con.getArticle(articleID);
	}

	void setParent(Article parent) {
		this.parent = parent;
	}

	/**
	 * The tokens of its sentence, in order.
	 */
	public List<Token> getSentenceTokens(GenData db) {
		Article a = getParent(db);
		return a == null ? null : a.getSentenceTokens(sentenceID);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Token) && ((Token) o).dbID == dbID;
	}

	@Override
	public int hashCode() {
		return dbID;
	}

	@Override
	public String toString() {
		return tokenString;
	}
}
