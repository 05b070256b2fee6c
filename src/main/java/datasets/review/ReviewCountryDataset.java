/*
 * Selects reviews from one country. The country string is passed to parameters() under the key
 * "country" and exposed unchanged through getCountry.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews from a country. */
public class ReviewCountryDataset extends Dataset {
	private final String country;

	public ReviewCountryDataset(GenData db, String country) {
		super(db, 120, "Country");
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("country", country);
	}
}
