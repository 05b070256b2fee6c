/*
 * Turns a user search term with asterisk wildcards into a compiled, case-insensitive regex and
 * hands out matchers for it. setPattern keeps the source text and the compiled Pattern together,
 * replacing both only when convertPattern returns a pattern, so a null or empty term keeps the
 * previous pair.
 */
package utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMarker {
	private String stringPattern = null;
	private Pattern pattern = null;

	public PatternMarker(String pattern) {
		this.setPattern(pattern);
	}

	@Override
	public String toString() {
		return getStringPattern();
	}

	public void setPattern(String pattern) {
		Pattern regex = convertPattern(pattern);
		if (regex != null) {
			stringPattern = pattern;
			this.pattern = regex;
		}
	}

	/**
	 * Returns null instead of a matcher when no pattern has been set yet or the input is null.
	 */
	public Matcher matcher(String testString) {
		if (pattern != null && testString != null)
			return pattern.matcher(testString);
		return null;
	}

	private Pattern convertPattern(String pattern) {
		if ((pattern == null) || (pattern.length() == 0))
			return null;

		String regex = new String(pattern.trim());

		// Checked before the rewrites, which change the ends of the string.
		boolean startsWithPlaceholder = regex.startsWith("*");
		boolean endsWithPlaceholder = regex.endsWith("*");

		// replace all whitespace runs with "\s+"
		regex = regex.replaceAll("\\s+", "\\\\s\\+");

		// replace all asteriks (and adjacent) with
		// "[\w\-']*"
		regex = regex.replaceAll("\\*+", "[\\\\w\\\\-\\\\']*");

		// Word boundaries go only on ends without a wildcard; for example "foo bar*" becomes
		// \bfoo\s+bar[\w\-\']* so it matches "foo barn" but not "xfoo bar".
		if (!startsWithPlaceholder)
			regex = "\\b" + regex;
		if (!endsWithPlaceholder)
			regex = regex + "\\b";

		// TODO: remove debug
		System.out.println(pattern);
		System.out.println(" => " + regex);

		// CASE_INSENSITIVE + UNICODE_CASE + UNICODE_CHARACTER_CLASS = 322
		Pattern p = Pattern.compile(regex, 322);
		return p;
	}

	public String getStringPattern() {
		return stringPattern;
	}

	public Pattern getPattern() {
		return pattern;
	}
}
