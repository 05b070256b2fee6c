package api.datasets;

import general.GenData;

import java.util.Collections;
import java.util.Map;

/** A set operator over its child datasets. */
public abstract class ComplexDataset extends Dataset {

	protected ComplexDataset(GenData db, int type, String name) {
		super(db, type, name);
	}

	protected ComplexDataset(Dataset template, int type, String name) {
		super(template, type, name);
	}

	/**
	 * A description of the operation, e.g. "Concept OR Tag".
	 */
	public abstract String getLabel();

	@Override
	public boolean supportsChilds() {
		return true;
	}

	@Override
	protected Map<String, String> getParameters() {
		return Collections.emptyMap();
	}

	/**
	 * The names of the children joined by an operator word.
	 */
	protected String joinChildNames(String operator) {
		StringBuilder sb = new StringBuilder();
		for (Dataset child : getChilds()) {
			if (sb.length() > 0) {
				sb.append(' ').append(operator).append(' ');
			}
			sb.append(child.getName());
		}
		return sb.toString();
	}
}
