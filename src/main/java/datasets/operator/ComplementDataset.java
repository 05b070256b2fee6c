package datasets.operator;

import api.datasets.ComplexDataset;

import general.GenData;

/** All reviews of the project that are in none of the children. */
public class ComplementDataset extends ComplexDataset {

	public ComplementDataset(GenData db) {
		super(db, 3, "Complement");
	}

	@Override
	public String getLabel() {
		return "NOT " + joinChildNames("OR");
	}
}
