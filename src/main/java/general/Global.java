/*
 * Static application-wide references to the main window and the dataset selector, plus a PDF
 * export switch.
 */
package general;

import javax.swing.JFrame;

public class Global {
	public static JFrame mainFrame = null;
	public static DatasetSelector dsDatabase = null;

	public static final boolean supportPdfExport = false;
}
