/*
 * Selects the reviews of one author. The author string is passed to parameters() under the key
 * "author" and can be read back with getAuthor.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews of an author. */
public class ReviewAuthorDataset extends Dataset {
	private final String author;

	public ReviewAuthorDataset(GenData db, String author) {
		super(db, 129, "Author");
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("author", author);
	}
}
