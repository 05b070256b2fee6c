/*
 * Selects reviews from one source. The source string is passed to parameters() under the key
 * "source" and exposed unchanged through getSource.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews from a source. */
public class ReviewSourceDataset extends Dataset {
	private final String source;

	public ReviewSourceDataset(GenData db, String source) {
		super(db, 115, "Source");
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("source", source);
	}
}
