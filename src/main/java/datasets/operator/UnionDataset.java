package datasets.operator;

import api.datasets.ComplexDataset;

import general.GenData;

/** The reviews in any of the children. */
public class UnionDataset extends ComplexDataset {

	public UnionDataset(GenData db) {
		super(db, 0, "Union");
	}

	@Override
	public String getLabel() {
		return joinChildNames("OR");
	}
}
