package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** A random sample of a number of reviews, drawn with a salt. */
public class ReviewRandomDataset extends Dataset {
	private final String salt;
	private final int number;

	public ReviewRandomDataset(GenData db, String salt, int number) {
		super(db, 128, "Random");
		this.salt = salt;
		this.number = number;
	}

	public String getSalt() {
		return salt;
	}

	public int getNumber() {
		return number;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("salt", salt, "number", String.valueOf(number));
	}
}
