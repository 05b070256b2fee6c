package api.entity;

import general.ConceptPhrase;

import java.util.List;

/** A cluster of the project with its components and its strength in a dataset. */
public class TOCluster {
	private final String clusterName;
	private final int strength;
	private final double normStrength;
	private final List<ConceptPhrase> clusterMembers;

	public TOCluster(String clusterName, int strength, double normStrength, List<ConceptPhrase> clusterMembers) {
		this.clusterName = clusterName;
		this.strength = strength;
		this.normStrength = normStrength;
		this.clusterMembers = clusterMembers;
	}

	public String getClusterName() {
		return clusterName;
	}

	/**
	 * The number of the dataset's reviews mentioning one of its components.
	 */
	public int getStrength() {
		return strength;
	}

	/**
	 * The fraction of the dataset's reviews mentioning one of its components.
	 */
	public double getNormStrength() {
		return normStrength;
	}

	/**
	 * Its components: concepts, drivers and phrases.
	 */
	public List<ConceptPhrase> getClusterMembers() {
		return clusterMembers;
	}
}
