package general;

import api.datasets.JsonDataset;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/** Builds the SQL that evaluates a {@link JsonDataset} tree on the project tables. */
class DatasetQuery {

	/** the text of a review: its text and its pro, contra and neutral sections */
	private static final String REVIEW_TEXT = "CONCAT_WS('\\n', r.content, r.pro_text, r.contra_text, r.neutral_text)";

	/** the host name of the review's url */
	private static final String HOST = "SUBSTRING_INDEX(SUBSTRING_INDEX(SUBSTRING_INDEX(r.url, '://', -1), '/', 1), ':', 1)";

	private DatasetQuery() {
	}

	/*
	 * Each node becomes a condition over the review row r (and, in a sentence-based tree, the sentence
	 * row s of that review); operators become AND / OR / NOT of their children's conditions, where NULL
	 * counts as false and Complement is relative to all reviews (all sentences).
	 * Sentence-based and review-based datasets combine like this: a tree without a sentence leaf is
	 * evaluated on reviews; a tree with a sentence leaf is evaluated on sentences, where a review leaf
	 * stands for all sentences of its reviews and Complement is relative to all sentences, and its
	 * reviews are the reviews holding at least one of those sentences (so an Intersection of two
	 * sentence concepts means both concepts in one sentence).
	 */

	/**
	 * Whether the tree holds a sentence leaf and is therefore evaluated on sentences.
	 */
	static boolean isSentenceBased(JsonDataset d) {
		if (d.getType() == 106 || d.getType() == 126 || d.getType() == 133) {
			return true;
		}
		for (JsonDataset child : d.getChildren()) {
			if (isSentenceBased(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A SELECT of the distinct ids of the reviews in the dataset (one column).
	 */
	static String reviewIds(JsonDataset d, List<Object> params) {
		if (isSentenceBased(d)) {
			return "SELECT DISTINCT s.review_id FROM sentence s JOIN review r ON r.id = s.review_id WHERE " + condition(d, params);
		}
		return "SELECT r.id FROM review r WHERE " + condition(d, params);
	}

	/**
	 * A SELECT of the ids of the sentences in the dataset (one column); for a review-based tree all
	 * sentences of its reviews.
	 */
	static String sentenceIds(JsonDataset d, List<Object> params) {
		return "SELECT s.id FROM sentence s JOIN review r ON r.id = s.review_id WHERE " + condition(d, params);
	}

	/**
	 * A condition restricting rows with a review_id and a sentence_id column (token, driver_relation)
	 * under the given alias to the dataset: by sentence for sentence-based trees, else by review.
	 */
	static String rowsInDataset(String alias, JsonDataset d, List<Object> params) {
		if (isSentenceBased(d)) {
			return alias + ".sentence_id IN (" + sentenceIds(d, params) + ")";
		}
		return alias + ".review_id IN (" + reviewIds(d, params) + ")";
	}

	static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
	}

	/**
	 * The condition of a dataset node over {@code r} (and {@code s}); NULL counts as false.
	 */
	static String condition(JsonDataset d, List<Object> params) {
		Map<String, String> p = d.getParameters();
		List<JsonDataset> children = d.getChildren();
		switch (d.getType()) {
		case 0:
			return combine(children, " OR ", "FALSE", params);
		case 1:
			return combine(children, " AND ", "TRUE", params);
		case 2:
			if (children.isEmpty()) {
				return "FALSE";
			}
			String first = condition(children.get(0), params);
			return "(" + first + " AND (" + combine(children.subList(1, children.size()), " OR ", "FALSE", params) + ") IS NOT TRUE)";
		case 3:
			return "((" + combine(children, " OR ", "FALSE", params) + ") IS NOT TRUE)";
		case 100:
			return "TRUE";
		case 101:
			params.add(p.get("conceptName"));
			params.add(p.get("conceptType"));
			return "EXISTS (SELECT 1 FROM token t JOIN node n ON n.id = t.node_id WHERE t.review_id = r.id AND n.is_driver = 0 AND n.name = ? AND n.type = ?)";
		case 102:
			params.add(new Timestamp(Long.parseLong(p.get("startDate"))));
			params.add(new Timestamp(Long.parseLong(p.get("endDate"))));
			return "(r.date >= ? AND r.date < ?)";
		case 103:
			params.add(p.get("tag"));
			return "EXISTS (SELECT 1 FROM review_tag rt JOIN tag tg ON tg.id = rt.tag_id WHERE rt.review_id = r.id AND tg.name = ?)";
		case 104:
			params.add(p.get("driver"));
			params.add(p.get("concept"));
			params.add(p.get("sentiment"));
			return "EXISTS (SELECT 1 FROM driver_relation dr JOIN node dn ON dn.id = dr.driver_node_id JOIN node cn ON cn.id = dr.concept_node_id"
					+ " WHERE dr.review_id = r.id AND dn.name = ? AND cn.name = ? AND dr.type = ?)";
		case 105:
			params.add(p.get("product"));
			return "r.product = ?";
		case 106:
			params.add(p.get("conceptName"));
			params.add(p.get("conceptType"));
			return "EXISTS (SELECT 1 FROM token t JOIN node n ON n.id = t.node_id WHERE t.sentence_id = s.id AND n.is_driver = 0 AND n.name = ? AND n.type = ?)";
		case 107:
			StringBuilder ids = new StringBuilder();
			for (String id : p.get("reviewIds").split(",")) {
				if (!id.isEmpty()) {
					ids.append(ids.length() == 0 ? "?" : ", ?");
					params.add(Integer.valueOf(id));
				}
			}
			return ids.length() == 0 ? "FALSE" : "r.id IN (" + ids + ")";
		case 108:
			params.add(p.get("baseform"));
			params.add(p.get("pos"));
			return "EXISTS (SELECT 1 FROM token t WHERE t.review_id = r.id AND t.baseform = ? AND t.pos = ?)";
		case 114:
			params.add("%" + escapeLike(p.get("phrase")) + "%");
			return "(" + REVIEW_TEXT + " LIKE ?)";
		case 115:
			params.add(p.get("source"));
			return "r.source = ?";
		case 116:
			params.add("%" + escapeLike(p.get("url")) + "%");
			return "(r.url LIKE ?)";
		case 117:
			// the server's country is taken from the country code top level domain of the url
			params.add("%." + escapeLike(p.get("serverCountry")));
			return "(" + HOST + " LIKE ?)";
		case 118:
			params.add("%." + escapeLike(p.get("tld")));
			return "(" + HOST + " LIKE ?)";
		case 120:
			params.add(p.get("country"));
			return "r.country = ?";
		case 124:
			params.add("%" + escapeLike(p.get("title")) + "%");
			return Boolean.parseBoolean(p.get("caseSensitive")) ? "(r.title COLLATE utf8mb4_bin LIKE ?)" : "(r.title LIKE ?)";
		case 125:
			params.add(p.get("clusterName"));
			return "EXISTS (SELECT 1 FROM node cl WHERE cl.type = 'CLUSTER' AND cl.name = ? AND " + inCluster("cl.id", "review_id", "r.id") + ")";
		case 126:
			params.add(Double.valueOf(p.get("min")));
			params.add(Double.valueOf(p.get("max")));
			return "(s.sentiment BETWEEN ? AND ?)";
		case 128:
			params.add(p.get("salt"));
			params.add(Integer.valueOf(p.get("number")));
			return "r.id IN (SELECT x.id FROM (SELECT rr.id FROM review rr ORDER BY MD5(CONCAT(?, rr.id)) LIMIT ?) x)";
		case 129:
			params.add(p.get("author"));
			return "r.author = ?";
		case 130:
			params.add(Integer.valueOf(p.get("starRating")));
			return "ROUND(r.rating) = ?";
		case 131:
			params.add((Boolean.parseBoolean(p.get("caseSensitive")) ? "(?-i)" : "(?i)") + p.get("regex"));
			return "(" + REVIEW_TEXT + " REGEXP ?)";
		case 133:
			params.add(p.get("clusterName"));
			return "EXISTS (SELECT 1 FROM node cl WHERE cl.type = 'CLUSTER' AND cl.name = ? AND " + inCluster("cl.id", "sentence_id", "s.id") + ")";
		default:
			throw new IllegalArgumentException("Unknown dataset type " + d.getType());
		}
	}

	/**
	 * A condition: a token or driver relation with {@code column = value} (review_id or sentence_id)
	 * stands for a component of the cluster node {@code clusterId}.
	 */
	static String inCluster(String clusterId, String column, String value) {
		return "EXISTS (SELECT 1 FROM cluster_component cc WHERE cc.cluster_id = " + clusterId + " AND ("
				+ "(cc.kind = 'CONCEPT' AND EXISTS (SELECT 1 FROM token ct JOIN node cn ON cn.id = ct.node_id WHERE ct." + column + " = " + value
				+ " AND cn.is_driver = 0 AND cn.name = cc.concept_name AND cn.type = cc.type))"
				+ " OR (cc.kind = 'DRIVER' AND EXISTS (SELECT 1 FROM token dt JOIN node dn ON dn.id = dt.node_id WHERE dt." + column + " = " + value
				+ " AND dn.is_driver = 1 AND dn.name = cc.driver_name AND dn.type = cc.type))"
				+ " OR (cc.kind = 'PHRASE' AND EXISTS (SELECT 1 FROM driver_relation pr JOIN node pd ON pd.id = pr.driver_node_id"
				+ " JOIN node pc ON pc.id = pr.concept_node_id WHERE pr." + column + " = " + value
				+ " AND pd.name = cc.driver_name AND pc.name = cc.concept_name AND pr.type = cc.type))))";
	}

	private static String combine(List<JsonDataset> children, String operator, String empty, List<Object> params) {
		if (children.isEmpty()) {
			return empty;
		}
		StringBuilder sb = new StringBuilder("(");
		for (JsonDataset child : children) {
			if (sb.length() > 1) {
				sb.append(operator);
			}
			sb.append(condition(child, params));
		}
		return sb.append(')').toString();
	}

	private static String escapeLike(String text) {
		return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
