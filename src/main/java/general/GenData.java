package general;

import api.Source;
import api.database.DbSchema;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tags.ReviewTag;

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
		return "jdbc:mariadb://" + getHost() + ":" + getPort() + "/" + (database == null ? "" : database);
	}

	/**
	 * Whether the server answers on its port.
	 */
	public boolean isReachable() {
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
		con = null;
		activeSchema = null;
	}

	/**
	 * The open connection to the server, opened on first use.
	 */
	protected synchronized Connection getConnection() throws SQLException {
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
			if (version == null || Integer.parseInt(version.trim()) < SCHEMA_VERSION) {
				return -1;
			}
			c.setCatalog(name);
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

	// B. datasets

	/**
	 * The number of reviews in a dataset, negative on an error.
	 */
	public int getNumberOfReviewsInDataset(JsonDataset dataset) {
		List<Object> params = new ArrayList<>();
		String sql = "SELECT COUNT(*) FROM (" + DatasetQuery.reviewIds(dataset, params) + ") d";
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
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
			if (updated == 0) {
				try (PreparedStatement ps = getConnection().prepareStatement("INSERT INTO dataset (uuid, name, description, json) VALUES (?, ?, ?, ?)")) {
					ps.setString(1, uuid);
					ps.setString(2, dataset.getName());
					ps.setString(3, dataset.getDescription());
					ps.setString(4, dataset.getJsonData());
					ps.executeUpdate();
				}
			}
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
		List<Concept> result = new ArrayList<>();
		int reviews = getNumberOfReviewsInDataset(dataset);
		List<Object> params = new ArrayList<>();
		String sql = "SELECT n.id, n.name, n.type, n.display_name, n.negated, COUNT(DISTINCT t.review_id), COUNT(*)"
				+ " FROM token t JOIN node n ON n.id = t.node_id"
				+ " WHERE n.type IN ('PRO', 'CONTRA'" + (includeNeutral ? ", 'NEUTRAL'" : "") + ")"
				+ (includeDrivers ? "" : " AND n.is_driver = 0")
				+ " AND " + DatasetQuery.rowsInDataset("t", dataset, params)
				+ " GROUP BY n.id, n.name, n.type, n.display_name, n.negated ORDER BY 6 DESC, n.name, n.type LIMIT ?";
		params.add(maxCount);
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
	 * All clusters with the number and fraction of the dataset's reviews mentioning one of their components.
	 */
	public List<Concept> getAllCluster(JsonDataset dataset) {
		List<Concept> result = new ArrayList<>();
		int reviews = getNumberOfReviewsInDataset(dataset);
		List<Object> params = new ArrayList<>();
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
					c.setNormReviewDegree(reviews > 0 ? rs.getInt(4) / (float) reviews : 0);
					result.add(c);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	// B2. dataset manager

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
}
