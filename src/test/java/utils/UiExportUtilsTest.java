/*
 * Starts an export server on a free port, points the settings at it, exports two tables to an
 * .xlsx file and reads the workbook back to check headers, cell text and the date format. A second
 * export with another date format overwrites the same file, and once the server is stopped the
 * export must report failure.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import general.GenData;
import general.Settings;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ExportServer;

/** An .xlsx export through the export server holds the tables that were sent. */
class UiExportUtilsTest {

	private static TableData table(String name, Object[][] rows) {
		JXTable jxt = new JXTable(new DefaultTableModel(rows, new Object[] { "date", "count", "share", "name", "flag" }));
		TableData td = new TableData(jxt, false);
		td.setName(name);
		return td;
	}

	/**
	 * Joins the formatted text of the first five cells with '|'; DataFormatter turns a missing
	 * cell into an empty string, so a null share shows as '||'.
	 */
	private static String text(Row row) {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < 5; c++) {
			sb.append(new DataFormatter().formatCellValue(row.getCell(c))).append('|');
		}
		return sb.toString();
	}

	@Test
	void xlsxHoldsTheTablesWithTheirDatesInTheGivenFormat(@TempDir Path dir) throws Exception {
		HttpServer server = ExportServer.start(0);
		// Port 0 lets the server pick a free port, so the real port is written to the export
		// settings.
		Settings.get().put("export", "port", String.valueOf(server.getAddress().getPort()));
		// GregorianCalendar months count from 0, so (2023, 2, 1) is 1 March 2023, which gives
		// '03.2023' here and '01.03.2023' in the second export.
		List<TableData> tables = Arrays.asList(
				table("months", new Object[][] { { new GregorianCalendar(2023, 2, 1).getTime(), 12, 0.25f, "shop.de", true },
						{ new GregorianCalendar(2023, 11, 1).getTime(), 0, null, "forum", false } }),
				table("empty", new Object[0][]));
		File file = dir.resolve("x.xlsx").toFile();
		assertTrue(UiExportUtils.exportTableDataToExcelFile(new GenData(), tables, file, UiExportUtils.DF_DATE_MONTH_YEAR));
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			Sheet months = wb.getSheet("months");
			assertEquals("date|count|share|name|flag|", text(months.getRow(0)));
			assertEquals("03.2023|12|0.25|shop.de|TRUE|", text(months.getRow(1)));
			assertEquals("12.2023|0||forum|FALSE|", text(months.getRow(2)));
			assertEquals(0, wb.getSheet("empty").getLastRowNum());
		}
		assertTrue(UiExportUtils.exportTableDataToExcelFile(new GenData(), tables, file, UiExportUtils.DF_DATE_DAY_MONTH_YEAR));
		try (XSSFWorkbook wb = new XSSFWorkbook(file)) {
			assertEquals("01.03.2023|12|0.25|shop.de|TRUE|", text(wb.getSheet("months").getRow(1)));
		}
		server.stop(0);
		// With the server stopped, the three-argument export must return false.
		assertFalse(UiExportUtils.exportTableDataToExcelFile(new GenData(), tables, file));
	}
}
