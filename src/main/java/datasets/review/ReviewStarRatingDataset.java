/*
 * Describes the reviews with one star rating as dataset type 130; DatasetQuery.condition's case
 * 130 reads the key starRating and matches reviews whose ROUND(r.rating) equals it.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews with a star rating. */
public class ReviewStarRatingDataset extends Dataset {
	private final int starRating;

	public ReviewStarRatingDataset(GenData db, int starRating) {
		super(db, 130, "Star Rating");
		this.starRating = starRating;
	}

	public int getStarRating() {
		return starRating;
	}

	@Override
	protected Map<String, String> getParameters() {
		// The rating goes out as text, such as "4", which Integer.valueOf reads back.
		return parameters("starRating", String.valueOf(starRating));
	}
}
