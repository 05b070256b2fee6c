package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

/** The reviews with the given ids. */
public class ReviewIdsDataset extends Dataset {
	private final Set<Integer> reviewIds;

	public ReviewIdsDataset(GenData db, Set<Integer> reviewIds) {
		super(db, 107, "Reviews");
		this.reviewIds = reviewIds;
	}

	@Override
	protected Map<String, String> getParameters() {
		// The ids are joined with commas in the set's iteration order, so {3, 17} can give "3,17"
		// or "17,3". An empty set gives an empty string.
		StringJoiner ids = new StringJoiner(",");
		for (Integer id : reviewIds) {
			ids.add(id.toString());
		}
		return parameters("reviewIds", ids.toString());
	}
}
