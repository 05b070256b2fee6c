package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews whose url has a top level domain. */
public class ReviewTldDataset extends Dataset {
	private final String tld;

	public ReviewTldDataset(GenData db, String tld) {
		super(db, 118, "TLD");
		this.tld = tld;
	}

	public String getTLD() {
		return tld;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("tld", tld);
	}
}
