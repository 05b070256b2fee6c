package reporting;

/** A word of a dataset with its number of occurrences and their share of all words counted. */
public class WordStatistic {
	private final String word;
	private final int absoluteFrequency;
	private final double relativeFrequency;

	public WordStatistic(String word, int absoluteFrequency, double relativeFrequency) {
		this.word = word;
		this.absoluteFrequency = absoluteFrequency;
		this.relativeFrequency = relativeFrequency;
	}

	public String getWord() {
		return word;
	}

	public int getAbsoluteFrequency() {
		return absoluteFrequency;
	}

	public double getRelativeFrequency() {
		return relativeFrequency;
	}
}
