/*
 * Selects reviews that mention a concept of a given type. Both strings are passed as two key/value
 * pairs, "conceptName" and "conceptType", in that order, and each has a read-only getter.
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews mentioning a concept of a type. */
public class ReviewConceptDataset extends Dataset {
	private final String conceptName;
	private final String conceptType;

	public ReviewConceptDataset(GenData db, String conceptName, String conceptType) {
		super(db, 101, "Concept");
		this.conceptName = conceptName;
		this.conceptType = conceptType;
	}

	public String getConceptName() {
		return conceptName;
	}

	public String getConceptType() {
		return conceptType;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("conceptName", conceptName, "conceptType", conceptType);
	}
}
