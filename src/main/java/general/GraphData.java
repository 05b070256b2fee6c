package general;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The data of a network map: its concept nodes, the concept relations between them and the dataset's size. */
public class GraphData {
	private final List<Concept> concepts;
	private final Map<List<Integer>, Integer> edgeMap;
	private final int numberOfReviews;
	private final boolean inverted;

	/**
	 * @param edgeMap concept relations: the node ids of the two concepts (the smaller first) and the number of reviews relating them
	 */
	public GraphData(List<Concept> concepts, Map<List<Integer>, Integer> edgeMap, int numberOfReviews, boolean inverted) {
		this.concepts = concepts;
		this.edgeMap = edgeMap;
		this.numberOfReviews = numberOfReviews;
		this.inverted = inverted;
	}

	public List<Concept> getConcepts() {
		return concepts;
	}

	public Set<List<Integer>> getEdgeSet() {
		return edgeMap.keySet();
	}

	public Map<List<Integer>, Integer> getEdgeMap() {
		return edgeMap;
	}

	public int getNumberOfReviews() {
		return numberOfReviews;
	}

	/**
	 * Whether the nodes are the drivers (and the tooltips the concepts they drive).
	 */
	public boolean isInverted() {
		return inverted;
	}
}
