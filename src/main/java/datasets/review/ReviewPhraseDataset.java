/*
 * Selects reviews whose text contains a phrase. It is the only one of these datasets with a
 * setter, so setPhrase changes what later getParameters calls send.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews whose text contains a phrase. */
public class ReviewPhraseDataset extends Dataset {
	private String phrase;

	public ReviewPhraseDataset(GenData db, String phrase) {
		super(db, 114, "Phrase");
		this.phrase = phrase;
	}

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("phrase", phrase);
	}
}
