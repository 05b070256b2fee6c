/*
 * Describes the sentences mentioning a component of a named cluster as dataset type 133. Type 133
 * is sentence-based in DatasetQuery, so any tree holding this leaf is evaluated on sentences.
 */
package datasets.sentence;

import api.datasets.Dataset;

import general.GenData;

import java.util.Map;

/** The sentences mentioning a concept of a cluster. */
public class SentenceClusterDataset extends Dataset {
	private final String clusterName;

	public SentenceClusterDataset(GenData db, String clusterName) {
		super(db, 133, "Sentence Cluster");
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
