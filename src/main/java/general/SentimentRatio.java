package general;

/** The numbers of positive, negative and neutral mentions of a cluster. */
public class SentimentRatio {
	private final Integer positive;
	private final Integer negative;
	private final Integer neutral;

	public SentimentRatio(Integer positive, Integer negative, Integer neutral) {
		this.positive = positive;
		this.negative = negative;
		this.neutral = neutral;
	}

	public Integer getAbsolutePositiveFrequency() {
		return positive;
	}

	public Integer getAbsoluteNegativeFrequency() {
		return negative;
	}

	public Integer getAbsoluteNeutralFrequency() {
		return neutral;
	}
}
