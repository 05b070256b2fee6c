/*
 * Describes the reviews whose url contains a text as dataset type 116; DatasetQuery escapes % and
 * _ in it and matches it anywhere in r.url.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews whose url contains a text. */
public class ReviewUrlDataset extends Dataset {
	private final String url;

	public ReviewUrlDataset(GenData db, String url) {
		super(db, 116, "URL");
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("url", url);
	}
}
