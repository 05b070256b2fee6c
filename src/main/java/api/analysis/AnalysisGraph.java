package api.analysis;

import general.Config;
import general.GenData;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tokenization.Sentiment;
import tokenization.Token;

import utils.ConnectionUtils;

/**
 * The sentiment analysis of one review: which tokens carry which sentiments from which source, and which
 * sentiment token drives which target token.
 */
public class AnalysisGraph {
	private final Map<Integer, Token> tokens = new HashMap<>();
	private final Map<Integer, Set<Sentiment<Integer>>> sentimentSources = new HashMap<>();
	private final Map<Integer, Set<Integer>> targets = new HashMap<>();

	/**
	 * Loads the analysis of a review of the project, as the project's sentiment dictionaries make it now.
	 */
	public void loadAnalysisGraph(int reviewId, Object schema, GenData db) {
		tokens.clear();
		sentimentSources.clear();
		targets.clear();
		if (!ConnectionUtils.connectDatabase(db, schema)) {
			return;
		}
		for (Sentiment<Integer> s : db.getReviewSentiments(reviewId)) {
			add(s.getToken(), s);
			if (s.getTarget() != null) {
				add(s.getTarget(), s);
				targets.computeIfAbsent(s.getTokenID(), k -> new HashSet<>()).add(s.getTarget().getDbID());
			}
		}
	}

	private void add(Token t, Sentiment<Integer> s) {
		tokens.put(t.getDbID(), t);
		sentimentSources.computeIfAbsent(t.getDbID(), k -> new HashSet<>()).add(s);
	}

	/**
	 * -1 (negative), 0 (neutral) or 1 (positive), beyond ±Config.sentimentThreshold.
	 */
	public static int getNodeType(float sentiment) {
		if (sentiment > Config.sentimentThreshold) {
			return 1;
		}
		if (sentiment < -Config.sentimentThreshold) {
			return -1;
		}
		return 0;
	}

	/**
	 * Whether the token takes part in the analysis (has a sentiment).
	 */
	public boolean containsToken(int tokenId) {
		return sentimentSources.containsKey(tokenId);
	}

	public boolean hasSentiment(int tokenId) {
		return sentimentSources.containsKey(tokenId);
	}

	/**
	 * Whether the token is a sentiment word itself.
	 */
	public boolean isSentimentToken(int tokenId) {
		for (Sentiment<Integer> s : getSentimentSources(tokenId)) {
			if (s.getTokenID() == tokenId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The sentiments the token gets: its own and those of the tokens driving it.
	 */
	public Set<Sentiment<Integer>> getSentimentSources(int tokenId) {
		return sentimentSources.getOrDefault(tokenId, Collections.emptySet());
	}

	/**
	 * The values (-1, 0, 1) of its sentiments.
	 */
	public Set<Integer> getSentiments(int tokenId) {
		Set<Integer> result = new HashSet<>();
		for (Sentiment<Integer> s : getSentimentSources(tokenId)) {
			result.add(s.getSentiment());
		}
		return result;
	}

	/**
	 * The ids of the tokens it drives.
	 */
	public Set<Integer> getTargets(int tokenId) {
		return targets.getOrDefault(tokenId, Collections.emptySet());
	}

	public Token getToken(Integer tokenId) {
		return tokens.get(tokenId);
	}

	/**
	 * The id of the extraction rule that found the token's driver relation, or -1.
	 */
	public int getRuleID(int tokenId) {
		for (Sentiment<Integer> s : getSentimentSources(tokenId)) {
			if (s.getRuleID() >= 0) {
				return s.getRuleID();
			}
		}
		return -1;
	}
}
