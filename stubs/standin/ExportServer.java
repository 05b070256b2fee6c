// Stand-in for the maker's export server, which builds .xlsx files from tables and serves them for download.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import general.GenData;

/**
 * A small HTTP server on localhost (port from the settings, {@link GenData#getExportPort()}).
 * {@code POST /export} takes JSON {@code {"dateFormat": pattern, "tables": [{"name", "columnNames", "data": rows}]}}
 * (dates as ISO 8601 strings), writes an .xlsx with one sheet per table (a header row of the column names, then the rows;
 * dates as date cells in the given format) and answers with the http URL of the file, which answers HEAD and GET.
 * Under {@code /backend/} it runs the backend exports ({@link BackendExports}).
 */
public class ExportServer {
	private static final Pattern ISO_DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?([+-]\\d\\d:?\\d\\d|Z)");

	public static void main(String[] args) throws IOException {
		start(GenData.getExportPort());
		System.out.println("Export server on port " + GenData.getExportPort());
	}

	/**
	 * Starts the server on the given port (0: a free one) and returns it.
	 */
	public static HttpServer start(int port) throws IOException {
		Path dir = Files.createTempDirectory("inmap-export");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/export", ex -> {
			String name = UUID.randomUUID() + ".xlsx";
			try {
				writeXlsx(new ObjectMapper().readValue(ex.getRequestBody(), Map.class), dir.resolve(name));
				answer(ex, 200, ("http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + name).getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException | ParseException e) {
				e.printStackTrace();
				answer(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/files/", ex -> {
			Path file = dir.resolve(Path.of(ex.getRequestURI().getPath()).getFileName().toString());
			if (!Files.isRegularFile(file)) {
				answer(ex, 404, new byte[0]);
			} else if (ex.getRequestMethod().equals("HEAD")) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(file)));
				ex.sendResponseHeaders(200, -1);
				ex.close();
			} else {
				answer(ex, 200, Files.readAllBytes(file));
			}
		});
		BackendExports.register(server, dir);
		server.start();
		return server;
	}

	static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	@SuppressWarnings("unchecked")
	static void writeXlsx(Map<String, Object> request, Path file) throws IOException, ParseException {
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			CellStyle dateStyle = wb.createCellStyle();
			dateStyle.setDataFormat(wb.createDataFormat().getFormat((String) request.get("dateFormat")));
			for (Map<String, Object> table : (List<Map<String, Object>>) request.get("tables")) {
				Sheet sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(String.valueOf(table.get("name"))));
				Row header = sheet.createRow(0);
				List<String> columns = (List<String>) table.get("columnNames");
				for (int c = 0; c < columns.size(); c++) {
					header.createCell(c).setCellValue(columns.get(c));
				}
				List<List<Object>> rows = (List<List<Object>>) table.get("data");
				for (int r = 0; r < rows.size(); r++) {
					Row row = sheet.createRow(r + 1);
					for (int c = 0; c < rows.get(r).size(); c++) {
						Object v = rows.get(r).get(c);
						Cell cell = row.createCell(c);
						if (v instanceof Number) {
							cell.setCellValue(((Number) v).doubleValue());
						} else if (v instanceof Boolean) {
							cell.setCellValue((Boolean) v);
						} else if (v instanceof String && ISO_DATE.matcher((String) v).matches()) {
							cell.setCellValue(new StdDateFormat().parse((String) v));
							cell.setCellStyle(dateStyle);
						} else if (v != null) {
							cell.setCellValue(v.toString());
						}
					}
				}
			}
			wb.write(out);
		}
	}
}
