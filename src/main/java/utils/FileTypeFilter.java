/*
 * A file-chooser filter that shows folders and files ending in a dot plus the given extension,
 * ignoring case.
 */
package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileTypeFilter extends FileFilter {
	private final String extension;
	private final String description;

	public FileTypeFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// Folders always pass so the user can browse into them; with extension "CSV", "Data.csv"
		// passes.
		return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description;
	}
}
