package utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** Date formats of the program. */
public class DateUtils {
	/** the date stamp of suggested export file names */
	public static final DateFormat dfYearMonthDay = new SimpleDateFormat("yyyy-MM-dd");

	private DateUtils() {
	}
}
