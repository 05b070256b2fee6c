package general;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A concept, driver or cluster node with its statistics in a dataset. */
public class Concept {
	private int id = -1;
	private String name;
	private String type;
	private String displayname;
	private boolean negated;
	private boolean processed;
	private int reviewDegree;
	private float normReviewDegree;
	private int absoluteDegree;
	private Map<String, List<String>> allTranslations = new HashMap<>();

	public Concept() {
	}

	public Concept(int id, String name, String type, String displayname) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.displayname = displayname;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The text to display, or null to display the name.
	 */
	public String getDisplayname() {
		return displayname;
	}

	public boolean isNegated() {
		return negated;
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
	}

	public boolean isProcessed() {
		return processed;
	}

	/**
	 * The number of reviews mentioning it.
	 */
	public int getReviewDegree() {
		return reviewDegree;
	}

	public void setReviewDegree(int reviewDegree) {
		this.reviewDegree = reviewDegree;
	}

	/**
	 * The fraction of the reviews mentioning it.
	 */
	public float getNormReviewDegree() {
		return normReviewDegree;
	}

	public void setNormReviewDegree(float normReviewDegree) {
		this.normReviewDegree = normReviewDegree;
	}

	/**
	 * The number of its occurrences.
	 */
	public int getAbsoluteDegree() {
		return absoluteDegree;
	}

	public void setAbsoluteDegree(int absoluteDegree) {
		this.absoluteDegree = absoluteDegree;
	}

	/**
	 * The translations of its name per language.
	 */
	public Map<String, List<String>> getAllTranslations() {
		return allTranslations;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Concept)) {
			return false;
		}
		Concept other = (Concept) o;
		return Objects.equals(name, other.name) && Objects.equals(type, other.type) && negated == other.negated;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type, negated);
	}
}
