// Stand-in for the backend exports of the maker's export server: runs the co-mention export of two lists of datasets
// of a project in the background, one at a time, reports its status and progress, can cancel it, and serves the file.
package standin;

import api.datasets.DatasetInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import general.GenData;

/**
 * The backend exports of {@link ExportServer}, under {@code /backend/}, answered as JSON {returnCode, returnMessage, exportHandle, exportStatus}:
 * <ul>
 * <li>POST {@code export} {user, apiKey, schema, columns: [{datasets: [DatasetInfo]}, {datasets: …}], options: {exportName, exportMetrics, …}}
 * queues a co-mention export (returnCode 0 and its handle; -1 while another one is queued or running);</li>
 * <li>POST {@code visualization}: -2, this server has no renderer;</li>
 * <li>GET {@code status/<handle>}: exportStatus {statusCode 0 queued, 1 running, 3 finished, -1 failed, -2 canceled; maxProgress,
 * currentProgress; url when finished}; -2 without status for an unknown handle;</li>
 * <li>POST {@code cancel/<handle>}: cancels a queued or running export (0), else -2.</li>
 * </ul>
 * The export reads the project as the user: for each pair of a dataset of list A and one of list B the reviews in both, and for
 * each ticked entity one sheet with a block of rows per pair (metrics: the counts and shares of the pair; the others counted in the
 * reviews of the pair, with their share of them). One step of the progress is the evaluation of a dataset, one sheet of a pair or the
 * writing of the file.
 */
class BackendExports {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/** The mentions in the reviews #IDS: concepts and drivers (their tokens) and phrases (driver relations). */
	private static final String MENTIONS = "SELECT t.review_id, t.sentence_id, IF(n.is_driver, 'DRIVER', 'CONCEPT') kind, IF(n.is_driver, '', n.name) concept,"
			+ " IF(n.is_driver, n.name, '') driver, n.type FROM token t JOIN node n ON n.id = t.node_id WHERE t.review_id IN (#IDS)"
			+ " UNION ALL SELECT d.review_id, d.sentence_id, 'PHRASE', c.name, n.name, d.type FROM driver_relation d"
			+ " JOIN node n ON n.id = d.driver_node_id JOIN node c ON c.id = d.concept_node_id WHERE d.review_id IN (#IDS)";

	/** A cluster component cc mentioned in m. */
	private static final String COMPONENT = "m.kind = cc.kind AND m.concept = cc.concept_name AND m.driver = cc.driver_name AND m.type = cc.type";

	/** The sheets after the metrics: option, sheet name, columns after the two datasets, query over the mentions m (#N = number of reviews). */
	private static final String[][] SHEETS = {
			{ "exportConcepts", "Concepts", "Concept|Type|Reviews|Share|Mentions", "SELECT concept, type, COUNT(DISTINCT review_id),"
					+ " COUNT(DISTINCT review_id) / #N, COUNT(*) FROM m WHERE kind = 'CONCEPT' GROUP BY 1, 2 ORDER BY 3 DESC, 1, 2" },
			{ "exportDrivers", "Drivers", "Driver|Type|Reviews|Share|Mentions", "SELECT driver, type, COUNT(DISTINCT review_id),"
					+ " COUNT(DISTINCT review_id) / #N, COUNT(*) FROM m WHERE kind = 'DRIVER' GROUP BY 1, 2 ORDER BY 3 DESC, 1, 2" },
			{ "exportPhrases", "Phrases", "Driver|Concept|Type|Reviews|Share|Mentions", "SELECT driver, concept, type, COUNT(DISTINCT review_id),"
					+ " COUNT(DISTINCT review_id) / #N, COUNT(*) FROM m WHERE kind = 'PHRASE' GROUP BY 1, 2, 3 ORDER BY 4 DESC, 1, 2, 3" },
			{ "exportCluster", "Cluster", "Cluster|Reviews|Share", "SELECT cl.name, COUNT(DISTINCT m.review_id), COUNT(DISTINCT m.review_id) / #N"
					+ " FROM node cl LEFT JOIN cluster_component cc ON cc.cluster_id = cl.id LEFT JOIN m ON " + COMPONENT
					+ " WHERE cl.type = 'CLUSTER' GROUP BY cl.id, cl.name ORDER BY 2 DESC, 1" },
			{ "exportClusterComponents", "Cluster Components", "Cluster|Kind|Concept|Driver|Type|Reviews|Share", "SELECT cl.name, cc.kind,"
					+ " cc.concept_name, cc.driver_name, cc.type, COUNT(DISTINCT m.review_id), COUNT(DISTINCT m.review_id) / #N FROM cluster_component cc"
					+ " JOIN node cl ON cl.id = cc.cluster_id LEFT JOIN m ON " + COMPONENT + " GROUP BY 1, 2, 3, 4, 5 ORDER BY 1, 6 DESC, 2, 3, 4, 5" },
			{ "exportEntityRelations", "Entity Relations", "Concept 1|Concept 2|Reviews|Share|Sentences", "SELECT a.concept, b.concept,"
					+ " COUNT(DISTINCT a.review_id), COUNT(DISTINCT a.review_id) / #N, COUNT(DISTINCT a.sentence_id) FROM m a JOIN m b"
					+ " ON b.sentence_id = a.sentence_id AND b.concept > a.concept WHERE a.kind = 'CONCEPT' AND b.kind = 'CONCEPT'"
					+ " GROUP BY 1, 2 ORDER BY 3 DESC, 1, 2" },
			{ "exportDocuments", "Documents", "Review ID|Title|Date|Source|Author|Product|Rating|URL|Text", "SELECT id, title,"
					+ " DATE_FORMAT(date, '%Y-%m-%d'), source, author, product, rating, url, content FROM review WHERE id IN (#IDS) ORDER BY id" },
			{ "exportDocumentPhrases", "Document Phrases", "Review ID|Driver|Concept|Type|Mentions", "SELECT review_id, driver, concept, type,"
					+ " COUNT(*) FROM m WHERE kind = 'PHRASE' GROUP BY 1, 2, 3, 4 ORDER BY 1, 5 DESC, 2, 3, 4" },
			{ "exportDocumentEntities", "Document Entities", "Review ID|Concept|Type|Mentions", "SELECT review_id, concept, type, COUNT(*)"
					+ " FROM m WHERE kind = 'CONCEPT' GROUP BY 1, 2, 3 ORDER BY 1, 4 DESC, 2, 3" } };

	private static class Job {
		final String handle = UUID.randomUUID().toString();
		volatile int status = 0;
		volatile long max = 1;
		volatile long current = 0;
		volatile String url = null;

		boolean isActive() {
			return status == 0 || status == 1;
		}
	}

	private final Path dir;
	private final Map<String, Job> jobs = new ConcurrentHashMap<>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "backend-export");
		t.setDaemon(true);
		return t;
	});
	private Job last = null;

	private BackendExports(Path dir) {
		this.dir = dir;
	}

	/** Answers /backend/ on the server; the files go to dir (served by the server under /files/). */
	static void register(HttpServer server, Path dir) {
		server.createContext("/backend/", new BackendExports(dir)::handle);
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		Job job = path.length > 3 ? jobs.get(path[3]) : null;
		ObjectNode answer;
		switch (path.length > 2 ? path[2] : "") {
		case "export":
			answer = start(MAPPER.readTree(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Host"));
			break;
		case "visualization":
			answer = answer(-2, "This export server has no renderer for visualizations.");
			break;
		case "status":
			answer = job == null ? answer(-2, "Unknown export") : status(job);
			break;
		case "cancel":
			answer = cancel(job);
			break;
		default:
			answer = answer(-2, "Unknown request " + ex.getRequestURI());
		}
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ExportServer.answer(ex, 200, MAPPER.writeValueAsBytes(answer));
	}

	private static ObjectNode answer(int returnCode, String message) {
		return MAPPER.createObjectNode().put("returnCode", returnCode).put("returnMessage", message);
	}

	private synchronized ObjectNode start(JsonNode request, String host) {
		if (last != null && last.isActive()) {
			return answer(-1, "Another export is currently running on the server. Please wait until it has finished or cancel it.");
		}
		Job job = new Job();
		jobs.put(job.handle, job);
		last = job;
		worker.execute(() -> run(job, request, host));
		return answer(0, "Export queued").put("exportHandle", job.handle);
	}

	private synchronized ObjectNode status(Job job) {
		ObjectNode answer = answer(0, null).put("exportHandle", job.handle);
		answer.putObject("exportStatus").put("statusCode", job.status).put("maxProgress", job.max).put("currentProgress", job.current).put("url", job.url);
		return answer;
	}

	private synchronized ObjectNode cancel(Job job) {
		if (job == null || !job.isActive()) {
			return answer(-2, "There is no queued or running export with this handle.");
		}
		job.status = -2;
		return answer(0, "Export canceled");
	}

	/** Before each step: false if the export was canceled, else it is running. */
	private synchronized boolean running(Job job) {
		if (job.status == -2) {
			return false;
		}
		job.status = 1;
		return true;
	}

	private synchronized void end(Job job, int status, String url) {
		if (job.status == 1) {
			job.url = url;
			job.status = status;
		}
	}

	private void run(Job job, JsonNode request, String host) {
		String user = request.path("user").asText(), apiKey = request.path("apiKey").asText(), schema = request.path("schema").asText();
		JsonNode options = request.path("options");
		List<DatasetInfo> listA = datasets(request, 0), listB = datasets(request, 1);
		List<String[]> sheets = new ArrayList<>();
		if (options.path("exportMetrics").asBoolean()) {
			sheets.add(new String[] { null, "Metrics", "Reviews A|Reviews B|Reviews A and B|Share of A|Share of B", null });
		}
		for (String[] sheet : SHEETS) {
			if (options.path(sheet[0]).asBoolean()) {
				sheets.add(sheet);
			}
		}
		job.max = listA.size() + listB.size() + (long) listA.size() * listB.size() * sheets.size() + 1;
		if (!running(job)) {
			return;
		}
		try (Connection con = DriverManager.getConnection(GenData.getUrl(schema), user, apiKey)) {
			GenData db = new GenData();
			db.setLogin(user, apiKey);
			db.connect(schema, false);
			Map<DatasetInfo, Set<Integer>> reviews = new HashMap<>();
			for (DatasetInfo di : Stream.concat(listA.stream(), listB.stream()).toList()) {
				if (!running(job)) {
					return;
				}
				Set<Integer> ids = new TreeSet<>();
				db.getReviewsInDataset(di.createJsonDataset()).forEach(r -> ids.add(r.getId()));
				reviews.put(di, ids);
				job.current++;
			}
			db.close();
			Map<String[], List<List<Object>>> rows = new LinkedHashMap<>();
			sheets.forEach(sheet -> rows.put(sheet, new ArrayList<>()));
			for (DatasetInfo a : listA) {
				for (DatasetInfo b : listB) {
					Set<Integer> both = new TreeSet<>(reviews.get(a));
					both.retainAll(reviews.get(b));
					for (String[] sheet : sheets) {
						if (!running(job)) {
							return;
						}
						if (sheet[3] == null) {
							int countA = reviews.get(a).size(), countB = reviews.get(b).size();
							rows.get(sheet).add(Arrays.asList(a.getName(), b.getName(), countA, countB, both.size(), share(both.size(), countA), share(both.size(), countB)));
						} else {
							query(con, sheet[3], both, a.getName(), b.getName(), rows.get(sheet));
						}
						job.current++;
					}
				}
			}
			List<Map<String, Object>> tables = new ArrayList<>();
			for (Map.Entry<String[], List<List<Object>>> sheet : rows.entrySet()) {
				List<String> columns = new ArrayList<>(List.of("Dataset A", "Dataset B"));
				columns.addAll(Arrays.asList(sheet.getKey()[2].split("\\|")));
				tables.add(Map.of("name", sheet.getKey()[1], "columnNames", columns, "data", sheet.getValue()));
			}
			String name = options.path("exportName").asText("Export").replaceAll("\\W+", "_") + "_" + schema + "_" + job.handle + ".xlsx";
			ExportServer.writeXlsx(Map.of("dateFormat", "dd.MM.yyyy", "tables", tables), dir.resolve(name));
			job.current++;
			end(job, 3, "http://" + host + "/files/" + name);
		} catch (Exception e) {
			e.printStackTrace();
			end(job, -1, null);
		}
	}

	private static List<DatasetInfo> datasets(JsonNode request, int column) {
		List<DatasetInfo> result = new ArrayList<>();
		for (JsonNode di : request.path("columns").path(column).path("datasets")) {
			result.add(MAPPER.convertValue(di, DatasetInfo.class));
		}
		return result;
	}

	private static Double share(int part, int all) {
		return all == 0 ? null : part / (double) all;
	}

	/** Adds the rows of a sheet's query over the given reviews, each after the names of the two datasets. */
	private static void query(Connection con, String sql, Set<Integer> reviews, String nameA, String nameB, List<List<Object>> rows) throws SQLException {
		String ids = reviews.isEmpty() ? "NULL" : reviews.stream().map(String::valueOf).collect(Collectors.joining(", "));
		String query = ("WITH m AS (" + MENTIONS + ") " + sql).replace("#IDS", ids).replace("#N", reviews.size() + "e0");
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				List<Object> row = new ArrayList<>(List.of(nameA, nameB));
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					row.add(rs.getObject(c));
				}
				rows.add(row);
			}
		}
	}
}
