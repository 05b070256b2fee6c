package tokenization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A review with its analysed tokens, by section and by sentence. */
public class Article {
	private final int id;
	private final String title;
	private final String sourcetext;
	private final String proText;
	private final String contraText;
	private final String neutralText;
	private final String date;
	private final String url;
	private final List<Token> tokens;
	/** the tokens of each sentence, by sentence id in the order of the review */
	private final Map<Integer, List<Token>> sentenceTokens = new LinkedHashMap<>();
	/** the sentences of the text (section 0) */
	private final List<List<Token>> sentences = new ArrayList<>();

	/**
	 * @param tokens its tokens in order (they get this article as their parent)
	 */
	public Article(int id, String title, String sourcetext, String proText, String contraText, String neutralText, String date, String url,
			List<Token> tokens) {
		this.id = id;
		this.title = title;
		this.sourcetext = sourcetext;
		this.proText = proText;
		this.contraText = contraText;
		this.neutralText = neutralText;
		this.date = date;
		this.url = url;
		this.tokens = tokens;
		for (Token t : tokens) {
			t.setParent(this);
			List<Token> sentence = sentenceTokens.get(t.getSentenceID());
			if (sentence == null) {
				sentence = new ArrayList<>();
				sentenceTokens.put(t.getSentenceID(), sentence);
				if (t.getSource() == 0) {
					sentences.add(sentence);
				}
			}
			sentence.add(t);
		}
	}

	public int getId() {
		return id;
	}

	public int getDatabaseID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The text of the review.
	 */
	public String getSourcetext() {
		return sourcetext;
	}

	public String getProText() {
		return proText;
	}

	public String getContraText() {
		return contraText;
	}

	public String getNeutralText() {
		return neutralText;
	}

	/**
	 * Its date (yyyy-MM-dd), or null.
	 */
	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The sentences of the text, each as its tokens.
	 */
	public List<List<Token>> getSentences() {
		return sentences;
	}

	/**
	 * The index in {@link #getSentences()} of the sentence holding the token, or -1.
	 */
	public int getSentence(Token t) {
		return sentences.indexOf(sentenceTokens.get(t.getSentenceID()));
	}

	public List<Token> getProTokens() {
		return getTokens(1);
	}

	public List<Token> getContraTokens() {
		return getTokens(2);
	}

	public List<Token> getNeutralTokens() {
		return getTokens(3);
	}

	/**
	 * All its tokens when they lie in one index space (the review has only its text, no pro, contra or neutral
	 * section); null otherwise, as the tokens of each section index that section.
	 */
	public List<Token> getAnalysisToken() {
		for (Token t : tokens) {
			if (t.getSource() != 0) {
				return null;
			}
		}
		return tokens;
	}

	List<Token> getSentenceTokens(int sentenceID) {
		return sentenceTokens.get(sentenceID);
	}

	private List<Token> getTokens(int source) {
		List<Token> result = new ArrayList<>();
		for (Token t : tokens) {
			if (t.getSource() == source) {
				result.add(t);
			}
		}
		return result;
	}
}
