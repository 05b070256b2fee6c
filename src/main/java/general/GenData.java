package general;

import api.Source;
import api.analysis.AnalysisGraph;
import api.database.DbNode;
import api.database.DbSchema;
import api.datasets.DatasetExportColumn;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;
import api.entity.Phrase;
import api.entity.TOCluster;
import api.entity.TOClusterConcept;
import api.entity.TOClusterConceptPhrase;
import api.entity.TOClusterDriver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import datasets.export.DatasetExportOptions;
import datasets.export.VisualizationOptions;
import datasets.export.backend.ExportProgress;
import datasets.export.backend.ExportResponse;
import datasets.export.backend.ExportStatus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import manualAnalysis.ReviewHeader;

import reporting.WordStatistic;

import tags.InterraterReliabilityResult;
import tags.ReviewTag;

import tokenization.Article;
import tokenization.Sentiment;
import tokenization.Token;
import tokenization.TokenSentence;
import tokenization.TokenSentiment;

import utils.LanguageUtils;
import utils.TableData;

/**
 * The program's facade to the InMap server: a MariaDB server whose accounts are the users
 * (the API key is the account's password) and whose databases are the projects.
 * Host and port come from section [server] of the settings ini.
 */
public class GenData {
	/** the version of the project tables this program works with (metadata key SCHEMA.VERSION) */
	public static final int SCHEMA_VERSION = 1;
	/** the database on the server that holds the users' rights */
	public static final String SERVER_DATABASE = "inmap_server";

	public static final DateFormat df_time = new SimpleDateFormat("HH:mm:ss");

	private String user = null;
	private String apiKey = null;
	private Connection con = null;
	private DbSchema activeSchema = null;

	public static String getHost() {
		return Settings.get("server", "host", "localhost");
	}

	public static int getPort() {
		return Integer.parseInt(Settings.get("server", "port", "3306"));
	}

	public static String getUrl(String database) {
		// A null database leaves the URL ending in "/", which gives a connection without a default
		// database.
		return "jdbc:mariadb://" + getHost() + ":" + getPort() + "/" + (database == null ? "" : database);
	}

	/**
	 * Whether the server answers on its port.
	 */
	public boolean isReachable() {
		// This only opens and closes a TCP connection without logging in, and it gives up after 3
		// seconds.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(getHost(), getPort()), 3000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Whether these credentials open a connection to the server.
	 */
	public boolean checkUserLogin(String user, String apiKey) {
		// The connection has no default database and is closed at once. Any SQLException, an
		// unreachable server included, counts as a failed login.
		try (Connection c = DriverManager.getConnection(getUrl(null), user, apiKey)) {
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * From now on, works with the given user's account.
	 */
	public synchronized void setLogin(String user, String apiKey) {
		// close() drops the connection and the active project. The next query opens a connection
		// with the new credentials, and the user must connect to a project again.
		this.user = user;
		this.apiKey = apiKey;
		close();
	}

	public String getUser() {
		return user;
	}

	public synchronized void close() {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The fields are cleared even when closing fails.
		con = null;
		activeSchema = null;
	}

	/**
	 * The open connection to the server, opened on first use.
	 */
	protected synchronized Connection getConnection() throws SQLException {
		// isValid waits at most 2 seconds. A dropped connection is reopened with the active
		// project as its database, so unqualified table names still refer to that project.
		if (con == null || !con.isValid(2)) {
			con = DriverManager.getConnection(getUrl(activeSchema == null ? null : activeSchema.name), user, apiKey);
		}
		return con;
	}

	/**
	 * The rights of the logged-in user per tab (TAB_BNM → "BNM", …), as the server holds them.
	 */
	public Map<String, Integer> getUserRights() {
		Map<String, Integer> result = new HashMap<>();
		// The table is qualified with the server database, because the connection's default
		// database is the active project.
		String sql = "SELECT tab, level FROM " + SERVER_DATABASE + ".user_rights WHERE user_name = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, user);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.put(rs.getString(1), rs.getInt(2));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The projects the user may open: each database that holds the project metadata table.
	 */
	public List<Object> listSchemata() {
		List<Object> result = new ArrayList<>();
		// information_schema lists only the tables this account has a privilege on, so the list
		// holds the projects the user may open.
		String sql = "SELECT DISTINCT table_schema FROM information_schema.tables WHERE table_name = 'metadata' ORDER BY table_schema";
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				result.add(new DbSchema(rs.getString(1)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Connects to a project.
	 * @return 0 when connected, -1 if the project has an older schema version, -2 if it cannot be opened
	 */
	public synchronized int connect(Object schema, boolean flag) {
		// A null project gives -2 and leaves the active project as it was.
		if (schema == null) {
			return -2;
		}
		String name = schema.toString();
		try {
			Connection c = getConnection();
			String version;
			try (Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT meta_value FROM `" + name.replace("`", "``") + "`.metadata WHERE meta_key = 'SCHEMA.VERSION'")) {
				version = rs.next() ? rs.getString(1) : null;
			}
			// A missing key or a lower version gives -1. A version that is not a number throws
			// NumberFormatException and gives -2.
			if (version == null || Integer.parseInt(version.trim()) < SCHEMA_VERSION) {
				return -1;
			}
			// setCatalog switches the shared connection's default database, so all unqualified
			// table names refer to this project from now on. When any check above fails, the
			// previous project stays active.
			c.setCatalog(name);
			// Kept so that getConnection reconnects to this project.
			activeSchema = schema instanceof DbSchema ? (DbSchema) schema : new DbSchema(name);
			return 0;
		} catch (SQLException | NumberFormatException e) {
			e.printStackTrace();
			return -2;
		}
	}

	public DbSchema getActiveSchema() {
		return activeSchema;
	}

	/**
	 * A value of the project's metadata, or null.
	 */
	public String getMetadataByKey(String key) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT meta_value FROM metadata WHERE meta_key = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getCurrentProjectLanguage() {
		return getMetadataByKey("ANALYSIS.MAIN_LANGUAGE");
	}

	// datasets

	/**
	 * The number of reviews in a dataset, negative on an error.
	 */
	public int getNumberOfReviewsInDataset(JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		// Parameters are collected in the order their placeholders occur in the SQL text, because
		// they are bound by position. The dataset's review-id subquery adds its own parameters
		// here.
		String sql = "SELECT COUNT(*) FROM (" + DatasetQuery.reviewIds(dataset, params) + ") d";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT always returns exactly one row.
				rs.next();
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The stored datasets of the project, by name.
	 */
	public List<DatasetInfo> getAvailableReviewDatasets() {
		List<DatasetInfo> result = new ArrayList<>();
		try (Statement st = getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT uuid, name, description, json FROM dataset ORDER BY name")) {
			while (rs.next()) {
				result.add(new DatasetInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The stored dataset with this uuid, or null.
	 */
	public DatasetInfo getStoredDatasetByUuid(String uuid) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT uuid, name, description, json FROM dataset WHERE uuid = ?")) {
			ps.setString(1, uuid);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new DatasetInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The uuid of the stored dataset with this name, or null.
	 */
	public String getUuidByDatasetName(String datasetName) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT uuid FROM dataset WHERE name = ?")) {
			ps.setString(1, datasetName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores a dataset: one without uuid as a new one, one with uuid replacing the stored one of that
	 * uuid (or as a new one under that uuid).
	 * @return the stored dataset with its uuid, or null if it could not be stored (e.g. the name is taken)
	 */
	public DatasetInfo storeDataset(DatasetInfo dataset) {
		// A new uuid is made only for a dataset that has none.
		String uuid = dataset.getUuid() == null ? UUID.randomUUID().toString() : dataset.getUuid();
		try {
			int updated = 0;
			if (dataset.getUuid() != null) {
				try (PreparedStatement ps = getConnection().prepareStatement("UPDATE dataset SET name = ?, description = ?, json = ? WHERE uuid = ?")) {
					ps.setString(1, dataset.getName());
					ps.setString(2, dataset.getDescription());
					ps.setString(3, dataset.getJsonData());
					ps.setString(4, uuid);
					updated = ps.executeUpdate();
				}
			}
			// If no row has that uuid, the dataset is inserted under the given uuid.
			if (updated == 0) {
				try (PreparedStatement ps = getConnection().prepareStatement("INSERT INTO dataset (uuid, name, description, json) VALUES (?, ?, ?, ?)")) {
					ps.setString(1, uuid);
					ps.setString(2, dataset.getName());
					ps.setString(3, dataset.getDescription());
					ps.setString(4, dataset.getJsonData());
					ps.executeUpdate();
				}
			}
			// The returned dataset carries the uuid actually used, whether new or given.
			return new DatasetInfo(uuid, dataset.getName(), dataset.getDescription(), dataset.getJsonData());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Renames a stored dataset.
	 * @return false if there is no such dataset or the name is taken
	 */
	public boolean renameDataset(String uuid, String name) {
		try (PreparedStatement ps = getConnection().prepareStatement("UPDATE dataset SET name = ? WHERE uuid = ?")) {
			ps.setString(1, name);
			ps.setString(2, uuid);
			return ps.executeUpdate() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes a stored dataset.
	 * @return false if there is no such dataset
	 */
	public boolean deleteDataset(String uuid) {
		try (PreparedStatement ps = getConnection().prepareStatement("DELETE FROM dataset WHERE uuid = ?")) {
			ps.setString(1, uuid);
			return ps.executeUpdate() > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The distinct authors of the reviews.
	 */
	public List<String> getAuthorsFromReviews() {
		return getDistinctReviewValues("author");
	}

	/**
	 * The distinct products of the reviews.
	 */
	public List<String> getProductsFromReviews() {
		return getDistinctReviewValues("product");
	}

	private List<String> getDistinctReviewValues(String column) {
		List<String> result = new ArrayList<>();
		// Empty values are skipped. NULLs are skipped too, because NULL <> '' is not true.
		String sql = "SELECT DISTINCT " + column + " FROM review WHERE " + column + " <> '' ORDER BY " + column;
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The sources of the reviews with their number and fraction of reviews and their tag.
	 */
	public List<Source> getSourcesFromReviews() {
		List<Source> result = new ArrayList<>();
		// The fraction is taken of all reviews, including those with an empty source. MAX(ih.host
		// IS NOT NULL) is 1 exactly when the source is an ignored host.
		String sql = "SELECT r.source, COUNT(*), COUNT(*) / (SELECT COUNT(*) FROM review), MAX(so.tag), MAX(ih.host IS NOT NULL)"
				+ " FROM review r LEFT JOIN source so ON so.name = r.source LEFT JOIN ignored_host ih ON ih.host = r.source"
				+ " WHERE r.source <> '' GROUP BY r.source ORDER BY COUNT(*) DESC, r.source";
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				result.add(new Source(rs.getString(1), rs.getInt(2), rs.getFloat(3), 0, 0, rs.getString(4), rs.getBoolean(5), 0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * All tags of the project with the number of reviews carrying them (as tags not bound to a review).
	 */
	public List<ReviewTag> getReviewTagMapping() {
		List<ReviewTag> result = new ArrayList<>();
		// The LEFT JOIN keeps tags carried by no review, with a count of 0. COUNT DISTINCT counts
		// a review once even when it carries several spans of the tag.
		String sql = "SELECT tg.id, tg.name, COUNT(DISTINCT rt.review_id) FROM tag tg LEFT JOIN review_tag rt ON rt.tag_id = tg.id"
				+ " GROUP BY tg.id, tg.name ORDER BY tg.name";
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				ReviewTag tag = new ReviewTag(-1, rs.getInt(1), rs.getString(2), 0, 0);
				tag.setTotalCount(rs.getInt(3));
				result.add(tag);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The concepts (PRO, CONTRA and, if asked for, NEUTRAL; also the drivers if asked for) occurring in a
	 * dataset with the number and fraction of its reviews mentioning them and their number of
	 * occurrences, the most frequent first.
	 */
	public List<Concept> getConceptsFromDataset(JsonDataset dataset, boolean includeDrivers, boolean includeNeutral, int maxCount) {
		List<Object> params = new ArrayList<>();
		// ORDER BY 6 sorts by the number of reviews. LIMIT is the last placeholder, so maxCount is
		// added after the dataset filter's parameters; Integer.MAX_VALUE means no limit.
		String sql = "SELECT n.id, n.name, n.type, n.display_name, n.negated, COUNT(DISTINCT t.review_id), COUNT(*)"
				+ " FROM token t JOIN node n ON n.id = t.node_id"
				+ " WHERE n.type IN ('PRO', 'CONTRA'" + (includeNeutral ? ", 'NEUTRAL'" : "") + ")"
				+ (includeDrivers ? "" : " AND n.is_driver = 0")
				+ " AND " + DatasetQuery.rowsInDataset("t", dataset, params)
				+ " GROUP BY n.id, n.name, n.type, n.display_name, n.negated ORDER BY 6 DESC, n.name, n.type LIMIT ?";
		params.add(maxCount);
		return queryConcepts(sql, params, dataset);
	}

	/**
	 * All clusters with the number and fraction of the dataset's reviews mentioning one of their components.
	 */
	public List<Concept> getAllCluster(JsonDataset dataset) {
		List<Concept> result = new ArrayList<>();
		int reviews = getNumberOfReviewsInDataset(dataset);
		List<Object> params = new ArrayList<>();
		// For a sentence-based dataset, a review mentions the cluster if one of its sentences is
		// in the cluster; otherwise the review itself must be. The subquery is correlated on
		// cl.id, so it is evaluated for each cluster.
		String count = DatasetQuery.isSentenceBased(dataset)
				? "SELECT COUNT(DISTINCT s.review_id) FROM sentence s JOIN review r ON r.id = s.review_id WHERE "
						+ DatasetQuery.condition(dataset, params) + " AND " + DatasetQuery.inCluster("cl.id", "sentence_id", "s.id")
				: "SELECT COUNT(*) FROM review r WHERE " + DatasetQuery.condition(dataset, params) + " AND " + DatasetQuery.inCluster("cl.id", "review_id", "r.id");
		String sql = "SELECT cl.id, cl.name, cl.display_name, (" + count + ") FROM node cl WHERE cl.type = 'CLUSTER' ORDER BY cl.name";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Concept c = new Concept(rs.getInt(1), rs.getString(2), "CLUSTER", rs.getString(3));
					c.setReviewDegree(rs.getInt(4));
					// An empty dataset, or a failed count (-1), gives a fraction of 0.
					c.setNormReviewDegree(reviews > 0 ? rs.getInt(4) / (float) reviews : 0);
					result.add(c);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The average number of concepts (PRO, CONTRA, NEUTRAL; not the drivers) a review of the dataset mentions,
	 * 0 for an empty dataset.
	 */
	public float getConceptsPerReview(JsonDataset dataset) {
		int reviews = getNumberOfReviewsInDataset(dataset);
		int mentions = 0;
		// The sum of review degrees is the number of (review, concept) pairs. For example, 10
		// reviews and concepts found in 4, 3 and 3 of them give 10 / 10 = 1.0.
		for (Concept c : getConceptsFromDataset(dataset, false, true, Integer.MAX_VALUE)) {
			mentions += c.getReviewDegree();
		}
		return reviews > 0 ? mentions / (float) reviews : 0;
	}

	/**
	 * The number of distinct concepts (PRO, CONTRA, NEUTRAL; not the drivers) the dataset's reviews mention.
	 */
	public int getNumberOfDistinctConcepts(JsonDataset dataset) {
		// One entry per node, so a name occurring as PRO and as CONTRA counts twice.
		return getConceptsFromDataset(dataset, false, true, Integer.MAX_VALUE).size();
	}

	// reviews, review headers and review pages

	/**
	 * A review by its id, or null.
	 */
	public Review getReviewByID(int reviewId) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT * FROM review WHERE id = ?")) {
			ps.setInt(1, reviewId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new Review(rs) : null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * All reviews of a dataset, by id.
	 */
	public List<Review> getReviewsInDataset(JsonDataset dataset) {
		List<Review> result = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		String sql = "SELECT * FROM review WHERE id IN (" + DatasetQuery.reviewIds(dataset, params) + ") ORDER BY id";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new Review(rs));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * One page (1-based) of the headers of a dataset's reviews, by id or, with orderByHash, in the
	 * random but stable order of their content hash.
	 */
	public List<ReviewHeader> getReviewHeaderPageByDataset(JsonDataset dataset, int page, int pageSize, boolean orderByHash) {
		List<ReviewHeader> result = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		String sql = "SELECT id, title, source, hash, ord, ugc, ontopic FROM review WHERE id IN (" + DatasetQuery.reviewIds(dataset, params) + ")"
				+ (orderByHash ? " ORDER BY hash, id" : " ORDER BY id") + " LIMIT ? OFFSET ?";
		params.add(pageSize);
		// The offset is (page - 1) · pageSize; for example, page 3 of 20 gives 40. Page 0 or a
		// negative page is read as the first page.
		params.add(Math.max(0, page - 1) * pageSize);
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new ReviewHeader(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5), rs.getBoolean(6), rs.getBoolean(7)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A review with its header and its text (text, pro and contra sections, one per line) with the mentions of
	 * concepts and drivers marked in the colour of their sentiment, or null if there is no such review.
	 */
	public ReviewModelDAO getAnnotatedReviewText(int reviewId) {
		Review review = getReviewByID(reviewId);
		if (review == null) {
			return null;
		}
		String[] sections = new String[3];
		String hash = null;
		int order = 0;
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT content, pro_text, contra_text, hash, ord FROM review WHERE id = ?")) {
			ps.setInt(1, reviewId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				for (int i = 0; i < 3; i++) {
					sections[i] = rs.getString(i + 1);
				}
				hash = rs.getString(4);
				order = rs.getInt(5);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		StringBuilder text = new StringBuilder();
		int[] offsets = new int[3];
		for (int i = 0; i < 3; i++) {
			if (sections[i] != null) {
				// Sections are joined with "\n" only between sections that are present, and
				// offsets[i] is where section i starts. For example, content "ab", no pro and
				// contra "cd" give "ab\ncd" and offsets {0, 0, 3}.
				text.append(text.length() > 0 ? "\n" : "");
				offsets[i] = text.length();
				text.append(sections[i]);
			}
		}
		List<AnnotationDAO> annotations = new ArrayList<>();
		String sql = "SELECT t.source, t.first_idx, t.last_idx, t.sentiment FROM token t WHERE t.review_id = ? AND t.node_id IS NOT NULL ORDER BY t.source, t.first_idx";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setInt(1, reviewId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A token's source selects the section: 0 content, 1 pro, 2 contra.
					int offset = offsets[rs.getInt(1)];
					double sentiment = rs.getDouble(4);
					// The sentiment's sign picks the colour: positive, negative or zero.
					String color = sentiment > 0 ? "#96BF1F" : sentiment < 0 ? "#E32218" : "#FBB03B";
					// Stored end indexes are exclusive, and the annotation takes the inclusive
					// last index.
					annotations.add(new AnnotationDAO(offset + rs.getInt(2), offset + rs.getInt(3) - 1, "-fx-fill: " + color + "; -fx-font-weight: bold;"));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		String content = review.getContent() == null ? "" : review.getContent();
		ReviewModelDAO.HeaderDAO header = new ReviewModelDAO.HeaderDAO(reviewId, review.getTitle(), review.getSource(), review.getUrl(), hash, order,
				review.getDate(), content.substring(0, Math.min(content.length(), 100)));
		return new ReviewModelDAO(reviewId, text.toString(), header, new ReviewModelDAO.AnnotatedTextDAO(reviewId, text.toString(), annotations));
	}

	/**
	 * A review with its analysed tokens, or null.
	 */
	public Article getArticle(int reviewId) {
		// The date comes back as text in the form yyyy-MM-dd. A page size of 0 reads all tokens.
		String sql = "SELECT id, title, content, pro_text, contra_text, neutral_text, DATE_FORMAT(date, '%Y-%m-%d'), url FROM review WHERE id = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setInt(1, reviewId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				List<Object> params = new ArrayList<>();
				params.add(reviewId);
				return new Article(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7),
						rs.getString(8), queryTokens("t.review_id = ?", params, 0, 0));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes reviews (documents) with their analysis.
	 */
	public void removeReviewsByID(List<Integer> reviewIds) {
		// Rows that refer to a review go before the review, and the unfiltered document goes last.
		// Each statement runs for all ids before the next table, and a failed statement is printed
		// while the rest still run.
		String[] deletes = { "DELETE FROM driver_relation WHERE review_id = ?", "DELETE FROM token WHERE review_id = ?",
				"DELETE FROM sentence WHERE review_id = ?", "DELETE FROM review_metadata WHERE review_id = ?", "DELETE FROM review_tag WHERE review_id = ?",
				"DELETE FROM review WHERE id = ?", "DELETE FROM unfiltered_document WHERE id = ?" };
		for (String sql : deletes) {
			for (Integer id : reviewIds) {
				update(sql, id);
			}
		}
	}

	/**
	 * The number of the project's unfiltered documents (all imported documents, also those of ignored hosts)
	 * from a source, or -1 on an error.
	 */
	public int getNumberOfUnfilteredReviewsFromSource(String source) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT COUNT(*) FROM unfiltered_document WHERE source = ?")) {
			ps.setString(1, source);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * One page (1-based) of the headers of the unfiltered documents from a source, by id.
	 */
	public List<ReviewHeader> getUnfilteredReviewHeaderBySourcePage(String source, int page, int pageSize) {
		List<ReviewHeader> result = new ArrayList<>();
		String sql = "SELECT id, title, source, hash FROM unfiltered_document WHERE source = ? ORDER BY id LIMIT ? OFFSET ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			setSourcePage(ps, source, page, pageSize);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Unfiltered documents have no order or flags, so the header gets 0, true and
					// true.
					result.add(new ReviewHeader(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), 0, true, true));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The same page as {@link #getUnfilteredReviewHeaderBySourcePage} as full documents.
	 */
	public List<Review> getUnfilteredReviewBySourcePage(String source, int page, int pageSize) {
		List<Review> result = new ArrayList<>();
		String sql = "SELECT * FROM unfiltered_document WHERE source = ? ORDER BY id LIMIT ? OFFSET ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			setSourcePage(ps, source, page, pageSize);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new Review(rs));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static void setSourcePage(PreparedStatement ps, String source, int page, int pageSize) throws SQLException {
		ps.setString(1, source);
		ps.setInt(2, pageSize);
		// Bound in the order source, limit, offset, as both SQL strings expect.
		ps.setInt(3, Math.max(0, page - 1) * pageSize);
	}

	/**
	 * Stores a new author of a document (the unfiltered document and its analysed review).
	 * @return whether the document exists
	 */
	public boolean storeAuthorByReviewID(int reviewId, String author) {
		int n = 0;
		// Updates both tables. A failure in the first table returns false without trying the
		// second.
		for (String table : new String[] { "unfiltered_document", "review" }) {
			try (PreparedStatement ps = getConnection().prepareStatement("UPDATE " + table + " SET author = ? WHERE id = ?")) {
				ps.setString(1, author);
				ps.setInt(2, reviewId);
				n += ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
		}
		return n > 0;
	}

	/**
	 * The further metadata of a review (name -> value; values stored as numbers are Longs, e.g. epoch ms).
	 */
	public Map<String, Object> getReviewMetadata(int reviewId) {
		Map<String, Object> result = new HashMap<>();
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT meta_key, meta_value, meta_long FROM review_metadata WHERE review_id = ?")) {
			ps.setInt(1, reviewId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// getObject with Long.class gives null for a NULL column, so a number in
					// meta_long wins over the text value.
					Long value = rs.getObject(3, Long.class);
					result.put(rs.getString(1), value == null ? rs.getString(2) : value);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	// sentences

	/**
	 * The first token of each review of the dataset.
	 */
	public List<Token> getFirstTokensOfReviews(JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		// The first token of a review is the one with the lowest id.
		return queryTokens("t.id IN (SELECT MIN(ft.id) FROM token ft WHERE ft.review_id IN (" + DatasetQuery.reviewIds(dataset, params)
				+ ") GROUP BY ft.review_id)", params, 0, 0);
	}

	/**
	 * The sentences of the text of a review with their offsets in the text and their sentiment.
	 */
	public List<TokenSentence> getReviewSentences(int reviewId) {
		List<TokenSentence> result = new ArrayList<>();
		// Only the sentences of the main text (source 0) are read, and the exclusive end index is
		// made inclusive.
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT idx_start, idx_end, text, sentiment FROM sentence WHERE review_id = ? AND source = 0 ORDER BY idx")) {
			ps.setInt(1, reviewId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new TokenSentence(rs.getInt(1), rs.getInt(2) - 1, rs.getString(3), rs.getDouble(4)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The sentences holding a token of this baseform, each as the list of its tokens.
	 */
	public List<List<Token>> getTokenSentencesFromBaseform(String baseform) {
		List<List<Token>> result = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		params.add(baseform);
		String last = null;
		for (Token t : queryTokens("t.sentence_id IN (SELECT bt.sentence_id FROM token bt WHERE bt.baseform = ?)", params, 0, 0)) {
			// Tokens come ordered by review and id, so a sentence's tokens arrive together. A
			// change in the key review/source/start, for example "12/0/40", opens the next
			// sentence.
			String sentence = t.getArticleID() + "/" + t.getSource() + "/" + t.getTokenSentence().getIdxStart();
			if (!sentence.equals(last)) {
				result.add(new ArrayList<>());
				last = sentence;
			}
			result.get(result.size() - 1).add(t);
		}
		return result;
	}

	// tokens, POS tags, baseforms, phrases, extraction rules

	/** the columns a token is read from (with its sentence and the token it drives) */
	private static final String TOKEN_COLUMNS = "t.id, t.review_id, t.sentence_id, t.source, t.first_idx, t.last_idx, t.surface, t.baseform, t.pos,"
			+ " COALESCE(t.local_sentiment, t.sentiment), s.idx_start, s.idx_end, s.text, s.sentiment, ct.id, ct.review_id, ct.sentence_id, ct.source,"
			+ " ct.first_idx, ct.last_idx, ct.surface, ct.baseform, ct.pos, COALESCE(ct.local_sentiment, ct.sentiment)";
	/** token t with its sentence s, its node n, the token ct it drives and that token's node cn */
	private static final String TOKEN_TABLES = " FROM token t JOIN sentence s ON s.id = t.sentence_id LEFT JOIN node n ON n.id = t.node_id"
			+ " LEFT JOIN token ct ON ct.id = t.relation_target LEFT JOIN node cn ON cn.id = ct.node_id";

	/**
	 * The tokens meeting a condition over the TOKEN_TABLES, by review and position; a page of them (1-based) if pageSize > 0.
	 */
	private List<Token> queryTokens(String condition, List<Object> params, int page, int pageSize) {
		List<Token> result = new ArrayList<>();
		// The fixed order keeps pages stable.
		String sql = "SELECT " + TOKEN_COLUMNS + TOKEN_TABLES + " WHERE " + condition + " ORDER BY t.review_id, t.id";
		if (pageSize > 0) {
			// LIMIT and OFFSET come last in the SQL, so their values are appended to the caller's
			// list after the condition's parameters.
			sql += " LIMIT ? OFFSET ?";
			params.add(pageSize);
			params.add(Math.max(0, page - 1) * pageSize);
		}
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(readToken(rs));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The number of tokens meeting a condition over the TOKEN_TABLES, negative on an error.
	 */
	private int countTokens(String condition, List<Object> params) {
		// Uses the same joins as queryTokens, so counts and pages agree.
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT COUNT(*)" + TOKEN_TABLES + " WHERE " + condition)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Reads the TOKEN_COLUMNS of the current row. */
	private Token readToken(ResultSet rs) throws SQLException {
		// The token and its target share the sentence of t. The target is read from columns 15 to
		// 24 only when there is one, and it gets no target of its own.
		TokenSentence sentence = new TokenSentence(rs.getInt(11), rs.getInt(12) - 1, rs.getString(13), rs.getDouble(14));
		Token target = rs.getObject(15) == null ? null : readToken(rs, 15, sentence, null);
		return readToken(rs, 1, sentence, target);
	}

	private Token readToken(ResultSet rs, int col, TokenSentence sentence, Token target) throws SQLException {
		// Columns from col on: id, review, sentence, source, first index, last index (exclusive,
		// made inclusive), surface, baseform, PoS, sentiment.
		return new Token(this, rs.getInt(col), rs.getInt(col + 1), rs.getInt(col + 2), rs.getInt(col + 3), rs.getInt(col + 4), rs.getInt(col + 5) - 1,
				rs.getString(col + 6), rs.getString(col + 7), rs.getString(col + 8), rs.getDouble(col + 9), sentence, target);
	}

	/**
	 * All tokens with this baseform.
	 */
	public List<Token> getTokensFromBaseform(String baseform) {
		List<Object> params = new ArrayList<>();
		params.add(baseform);
		return queryTokens("t.baseform = ?", params, 0, 0);
	}

	/**
	 * All tokens of the concept (of every sentiment type), whatever their baseform.
	 */
	public List<Token> getAllTokensFromConceptName(String name) {
		List<Object> params = new ArrayList<>();
		params.add(name);
		return queryTokens("n.is_driver = 0 AND n.name = ?", params, 0, 0);
	}

	/**
	 * The tokens of a word that the analysis detected (as a concept or driver), or those it did not.
	 */
	public List<Token> getTokensFromConceptName(String name, boolean detected) {
		List<Object> params = new ArrayList<>();
		params.add(name);
		// The name is matched as a baseform. "Detected" means the token stands for some node.
		return queryTokens("t.baseform = ? AND n.id IS " + (detected ? "NOT NULL" : "NULL"), params, 0, 0);
	}

	/**
	 * The name of the concept the tokens of a baseform with this sentiment type stand for (the most frequent one), or null.
	 */
	public String getTokenConceptName(String baseform, String type) {
		// The most frequent concept wins, and ties go to the name that sorts first.
		String sql = "SELECT n.name FROM token t JOIN node n ON n.id = t.node_id WHERE t.baseform = ? AND n.type = ? AND n.is_driver = 0"
				+ " GROUP BY n.name ORDER BY COUNT(*) DESC, n.name LIMIT 1";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, baseform);
			ps.setString(2, type);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The PoS tags of the tokens of a baseform with their number of tokens, the most frequent first.
	 */
	public Map<String, Integer> getPosTagTable(String baseform) {
		Map<String, Integer> result = new LinkedHashMap<>();
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT pos, COUNT(*) FROM token WHERE baseform = ? GROUP BY pos ORDER BY 2 DESC, pos")) {
			ps.setString(1, baseform);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.put(rs.getString(1), rs.getInt(2));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Re-tags the tokens of a baseform with one PoS tag to another one.
	 * @param global always true: all tokens of the project
	 */
	public void correctPosTagGlobal(String baseform, String fromTag, String toTag, boolean global) {
		update("UPDATE token SET pos = ? WHERE baseform = ? AND pos = ?", toTag, baseform, fromTag);
	}

	/**
	 * Stores a user's sentiment of one token (overriding the analysis' one).
	 */
	public void setTokenSentiment(Token token, double sentiment) {
		update("UPDATE token SET local_sentiment = ? WHERE id = ?", sentiment, token.getDbID());
	}

	/**
	 * Adds a phrase to the phrase dictionary of the language.
	 * @return false if it is there already
	 */
	public boolean insertGlobalPhrase(Phrase phrase, int langID) {
		// A phrase already present inserts no row and gives false; an error (-1) also gives false.
		// The words are joined with single spaces.
		return update("INSERT IGNORE INTO global_phrase (lang_id, words, pos_tag) VALUES (?, ?, ?)", langID, String.join(" ", phrase.getPhrase()),
				phrase.getPosTag()) > 0;
	}

	/**
	 * Stores a draft extraction rule: a regex of PoS tags and the phrase it was made from.
	 */
	public void saveDraftExtractionRuleGlobal(String rule, String tokenString) {
		update("INSERT INTO extraction_rule_draft (rule, token_string) VALUES (?, ?)", rule, tokenString);
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE with these values.
	 * @return the number of rows it changed, -1 on an error
	 */
	private int update(String sql, Object... values) {
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			// The values are bound by position, in the order of the placeholders.
			DatasetQuery.bind(ps, Arrays.asList(values));
			return ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	// token pages of concepts, drivers and relations

	/**
	 * One page (1-based) of the tokens of a concept (or, with isDriver, of a driver) of this sentiment type in the dataset.
	 */
	public List<Token> getConceptTokenByNameAndType(String name, String type, boolean isDriver, JsonDataset dataset, int page, int pageSize) {
		List<Object> params = new ArrayList<>();
		return queryTokens(conceptTokens(name, type, isDriver, dataset, params), params, page, pageSize);
	}

	/**
	 * The number of tokens of {@link #getConceptTokenByNameAndType}.
	 */
	public int getNumberOfConceptTokenByNameAndType(String name, String type, boolean isDriver, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		return countTokens(conceptTokens(name, type, isDriver, dataset, params), params);
	}

	private static String conceptTokens(String name, String type, boolean isDriver, JsonDataset dataset, List<Object> params) {
		params.add(name);
		params.add(type);
		params.add(isDriver);
		return "n.name = ? AND n.type = ? AND n.is_driver = ? AND " + DatasetQuery.rowsInDataset("t", dataset, params);
	}

	/**
	 * One page (1-based) of the tokens of a driver driving a concept in the dataset, where the driver's sentiment is of this
	 * type (beyond ±Config.sentimentThreshold); each with the concept token as its relation target.
	 */
	public List<Token> getRelationTokenByNameAndType(String conceptName, String driverName, String type, JsonDataset dataset, int page, int pageSize) {
		List<Object> params = new ArrayList<>();
		// Pages use Config.sentimentThreshold, so a count matches them only when called with that
		// same threshold.
		return queryTokens(relationTokens(conceptName, driverName, type, Config.sentimentThreshold, dataset, params), params, page, pageSize);
	}

	/**
	 * The number of tokens of a driver driving a concept in the dataset, where the driver's sentiment is of this type
	 * (beyond ± the threshold).
	 */
	public int getNumberOfRelationTokenByNameAndType(String conceptName, String driverName, String type, double sentimentThreshold, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		return countTokens(relationTokens(conceptName, driverName, type, sentimentThreshold, dataset, params), params);
	}

	private static String relationTokens(String conceptName, String driverName, String type, double threshold, JsonDataset dataset, List<Object> params) {
		params.add(driverName);
		params.add(conceptName);
		// For example, with a threshold of 0.1, a sentiment of 0.3 is PRO, -0.3 is CONTRA, and
		// 0.05 or exactly 0.1 is NEUTRAL.
		params.add(threshold);
		params.add(-threshold);
		params.add(type);
		return "n.is_driver = 1 AND n.name = ? AND cn.is_driver = 0 AND cn.name = ? AND (CASE WHEN COALESCE(t.local_sentiment, t.sentiment) > ? THEN 'PRO'"
				+ " WHEN COALESCE(t.local_sentiment, t.sentiment) < ? THEN 'CONTRA' ELSE 'NEUTRAL' END) = ? AND " + DatasetQuery.rowsInDataset("t", dataset, params);
	}

	/**
	 * One page (1-based) of the tokens of a name in the dataset, as concept or as driver of any sentiment type.
	 */
	public List<Token> getConceptAndDriverTokenByName(String name, JsonDataset dataset, int page, int pageSize) {
		List<Object> params = new ArrayList<>();
		params.add(name);
		return queryTokens("n.name = ? AND " + DatasetQuery.rowsInDataset("t", dataset, params), params, page, pageSize);
	}

	/**
	 * One page (1-based) of the tokens of a driver driving a concept in the dataset, of any sentiment type; each with the
	 * concept token as its relation target.
	 */
	public List<Token> getRelationTokenByName(String conceptName, String driverName, JsonDataset dataset, int page, int pageSize) {
		List<Object> params = new ArrayList<>();
		params.add(driverName);
		params.add(conceptName);
		return queryTokens("n.is_driver = 1 AND n.name = ? AND cn.is_driver = 0 AND cn.name = ? AND " + DatasetQuery.rowsInDataset("t", dataset, params),
				params, page, pageSize);
	}

	// concepts, drivers and relations

	/**
	 * The concept and driver nodes (one per name, type and being a driver) mentioned in at least minDegree of the
	 * dataset's reviews with the number and fraction of those reviews, the most mentioned first, at most topN (all if
	 * topN is not positive).
	 */
	public List<DbNode> getConceptsInDatasetByDegree(JsonDataset dataset, int minDegree, int topN) {
		return getNodesInDataset(dataset, "n.type IN ('PRO', 'CONTRA', 'NEUTRAL')", new ArrayList<>(), minDegree, topN);
	}

	/**
	 * The concept, driver and cluster nodes mentioned in at least minDegree of the dataset's reviews, the most
	 * mentioned first, at most topN (all if topN is not positive).
	 */
	public List<DbNode> getConceptsAndClusterInDatasetByDegree(JsonDataset dataset, int minDegree, int topN) {
		// All concepts are fetched here (-1), so the top N is taken only after the clusters are
		// merged in.
		List<DbNode> result = getConceptsInDatasetByDegree(dataset, minDegree, -1);
		result.addAll(getClusterNodesByDegree(dataset, minDegree));
		result.sort(Comparator.comparingInt(DbNode::getReviewDegree).reversed().thenComparing(DbNode::getName));
		// subList returns a view of the sorted list.
		return topN > 0 ? result.subList(0, Math.min(topN, result.size())) : result;
	}

	/**
	 * The concept or driver node with this id with the number and fraction of the dataset's reviews mentioning it,
	 * or null if there is no such node.
	 */
	public DbNode getConceptInDataset(JsonDataset dataset, int conceptId) {
		List<Object> params = new ArrayList<>();
		params.add(conceptId);
		// With minDegree 0, the node is returned even when the dataset never mentions it.
		List<DbNode> nodes = getNodesInDataset(dataset, "n.id = ?", params, 0, 1);
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	/**
	 * The phrases (a driver driving a concept, by names and the phrase's sentiment type) in the dataset, the most
	 * mentioned first, at most topN (all if topN is not positive): the concept with the phrase's type and the number
	 * and fraction of the dataset's reviews holding the phrase, the driver with its negation.
	 */
	public List<ConceptPhrase> getConceptPhrasesFromDataset(JsonDataset dataset, int topN) {
		// minDegree 1 leaves out phrases that do not occur in the dataset.
		return getPhrasesInDataset(dataset, "TRUE", new ArrayList<>(), 1, topN);
	}

	/**
	 * Renames a concept (all its mentions) and its cluster memberships as concept.
	 * @return false if there is no such concept or the new name is taken
	 */
	public boolean renameConcept(String name, String newName, String type) {
		// The display name is the name with underscores as spaces; for example, "battery_life"
		// becomes "battery life". The cluster components are renamed only when a node was renamed.
		if (update("UPDATE node SET name = ?, display_name = ? WHERE name = ? AND type = ? AND is_driver = 0", newName, newName.replace('_', ' '), name, type) <= 0) {
			return false;
		}
		update("UPDATE cluster_component SET concept_name = ? WHERE kind = 'CONCEPT' AND concept_name = ? AND type = ?", newName, name, type);
		return true;
	}

	/**
	 * Merges the concept sourceName of type targetType into the concept targetName of that type: its mentions
	 * and driver relations become those of the target (which it becomes by renaming if the target does not exist).
	 */
	public void mergeConcepts(String sourceName, String targetName, String targetType) {
		// Tokens and relations are first pointed at the target node of the same type, and then the
		// source nodes that have a target are deleted. If no target exists, these joins match
		// nothing and the final rename turns the source into the target.
		String target = " JOIN node d ON d.name = ? AND d.type = s.type AND d.is_driver = 0 ";
		String source = " WHERE s.name = ? AND s.type = ? AND s.is_driver = 0";
		// Parameters follow the text order: the target name (in the JOIN), then the source name
		// and the type (in the WHERE).
		update("UPDATE token t JOIN node s ON s.id = t.node_id" + target + "SET t.node_id = d.id" + source, targetName, sourceName, targetType);
		update("UPDATE driver_relation r JOIN node s ON s.id = r.concept_node_id" + target + "SET r.concept_node_id = d.id" + source, targetName, sourceName, targetType);
		update("DELETE s FROM node s" + target + source, targetName, sourceName, targetType);
		renameConcept(sourceName, targetName, targetType);
	}

	/**
	 * Nodes (n) meeting the condition, grouped by name, type and being a driver, with the number of the dataset's
	 * reviews mentioning them (at least minDegree), the most mentioned first, at most topN if it is positive.
	 */
	private List<DbNode> getNodesInDataset(JsonDataset dataset, String condition, List<Object> conditionParams, int minDegree, int topN) {
		List<DbNode> result = new ArrayList<>();
		int reviews = getNumberOfReviewsInDataset(dataset);
		List<Object> params = new ArrayList<>();
		// The dataset filter sits in the ON clause of the LEFT JOIN, so nodes without a mention in
		// the dataset stay with a count of 0. Its parameters come before the condition's, because
		// the ON clause precedes the WHERE clause in the SQL text.
		String sql = "SELECT MIN(n.id), n.name, COALESCE(MAX(n.display_name), n.name), n.type, n.is_driver, MAX(n.processed), COUNT(DISTINCT t.review_id)"
				+ " FROM node n LEFT JOIN token t ON t.node_id = n.id AND " + DatasetQuery.rowsInDataset("t", dataset, params)
				+ " WHERE " + condition + " GROUP BY n.name, n.type, n.is_driver HAVING COUNT(DISTINCT t.review_id) >= ? ORDER BY 7 DESC, n.name, n.type"
				+ (topN > 0 ? " LIMIT ?" : "");
		// Added in the order of the placeholders in the SQL: dataset filter, condition, minDegree,
		// then topN.
		params.addAll(conditionParams);
		params.add(minDegree);
		if (topN > 0) {
			params.add(topN);
		}
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new DbNode(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getBoolean(5), rs.getInt(7),
							reviews > 0 ? rs.getInt(7) / (double) reviews : 0, rs.getBoolean(6)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Phrases (driver relations dr of driver dn to concept cn) meeting the condition, grouped by the names and the
	 * phrase's type, with the number of the dataset's reviews holding them (at least minDegree), the most mentioned
	 * first, at most topN if it is positive.
	 */
	private List<ConceptPhrase> getPhrasesInDataset(JsonDataset dataset, String condition, List<Object> conditionParams, int minDegree, int topN) {
		List<ConceptPhrase> result = new ArrayList<>();
		int reviews = getNumberOfReviewsInDataset(dataset);
		List<Object> params = new ArrayList<>();
		// The dataset filter sits inside the COUNT(DISTINCT CASE …), so phrases outside the
		// dataset stay with degree 0 rather than vanishing. Its parameters are collected first
		// because that filter precedes the WHERE condition in the SQL text.
		String sql = "SELECT MIN(cn.id), cn.name, COALESCE(MAX(cn.display_name), cn.name), MIN(dn.id), dn.name, COALESCE(MAX(dn.display_name), dn.name),"
				+ " dr.type, MAX(dr.negated), COUNT(DISTINCT CASE WHEN " + DatasetQuery.rowsInDataset("dr", dataset, params) + " THEN dr.review_id END) degree"
				+ " FROM driver_relation dr JOIN node cn ON cn.id = dr.concept_node_id JOIN node dn ON dn.id = dr.driver_node_id"
				+ " WHERE " + condition + " GROUP BY cn.name, dn.name, dr.type HAVING degree >= ? ORDER BY degree DESC, cn.name, dn.name, dr.type"
				+ (topN > 0 ? " LIMIT ?" : "");
		params.addAll(conditionParams);
		params.add(minDegree);
		if (topN > 0) {
			params.add(topN);
		}
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The concept and the driver both take the phrase's type (dr.type), not the
					// types of their own nodes.
					Concept concept = new Concept(rs.getInt(1), rs.getString(2), rs.getString(7), rs.getString(3));
					Concept driver = new Concept(rs.getInt(4), rs.getString(5), rs.getString(7), rs.getString(6));
					driver.setNegated(rs.getBoolean(8));
					for (Concept c : new Concept[] { concept, driver }) {
						// Both halves of the phrase carry the phrase's degree, not the degrees of
						// their own nodes.
						c.setReviewDegree(rs.getInt(9));
						c.setNormReviewDegree(reviews > 0 ? rs.getInt(9) / (float) reviews : 0);
					}
					result.add(new ConceptPhrase(concept, driver));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A concept (or, with isDriver, a driver) of this sentiment type with the number and fraction of the dataset's reviews
	 * mentioning it; null if the project has no such node.
	 */
	public Concept getConceptFromSentenceDataset(String name, String type, JsonDataset dataset, boolean isDriver) {
		List<Concept> result = queryNodes("n.name = ? AND n.type = ? AND n.is_driver = ?", dataset, 0, name, type, isDriver);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The drivers of a concept (of every sentiment type) in the dataset, or with isDriver the concepts a driver drives,
	 * that occur in at least minCount of its reviews, the most frequent first.
	 */
	public List<Concept> getDrivingConceptsFromDatasetByNodeName(String name, JsonDataset dataset, int minCount, boolean isDriver) {
		List<Object> params = new ArrayList<>();
		params.add(name);
		// For a driver, the concepts it drives are listed (cn); for a concept, its drivers (dn).
		return queryRelatedNodes(isDriver ? "cn" : "dn", (isDriver ? "dn" : "cn") + ".name = ?", params, dataset, minCount);
	}

	/**
	 * The id of the node with this name and type (a concept before a driver), or -1.
	 */
	public int getNodeId(String name, String type) {
		// Non-drivers (0) sort before drivers, and non-negated nodes before negated ones.
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT id FROM node WHERE name = ? AND type = ? ORDER BY is_driver, negated, id LIMIT 1")) {
			ps.setString(1, name);
			ps.setString(2, type);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : -1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * The lemmata of the tokens that stand for the concept (or driver) of this sentiment type; the name alone if it has none.
	 */
	public Collection<String> getConceptAggregates(String name, String type) {
		List<String> result = new ArrayList<>();
		String sql = "SELECT DISTINCT t.baseform FROM token t JOIN node n ON n.id = t.node_id WHERE n.name = ? AND n.type = ? ORDER BY 1";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, name);
			ps.setString(2, type);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (result.isEmpty()) {
			result.add(name);
		}
		return result;
	}

	/**
	 * Gives every occurrence of a driver (with that negation and present sentiment type) driving a concept the target
	 * sentiment type; the concepts it drives get the sentiment of their drivers anew.
	 */
	public void changeSentiment(String driverName, String conceptName, boolean driverNegated, String type, String targetType) {
		try {
			// The relations are read before any change, because the updates below move them to
			// another node and the lookup would no longer find them.
			List<int[]> relations = getDriverRelations(driverName, conceptName, driverNegated, type);
			if (relations.isEmpty()) {
				return;
			}
			int node = ensureNode(driverName, targetType, true, driverNegated);
			for (int[] r : relations) {
				update("UPDATE driver_relation SET type = ?, driver_node_id = ? WHERE id = ?", targetType, node, r[0]);
				// A driver token's sentiment becomes exactly +1, -1 or 0 for PRO, CONTRA or other
				// types.
				update("UPDATE token SET sentiment = ?, node_id = ? WHERE id = ?", sentimentValue(targetType), node, r[1]);
			}
			// This must run after the driver tokens are updated, because it recomputes the
			// concepts from their drivers' current sentiments.
			updateConceptSentiments(relations);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every relation of a driver (with that negation and sentiment type) to a concept: its tokens no longer drive
	 * the concept, whose tokens get the sentiment of their other drivers.
	 */
	public void deleteConceptDriver(String driverName, String conceptName, boolean driverNegated, String type) {
		try {
			List<int[]> relations = getDriverRelations(driverName, conceptName, driverNegated, type);
			for (int[] r : relations) {
				update("DELETE FROM driver_relation WHERE id = ?", r[0]);
				// Clearing relation_target takes this token out of the driver sum that
				// updateConceptSentiments computes next.
				update("UPDATE token SET relation_target = NULL, node_id = NULL WHERE id = ?", r[1]);
			}
			updateConceptSentiments(relations);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a concept of this sentiment type: its tokens and their drivers no longer stand for a node.
	 * @param flag not used (the callers pass false)
	 * @return whether there was such a concept
	 */
	public boolean deleteConcept(String name, String type, boolean flag) {
		// The order matters. Driver tokens are found through driver_relation, so they are freed
		// before the relations are deleted. The concept's tokens are freed before the node itself
		// goes.
		String[] updates = { "UPDATE token dt JOIN driver_relation dr ON dr.driver_token_id = dt.id SET dt.relation_target = NULL, dt.node_id = NULL WHERE dr.concept_node_id = ?",
				"DELETE FROM driver_relation WHERE concept_node_id = ?", "UPDATE token SET node_id = NULL, sentiment = 0 WHERE node_id = ?",
				"DELETE FROM node WHERE id = ?" };
		try {
			List<Integer> ids = new ArrayList<>();
			try (PreparedStatement ps = getConnection().prepareStatement("SELECT id FROM node WHERE name = ? AND type = ? AND is_driver = 0")) {
				ps.setString(1, name);
				ps.setString(2, type);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						ids.add(rs.getInt(1));
					}
				}
			}
			for (String sql : updates) {
				for (int id : ids) {
					update(sql, id);
				}
			}
			return !ids.isEmpty();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The relations [id, driver token, concept token] of a driver (name, negation, sentiment type) to a concept. */
	private List<int[]> getDriverRelations(String driverName, String conceptName, boolean driverNegated, String type) throws SQLException {
		List<int[]> result = new ArrayList<>();
		// The concept is matched by name only, in any type. The driver is matched by name and
		// negation, and the relation by its type.
		String sql = "SELECT dr.id, dr.driver_token_id, dr.concept_token_id FROM driver_relation dr JOIN node dn ON dn.id = dr.driver_node_id"
				+ " JOIN node cn ON cn.id = dr.concept_node_id WHERE dn.name = ? AND dn.negated = ? AND dr.type = ? AND cn.name = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, driverName);
			ps.setBoolean(2, driverNegated);
			ps.setString(3, type);
			ps.setString(4, conceptName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new int[] { rs.getInt(1), rs.getInt(2), rs.getInt(3) });
				}
			}
		}
		return result;
	}

	/**
	 * Gives the concept tokens of the relations [id, driver token, concept token] the sign of their drivers' sentiments
	 * as sentiment and the node of that type, and their sentences the mean sentiment of their sentiment words.
	 */
	private void updateConceptSentiments(List<int[]> relations) throws SQLException {
		// The concept token's new sentiment is the sign of the summed sentiments of the tokens
		// still driving it. For example, drivers of 0.5 and -0.8 sum to -0.3, which gives -1
		// (CONTRA). No drivers left gives 0 (NEUTRAL).
		String sql = "SELECT ct.id, ct.sentence_id, cn.name, SIGN(COALESCE((SELECT SUM(dt.sentiment) FROM token dt WHERE dt.relation_target = ct.id), 0))"
				+ " FROM token ct JOIN node cn ON cn.id = ct.node_id WHERE ct.id = ?";
		// A sentence's sentiment is the mean of the non-zero sentiments of its driver tokens and
		// its tokens without a node, so concept tokens do not count. A sentence with none of these
		// gets 0.
		String sentence = "UPDATE sentence s SET sentiment = COALESCE((SELECT AVG(t.sentiment) FROM token t LEFT JOIN node n ON n.id = t.node_id"
				+ " WHERE t.sentence_id = s.id AND t.sentiment <> 0 AND (n.id IS NULL OR n.is_driver = 1)), 0) WHERE s.id = ?";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			for (int[] r : relations) {
				ps.setInt(1, r[2]);
				try (ResultSet rs = ps.executeQuery()) {
					// A concept token that no longer stands for a node is skipped.
					if (!rs.next()) {
						continue;
					}
					double sentiment = rs.getDouble(4);
					int node = ensureNode(rs.getString(3), sentiment > 0 ? "PRO" : sentiment < 0 ? "CONTRA" : "NEUTRAL", false, false);
					update("UPDATE token SET sentiment = ?, node_id = ? WHERE id = ?", sentiment, node, r[2]);
					// The relations to this concept token follow it to the node of its new type.
					update("UPDATE driver_relation SET concept_node_id = ? WHERE concept_token_id = ?", node, r[2]);
					update(sentence, rs.getInt(2));
				}
			}
		}
	}

	/** The id of the node, made (with the display name of a node of that name) if the project has none. */
	private int ensureNode(String name, String type, boolean isDriver, boolean negated) throws SQLException {
		// INSERT IGNORE keeps an existing node. A new node borrows the display name of any node of
		// that name, or gets null if there is none. The SELECT below then finds the node in either
		// case.
		update("INSERT IGNORE INTO node (name, display_name, type, is_driver, negated) SELECT ?, (SELECT MAX(display_name) FROM node WHERE name = ?), ?, ?, ?",
				name, name, type, isDriver, negated);
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT id FROM node WHERE name = ? AND type = ? AND is_driver = ? AND negated = ?")) {
			ps.setString(1, name);
			ps.setString(2, type);
			ps.setBoolean(3, isDriver);
			ps.setBoolean(4, negated);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	private static double sentimentValue(String type) {
		return "PRO".equals(type) ? 1 : "CONTRA".equals(type) ? -1 : 0;
	}

	/**
	 * The nodes n (those of one name and type taken together) meeting the condition, with the number and fraction of the
	 * dataset's reviews mentioning them (at least minCount) and their number of occurrences, the most frequent first.
	 */
	private List<Concept> queryNodes(String condition, JsonDataset dataset, int minCount, Object... conditionParams) {
		List<Object> params = new ArrayList<>();
		// Nodes are grouped by name and type only, so a concept and a driver of the same name and
		// type merge unless the condition fixes is_driver. COUNT(t.id) counts only matched tokens,
		// giving 0 where COUNT(*) would give 1. MIN(negated) is true only when all merged nodes
		// are negated.
		String sql = "SELECT MIN(n.id), n.name, n.type, MAX(n.display_name), MIN(n.negated), COUNT(DISTINCT t.review_id), COUNT(t.id)"
				+ " FROM node n LEFT JOIN token t ON t.node_id = n.id AND " + DatasetQuery.rowsInDataset("t", dataset, params)
				+ " WHERE " + condition + " GROUP BY n.name, n.type HAVING COUNT(DISTINCT t.review_id) >= ? ORDER BY 6 DESC, n.name, n.type";
		params.addAll(Arrays.asList(conditionParams));
		params.add(minCount);
		return queryConcepts(sql, params, dataset);
	}

	/**
	 * The driver nodes (n = "dn") or concept nodes (n = "cn") of the driver relations dr meeting the condition in the dataset,
	 * with the number and fraction of the dataset's reviews holding such a relation (at least minCount) and its number,
	 * the most frequent first.
	 */
	private List<Concept> queryRelatedNodes(String n, String condition, List<Object> params, JsonDataset dataset, int minCount) {
		// n is a table alias, "cn" or "dn". The caller's parameters come first because the
		// condition precedes the dataset filter, and minCount comes last.
		String sql = "SELECT " + n + ".id, " + n + ".name, " + n + ".type, " + n + ".display_name, " + n + ".negated, COUNT(DISTINCT dr.review_id), COUNT(*)"
				+ " FROM driver_relation dr JOIN node dn ON dn.id = dr.driver_node_id JOIN node cn ON cn.id = dr.concept_node_id WHERE " + condition
				+ " AND " + DatasetQuery.rowsInDataset("dr", dataset, params) + " GROUP BY " + n + ".id, " + n + ".name, " + n + ".display_name, " + n + ".type, "
				+ n + ".negated HAVING COUNT(DISTINCT dr.review_id) >= ? ORDER BY 6 DESC, 2, 3";
		params.add(minCount);
		return queryConcepts(sql, params, dataset);
	}

	/** Concepts of the rows [id, name, type, display name, negated, review degree, occurrences]. */
	private List<Concept> queryConcepts(String sql, List<Object> params, JsonDataset dataset) {
		List<Concept> result = new ArrayList<>();
		// Each call runs its own count of the dataset's reviews for the fractions.
		int reviews = getNumberOfReviewsInDataset(dataset);
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Concept c = new Concept(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4));
					c.setNegated(rs.getBoolean(5));
					c.setReviewDegree(rs.getInt(6));
					c.setNormReviewDegree(reviews > 0 ? rs.getInt(6) / (float) reviews : 0);
					c.setAbsoluteDegree(rs.getInt(7));
					result.add(c);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The drivers of a concept node in a dataset (with inverted: the concepts a driver node drives), each with
	 * the number and fraction of the dataset's reviews relating them and the number of relations; those in fewer
	 * than minCount reviews are left out. The most frequent first.
	 */
	public List<Concept> getDrivingConceptsFromDatasetByNodeId(int nodeId, JsonDataset dataset, int minCount, boolean inverted) {
		List<Object> params = new ArrayList<>();
		params.add(nodeId);
		return queryRelatedNodes(inverted ? "cn" : "dn", "dr." + (inverted ? "driver_node_id" : "concept_node_id") + " = ?", params, dataset, minCount);
	}

	/**
	 * The drivers of a cluster in a dataset, as {@link #getClusterDriver}.
	 */
	public List<Concept> getDrivingConceptsFromDatasetByClusterName(String clusterName, JsonDataset dataset, int minCount) {
		return getClusterDriver(clusterName, minCount, dataset);
	}

	/**
	 * The products of the dataset's reviews mentioning a node, each with the number and fraction of the
	 * dataset's reviews, the most frequent first.
	 */
	public List<Concept> getDrivingProductsFromDatasetByNodeId(int nodeId, JsonDataset dataset, boolean inverted) {
		return getReviewValuesOfNode("product", nodeId, dataset);
	}

	/**
	 * The products of the dataset's reviews mentioning a cluster, each with the number and fraction of the
	 * dataset's reviews, the most frequent first.
	 */
	public List<Concept> getDrivingProductsFromDatasetByClusterName(String clusterName, JsonDataset dataset) {
		return getReviewValuesOfCluster("product", clusterName, dataset);
	}

	/**
	 * The sources of the dataset's reviews mentioning a node, each with the number and fraction of the
	 * dataset's reviews, the most frequent first.
	 */
	public List<Concept> getDrivingSourcesFromDatasetByNodeId(int nodeId, JsonDataset dataset, boolean inverted) {
		return getReviewValuesOfNode("source", nodeId, dataset);
	}

	/**
	 * The sources of the dataset's reviews mentioning a cluster, each with the number and fraction of the
	 * dataset's reviews, the most frequent first.
	 */
	public List<Concept> getDrivingSourcesFromDatasetByClusterName(String clusterName, JsonDataset dataset) {
		return getReviewValuesOfCluster("source", clusterName, dataset);
	}

	private List<Concept> getReviewValuesOfNode(String column, int nodeId, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		params.add(nodeId);
		return getReviewValues(column, "EXISTS (SELECT 1 FROM token t WHERE t.review_id = r.id AND t.node_id = ? AND "
				+ DatasetQuery.rowsInDataset("t", dataset, params) + ")", params, dataset);
	}

	private List<Concept> getReviewValuesOfCluster(String column, String clusterName, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		// The dataset filter's parameters come before the cluster name, following the text order.
		String inDataset = "r.id IN (" + DatasetQuery.reviewIds(dataset, params) + ")";
		params.add(clusterName);
		return getReviewValues(column, inDataset + " AND EXISTS (SELECT 1 FROM node cl WHERE cl.type = 'CLUSTER' AND cl.name = ? AND "
				+ DatasetQuery.inCluster("cl.id", "review_id", "r.id") + ")", params, dataset);
	}

	/**
	 * The values of a review column (product, source) among the reviews meeting a condition, with their
	 * number and fraction of the dataset's reviews, as concepts of the column's name as type.
	 */
	private List<Concept> getReviewValues(String column, String condition, List<Object> params, JsonDataset dataset) {
		List<Concept> result = new ArrayList<>();
		int reviews = getNumberOfReviewsInDataset(dataset);
		// column is written into the SQL text; the callers here pass only "product" and "source".
		// The type becomes the column name in upper case, for example "PRODUCT".
		String sql = "SELECT r." + column + ", COUNT(*) FROM review r WHERE r." + column + " <> '' AND " + condition
				+ " GROUP BY r." + column + " ORDER BY 2 DESC, 1";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Concept c = new Concept(-1, rs.getString(1), column.toUpperCase(), rs.getString(1));
					c.setReviewDegree(rs.getInt(2));
					c.setNormReviewDegree(reviews > 0 ? rs.getInt(2) / (float) reviews : 0);
					result.add(c);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The concepts (not drivers) mentioned in the dataset's reviews, one per name and type, with the number and
	 * fraction of the dataset's reviews mentioning them, the most mentioned first, at most count.
	 */
	public List<Concept> getConceptsByDataset(JsonDataset dataset, int count) {
		// minCount 1 leaves out concepts without a mention. A count above the list size returns
		// the whole list.
		List<Concept> result = queryNodes("n.is_driver = 0 AND n.type IN ('PRO', 'CONTRA', 'NEUTRAL')", dataset, 1);
		return result.subList(0, Math.min(count, result.size()));
	}

	// clusters

	/**
	 * Creates an empty cluster (a node of type CLUSTER).
	 * @return false if a cluster of that name exists or it cannot be created
	 */
	public boolean addCluster(String clusterName) {
		// The insert runs only if the existence check finds no such cluster.
		return !existsCluster(clusterName) && update("INSERT INTO node (name, display_name, type) VALUES (?, ?, 'CLUSTER')", clusterName, clusterName) > 0;
	}

	/**
	 * Whether there is a cluster of that name.
	 */
	public boolean existsCluster(String clusterName) {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT COUNT(*) FROM node WHERE type = 'CLUSTER' AND name = ?")) {
			ps.setString(1, clusterName);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renames a cluster.
	 * @return false if there is no such cluster or the new name is taken
	 */
	public boolean renameCluster(String oldName, String newName) {
		return !existsCluster(newName) && update("UPDATE node SET name = ?, display_name = ? WHERE type = 'CLUSTER' AND name = ?", newName, newName, oldName) > 0;
	}

	/**
	 * Deletes a cluster with its components.
	 */
	public void deleteCluster(String clusterName) {
		// Components go first, because they are found by joining through the cluster node.
		update("DELETE cc FROM cluster_component cc JOIN node cl ON cl.id = cc.cluster_id WHERE cl.type = 'CLUSTER' AND cl.name = ?", clusterName);
		update("DELETE FROM node WHERE type = 'CLUSTER' AND name = ?", clusterName);
	}

	/**
	 * Deletes all clusters of the project with their components.
	 */
	public void truncateAllCluster() {
		update("DELETE FROM cluster_component");
		update("DELETE FROM node WHERE type = 'CLUSTER'");
	}

	/**
	 * Adds concepts (name and sentiment type) to a cluster; those in it already stay.
	 */
	public void addConceptsToCluster(String clusterName, List<TOClusterConcept> concepts) {
		// The unused name slot is "" rather than null, because NULL never equals NULL in SQL. With
		// "", the DELETE's equality test and the duplicate check of INSERT IGNORE still match.
		changeClusterComponents(true, clusterName, "CONCEPT", components(concepts, c -> new String[] { c.getName(), "", c.getType() }));
	}

	/**
	 * Adds drivers (name and sentiment type) to a cluster; those in it already stay.
	 */
	public void addDriversToCluster(String clusterName, List<TOClusterDriver> drivers) {
		changeClusterComponents(true, clusterName, "DRIVER", components(drivers, d -> new String[] { "", d.getName(), d.getType() }));
	}

	/**
	 * Adds phrases (concept and driver name, phrase sentiment type) to a cluster; those in it already stay.
	 */
	public void addConceptPhrasesToCluster(String clusterName, List<TOClusterConceptPhrase> phrases) {
		changeClusterComponents(true, clusterName, "PHRASE", components(phrases, p -> new String[] { p.getConceptName(), p.getDriverName(), p.getType() }));
	}

	/**
	 * Removes concepts (name and sentiment type) from a cluster.
	 */
	public void removeConceptsFromCluster(String clusterName, List<TOClusterConcept> concepts) {
		changeClusterComponents(false, clusterName, "CONCEPT", components(concepts, c -> new String[] { c.getName(), "", c.getType() }));
	}

	/**
	 * Removes drivers (name and sentiment type) from a cluster.
	 */
	public void removeDriversFromCluster(String clusterName, List<TOClusterDriver> drivers) {
		changeClusterComponents(false, clusterName, "DRIVER", components(drivers, d -> new String[] { "", d.getName(), d.getType() }));
	}

	/**
	 * Removes phrases (concept and driver name, phrase sentiment type) from a cluster.
	 */
	public void removeConceptPhrasesFromCluster(String clusterName, List<TOClusterConceptPhrase> phrases) {
		changeClusterComponents(false, clusterName, "PHRASE", components(phrases, p -> new String[] { p.getConceptName(), p.getDriverName(), p.getType() }));
	}

	/**
	 * The cluster nodes mentioned in at least minDegree of the dataset's reviews (a review mentions a cluster if it
	 * mentions one of its components), the most mentioned first.
	 */
	public List<DbNode> getClusterNodesByDegree(JsonDataset dataset, int minDegree) {
		List<DbNode> result = new ArrayList<>();
		for (Concept c : getAllCluster(dataset)) {
			if (c.getReviewDegree() >= minDegree) {
				result.add(new DbNode(c.getId(), c.getName(), c.getDisplayname(), c.getType(), false, c.getReviewDegree(), c.getNormReviewDegree()));
			}
		}
		// Sorted by review count, most first, then by name.
		result.sort(Comparator.comparingInt(DbNode::getReviewDegree).reversed().thenComparing(DbNode::getName));
		return result;
	}

	/**
	 * All clusters with their strength in the dataset and their components: concepts and drivers with the number
	 * and fraction of the dataset's reviews mentioning them, phrases as {@link #getConceptPhrasesFromDataset} gives them.
	 */
	public List<TOCluster> getAllClusterWithComponents(JsonDataset dataset) {
		List<TOCluster> result = new ArrayList<>();
		String sql = "SELECT cc.kind, cc.concept_name, cc.driver_name, cc.type FROM cluster_component cc WHERE cc.cluster_id = ?"
				+ " ORDER BY cc.kind, cc.concept_name, cc.driver_name, cc.type";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			// One prepared statement is reused for every cluster. On an error the whole result is
			// null.
			for (Concept cl : getAllCluster(dataset)) {
				List<ConceptPhrase> members = new ArrayList<>();
				ps.setInt(1, cl.getId());
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						members.add(getClusterComponent(dataset, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
					}
				}
				result.add(new TOCluster(cl.getName(), cl.getReviewDegree(), cl.getNormReviewDegree(), members));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/** a component of a cluster with its figures in the dataset (0 if it is not mentioned there) */
	private ConceptPhrase getClusterComponent(JsonDataset dataset, String kind, String conceptName, String driverName, String type) {
		if (kind.equals("PHRASE")) {
			// minDegree 0 keeps a phrase even when the dataset never holds it.
			List<ConceptPhrase> phrases = getPhrasesInDataset(dataset, "cn.name = ? AND dn.name = ? AND dr.type = ?", Arrays.asList(conceptName, driverName, type), 0, 1);
			return phrases.isEmpty() ? new ConceptPhrase(new Concept(-1, conceptName, type, conceptName), new Concept(-1, driverName, type, driverName)) : phrases.get(0);
		}
		boolean driver = kind.equals("DRIVER");
		String name = driver ? driverName : conceptName;
		List<Concept> nodes = queryNodes("n.name = ? AND n.type = ? AND n.is_driver = ?", dataset, 0, name, type, driver);
		// A missing node, or one without a display name, becomes a placeholder with id -1.
		Concept c = nodes.isEmpty() || nodes.get(0).getDisplayname() == null ? new Concept(-1, name, type, name) : nodes.get(0);
		// The null half of the pair tells whether the component is a driver or a concept.
		return driver ? new ConceptPhrase(null, c) : new ConceptPhrase(c, null);
	}

	/** the components {concept name, driver name, type} of the members */
	private static <T> List<String[]> components(List<T> members, Function<T, String[]> fields) {
		List<String[]> components = new ArrayList<>();
		for (T m : members) {
			components.add(fields.apply(m));
		}
		return components;
	}

	/** adds or removes components {concept name, driver name, type} of one kind to / from a cluster */
	private void changeClusterComponents(boolean add, String clusterName, String kind, List<String[]> components) {
		// The INSERT … SELECT looks up the cluster's id by name, so an unknown cluster inserts
		// nothing. Both statements take kind, concept, driver, type and cluster name in the same
		// order, so one binding serves either.
		String sql = add ? "INSERT IGNORE INTO cluster_component (cluster_id, kind, concept_name, driver_name, type)"
				+ " SELECT id, ?, ?, ?, ? FROM node WHERE type = 'CLUSTER' AND name = ?"
				: "DELETE cc FROM cluster_component cc JOIN node cl ON cl.id = cc.cluster_id"
						+ " WHERE cc.kind = ? AND cc.concept_name = ? AND cc.driver_name = ? AND cc.type = ? AND cl.type = 'CLUSTER' AND cl.name = ?";
		for (String[] c : components) {
			update(sql, kind, c[0], c[1], c[2], clusterName);
		}
	}

	/**
	 * A cluster with the number and fraction of the dataset's reviews mentioning one of its components, or null.
	 */
	public Concept getCluster(String clusterName, JsonDataset dataset) {
		for (Concept c : getAllCluster(dataset)) {
			if (c.getName().equals(clusterName)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The concepts of a cluster with their number and fraction of the dataset's reviews (at least minCount; -1: all).
	 */
	public List<Concept> getClusterConcepts(String clusterName, int minCount, JsonDataset dataset) {
		return queryNodes("n.is_driver = 0 AND " + inClusterComponents(clusterConcept("n")), dataset, minCount, clusterName);
	}

	/**
	 * The drivers of the cluster's concepts, its drivers and the drivers of its phrases, with the number and fraction of the
	 * dataset's reviews holding such a relation (at least minCount).
	 */
	public List<Concept> getClusterDriver(String clusterName, int minCount, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		params.add(clusterName);
		return queryRelatedNodes("dn", clusterRelation("dn", "dr.type"), params, dataset, minCount);
	}

	/**
	 * One page (1-based) of the mentions of a cluster in the dataset: the tokens of its concepts and those of its drivers and
	 * of the drivers of its phrases.
	 */
	public List<Token> getClusterTokenByName(String clusterName, JsonDataset dataset, int page, int pageSize) {
		List<Object> params = new ArrayList<>();
		return queryTokens(clusterTokens(clusterName, dataset, params), params, page, pageSize);
	}

	/**
	 * The number of tokens of {@link #getClusterTokenByName}.
	 */
	public int getNumberOfClusterTokenByName(String clusterName, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		return countTokens(clusterTokens(clusterName, dataset, params), params);
	}

	private static String clusterTokens(String clusterName, JsonDataset dataset, List<Object> params) {
		params.add(clusterName);
		params.add(clusterName);
		// Cluster concepts contribute their concept tokens. Drivers contribute tokens that are a
		// cluster driver or the driver of a cluster phrase, where cn is the node of the token
		// being driven. The cluster name is bound twice, once for each EXISTS.
		return "((n.is_driver = 0 AND " + inClusterComponents(clusterConcept("n")) + ") OR (n.is_driver = 1 AND "
				+ inClusterComponents(clusterDriver("n") + " OR " + clusterPhrase("n", "n.type")) + ")) AND " + DatasetQuery.rowsInDataset("t", dataset, params);
	}

	/**
	 * One page (1-based) of the tokens of a concept node of a cluster in the dataset.
	 */
	public List<Token> getClusterConceptToken(String clusterName, int conceptNodeId, JsonDataset dataset, int page, int pageSize) {
		List<Object> params = new ArrayList<>();
		return queryTokens(nodeTokens(conceptNodeId, dataset, params), params, page, pageSize);
	}

	/**
	 * The number of tokens of {@link #getClusterConceptToken}.
	 */
	public int getNumberOfClusterConceptToken(String clusterName, int conceptNodeId, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		return countTokens(nodeTokens(conceptNodeId, dataset, params), params);
	}

	private static String nodeTokens(int nodeId, JsonDataset dataset, List<Object> params) {
		params.add(nodeId);
		return "t.node_id = ? AND " + DatasetQuery.rowsInDataset("t", dataset, params);
	}

	/**
	 * One page (1-based) of the tokens of a driver node in the dataset where it drives a concept of the cluster (or is a
	 * driver or phrase of the cluster), each with the concept token as its relation target.
	 */
	public List<Token> getClusterDriverToken(String clusterName, int driverNodeId, JsonDataset dataset, int page, int pageSize) {
		List<Object> params = new ArrayList<>();
		return queryTokens(clusterDriverTokens(clusterName, driverNodeId, dataset, params), params, page, pageSize);
	}

	/**
	 * The number of tokens of {@link #getClusterDriverToken}.
	 */
	public int getNumberOfClusterDriverToken(String clusterName, int driverNodeId, JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		return countTokens(clusterDriverTokens(clusterName, driverNodeId, dataset, params), params);
	}

	private static String clusterDriverTokens(String clusterName, int driverNodeId, JsonDataset dataset, List<Object> params) {
		params.add(driverNodeId);
		params.add(clusterName);
		return "t.node_id = ? AND " + clusterRelation("n", "n.type") + " AND " + DatasetQuery.rowsInDataset("t", dataset, params);
	}

	/**
	 * A condition (one parameter: the cluster name): a component of the named cluster meets the condition over cc.
	 */
	private static String inClusterComponents(String condition) {
		return "EXISTS (SELECT 1 FROM node cl JOIN cluster_component cc ON cc.cluster_id = cl.id WHERE cl.type = 'CLUSTER' AND cl.name = ? AND ("
				+ condition + "))";
	}

	/**
	 * A condition (one parameter: the cluster name): the relation of driver node dn to concept node cn with this sentiment
	 * type belongs to the cluster (its concept, its driver or the phrase is a component).
	 */
	private static String clusterRelation(String dn, String type) {
		// Callers use this with dn as a driver_relation alias, or with n inside TOKEN_TABLES; cn
		// is the concept node in both.
		return inClusterComponents(clusterConcept("cn") + " OR " + clusterDriver(dn) + " OR " + clusterPhrase(dn, type));
	}

	private static String clusterConcept(String cn) {
		return "(cc.kind = 'CONCEPT' AND cc.concept_name = " + cn + ".name AND cc.type = " + cn + ".type)";
	}

	private static String clusterDriver(String dn) {
		return "(cc.kind = 'DRIVER' AND cc.driver_name = " + dn + ".name AND cc.type = " + dn + ".type)";
	}

	private static String clusterPhrase(String dn, String type) {
		return "(cc.kind = 'PHRASE' AND cc.driver_name = " + dn + ".name AND cc.concept_name = cn.name AND cc.type = " + type + ")";
	}

	/**
	 * The numbers of positive, negative and neutral mentions of a cluster in a dataset: the tokens of
	 * {@link #getClusterTokenByName} by the type of their node.
	 */
	public SentimentRatio getClusterSentimentRatio(String clusterName, JsonDataset dataset) {
		Map<String, Integer> counts = new HashMap<>();
		List<Object> params = new ArrayList<>();
		// Node types other than PRO, CONTRA and NEUTRAL are ignored. An error gives null.
		String sql = "SELECT n.type, COUNT(*)" + TOKEN_TABLES + " WHERE " + clusterTokens(clusterName, dataset, params) + " GROUP BY n.type";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					counts.put(rs.getString(1), rs.getInt(2));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		return new SentimentRatio(counts.getOrDefault("PRO", 0), counts.getOrDefault("CONTRA", 0), counts.getOrDefault("NEUTRAL", 0));
	}

	// sentiment dictionaries

	/**
	 * Whether a user gave the lemma a sentiment in this language.
	 */
	public boolean existsSentimentUnigramUser(String lemma, int langID) {
		return getDictionarySentiment("SELECT sentiment FROM sentiment_unigram_user WHERE lemma = ? AND lang_id = ?", langID, lemma) != null;
	}

	/**
	 * The sentiment a user gave the lemma in this language (0 if none).
	 */
	public double getSentimentUnigramUser(String lemma, int langID) {
		Double sentiment = getDictionarySentiment("SELECT sentiment FROM sentiment_unigram_user WHERE lemma = ? AND lang_id = ?", langID, lemma);
		return sentiment == null ? 0 : sentiment;
	}

	/**
	 * Stores (or overwrites) a user's sentiment of a lemma.
	 * @param schema the project it was given in
	 */
	public boolean insertSentimentUnigramUser(String lemma, double sentiment, String schema, int langID) {
		// REPLACE reports 1 row for a new entry and 2 for a replaced one, so only an error (-1)
		// gives false.
		return 0 <= update("REPLACE INTO sentiment_unigram_user (lemma, lang_id, sentiment, schema_name) VALUES (?, ?, ?, ?)", lemma, langID, sentiment, schema);
	}

	/**
	 * Whether a user gave the pair (driver lemma, concept lemma) a sentiment in this language.
	 */
	public boolean existsSentimentBigramUser(String lemma1, String lemma2, int langID) {
		return getDictionarySentiment("SELECT sentiment FROM sentiment_bigram_user WHERE lemma1 = ? AND lemma2 = ? AND lang_id = ?", langID, lemma1, lemma2) != null;
	}

	/**
	 * The sentiment a user gave the pair (driver lemma, concept lemma) in this language (0 if none).
	 */
	public double getSentimentBigramUser(String lemma1, String lemma2, int langID) {
		Double sentiment = getDictionarySentiment("SELECT sentiment FROM sentiment_bigram_user WHERE lemma1 = ? AND lemma2 = ? AND lang_id = ?", langID, lemma1, lemma2);
		return sentiment == null ? 0 : sentiment;
	}

	/**
	 * Stores (or overwrites) a user's sentiment of the pair (driver lemma, concept lemma).
	 * @param schema the project it was given in
	 */
	public boolean insertSentimentBigramUser(String lemma1, String lemma2, double sentiment, String schema, int langID) {
		return 0 <= update("REPLACE INTO sentiment_bigram_user (lemma1, lemma2, lang_id, sentiment, schema_name) VALUES (?, ?, ?, ?, ?)", lemma1, lemma2, langID,
				sentiment, schema);
	}

	/**
	 * Lets the analysis ignore the sentiment of a lemma.
	 */
	public void insertSentimentUnigramIgnored(String lemma, String schema, int langID) {
		update("INSERT IGNORE INTO sentiment_unigram_ignored (lemma, lang_id, schema_name) VALUES (?, ?, ?)", lemma, langID, schema);
	}

	/**
	 * Lets the analysis ignore the sentiment of the pair (driver lemma, concept lemma).
	 */
	public void insertSentimentBigramIgnored(String lemma1, String lemma2, String schema, int langID) {
		update("INSERT IGNORE INTO sentiment_bigram_ignored (lemma1, lemma2, lang_id, schema_name) VALUES (?, ?, ?, ?)", lemma1, lemma2, langID, schema);
	}

	/**
	 * Lets the analysis of this project ignore the pair (driver, concept) (after their relation was deleted).
	 */
	public void ignoreLocalSentimentBigram(String driverName, String conceptName, int langID) {
		update("INSERT IGNORE INTO sentiment_bigram_local_ignored (driver_name, concept_name, lang_id) VALUES (?, ?, ?)", driverName, conceptName, langID);
	}

	/**
	 * The lemmata are bound first and the language id last, matching every dictionary query here.
	 */
	private Double getDictionarySentiment(String sql, int langID, String... lemmata) {
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			for (int i = 0; i < lemmata.length; i++) {
				ps.setString(i + 1, lemmata[i]);
			}
			ps.setInt(lemmata.length + 1, langID);
			try (ResultSet rs = ps.executeQuery()) {
				// No entry gives null, while a stored 0 gives 0.
				return rs.next() ? rs.getDouble(1) : null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The sentiments of the tokens of a review as the project's dictionaries make them now: for each sentiment word (and each
	 * token a user gave a sentiment) its value and source, and the concept token it drives. In this order: a user's sentiment
	 * of the token, an ignored pair (no sentiment), a user's sentiment of the pair, an ignored lemma (no sentiment), a user's
	 * sentiment of the lemma (each flipped for a negated driver), the analysis' sentiment.
	 */
	public List<Sentiment<Integer>> getReviewSentiments(int reviewId) {
		List<Sentiment<Integer>> result = new ArrayList<>();
		int langID = LanguageUtils.getLanguageID(getCurrentProjectLanguage());
		// Columns 1 to 24 are TOKEN_COLUMNS. After them come 25 negated, 26 the token's own user
		// sentiment, 27 the user's pair sentiment, 28 whether the pair is ignored (by dictionary
		// or locally), 29 whether the lemma is ignored, 30 the user's lemma sentiment, and 31 the
		// highest rule id of the token's relations.
		String sql = "SELECT " + TOKEN_COLUMNS + ", n.negated, t.local_sentiment, bu.sentiment, bi.lemma1 IS NOT NULL OR li.driver_name IS NOT NULL,"
				+ " ui.lemma IS NOT NULL, uu.sentiment, (SELECT MAX(dr.rule_id) FROM driver_relation dr WHERE dr.driver_token_id = t.id)" + TOKEN_TABLES
				+ " LEFT JOIN sentiment_bigram_user bu ON bu.lemma1 = t.baseform AND bu.lemma2 = ct.baseform AND bu.lang_id = ?"
				+ " LEFT JOIN sentiment_bigram_ignored bi ON bi.lemma1 = t.baseform AND bi.lemma2 = ct.baseform AND bi.lang_id = ?"
				+ " LEFT JOIN sentiment_bigram_local_ignored li ON li.driver_name = n.name AND li.concept_name = cn.name AND li.lang_id = ?"
				+ " LEFT JOIN sentiment_unigram_user uu ON uu.lemma = t.baseform AND uu.lang_id = ?"
				+ " LEFT JOIN sentiment_unigram_ignored ui ON ui.lemma = t.baseform AND ui.lang_id = ?"
				+ " WHERE t.review_id = ? AND (uu.lemma IS NOT NULL OR t.local_sentiment IS NOT NULL OR ((n.id IS NULL OR n.is_driver = 1) AND t.sentiment <> 0))"
				+ " ORDER BY t.id";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			// Five language ids for the five dictionary joins in their text order, then the review
			// id.
			DatasetQuery.bind(ps, Arrays.asList(langID, langID, langID, langID, langID, reviewId));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Token t = readToken(rs);
					boolean negated = rs.getBoolean(25);
					Double bigramUser = rs.getObject(27) == null ? null : rs.getDouble(27);
					Double unigramUser = rs.getObject(30) == null ? null : rs.getDouble(30);
					double value = t.getSentiment();
					int source = TokenSentiment.UNIGRAM_AUTO;
					if (rs.getObject(26) != null) {
						source = TokenSentiment.UNIGRAM_USER;
					} else if (t.getRelationTarget() != null && rs.getBoolean(28)) {
						continue;
					} else if (t.getRelationTarget() != null && bigramUser != null) {
						// A negated driver flips the user's value; for example, 0.7 becomes -0.7.
						value = negated ? -bigramUser : bigramUser;
						source = TokenSentiment.BIGRAM_USER;
					} else if (rs.getBoolean(29)) {
						continue;
					} else if (unigramUser != null) {
						value = negated ? -unigramUser : unigramUser;
						source = TokenSentiment.UNIGRAM_USER;
					}
					// The node type follows from the value's sign. Column 31 is NULL for a token
					// in no relation, which gives rule id -1.
					result.add(new Sentiment<>(t, AnalysisGraph.getNodeType((float) value), source, t.getRelationTarget(),
							rs.getObject(31) == null ? -1 : rs.getInt(31)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	// tags and interrater reliability

	/**
	 * The tags set on a review, each with its marked text span (0, 0 = the whole review).
	 */
	public Collection<ReviewTag> getReviewTags(int reviewId) {
		List<ReviewTag> result = new ArrayList<>();
		String sql = "SELECT rt.tag_id, tg.name, rt.idx_start, rt.idx_end FROM review_tag rt JOIN tag tg ON tg.id = rt.tag_id"
				+ " WHERE rt.review_id = ? ORDER BY tg.name, rt.idx_start, rt.idx_end";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setInt(1, reviewId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new ReviewTag(reviewId, rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Creates a tag (the name is unique, the description may be null).
	 */
	public void addReviewTag(String name, String description) {
		try (PreparedStatement ps = getConnection().prepareStatement("INSERT INTO tag (name, description) VALUES (?, ?)")) {
			ps.setString(1, name);
			ps.setString(2, description);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames a tag.
	 */
	public void renameReviewTag(String oldName, String newName) {
		try (PreparedStatement ps = getConnection().prepareStatement("UPDATE tag SET name = ? WHERE name = ?")) {
			ps.setString(1, newName);
			ps.setString(2, oldName);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a tag and all its mappings to reviews.
	 */
	public void deleteReviewTag(String name) {
		// The LEFT JOIN deletes the tag even when no review carries it.
		try (PreparedStatement ps = getConnection().prepareStatement("DELETE rt, tg FROM tag tg LEFT JOIN review_tag rt ON rt.tag_id = tg.id WHERE tg.name = ?")) {
			ps.setString(1, name);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets tags on reviews (review id, tag id and the marked text span of each; 0, 0 = the whole review).
	 * A mapping that is stored already stays as it is.
	 */
	public void addReviewTagMappings(List<ReviewTag> mappings) {
		// INSERT IGNORE skips mappings that are stored already, and the batch sends all of them in
		// one go.
		try (PreparedStatement ps = getConnection().prepareStatement("INSERT IGNORE INTO review_tag (review_id, tag_id, idx_start, idx_end) VALUES (?, ?, ?, ?)")) {
			for (ReviewTag rt : mappings) {
				ps.setInt(1, rt.getReviewId());
				ps.setInt(2, rt.getTagId());
				ps.setInt(3, rt.getIdxStart());
				ps.setInt(4, rt.getIdxEnd());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a tag off a review (with all its marked spans there).
	 */
	public void removeReviewTagMapping(ReviewTag mapping) {
		try (PreparedStatement ps = getConnection().prepareStatement("DELETE FROM review_tag WHERE review_id = ? AND tag_id = ?")) {
			ps.setInt(1, mapping.getReviewId());
			ps.setInt(2, mapping.getTagId());
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The overlapping of the tags X and Y in the dataset's reviews, as two sheets: "Tag Overlapping" (a row
	 * for each tag of Y, a column for each tag of X, each cell the number of reviews carrying both) and
	 * "Reviews" (the reviews carrying a tag of X and one of Y, with these tags).
	 */
	public List<TableData> getTagOverlapping(JsonDataset dataset, List<Integer> tagIdsX, List<Integer> tagIdsY) {
		Map<Integer, String> names = new HashMap<>();
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT id, name FROM tag")) {
			while (rs.next()) {
				names.put(rs.getInt(1), rs.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		List<Integer> tagIds = new ArrayList<>(tagIdsX);
		tagIds.addAll(tagIdsY);
		// The map holds a set for every requested tag, so the lookups below never give null.
		Map<Integer, Set<Integer>> reviews = getReviewsByTag(tagIds, dataset);

		List<String> columns = new ArrayList<>();
		// The first header is empty because the first column holds the row labels.
		columns.add("");
		for (Integer x : tagIdsX) {
			columns.add(names.get(x));
		}
		TableData overlapping = new TableData(columns);
		overlapping.setName("Tag Overlapping");
		for (Integer y : tagIdsY) {
			List<Object> row = new ArrayList<>();
			row.add(names.get(y));
			for (Integer x : tagIdsX) {
				// A copy is made so that retainAll leaves the map's sets unchanged.
				Set<Integer> both = new HashSet<>(reviews.get(x));
				both.retainAll(reviews.get(y));
				row.add(both.size());
			}
			overlapping.addRow(row);
		}

		TableData reviewList = new TableData(Arrays.asList("ID", "title", "tags X", "tags Y"));
		reviewList.setName("Reviews");
		List<Object> params = new ArrayList<>();
		// Parameters follow the text order: the dataset filter, then the tags of X, then those of
		// Y.
		String sql = "SELECT id, title FROM review WHERE id IN (" + DatasetQuery.reviewIds(dataset, params) + ")"
				+ " AND id IN (SELECT review_id FROM review_tag WHERE tag_id IN (" + placeholders(tagIdsX, params) + "))"
				+ " AND id IN (SELECT review_id FROM review_tag WHERE tag_id IN (" + placeholders(tagIdsY, params) + ")) ORDER BY id";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					int id = rs.getInt(1);
					reviewList.addRow(Arrays.<Object>asList(id, rs.getString(2), tagNames(tagIdsX, reviews, id, names), tagNames(tagIdsY, reviews, id, names)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Arrays.asList(overlapping, reviewList);
	}

	/**
	 * The agreement of two coders on the dataset's reviews: coder 1 codes a review by setting tag 1 on it,
	 * coder 2 by setting tag 2; a review without the tag counts as coded against it.
	 * @return the numbers of reviews coded by each coder and by both, and Cohen's kappa; null for an empty dataset
	 */
	public InterraterReliabilityResult computeInterraterReliability(int tagIdCoder1, int tagIdCoder2, JsonDataset dataset) {
		Map<Integer, Set<Integer>> reviews = getReviewsByTag(Arrays.asList(tagIdCoder1, tagIdCoder2), dataset);
		return interraterReliability(getNumberOfReviewsInDataset(dataset), reviews.get(tagIdCoder1), reviews.get(tagIdCoder2));
	}

	/**
	 * The agreement of two coders who each set a code or a counter-code on the reviews they judged,
	 * over the reviews judged by both (a review carrying the code counts as coded with it).
	 * @return as {@link #computeInterraterReliability(int, int, JsonDataset)}; null if no review was judged by both
	 */
	public InterraterReliabilityResult computeCorrectedInterraterReliability(int tagIdCoder1, int counterTagIdCoder1, int tagIdCoder2, int counterTagIdCoder2) {
		// A null dataset takes the tags on all reviews of the project.
		Map<Integer, Set<Integer>> reviews = getReviewsByTag(Arrays.asList(tagIdCoder1, counterTagIdCoder1, tagIdCoder2, counterTagIdCoder2), null);
		// The judged reviews are those each coder tagged with either the code or the counter-code,
		// taken for both coders together. Only positive codes on those reviews count.
		Set<Integer> judged = new HashSet<>(reviews.get(tagIdCoder1));
		judged.addAll(reviews.get(counterTagIdCoder1));
		Set<Integer> judged2 = new HashSet<>(reviews.get(tagIdCoder2));
		judged2.addAll(reviews.get(counterTagIdCoder2));
		judged.retainAll(judged2);
		Set<Integer> coded1 = new HashSet<>(reviews.get(tagIdCoder1));
		coded1.retainAll(judged);
		Set<Integer> coded2 = new HashSet<>(reviews.get(tagIdCoder2));
		coded2.retainAll(judged);
		return interraterReliability(judged.size(), coded1, coded2);
	}

	/** Cohen's kappa of two coders on n reviews, of which coder 1 coded coded1 and coder 2 coded2 positively. */
	private static InterraterReliabilityResult interraterReliability(int n, Set<Integer> coded1, Set<Integer> coded2) {
		// An empty dataset, a failed count (-1) or no review judged by both gives null.
		if (n <= 0) {
			return null;
		}
		Set<Integer> both = new HashSet<>(coded1);
		both.retainAll(coded2);
		InterraterReliabilityResult result = new InterraterReliabilityResult();
		result.coder1 = coded1.size();
		result.coder2 = coded2.size();
		result.bothCoder = both.size();
		double p1 = result.coder1 / (double) n;
		double p2 = result.coder2 / (double) n;
		// Agreement counts the reviews both coders coded plus those neither coded. For example, n
		// = 10, coder1 = 4, coder2 = 5 and both = 3 give 3 + (10 - 4 - 5 + 3) = 7, so observed =
		// 0.7. Chance is 0.4 · 0.5 + 0.6 · 0.5 = 0.5, so kappa = (0.7 - 0.5) / 0.5 = 0.4.
		double observed = (n - result.coder1 - result.coder2 + 2 * result.bothCoder) / (double) n;
		double chance = p1 * p2 + (1 - p1) * (1 - p2);
		// Chance reaches 1 only when both coders coded all reviews or both coded none. Kappa is
		// then set to 1 instead of dividing by zero.
		result.cohensKappa = chance >= 1 ? 1 : (observed - chance) / (1 - chance);
		return result;
	}

	/** For each of the tags, the reviews carrying it (in the dataset, or all with dataset null). */
	private Map<Integer, Set<Integer>> getReviewsByTag(List<Integer> tagIds, JsonDataset dataset) {
		Map<Integer, Set<Integer>> result = new HashMap<>();
		for (Integer tagId : tagIds) {
			result.put(tagId, new HashSet<>());
		}
		List<Object> params = new ArrayList<>();
		String sql = "SELECT tag_id, review_id FROM review_tag WHERE tag_id IN (" + placeholders(tagIds, params) + ")"
				+ (dataset == null ? "" : " AND review_id IN (" + DatasetQuery.reviewIds(dataset, params) + ")");
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Every requested tag id has a set already, and the query returns only those
					// ids, so get never gives null here.
					result.get(rs.getInt(1)).add(rs.getInt(2));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** The names of those of the tags that the review carries, in the order of the tags. */
	private static String tagNames(List<Integer> tagIds, Map<Integer, Set<Integer>> reviews, int reviewId, Map<Integer, String> names) {
		StringJoiner result = new StringJoiner(", ");
		for (Integer tagId : tagIds) {
			if (reviews.get(tagId).contains(reviewId)) {
				result.add(names.get(tagId));
			}
		}
		return result.toString();
	}

	/** "?, ?, …" for the values, which are added to the parameters. */
	private static String placeholders(List<Integer> values, List<Object> params) {
		params.addAll(values);
		// For example, [3, 7] gives "?, ?" and appends 3 and 7 to the parameters.
		return String.join(", ", Collections.nCopies(values.size(), "?"));
	}

	// sources and hosts

	/**
	 * The sources of the project's unfiltered documents (all imported documents, also those of ignored
	 * hosts) with their number and fraction of documents, their number and fraction of concept mentions,
	 * their tag, whether they are ignored hosts and, if asked for, their average text length.
	 */
	public List<Source> getSourcesFromUnfilteredDocuments(boolean withAvgDocLength) {
		List<Source> result = new ArrayList<>();
		// m counts each document's concept mentions (non-driver tokens with a node). COALESCE
		// turns documents without one into 0. The 0 column keeps the column positions readSources
		// expects.
		String sql = "SELECT d.source, COUNT(*), COALESCE(SUM(m.n), 0), " + (withAvgDocLength ? "AVG(CHAR_LENGTH(d.content))" : "0")
				+ ", MAX(so.tag), MAX(ih.host IS NOT NULL) FROM unfiltered_document d"
				+ " LEFT JOIN (SELECT t.review_id, COUNT(*) n FROM token t JOIN node n ON n.id = t.node_id"
				+ " WHERE n.is_driver = 0 GROUP BY t.review_id) m ON m.review_id = d.id"
				+ " LEFT JOIN source so ON so.name = d.source LEFT JOIN ignored_host ih ON ih.host = d.source"
				+ " WHERE d.source <> '' GROUP BY d.source ORDER BY 2 DESC, d.source";
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			result = readSources(rs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads rows (source, documents, concept mentions, average text length, tag, ignored host) as sources
	 * with their fractions of all the rows' documents and mentions.
	 */
	private static List<Source> readSources(ResultSet rs) throws SQLException {
		// Two passes are needed because each fraction needs the totals over all rows. For example,
		// sources with 30 and 10 documents get 0.75 and 0.25.
		List<Source> result = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		int documents = 0, mentions = 0;
		while (rs.next()) {
			rows.add(new Object[] { rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getFloat(4), rs.getString(5), rs.getBoolean(6) });
			documents += rs.getInt(2);
			mentions += rs.getInt(3);
		}
		for (Object[] r : rows) {
			// The document total cannot be 0 here, because every row counts at least one document.
			// A mention total of 0 gives fractions of 0.
			result.add(new Source((String) r[0], (int) r[1], (int) r[1] / (float) documents, (int) r[2],
					mentions > 0 ? (int) r[2] / (float) mentions : 0, (String) r[4], (boolean) r[5], (float) r[3]));
		}
		return result;
	}

	/**
	 * Puts a host on the project's list of ignored hosts.
	 */
	public void addLocalIgnoredHost(String host) {
		updateIgnoredHost("INSERT IGNORE INTO ignored_host (host) VALUES (?)", host);
	}

	/**
	 * Takes a host off the project's list of ignored hosts.
	 */
	public void removeLocalIgnoredHost(String host) {
		updateIgnoredHost("DELETE FROM ignored_host WHERE host = ?", host);
	}

	private void updateIgnoredHost(String sql, String host) {
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, host);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the documents of the project's ignored hosts: the unfiltered documents, the reviews and
	 * everything the analysis and the users made of them (sentences, tokens, relations, metadata, tags).
	 */
	public void deleteReviewsFromIgnoredHosts() {
		String ignored = " WHERE source IN (SELECT host FROM ignored_host)";
		String reviews = " WHERE review_id IN (SELECT id FROM review" + ignored + ")";
		try (Statement st = getConnection().createStatement()) {
			// These tables go before the reviews, because their subquery finds the review ids in
			// the review table. Deleting the reviews first would leave these rows behind.
			for (String table : new String[] { "driver_relation", "token", "sentence", "review_metadata", "review_tag" }) {
				st.executeUpdate("DELETE FROM " + table + reviews);
			}
			st.executeUpdate("DELETE FROM review" + ignored);
			// Unfiltered documents are matched by their own source, so they can go last.
			st.executeUpdate("DELETE FROM unfiltered_document" + ignored);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// statistics and exports

	/**
	 * The sources of the dataset's reviews with their number and fraction of reviews, their number and
	 * fraction of concept mentions, their tag, whether they are ignored hosts and their average text length.
	 */
	public List<Source> getSourcesByDataset(JsonDataset dataset) {
		List<Source> result = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		String sql = "SELECT r.source, COUNT(*), COALESCE(SUM(m.n), 0), AVG(CHAR_LENGTH(r.content)), MAX(so.tag), MAX(ih.host IS NOT NULL)"
				+ " FROM review r LEFT JOIN (SELECT t.review_id, COUNT(*) n FROM token t JOIN node n ON n.id = t.node_id"
				+ " WHERE n.is_driver = 0 GROUP BY t.review_id) m ON m.review_id = r.id"
				+ " LEFT JOIN source so ON so.name = r.source LEFT JOIN ignored_host ih ON ih.host = r.source"
				+ " WHERE r.source <> '' AND r.id IN (" + DatasetQuery.reviewIds(dataset, params) + ") GROUP BY r.source ORDER BY 2 DESC, r.source";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				result = readSources(rs);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The n nodes (concepts, drivers and clusters) mentioned in the most of the dataset's reviews.
	 */
	public List<DbNode> getTopNConceptsInDataset(JsonDataset dataset, int n) {
		List<DbNode> result = new ArrayList<>();
		int reviews = getNumberOfReviewsInDataset(dataset);
		List<Object> params = new ArrayList<>();
		// Every mentioned node counts here, drivers included. Clusters with at least one review
		// are added before sorting and cutting to n.
		String sql = "SELECT n.id, n.name, n.display_name, n.type, n.is_driver, COUNT(DISTINCT t.review_id)"
				+ " FROM token t JOIN node n ON n.id = t.node_id WHERE " + DatasetQuery.rowsInDataset("t", dataset, params)
				+ " GROUP BY n.id, n.name, n.display_name, n.type, n.is_driver";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new DbNode(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getBoolean(5), rs.getInt(6),
							reviews > 0 ? rs.getInt(6) / (double) reviews : 0));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for (Concept c : getAllCluster(dataset)) {
			if (c.getReviewDegree() > 0) {
				result.add(new DbNode(c.getId(), c.getName(), c.getDisplayname(), c.getType(), false, c.getReviewDegree(), c.getNormReviewDegree()));
			}
		}
		result.sort(Comparator.comparingInt(DbNode::getReviewDegree).reversed().thenComparing(DbNode::getName));
		return result.subList(0, Math.min(n, result.size()));
	}

	/**
	 * The number of the dataset's reviews per year: rows [start of the year in epoch ms, count] from the year of the
	 * first review to that of the last one, years without reviews included.
	 */
	public List<List<Number>> getReviewsPerYear(JsonDataset dataset) {
		return getReviewsPer(dataset, Calendar.YEAR);
	}

	/**
	 * The same per month.
	 */
	public List<List<Number>> getReviewsPerMonth(JsonDataset dataset) {
		return getReviewsPer(dataset, Calendar.MONTH);
	}

	/**
	 * The same per week (from Monday).
	 */
	public List<List<Number>> getReviewsPerWeek(JsonDataset dataset) {
		return getReviewsPer(dataset, Calendar.WEEK_OF_YEAR);
	}

	/**
	 * The same per day.
	 */
	public List<List<Number>> getReviewsPerDay(JsonDataset dataset) {
		return getReviewsPer(dataset, Calendar.DAY_OF_MONTH);
	}

	private List<List<Number>> getReviewsPer(JsonDataset dataset, int field) {
		List<List<Number>> result = new ArrayList<>();
		TreeMap<Long, Integer> counts = new TreeMap<>();
		List<Object> params = new ArrayList<>();
		// The database groups by date; the buckets for weeks, months and years are formed in Java
		// from those dates.
		String sql = "SELECT DATE(r.date), COUNT(*) FROM review r WHERE r.date IS NOT NULL AND r.id IN ("
				+ DatasetQuery.reviewIds(dataset, params) + ") GROUP BY 1";
		Calendar cal = Calendar.getInstance();
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					cal.setTime(rs.getDate(1));
					if (field == Calendar.WEEK_OF_YEAR) {
						// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 is the
						// number of days since Monday. Monday (2) gives 0, Sunday (1) gives 6 and
						// Saturday (7) gives 5, which moves every day back to its week's Monday.
						cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
					} else if (field != Calendar.DAY_OF_MONTH) {
						// A month bucket starts on day 1 of the month and a year bucket on day 1
						// of the year. A day bucket keeps the date as it is.
						cal.set(field == Calendar.YEAR ? Calendar.DAY_OF_YEAR : Calendar.DAY_OF_MONTH, 1);
					}
					// Several dates can fall into one bucket, so their counts are summed under the
					// bucket's start.
					counts.merge(cal.getTimeInMillis(), rs.getInt(2), Integer::sum);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return result;
		}
		if (counts.isEmpty()) {
			return result;
		}
		// Walks bucket by bucket from the first to the last one and gives empty buckets a count of
		// 0. Adding one month or one week to a bucket start lands on the next bucket start, so the
		// lookups hit the stored keys.
		for (cal.setTimeInMillis(counts.firstKey()); cal.getTimeInMillis() <= counts.lastKey(); cal.add(field, 1)) {
			result.add(Arrays.asList(cal.getTimeInMillis(), counts.getOrDefault(cal.getTimeInMillis(), 0)));
		}
		return result;
	}

	/**
	 * The n most frequent words (lemmata) of the dataset's reviews with their number of occurrences and their share of all words.
	 */
	public List<WordStatistic> getTopWordStatistics(JsonDataset dataset, int n) {
		return getTopWordStatistics(dataset, n, "TRUE");
	}

	/**
	 * The same for nouns (NN, NE) among all nouns.
	 */
	public List<WordStatistic> getTopNounStatistics(JsonDataset dataset, int n) {
		return getTopWordStatistics(dataset, n, "t.pos IN ('NN', 'NE')");
	}

	/**
	 * The same for adjectives (ADJA, ADJD) among all adjectives.
	 */
	public List<WordStatistic> getTopAdjectiveStatistics(JsonDataset dataset, int n) {
		return getTopWordStatistics(dataset, n, "t.pos IN ('ADJA', 'ADJD')");
	}

	/**
	 * The same for full verbs (VV...) among all full verbs.
	 */
	public List<WordStatistic> getTopVerbStatistics(JsonDataset dataset, int n) {
		return getTopWordStatistics(dataset, n, "t.pos LIKE 'VV%'");
	}

	private List<WordStatistic> getTopWordStatistics(JsonDataset dataset, int n, String posCondition) {
		List<WordStatistic> result = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		// The window sum adds up all groups before the LIMIT, so the share is of all words meeting
		// the PoS condition. For example, 200 of 5000 gives 0.04. LOWER merges words that differ
		// only in case.
		String sql = "SELECT LOWER(t.baseform), COUNT(*), CAST(COUNT(*) AS DOUBLE) / SUM(COUNT(*)) OVER () FROM token t WHERE " + posCondition
				+ " AND t.review_id IN (" + DatasetQuery.reviewIds(dataset, params) + ") GROUP BY 1 ORDER BY 2 DESC, 1 LIMIT ?";
		params.add(n);
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(new WordStatistic(rs.getString(1), rs.getInt(2), rs.getDouble(3)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Figures of the dataset's reviews as rows [name, value].
	 */
	public List<List<Object>> getStatistics(JsonDataset dataset) {
		List<List<Object>> result = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT");
		// Each subquery repeats the dataset filter, so reviewIds is called once per copy and
		// appends its parameters in text order.
		for (String count : new String[] { "sentence s WHERE s.review_id", "token t WHERE t.review_id",
				"token t JOIN node n ON n.id = t.node_id WHERE n.is_driver = 0 AND t.review_id", "driver_relation d WHERE d.review_id" }) {
			sql.append(" (SELECT COUNT(*) FROM ").append(count).append(" IN (").append(DatasetQuery.reviewIds(dataset, params)).append(")),");
		}
		sql.append(" COUNT(*), COUNT(DISTINCT NULLIF(r.source, '')), COUNT(DISTINCT NULLIF(r.author, '')), COUNT(DISTINCT NULLIF(r.product, '')),"
				+ " DATE_FORMAT(MIN(r.date), '%Y-%m-%d'), DATE_FORMAT(MAX(r.date), '%Y-%m-%d'), ROUND(AVG(r.rating), 2)"
				+ " FROM review r WHERE r.id IN (").append(DatasetQuery.reviewIds(dataset, params)).append(")");
		// The names follow the result columns: the four subquery counts first, then the seven
		// figures of the review table.
		String[] names = { "sentences", "words", "concept mentions", "driver mentions", "reviews", "sources", "authors", "products",
				"first review", "last review", "average rating" };
		try (PreparedStatement ps = getConnection().prepareStatement(sql.toString())) {
			DatasetQuery.bind(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				for (int i = 0; i < names.length; i++) {
					result.add(Arrays.asList(names[i], rs.getObject(i + 1)));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The port of the export server (settings [export] port).
	 */
	public static int getExportPort() {
		return Integer.parseInt(Settings.get("export", "port", "8095"));
	}

	/**
	 * Sends tables to the export server (settings [export] host and port), which makes an .xlsx file of them
	 * with one sheet per table and its dates in the given format (a SimpleDateFormat pattern).
	 * @return the URL to download the file from, or null if the export failed
	 */
	public String createExportFromTableDataAndGetUrl(List<TableData> tables, String dateFormatPattern) {
		try {
			// With timestamps disabled, Jackson writes dates as text, for the server to format
			// with the given pattern.
			byte[] body = new ObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
					.writeValueAsBytes(Map.of("dateFormat", dateFormatPattern, "tables", tables));
			URI uri = URI.create("http://" + Settings.get("export", "host", "localhost") + ":" + getExportPort() + "/export");
			HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString());
			// Only status 200 counts as success. Its trimmed body is the download URL.
			return response.statusCode() == 200 ? response.body().trim() : null;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}

	// dataset manager

	/**
	 * The dates of the first and the last review of the project (now, if it has none).
	 */
	public java.util.Date[] getReviewDateRange() {
		try (Statement st = getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT COALESCE(MIN(date), NOW()), COALESCE(MAX(date), NOW()) FROM review")) {
			rs.next();
			return new java.util.Date[] { rs.getTimestamp(1), rs.getTimestamp(2) };
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	// backend exports

	/**
	 * Starts a co-mention export of the active project on the export server (settings [export] host and port):
	 * for each pair of a dataset of the first column and one of the second, the sheets the options tick.
	 * @return return code 0 with the export's handle, -1 if another export is running, -2 on an error (with a message)
	 */
	public ExportResponse createBackendExport(List<DatasetExportColumn> columns, DatasetExportOptions options) {
		Map<String, Object> body = backendJob();
		body.put("columns", columns);
		body.put("options", options);
		return toExportResponse(backendRequest("export", body));
	}

	/**
	 * Starts a visualization of datasets of the active project on the export server; answered as createBackendExport.
	 */
	public ExportResponse createBackendVisualization(List<DatasetInfo> datasets, VisualizationOptions options) {
		Map<String, Object> body = backendJob();
		body.put("datasets", datasets);
		body.put("visualizationName", options == null ? null : options.getVisualizationName());
		return toExportResponse(backendRequest("visualization", body));
	}

	/**
	 * The status of an export on the export server (null status if the handle is unknown or the server does not answer).
	 */
	public ExportResponse getExportStatus(String exportHandle) {
		return toExportResponse(backendRequest("status/" + exportHandle, null));
	}

	/**
	 * Whether the export server knows an export with this handle.
	 */
	public boolean checkExportHandle(String exportHandle) {
		// A null status also results when the server cannot be reached.
		return getExportStatus(exportHandle).getExportStatus() != null;
	}

	/**
	 * The http URL to download the file of a finished export from, or null.
	 */
	public String getUrlOfFinishedExport(String exportHandle) {
		// asText(null) gives null when the answer has no exportStatus.url.
		return backendRequest("status/" + exportHandle, null).path("exportStatus").path("url").asText(null);
	}

	/**
	 * Cancels a queued or running export on the export server.
	 * @return return code 0 if canceled, -2 if it cannot be canceled (unknown, not running or server error)
	 */
	public ExportResponse cancelRunningExport(String exportHandle) {
		// The empty map makes the request a POST with the body "{}".
		return toExportResponse(backendRequest("cancel/" + exportHandle, Map.of()));
	}

	/** The body of a request that starts a job on the export server: the login and the active project, which the server reads. */
	private Map<String, Object> backendJob() {
		Map<String, Object> body = new HashMap<>();
		// The server reads the login and project from the body, so a job started before any
		// connect() carries a null schema.
		body.put("user", user);
		body.put("apiKey", apiKey);
		body.put("schema", activeSchema == null ? null : activeSchema.name);
		return body;
	}

	/** Sends a request to /backend/... of the export server (POST with the body as JSON, GET without) and returns its JSON answer. */
	private static JsonNode backendRequest(String path, Object body) {
		ObjectMapper mapper = new ObjectMapper();
		String server = Settings.get("export", "host", "localhost") + ":" + getExportPort();
		try {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://" + server + "/backend/" + path));
			// Without a body the builder sends a GET.
			if (body != null) {
				request.POST(HttpRequest.BodyPublishers.ofByteArray(mapper.writeValueAsBytes(body)));
			}
			// An answer that is not JSON throws an IOException here and ends in the fallback
			// below.
			return mapper.readTree(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
		} catch (IOException | InterruptedException | IllegalArgumentException e) {
			e.printStackTrace();
			// The fallback answer has returnCode -2 and a message, so callers see an error instead
			// of an exception. IllegalArgumentException comes from URI.create, for example with a
			// host or handle that does not form a valid URI.
			return mapper.createObjectNode().put("returnCode", -2).put("returnMessage", "The export server " + server + " cannot be reached.");
		}
	}

	private static ExportResponse toExportResponse(JsonNode json) {
		JsonNode status = json.path("exportStatus");
		// A missing returnCode reads as -2. A missing or non-object exportStatus gives a null
		// status.
		return new ExportResponse(json.path("returnCode").asInt(-2), json.path("returnMessage").asText(null), json.path("exportHandle").asText(null),
				status.isObject() ? new ExportStatus(status.path("statusCode").asInt(), new ExportProgress(status.path("maxProgress").asLong(), status.path("currentProgress").asLong())) : null);
	}

	// graph data, brand node and hidden nodes

	/**
	 * The name of the project's brand (root) node, or null.
	 */
	public String getBrandNameFromNodeRaw() {
		try (Statement st = getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT name FROM node WHERE type = 'BRAND' ORDER BY id LIMIT 1")) {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The network map of a dataset: the maxNodes nodes mentioned in the most of its reviews that are not hidden
	 * (the concepts and clusters, or with inverted the drivers), with the number and fraction of its reviews
	 * mentioning them; with withConceptRelations also the concept relations between them: two of them mentioned
	 * in one sentence, weighted by the number of reviews holding such a sentence.
	 * @return the map's data, or null on an error
	 */
	public GraphData getGraphData(JsonDataset dataset, int maxNodes, boolean withConceptRelations, boolean inverted, boolean flag) {
		int reviews = getNumberOfReviewsInDataset(dataset);
		// A negative count means the count query failed.
		if (reviews < 0) {
			return null;
		}
		List<Object> params = new ArrayList<>();
		// inverted is bound as the is_driver value, so true picks the drivers. It comes first
		// because its placeholder precedes the dataset filter, and maxNodes comes last for the
		// LIMIT.
		params.add(inverted);
		String sql = "SELECT n.id, n.name, n.type, COALESCE(n.display_name, n.name), n.negated, COUNT(DISTINCT t.review_id), COUNT(*)"
				+ " FROM token t JOIN node n ON n.id = t.node_id WHERE n.is_driver = ? AND n.type IN ('PRO', 'CONTRA', 'NEUTRAL')"
				+ " AND NOT EXISTS (SELECT 1 FROM hidden_node h WHERE h.name = n.name AND h.type = n.type)"
				+ " AND " + DatasetQuery.rowsInDataset("t", dataset, params)
				+ " GROUP BY n.id, n.name, n.type, n.display_name, n.negated ORDER BY 6 DESC, n.name, n.type LIMIT ?";
		params.add(maxNodes);
		List<Concept> nodes = queryConcepts(sql, params, dataset);
		// Clusters join only the concept map. After the merge the list is sorted and cut to
		// maxNodes again, and the copy keeps it independent of the sorted list.
		if (!inverted) {
			Map<String, Deletion> hidden = getHiddenNodes();
			for (Concept c : getAllCluster(dataset)) {
				// The key must match getHiddenNodes: name + "_" + type.
				if (c.getReviewDegree() > 0 && !hidden.containsKey(c.getName() + "_" + c.getType())) {
					Concept cluster = new Concept(c.getId(), c.getName(), c.getType(), c.getDisplayname() == null ? c.getName() : c.getDisplayname());
					cluster.setReviewDegree(c.getReviewDegree());
					cluster.setNormReviewDegree(c.getNormReviewDegree());
					nodes.add(cluster);
				}
			}
			nodes.sort(Comparator.comparingInt(Concept::getReviewDegree).reversed().thenComparing(Concept::getName));
			nodes = new ArrayList<>(nodes.subList(0, Math.min(maxNodes, nodes.size())));
		}
		Map<List<Integer>, Integer> edges = new HashMap<>();
		StringBuilder ids = new StringBuilder();
		for (Concept c : nodes) {
			// Clusters are left out of the edges, because edges come from tokens' node ids and no
			// token stands for a cluster.
			if (!c.getType().equals("CLUSTER")) {
				ids.append(ids.length() == 0 ? "" : ", ").append(c.getId());
			}
		}
		if (withConceptRelations && ids.length() > 0) {
			params.clear();
			// The condition b.node_id > a.node_id counts each unordered pair once and never pairs
			// a node with itself. An edge's key is therefore [smaller id, larger id], and its
			// weight is the number of distinct reviews.
			sql = "SELECT a.node_id, b.node_id, COUNT(DISTINCT a.review_id) FROM token a JOIN token b ON b.sentence_id = a.sentence_id AND b.node_id > a.node_id"
					+ " WHERE a.node_id IN (" + ids + ") AND b.node_id IN (" + ids + ") AND " + DatasetQuery.rowsInDataset("a", dataset, params) + " GROUP BY 1, 2";
			try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
				DatasetQuery.bind(ps, params);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						edges.put(Arrays.asList(rs.getInt(1), rs.getInt(2)), rs.getInt(3));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return new GraphData(nodes, edges, reviews, inverted);
	}

	/**
	 * The nodes hidden from the network map, keyed by name + "_" + type.
	 */
	public Map<String, Deletion> getHiddenNodes() {
		Map<String, Deletion> result = new LinkedHashMap<>();
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT name, type FROM hidden_node ORDER BY name, type")) {
			while (rs.next()) {
				// The key is name + "_" + type; for example, "price_PRO".
				result.put(rs.getString(1) + "_" + rs.getString(2), new Deletion(rs.getString(1), rs.getString(2)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Hides a node (name, type) from the network map.
	 */
	public void hideConcept(String name, String type) {
		updateHiddenNode("INSERT IGNORE INTO hidden_node (name, type) VALUES (?, ?)", name, type);
	}

	/**
	 * Shows a hidden node (name, type) on the network map again.
	 */
	public void unhideNode(String name, String type) {
		updateHiddenNode("DELETE FROM hidden_node WHERE name = ? AND type = ?", name, type);
	}

	private void updateHiddenNode(String sql, String name, String type) {
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, name);
			ps.setString(2, type);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
