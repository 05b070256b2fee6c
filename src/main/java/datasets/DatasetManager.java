package datasets;

import general.GenData;

import java.awt.Frame;

import javax.swing.JFrame;

/**
 * The Dataset Manager: the stored datasets of a project.
 */
@SuppressWarnings("serial")
public class DatasetManager extends JFrame {
	private final GenData db;
	private final Object schema;
	private boolean storedDatasetsChanged = false;

	public DatasetManager(Frame owner, GenData db, Object schema) {
		super("Dataset Manager - " + schema);
		this.db = db;
		this.schema = schema;
	}

	public boolean hasStoredDatasetsChanged() {
		return storedDatasetsChanged;
	}
}
