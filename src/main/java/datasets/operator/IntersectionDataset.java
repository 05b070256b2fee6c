/*
 * Reviews that appear in every child, labelled with the child names joined by AND. It is built
 * either from the data object or from a template Dataset.
 */
package datasets.operator;

import api.datasets.ComplexDataset;
import api.datasets.Dataset;

import general.GenData;

/** The reviews in all of the children. */
public class IntersectionDataset extends ComplexDataset {

	public IntersectionDataset(GenData db) {
		super(db, 1, "Intersection");
	}

	public IntersectionDataset(Dataset template) {
		super(template, 1, "Intersection");
	}

	@Override
	public String getLabel() {
		return joinChildNames("AND");
	}
}
