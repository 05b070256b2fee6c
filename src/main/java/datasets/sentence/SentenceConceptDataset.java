/*
 * Describes the sentences mentioning a concept of one name and type as dataset type 106, matched
 * in DatasetQuery against non-driver nodes in the same sentence. Type 106 is sentence-based, so
 * two such leaves under an Intersection must meet in one sentence.
 */
package datasets.sentence;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The sentences mentioning a concept of a type. */
public class SentenceConceptDataset extends Dataset {
	private final String conceptName;
	private final String conceptType;

	public SentenceConceptDataset(GenData db, String conceptName, String conceptType) {
		super(db, 106, "Sentence Concept");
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
