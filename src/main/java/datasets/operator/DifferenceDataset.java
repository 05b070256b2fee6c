package datasets.operator;

import api.datasets.ComplexDataset;

import general.GenData;

/** The reviews of the first child that are in none of the others. */
public class DifferenceDataset extends ComplexDataset {

	public DifferenceDataset(GenData db) {
		super(db, 2, "Difference");
	}

	@Override
	public String getLabel() {
		return joinChildNames("WITHOUT");
	}
}
