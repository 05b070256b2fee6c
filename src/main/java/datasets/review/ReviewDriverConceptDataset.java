/*
 * Selects reviews in which a driver drives a concept with a given sentiment. The three strings are
 * passed as key/value pairs in the order "driver", "concept", "sentiment", and each has a getter.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews in which a driver drives a concept with a sentiment type. */
public class ReviewDriverConceptDataset extends Dataset {
	private final String driver;
	private final String concept;
	private final String sentiment;

	public ReviewDriverConceptDataset(GenData db, String driver, String concept, String sentiment) {
		super(db, 104, "Driver Concept");
		this.driver = driver;
		this.concept = concept;
		this.sentiment = sentiment;
	}

	public String getDriver() {
		return driver;
	}

	public String getConcept() {
		return concept;
	}

	public String getSentiment() {
		return sentiment;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("driver", driver, "concept", concept, "sentiment", sentiment);
	}
}
