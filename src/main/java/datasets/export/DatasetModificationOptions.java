/*
 * Mutable holder for four dataset modification settings: whether to wrap text in a sentence
 * window, whether to limit to one dataset mention, and the number of characters to take before and
 * after. The constructor and setters store values exactly as given.
 */
package datasets.export;

public class DatasetModificationOptions {
	private boolean wrapInSentenceWindow;
	private boolean limitToOneDatasetMention;

	/**
	 * These counts are stored apart from wrapInSentenceWindow, and nothing here links them to that
	 * flag.
	 */
	private int sentenceWindowCharactersBefore;
	private int sentenceWindowCharactersAfter;

	public DatasetModificationOptions(boolean wrapInSentenceWindow, boolean limitToOneDatasetMention, int sentenceWindowCharactersBefore,
			int sentenceWindowCharactersAfter) {
		this.wrapInSentenceWindow = wrapInSentenceWindow;
		this.limitToOneDatasetMention = limitToOneDatasetMention;
		this.sentenceWindowCharactersBefore = sentenceWindowCharactersBefore;
		this.sentenceWindowCharactersAfter = sentenceWindowCharactersAfter;
	}

	public boolean isWrapInSentenceWindow() {
		return wrapInSentenceWindow;
	}

	public void setWrapInSentenceWindow(boolean wrapInSentenceWindow) {
		this.wrapInSentenceWindow = wrapInSentenceWindow;
	}

	public boolean isLimitToOneDatasetMention() {
		return limitToOneDatasetMention;
	}

	public void setLimitToOneDatasetMention(boolean limitToOneDatasetMention) {
		this.limitToOneDatasetMention = limitToOneDatasetMention;
	}

	public int getSentenceWindowCharactersBefore() {
		return sentenceWindowCharactersBefore;
	}

	public void setSentenceWindowCharactersBefore(int sentenceWindowCharactersBefore) {
		this.sentenceWindowCharactersBefore = sentenceWindowCharactersBefore;
	}

	public int getSentenceWindowCharactersAfter() {
		return sentenceWindowCharactersAfter;
	}

	public void setSentenceWindowCharactersAfter(int sentenceWindowCharactersAfter) {
		this.sentenceWindowCharactersAfter = sentenceWindowCharactersAfter;
	}

}
