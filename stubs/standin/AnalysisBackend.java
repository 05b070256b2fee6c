// Stand-in for the maker's analysis server, which fills a project database from documents (and keeps the server's user accounts).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.config.ClientLogin;
import general.GenData;
import utils.CryptUtils;

/**
 * Creates a project database from a reviews file and a lexicon, and creates user accounts with their rights,
 * as an admin account of the server named by the settings ({@link GenData#getUrl(String)}); admin user and password
 * come from the system properties {@code inmap.admin.user} / {@code inmap.admin.password} (default inmap_admin).
 * <p>
 * Reviews file: TSV with a header line naming the columns title, text, date (yyyy-MM-dd), url, source, author, product,
 * brand, rating, country, pro, contra (any may be missing); further columns become review metadata.
 * The review's source is the host of its url, else the source column.
 * Lexicon: TSV lines word, lemma, POS (STTS), sentiment (PRO/CONTRA/NEUTRAL or a number); an optional header line.
 * <p>
 * Analysis: sentences end at . ! ?, words are runs of letters and digits (with inner apostrophes). Each word is a token
 * with lemma and POS from the lexicon (unknown words: the surface form as lemma, POS XY). Nouns (NN, NE) are concepts.
 * Other words with a sentiment drive the nearest concept of their sentence (ties: the following one); a negation
 * (POS PTKNEG) up to three words before flips the polarity and marks the driver negated. A concept's sentiment is the
 * sign of its drivers' polarities plus its own: its node is (lemma, PRO/CONTRA/NEUTRAL); a driver's node is
 * (lemma, its polarity, negated); each driving occurrence is a row of driver_relation.
 */
public class AnalysisBackend {
	/** the tab names of the rights (ui.UiConstants.TAB_* without TAB_) */
	public static final List<String> TABS = Arrays.asList("BNM", "REVIEWS", "BNI", "COLLECTOR", "RANKS", "ERC", "QREPORTS", "CODING", "TAGGING");
	private static final String GRANTS = "SELECT, INSERT, UPDATE, DELETE, CREATE TEMPORARY TABLES";
	private static final String[] HOSTS = { "%", "localhost" };
	private static final Pattern SENTENCE = Pattern.compile("[^.!?\\s][^.!?]*(?:[.!?]+|$)");
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+(?:['\u2019][\\p{L}\\p{N}]+)*");
	private static final List<String> COLUMNS = Arrays.asList("title", "text", "date", "url", "source", "author", "product", "brand", "rating", "country", "pro", "contra");

	public static Connection connectAdmin() throws SQLException {
		return DriverManager.getConnection(GenData.getUrl(null), System.getProperty("inmap.admin.user", "inmap_admin"),
				System.getProperty("inmap.admin.password", "inmap_admin"));
	}

	/** Creates the project with main language "en". */
	public static void createProject(String name, Path reviews, Path lexicon) throws IOException, SQLException {
		createProject(name, reviews, lexicon, "en");
	}

	/**
	 * Drops and re-creates the project database {@code name}, fills it from the files and lets every user of the server read and write it.
	 */
	public static void createProject(String name, Path reviews, Path lexicon, String language) throws IOException, SQLException {
		Map<String, String[]> lex = readLexicon(lexicon);
		List<String> lines = Files.readAllLines(reviews, StandardCharsets.UTF_8);
		try (Connection con = connectAdmin(); Statement st = con.createStatement()) {
			createServerDatabase(st);
			st.execute("DROP DATABASE IF EXISTS " + id(name));
			st.execute("CREATE DATABASE " + id(name) + " CHARACTER SET utf8mb4");
			con.setCatalog(name);
			for (String sql : readDdl().split(";")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
			try (PreparedStatement ps = con.prepareStatement("REPLACE INTO metadata (meta_key, meta_value) VALUES ('ANALYSIS.MAIN_LANGUAGE', ?)")) {
				set(ps, language).execute();
			}
			new Analysis(con, lex).run(lines, name);
			for (String user : listUsers(st)) {
				grantProject(st, name, user);
			}
		}
	}

	/** Drops the project database and the users' grants on it. */
	public static void dropProject(String name) throws SQLException {
		try (Connection con = connectAdmin(); Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + id(name));
			for (String user : listUsers(st)) {
				for (String host : HOSTS) {
					try {
						st.execute("REVOKE ALL PRIVILEGES ON " + id(name) + ".* FROM " + account(user, host));
					} catch (SQLException e) {
						// had no grant there
					}
				}
			}
		}
	}

	/**
	 * Creates (or re-creates) the account {@code user} with the API key as its password, lets it use every project,
	 * writes its rights (tab name, e.g. "BNM" or "TAB_BNM" -> level; tabs not named get 0; {@code rights == null}:
	 * all tabs at 3) and, if {@code ildFile} is given, a login data file with the key encrypted by {@code password}.
	 */
	public static void createUser(String user, String apiKey, String password, Map<String, Integer> rights, Path ildFile) throws IOException, SQLException {
		Map<String, Integer> levels = new LinkedHashMap<>();
		for (String tab : TABS) {
			levels.put(tab, rights == null ? 3 : 0);
		}
		if (rights != null) {
			rights.forEach((tab, level) -> levels.put(tab.toUpperCase(Locale.ROOT).replaceFirst("^TAB_", ""), level));
		}
		try (Connection con = connectAdmin(); Statement st = con.createStatement()) {
			createServerDatabase(st);
			for (String host : HOSTS) {
				st.execute("CREATE OR REPLACE USER " + account(user, host) + " IDENTIFIED BY " + str(apiKey));
				st.execute("GRANT SELECT ON " + GenData.SERVER_DATABASE + ".user_rights TO " + account(user, host));
			}
			for (String project : listProjects(st)) {
				grantProject(st, project, user);
			}
			try (PreparedStatement del = con.prepareStatement("DELETE FROM " + GenData.SERVER_DATABASE + ".user_rights WHERE user_name = ?");
					PreparedStatement ins = con.prepareStatement("INSERT INTO " + GenData.SERVER_DATABASE + ".user_rights (user_name, tab, level) VALUES (?, ?, ?)")) {
				set(del, user).execute();
				for (Map.Entry<String, Integer> e : levels.entrySet()) {
					set(ins, user, e.getKey(), e.getValue()).execute();
				}
			}
		}
		if (ildFile != null) {
			ClientLogin cl = new ClientLogin(user, CryptUtils.generateSalt(), apiKey, password);
			Files.write(ildFile, Arrays.asList("#1# " + user, "#2# " + cl.getSalt(), "#3# " + cl.getEncryptedApiKey()), StandardCharsets.UTF_8);
		}
	}

	/** Drops the account and its rights. */
	public static void dropUser(String user) throws SQLException {
		try (Connection con = connectAdmin(); Statement st = con.createStatement()) {
			for (String host : HOSTS) {
				st.execute("DROP USER IF EXISTS " + account(user, host));
			}
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + GenData.SERVER_DATABASE + ".user_rights WHERE user_name = ?")) {
				set(ps, user).execute();
			} catch (SQLException e) {
				// no rights table yet
			}
		}
	}

	/** The project databases on the server: those with a table metadata. */
	public static List<String> listProjects(Statement st) throws SQLException {
		List<String> result = new ArrayList<>();
		try (ResultSet rs = st.executeQuery("SELECT DISTINCT table_schema FROM information_schema.tables WHERE table_name = 'metadata'")) {
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		}
		return result;
	}

	private static List<String> listUsers(Statement st) throws SQLException {
		List<String> result = new ArrayList<>();
		try (ResultSet rs = st.executeQuery("SELECT DISTINCT user_name FROM " + GenData.SERVER_DATABASE + ".user_rights")) {
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			// no rights table yet: no users
		}
		return result;
	}

	private static void grantProject(Statement st, String project, String user) {
		for (String host : HOSTS) {
			try {
				st.execute("GRANT " + GRANTS + " ON " + id(project) + ".* TO " + account(user, host));
			} catch (SQLException e) {
				System.err.println("cannot grant " + project + " to " + user + "@" + host + ": " + e.getMessage());
			}
		}
	}

	private static void createServerDatabase(Statement st) throws SQLException {
		st.execute("CREATE DATABASE IF NOT EXISTS " + GenData.SERVER_DATABASE + " CHARACTER SET utf8mb4");
		st.execute("CREATE TABLE IF NOT EXISTS " + GenData.SERVER_DATABASE + ".user_rights (user_name VARCHAR(80) NOT NULL, tab VARCHAR(20) NOT NULL, "
				+ "level INT NOT NULL DEFAULT 0, PRIMARY KEY (user_name, tab)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
	}

	/** The project DDL (class path sql/project.sql) without its comment lines. */
	private static String readDdl() throws IOException {
		try (InputStream in = AnalysisBackend.class.getClassLoader().getResourceAsStream("sql/project.sql")) {
			if (in == null) {
				throw new IOException("sql/project.sql is not on the class path");
			}
			StringBuilder sb = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (!line.trim().startsWith("--")) {
					sb.append(line).append('\n');
				}
			}
			return sb.toString();
		}
	}

	/** word (lower case) -> { lemma, POS, sentiment -1/0/1 } */
	private static Map<String, String[]> readLexicon(Path file) throws IOException {
		Map<String, String[]> lex = new HashMap<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length < 3 || line.startsWith("#") || f[0].equalsIgnoreCase("word")) {
				continue;
			}
			String s = f.length > 3 ? f[3].trim().toUpperCase(Locale.ROOT) : "";
			double sentiment = s.equals("PRO") ? 1 : s.equals("CONTRA") ? -1 : s.isEmpty() || s.equals("NEUTRAL") ? 0 : Math.signum(Double.parseDouble(s));
			lex.put(f[0].trim().toLowerCase(Locale.ROOT), new String[] { f[1].trim(), f[2].trim().toUpperCase(Locale.ROOT), String.valueOf(sentiment) });
		}
		return lex;
	}

	private static String id(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	private static String str(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	private static String account(String user, String host) {
		return str(user) + "@" + str(host);
	}

	static String type(double sentiment) {
		return sentiment > 0 ? "PRO" : sentiment < 0 ? "CONTRA" : "NEUTRAL";
	}

	/** One run of the analysis over a reviews file into the connected project database. */
	private static class Analysis {
		final Connection con;
		final Map<String, String[]> lex;
		final Map<String, Integer> nodes = new LinkedHashMap<>();
		int sentenceId = 0, tokenId = 0, relationId = 0;
		PreparedStatement psSentence, psToken, psRelation;

		Analysis(Connection con, Map<String, String[]> lex) {
			this.con = con;
			this.lex = lex;
		}

		static class Token {
			int id, idx, first, last, node = -1, target = -1;
			String surface, lemma, pos;
			double sentiment;
			boolean negated;
		}

		void run(List<String> lines, String project) throws SQLException {
			if (lines.isEmpty()) {
				return;
			}
			List<String> header = new ArrayList<>();
			for (String h : lines.get(0).split("\t")) {
				header.add(h.trim().toLowerCase(Locale.ROOT));
			}
			String cols = "id, title, content, pro_text, contra_text, date, url, source, author, brand, product, rating, country, hash";
			String values = " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			Set<String> sources = new LinkedHashSet<>();
			try (PreparedStatement psDoc = con.prepareStatement("INSERT INTO unfiltered_document (" + cols + ")" + values);
					PreparedStatement psReview = con.prepareStatement("INSERT INTO review (" + cols + ", ord)" + values.replace(")", ", ?)"));
					PreparedStatement psMeta = con.prepareStatement("INSERT INTO review_metadata (review_id, meta_key, meta_value) VALUES (?, ?, ?)");
					PreparedStatement psS = con.prepareStatement("INSERT INTO sentence (id, review_id, idx, source, idx_start, idx_end, text, sentiment) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
					PreparedStatement psT = con.prepareStatement("INSERT INTO token (id, review_id, sentence_id, idx, source, first_idx, last_idx, surface, baseform, pos, sentiment, node_id, relation_target) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
					PreparedStatement psR = con.prepareStatement("INSERT INTO driver_relation (id, driver_node_id, concept_node_id, type, negated, review_id, sentence_id, driver_token_id, concept_token_id) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
				psSentence = psS;
				psToken = psT;
				psRelation = psR;
				int reviewId = 0;
				for (String line : lines.subList(1, lines.size())) {
					if (line.isBlank()) {
						continue;
					}
					String[] f = line.split("\t", -1);
					Map<String, String> r = new HashMap<>();
					for (int i = 0; i < header.size() && i < f.length; i++) {
						String v = f[i].trim();
						r.put(header.get(i), v.isEmpty() ? null : v);
					}
					reviewId++;
					String source = host(r.get("url"));
					if (source == null) {
						source = r.get("source");
					}
					if (source != null) {
						sources.add(source);
					}
					Object[] row = { reviewId, r.get("title"), r.get("text"), r.get("pro"), r.get("contra"), date(r.get("date")), r.get("url"), source,
							r.get("author"), r.get("brand"), r.get("product"), r.get("rating") == null ? null : Float.valueOf(r.get("rating")), r.get("country"), md5(r.get("text")) };
					set(psDoc, row).execute();
					set(psReview, row).setInt(row.length + 1, reviewId);
					psReview.execute();
					for (String h : header) {
						if (!COLUMNS.contains(h) && r.get(h) != null) {
							set(psMeta, reviewId, h, r.get(h)).addBatch();
						}
					}
					int[] idx = { 0, 0 };
					analyse(reviewId, 0, r.get("text"), idx);
					analyse(reviewId, 1, r.get("pro"), idx);
					analyse(reviewId, 2, r.get("contra"), idx);
				}
				psMeta.executeBatch();
				psToken.executeBatch();
				psSentence.executeBatch();
				psRelation.executeBatch();
			}
			node(project, null, "BRAND", false, false);
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO node (id, name, display_name, type, is_driver, negated) VALUES (?, ?, ?, ?, ?, ?)")) {
				for (Map.Entry<String, Integer> e : nodes.entrySet()) {
					String[] k = e.getKey().split("\t");
					set(ps, e.getValue(), k[0], k[1].isEmpty() ? null : k[1], k[2], k[3].equals("1"), k[4].equals("1")).addBatch();
				}
				ps.executeBatch();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO source (name) VALUES (?)")) {
				for (String s : sources) {
					set(ps, s).addBatch();
				}
				ps.executeBatch();
			}
		}

		/** Sentences and tokens of one section (0 text, 1 pro, 2 contra); idx = { next sentence index, next token index } */
		void analyse(int reviewId, int section, String text, int[] idx) throws SQLException {
			if (text == null) {
				return;
			}
			Matcher ms = SENTENCE.matcher(text);
			while (ms.find()) {
				String sentence = ms.group().stripTrailing();
				int sentenceStart = ms.start();
				List<Token> tokens = new ArrayList<>();
				List<Token> concepts = new ArrayList<>();
				Matcher mw = WORD.matcher(sentence);
				int negation = -1;
				while (mw.find()) {
					Token t = new Token();
					t.id = ++tokenId;
					t.idx = idx[1]++;
					t.first = sentenceStart + mw.start();
					t.last = sentenceStart + mw.end();
					t.surface = mw.group();
					String[] l = lex.get(t.surface.toLowerCase(Locale.ROOT));
					t.lemma = l == null ? t.surface : l[0];
					t.pos = l == null ? "XY" : l[1];
					t.sentiment = l == null ? 0 : Double.parseDouble(l[2]);
					if (t.pos.equals("PTKNEG")) {
						negation = tokens.size();
					} else if (t.pos.equals("NN") || t.pos.equals("NE")) {
						concepts.add(t);
					} else if (t.sentiment != 0 && negation >= 0 && tokens.size() - negation <= 3) {
						t.sentiment = -t.sentiment;
						t.negated = true;
						negation = -1;
					}
					tokens.add(t);
				}
				// drivers: the sentiment words, each driving the nearest concept
				double sum = 0;
				int count = 0;
				Map<Token, List<Token>> drivers = new HashMap<>();
				for (int i = 0; i < tokens.size(); i++) {
					Token t = tokens.get(i);
					if (t.sentiment == 0 || concepts.contains(t)) {
						continue;
					}
					sum += t.sentiment;
					count++;
					Token best = null;
					for (Token c : concepts) {
						int d = Math.abs(c.idx - t.idx);
						if (best == null || d < Math.abs(best.idx - t.idx) || d == Math.abs(best.idx - t.idx) && c.idx > t.idx) {
							best = c;
						}
					}
					if (best != null) {
						t.target = best.id;
						drivers.computeIfAbsent(best, k -> new ArrayList<>()).add(t);
					}
				}
				int sid = ++sentenceId;
				for (Token c : concepts) {
					double s = c.sentiment;
					for (Token d : drivers.getOrDefault(c, List.of())) {
						s += d.sentiment;
					}
					c.sentiment = Math.signum(s);
					c.node = node(c.lemma.replace(' ', '_'), c.lemma, type(c.sentiment), false, false);
					for (Token d : drivers.getOrDefault(c, List.of())) {
						d.node = node(d.lemma.replace(' ', '_'), d.lemma, type(d.sentiment), true, d.negated);
						set(psRelation, ++relationId, d.node, c.node, type(d.sentiment), d.negated, reviewId, sid, d.id, c.id).addBatch();
					}
				}
				for (Token t : tokens) {
					set(psToken, t.id, reviewId, sid, t.idx, section, t.first, t.last, t.surface, t.lemma, t.pos, t.sentiment,
							t.node < 0 ? null : t.node, t.target < 0 ? null : t.target).addBatch();
				}
				set(psSentence, sid, reviewId, idx[0]++, section, sentenceStart, sentenceStart + sentence.length(), sentence, count == 0 ? 0.0 : sum / count).addBatch();
			}
		}

		int node(String name, String displayName, String type, boolean driver, boolean negated) {
			String key = name + "\t" + (displayName == null ? "" : displayName) + "\t" + type + "\t" + (driver ? 1 : 0) + "\t" + (negated ? 1 : 0);
			return nodes.computeIfAbsent(key, k -> nodes.size() + 1);
		}
	}

	private static PreparedStatement set(PreparedStatement ps, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	private static String host(String url) {
		try {
			return url == null ? null : URI.create(url).getHost();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static Timestamp date(String s) {
		return s == null ? null : Timestamp.valueOf(LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s).atStartOfDay());
	}

	private static String md5(String s) {
		if (s == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * {@code project <name> <reviews.tsv> <lexicon.tsv> [language]} |
	 * {@code user <name> <apiKey> <password> <file.ild> [TAB=level ...]} (no TAB arguments: all tabs at level 3) |
	 * {@code drop-project <name>} | {@code drop-user <name>}
	 */
	public static void main(String[] args) throws Exception {
		String cmd = args.length == 0 ? "" : args[0];
		if (cmd.equals("project") && (args.length == 4 || args.length == 5)) {
			createProject(args[1], Paths.get(args[2]), Paths.get(args[3]), args.length == 5 ? args[4] : "en");
			System.out.println("project " + args[1] + " created");
		} else if (cmd.equals("user") && args.length >= 5) {
			Map<String, Integer> rights = null;
			for (int i = 5; i < args.length; i++) {
				String[] kv = args[i].split("=", 2);
				if (rights == null) {
					rights = new LinkedHashMap<>();
				}
				rights.put(kv[0], Integer.parseInt(kv[1]));
			}
			createUser(args[1], args[2], args[3], rights, Paths.get(args[4]));
			System.out.println("user " + args[1] + " created, login data in " + args[4]);
		} else if (cmd.equals("drop-project") && args.length == 2) {
			dropProject(args[1]);
		} else if (cmd.equals("drop-user") && args.length == 2) {
			dropUser(args[1]);
		} else {
			System.err.println("usage: AnalysisBackend project <name> <reviews.tsv> <lexicon.tsv> [language]\n"
					+ "       AnalysisBackend user <name> <apiKey> <password> <file.ild> [TAB=level ...]\n"
					+ "       AnalysisBackend drop-project <name> | drop-user <name>");
			System.exit(2);
		}
	}
}
