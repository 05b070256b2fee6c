/*
 * Turns the serialised dataset tree back into live Dataset objects. Jackson fills type, parameters
 * and children through the bean accessors. createDataset then walks the tree depth-first: it makes
 * each node from its type id and string parameters and attaches it under its parent. The result
 * mirrors the JSON's nesting and child order.
 */
package api.datasets;

import general.GenData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import datasets.operator.ComplementDataset;
import datasets.operator.DifferenceDataset;
import datasets.operator.IntersectionDataset;
import datasets.operator.UnionDataset;
import datasets.review.ReviewAuthorDataset;
import datasets.review.ReviewClusterDataset;
import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewConceptDataset;
import datasets.review.ReviewCountryDataset;
import datasets.review.ReviewDateDataset;
import datasets.review.ReviewDriverConceptDataset;
import datasets.review.ReviewIdsDataset;
import datasets.review.ReviewPhraseDataset;
import datasets.review.ReviewProductDataset;
import datasets.review.ReviewRandomDataset;
import datasets.review.ReviewRegexDataset;
import datasets.review.ReviewServerCountryDataset;
import datasets.review.ReviewSourceDataset;
import datasets.review.ReviewStarRatingDataset;
import datasets.review.ReviewTagDataset;
import datasets.review.ReviewTitleDataset;
import datasets.review.ReviewTldDataset;
import datasets.review.ReviewTokenDataset;
import datasets.review.ReviewUrlDataset;
import datasets.sentence.SentenceClusterDataset;
import datasets.sentence.SentenceConceptDataset;
import datasets.sentence.SentenceSentimentDataset;

/** The serialisable form of a dataset tree: type id, parameters and children (a Jackson bean). */
public class JsonDataset {
	private int type;
	/**
	 * These defaults stay in place when Jackson finds no such property, so a node without
	 * parameters or children does not hold nulls.
	 */
	private Map<String, String> parameters = new HashMap<>();
	private List<JsonDataset> children = new ArrayList<>();

	public JsonDataset() {
	}

	public JsonDataset(int type, Map<String, String> parameters, List<JsonDataset> children) {
		this.type = type;
		this.parameters = parameters;
		this.children = children;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public List<JsonDataset> getChildren() {
		return children;
	}

	public void setChildren(List<JsonDataset> children) {
		this.children = children;
	}

	public Dataset createDataset(GenData db) {
		return createDataset(db, null);
	}

	/**
	 * Builds the live dataset tree on a connection and adds it to the parent, if one is given.
	 */
	public Dataset createDataset(GenData db, Dataset parent) {
		// The node is made before its children so each child can attach itself to it. Children are
		// added in list order, which matters for a difference, where the first child is the one
		// the others are taken from.
		Dataset d = createNode(db);
		for (JsonDataset child : children) {
			child.createDataset(db, d);
		}
		// Only the root is called without a parent, and it is the node handed back to the caller.
		if (parent != null) {
			parent.addChild(d);
		}
		return d;
	}

	private Dataset createNode(GenData db) {
		// Every parameter is a string, and each case parses what it needs. A missing key reaches
		// the constructor as null; where it is parsed as a number or split as a list, it throws an
		// unchecked exception instead.
		Map<String, String> p = parameters;
		switch (type) {
		// Ids 0 to 3 are the set operators, in the same order as the operator buttons and ids of
		// the Dataset Manager.
		case 0:
			return new UnionDataset(db);
		case 1:
			return new IntersectionDataset(db);
		case 2:
			return new DifferenceDataset(db);
		case 3:
			return new ComplementDataset(db);
		case 100:
			return new ReviewCompleteDataset(db);
		case 101:
			return new ReviewConceptDataset(db, p.get("conceptName"), p.get("conceptType"));
		case 102:
			// Start and end are held as milliseconds since the epoch, written as decimal text.
			return new ReviewDateDataset(db, new Date(Long.parseLong(p.get("startDate"))), new Date(Long.parseLong(p.get("endDate"))));
		case 103:
			return new ReviewTagDataset(db, p.get("tag"));
		case 104:
			return new ReviewDriverConceptDataset(db, p.get("driver"), p.get("concept"), p.get("sentiment"));
		case 105:
			return new ReviewProductDataset(db, p.get("product"));
		case 106:
			return new SentenceConceptDataset(db, p.get("conceptName"), p.get("conceptType"));
		case 107:
			// The ids are a comma-separated list. Empty pieces are skipped, and the linked set
			// drops repeats while keeping first-seen order, so "7,3,,7," gives 7 then 3. A
			// non-numeric piece throws NumberFormatException.
			Set<Integer> ids = new LinkedHashSet<>();
			for (String id : p.get("reviewIds").split(",")) {
				if (!id.isEmpty()) {
					ids.add(Integer.valueOf(id));
				}
			}
			return new ReviewIdsDataset(db, ids);
		case 108:
			return new ReviewTokenDataset(db, p.get("baseform"), p.get("pos"));
		case 114:
			return new ReviewPhraseDataset(db, p.get("phrase"));
		case 115:
			return new ReviewSourceDataset(db, p.get("source"));
		case 116:
			return new ReviewUrlDataset(db, p.get("url"));
		case 117:
			return new ReviewServerCountryDataset(db, p.get("serverCountry"));
		case 118:
			return new ReviewTldDataset(db, p.get("tld"));
		case 120:
			return new ReviewCountryDataset(db, p.get("country"));
		case 124:
			// Boolean.parseBoolean is true only for "true" in any letter case, so a missing flag
			// means case-insensitive matching.
			return new ReviewTitleDataset(db, p.get("title"), Boolean.parseBoolean(p.get("caseSensitive")));
		case 125:
			return new ReviewClusterDataset(db, p.get("clusterName"));
		case 126:
			return new SentenceSentimentDataset(db, Double.parseDouble(p.get("min")), Double.parseDouble(p.get("max")));
		case 128:
			return new ReviewRandomDataset(db, p.get("salt"), Integer.parseInt(p.get("number")));
		case 129:
			return new ReviewAuthorDataset(db, p.get("author"));
		case 130:
			return new ReviewStarRatingDataset(db, Integer.parseInt(p.get("starRating")));
		case 131:
			// As for titles, an absent caseSensitive flag parses as false.
			return new ReviewRegexDataset(db, p.get("regex"), Boolean.parseBoolean(p.get("caseSensitive")));
		case 133:
			return new SentenceClusterDataset(db, p.get("clusterName"));
		default:
			// Any id without a case here makes the whole tree fail to build, not just that node.
			throw new IllegalArgumentException("Unknown dataset type " + type);
		}
	}
}
