/*
 * Keeps the reviews whose source server is in one country, as a leaf of type 117. Its
 * serverCountry parameter is matched against the end of the url's host name.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews whose source server is in a country. */
public class ReviewServerCountryDataset extends Dataset {
	private final String serverCountry;

	public ReviewServerCountryDataset(GenData db, String serverCountry) {
		super(db, 117, "Server Country");
		this.serverCountry = serverCountry;
	}

	public String getServerCountry() {
		return serverCountry;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("serverCountry", serverCountry);
	}
}
