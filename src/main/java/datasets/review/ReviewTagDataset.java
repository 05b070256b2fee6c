/*
 * Describes the reviews carrying one tag as dataset type 103; DatasetQuery's case 103 matches the
 * tag key exactly against the names in the tag table.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews carrying a tag. */
public class ReviewTagDataset extends Dataset {
	private final String tag;

	public ReviewTagDataset(GenData db, String tag) {
		super(db, 103, "Tag");
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("tag", tag);
	}
}
