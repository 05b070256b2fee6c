package api.datasets;

import general.GenData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/** A filter on the reviews of a project: a tree of operators over review and sentence filters. */
public abstract class Dataset {
	private static final AtomicLong NEXT_ID = new AtomicLong();

	protected final GenData db;
	private final long id = NEXT_ID.incrementAndGet();
	private final int type;
	private final String name;
	private int numberOfReviews = -1;
	private final List<Dataset> childs = new ArrayList<>();

	protected Dataset(GenData db, int type, String name) {
		this.db = db;
		this.type = type;
		this.name = name;
	}

	/**
	 * A dataset on the connection of another one.
	 */
	protected Dataset(Dataset template, int type, String name) {
		this(template.db, type, name);
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * The parameters of this filter as they are serialised (empty for operators).
	 */
	protected abstract Map<String, String> getParameters();

	/**
	 * A parameter map from alternating keys and values, sorted by key.
	 */
	protected static Map<String, String> parameters(String... keysAndValues) {
		Map<String, String> result = new TreeMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			result.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return result;
	}

	public boolean supportsChilds() {
		return false;
	}

	public boolean isLeaf() {
		return !supportsChilds();
	}

	public void addChild(Dataset d) {
		childs.add(d);
	}

	public List<Dataset> getChilds() {
		return childs;
	}

	public int getChildCount() {
		return childs.size();
	}

	public JsonDataset getJsonDataset() {
		List<JsonDataset> children = new ArrayList<>();
		for (Dataset child : childs) {
			children.add(child.getJsonDataset());
		}
		return new JsonDataset(type, getParameters(), children);
	}

	public String getJsonRepresentation() {
		try {
			return new ObjectMapper().writeValueAsString(getJsonDataset());
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The number of reviews in this dataset, negative while not yet computed.
	 */
	public int getNumberOfReviews() {
		return numberOfReviews;
	}

	/**
	 * Computes the number of reviews of this node.
	 */
	public void updateReviewCount() {
		numberOfReviews = db.getNumberOfReviewsInDataset(getJsonDataset());
	}

	/**
	 * Computes the number of reviews of every node of this tree.
	 */
	public void updateCounts() {
		for (Dataset child : childs) {
			child.updateCounts();
		}
		updateReviewCount();
	}

	/**
	 * Computes the number of reviews of every node of this tree without applying them, keyed by node id.
	 */
	public Map<Long, Integer> getReviewCountMap() {
		Map<Long, Integer> result = new HashMap<>();
		for (Dataset child : childs) {
			result.putAll(child.getReviewCountMap());
		}
		result.put(id, db.getNumberOfReviewsInDataset(getJsonDataset()));
		return result;
	}

	/**
	 * Applies the counts of {@link #getReviewCountMap()} to the nodes of this tree.
	 */
	public void updateCountsWithHashMap(Map<Long, Integer> counts) {
		for (Dataset child : childs) {
			child.updateCountsWithHashMap(counts);
		}
		Integer count = counts.get(id);
		if (count != null) {
			numberOfReviews = count;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
