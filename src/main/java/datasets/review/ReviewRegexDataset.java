/*
 * Selects reviews whose text matches a regular expression. The pattern is passed under "regex",
 * and the flag is passed under "caseSensitive" as "true" or "false" via String.valueOf.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews whose text matches a regular expression. */
public class ReviewRegexDataset extends Dataset {
	private final String regex;
	private final boolean caseSensitive;

	public ReviewRegexDataset(GenData db, String regex, boolean caseSensitive) {
		super(db, 131, "Regex");
		this.regex = regex;
		this.caseSensitive = caseSensitive;
	}

	public String getRegex() {
		return regex;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("regex", regex, "caseSensitive", String.valueOf(caseSensitive));
	}
}
