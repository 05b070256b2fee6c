package general;

import api.database.DbSchema;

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
}
