/*
 * Describes the reviews whose title contains a text as dataset type 124. In DatasetQuery's case
 * 124 the text is LIKE-escaped and wrapped in %, and caseSensitive "true" compares under a binary
 * collation.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews whose title contains a text. */
public class ReviewTitleDataset extends Dataset {
	private final String title;
	private final boolean caseSensitive;

	public ReviewTitleDataset(GenData db, String title, boolean caseSensitive) {
		super(db, 124, "Title");
		this.title = title;
		this.caseSensitive = caseSensitive;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	protected Map<String, String> getParameters() {
		// The flag goes out as "true" or "false", the form Boolean.parseBoolean reads back.
		return parameters("title", title, "caseSensitive", String.valueOf(caseSensitive));
	}
}
