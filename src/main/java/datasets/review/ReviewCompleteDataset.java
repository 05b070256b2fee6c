/*
 * All reviews of the project. It has no filter values, so getParameters calls parameters() with no
 * pairs.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** All reviews of the project. */
public class ReviewCompleteDataset extends Dataset {
	public ReviewCompleteDataset(GenData db) {
		super(db, 100, "All Reviews");
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters();
	}
}
