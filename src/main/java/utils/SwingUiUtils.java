package utils;

import general.Config;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SwingUiUtils {

	public final static int TYPE_OPEN = 1;
	public final static int TYPE_SAVE = 2;

	/**
	 * Shows a file chooser dialog and remembers the directory of the chosen file
	 * as the last output directory.
	 *
	 * @param parent parent component
	 * @param type dialog type: {@link #TYPE_OPEN} or {@link #TYPE_SAVE}
	 * @param dir initial dir
	 * @param suggested_file only used on save dialog type
	 * @param extensions will be used as file filter extensions in the dialog
	 * @return the chosen file, or null if the dialog was not approved
	 */
	public static File chooseFile(Component parent, int type, String dir, String suggested_file,
			String... extensions) {
		// Swing file chooser
		JFileChooser chooser = new JFileChooser(dir);

		// Add extension filter
		List<String> temp = Arrays.asList(extensions);
		// The filter description is the list form of the extensions, e.g. "[csv, txt]".
		FileNameExtensionFilter filter = new FileNameExtensionFilter(temp.toString(), extensions);
		chooser.setFileFilter(filter);

		// Any type other than TYPE_SAVE, including unknown values, shows an open dialog.
		if (type == SwingUiUtils.TYPE_SAVE) {
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			if (suggested_file != null)
				chooser.setSelectedFile(new File(suggested_file));
		} else {
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		}

		int returnVal = chooser.showDialog(parent, chooser.getApproveButtonText());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The remembered directory is the parent of the chosen file.
			File result = chooser.getSelectedFile();
			if (result != null) {
				String outputDirectory = result.getParent();
				// Writes the config only when the directory differs, compared ignoring case.
				if (!Config.getLastOutputDirectory().equalsIgnoreCase(outputDirectory))
					Config.setLastOutputDirectory(result.getParent());
			}
			return result;
		}

		return null;
	}

}
