package api.analysis;

/** The polarity of a sentence. */
public class SentenceSentiment {

	/**
	 * 1 for a positive, -1 for a negative, 0 for a neutral sentence sentiment (beyond ±Config.sentimentThreshold).
	 */
	public static int getNormalizedSentenceSentiment(double sentiment) {
		return AnalysisGraph.getNodeType((float) sentiment);
	}
}
