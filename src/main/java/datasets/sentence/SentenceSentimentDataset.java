/*
 * Describes the sentences whose sentiment lies between min and max as dataset type 126.
 * DatasetQuery uses SQL BETWEEN, so both bounds count, and min above max matches no sentence.
 */
package datasets.sentence;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The sentences whose sentiment lies between min and max. */
public class SentenceSentimentDataset extends Dataset {
	private final double min;
	private final double max;

	public SentenceSentimentDataset(GenData db, double min, double max) {
		super(db, 126, "Sentence Sentiment");
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	@Override
	protected Map<String, String> getParameters() {
		// String.valueOf gives text such as "0.5", which Double.valueOf reads back.
		return parameters("min", String.valueOf(min), "max", String.valueOf(max));
	}
}
