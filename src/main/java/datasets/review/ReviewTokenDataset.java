package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews containing a token of a base form and POS tag. */
public class ReviewTokenDataset extends Dataset {
	private final String baseform;
	private final String pos;

	public ReviewTokenDataset(GenData db, String baseform, String pos) {
		super(db, 108, "Token");
		this.baseform = baseform;
		this.pos = pos;
	}

	public String getBaseform() {
		return baseform;
	}

	public String getPos() {
		return pos;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("baseform", baseform, "pos", pos);
	}
}
