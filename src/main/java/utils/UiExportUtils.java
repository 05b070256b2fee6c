package utils;

import general.GenData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Collections;
import java.util.List;

public class UiExportUtils {

	// Some date formats for outputs
	public static final String DF_DATE_YEAR = new String("yyyy");
	public static final String DF_DATE_MONTH_YEAR = new String("MM.yyyy");
	public static final String DF_DATE_DAY_MONTH_YEAR = new String("dd.MM.yyyy");

	/**
	 * Wrapper for {@link #exportTableDataToExcelFile(GenData, List, File)}
	 * 
	 * @param db   Database
	 * @param ltd  Table data to export
	 * @param file File to be saved
	 * @return true if success, else false
	 */
	public static boolean exportTableDataToExcelFile(GenData db, TableData ltd, File file) {
		// A single table is exported as a one-element list.
		return exportTableDataToExcelFile(db, Collections.singletonList(ltd), file);
	}

	/**
	 * Wrapper for {@link #exportTableDataToExcelFile(GenData, List, File, String)}
	 * 
	 * @param db   Database
	 * @param ltd  List of table data
	 * @param file File to be saved
	 * @return true if success, else false
	 */
	public static boolean exportTableDataToExcelFile(GenData db, List<TableData> ltd, File file) {
		// Defaults to the day.month.year format.
		return exportTableDataToExcelFile(db, ltd, file, UiExportUtils.DF_DATE_DAY_MONTH_YEAR);
	}

	/**
	 * 
	 * Exports TableData directly to an Excel file - without showing it in a
	 * table.
	 * 
	 * @param db             Database
	 * @param ltd            List of table data
	 * @param file           File to be saved
	 * @param dateFormatType Date format used in the export
	 * @return true, if success, false if not
	 */
	public static boolean exportTableDataToExcelFile(GenData db, List<TableData> ltd, File file, String dateFormatType) {
		// The export is built by the database layer and fetched by URL; null or blank means it
		// failed.
		String downloadUrl = db.createExportFromTableDataAndGetUrl(ltd, dateFormatType);
		if (downloadUrl == null || downloadUrl.isBlank())
			return false;

		// A HEAD check first, so an unavailable export returns false before the local file is
		// deleted.
		if (!isExportDownloadAvailable(downloadUrl))
			return false;

		return downloadUrlToFile(downloadUrl, file);
	}

	/**
	 * 
	 * Downloads a file specified by a given download URL to a local file.
	 * 
	 * @param downloadUrl The URL from which the file is to be downloaded.
	 * @param file        The local file to download to.
	 * @return true for success, else false
	 */
	private static boolean downloadUrlToFile(String downloadUrl, File file) {
		// An existing file is removed first; if that fails, nothing is written and false is
		// returned.
		if (file.exists() && !file.delete())
			return false;

		try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
			URL url = new URL(downloadUrl);

			ReadableByteChannel readableByteChannel = Channels.newChannel(url.openStream());
			FileChannel fileChannel = fileOutputStream.getChannel();
			// Long.MAX_VALUE as the count copies until the source is exhausted, starting at offset
			// 0.
			fileChannel.transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * Checks if a file specified by a given download URL is available.
	 *
	 * @param downloadUrl The URL to be checked for availability.
	 * @return {@code true} if the file is available, else {@code false}
	 */
	public static boolean isExportDownloadAvailable(String downloadUrl) {
		if ((downloadUrl == null) || downloadUrl.isBlank())
			return false;

		try {
			URL urlDownload = new URL(downloadUrl);
			HttpURLConnection huc = (HttpURLConnection) urlDownload.openConnection();
			huc.setRequestMethod("HEAD");
			int responseCode = huc.getResponseCode();

			// Only 200 counts as available; any other code, including other 2xx codes, returns
			// false.
			if (responseCode != HttpURLConnection.HTTP_OK)
				return false;
		} catch (IOException e) {
			return false;
		}

		return true;
	}
}
