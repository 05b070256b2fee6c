/*
 * Selects reviews that mention a concept of a named cluster. The cluster name is the only
 * parameter and is passed to parameters() under the key "clusterName".
 */
package datasets.review;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The reviews mentioning a concept of a cluster. */
public class ReviewClusterDataset extends Dataset {
	private final String clusterName;

	public ReviewClusterDataset(GenData db, String clusterName) {
		super(db, 125, "Cluster");
		this.clusterName = clusterName;
	}

	public String getClusterName() {
		return clusterName;
	}

	@Override
	protected Map<String, String> getParameters() {
		return parameters("clusterName", clusterName);
	}
}
