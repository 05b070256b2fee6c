/*
 * Static entry points that start a backend export or visualization and pass the returned handle to
 * the shared CurrentExportDialog, which tracks the running job. Both methods take the same path.
 * They refuse if the dialog already reports a running job, then connect the export connection to
 * the given schema and submit the request. Next they check the return code, and only on success do
 * they register the new job and show the dialog.
 */
package datasets.export;

import api.datasets.DatasetExportColumn;
import api.datasets.DatasetInfo;

import datasets.export.backend.ExportResponse;
import datasets.export.ui.CurrentExportDialog;

import general.ConnectionManager;
import general.GenData;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import utils.DialogUtils;

public class DatasetExporterUiToolkit {
	
	public static final void export(JFrame owner, List<DatasetExportColumn> columns, DatasetExportOptions options, Object schema) {
		// This local check avoids a backend request. The dialog is shown so the user sees the job
		// that is already running.
		if (CurrentExportDialog.isExportCurrentlyRunning()) {
			DialogUtils.showMessageDialog(owner, "Another export is currently running", "Another export is currently running", JOptionPane.WARNING_MESSAGE);
			CurrentExportDialog.getInstance().setVisible(true);
			return;
		}

		final GenData db = ConnectionManager.getExportConnection();
		// Connects before each request, so getActiveSchema below reflects this schema.
		db.connect(schema, false);
		ExportResponse response = db.createBackendExport(columns, options);
		// -1: another export is already running, -2: export error
		if (response.getReturnCode() == -1) {
			// The backend can still report a running job, and then its dialog is shown as well.
			DialogUtils.showMessageDialog(owner, response.getReturnMessage(), "Another export is currently running", JOptionPane.WARNING_MESSAGE);
			CurrentExportDialog.getInstance().setVisible(true);
			return;
		}
		else if (response.getReturnCode() == -2) {
			// On an error, no job is registered and no dialog is opened.
			DialogUtils.showMessageDialog(owner, response.getReturnMessage(), "Export error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Any code other than -1 or -2 is treated as success.
		final String projectName = db.getActiveSchema().name;
		final String exportHandle = response.getExportHandle();
		// Falls back to "Export" when options are null or the name is null or blank. For example,
		// a name of "  " gives "Export".
		final String exportName = options != null && options.getExportName() != null && !options.getExportName().isBlank() ? options.getExportName() : "Export";

		CurrentExportDialog.getInstance().setNewExport(projectName, exportName, exportHandle);
		CurrentExportDialog.getInstance().setVisible(true);
	}

	/**
	 * Same flow as export, but it submits datasets through createBackendVisualization and takes
	 * the name from the visualization options.
	 */
	public static final void visualize(JFrame owner, List<DatasetInfo> datasets, VisualizationOptions options, Object schema) {
		if (CurrentExportDialog.isExportCurrentlyRunning()) {
			DialogUtils.showMessageDialog(owner, "Another export is currently running", "Another export is currently running", JOptionPane.WARNING_MESSAGE);
			CurrentExportDialog.getInstance().setVisible(true);
			return;
		}

		final GenData db = ConnectionManager.getExportConnection();
		db.connect(schema, false);
		ExportResponse response = db.createBackendVisualization(datasets, options);
		if (response.getReturnCode() == -1) {
			DialogUtils.showMessageDialog(owner, response.getReturnMessage(), "Another export is currently running", JOptionPane.WARNING_MESSAGE);
			CurrentExportDialog.getInstance().setVisible(true);
			return;
		}
		else if (response.getReturnCode() == -2) {
			DialogUtils.showMessageDialog(owner, response.getReturnMessage(), "Export error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		final String projectName = db.getActiveSchema().name;
		final String exportHandle = response.getExportHandle();
		// The fallback name here is "Export" as well.
		final String exportName = options != null && options.getVisualizationName() != null && !options.getVisualizationName().isBlank() ? options.getVisualizationName() : "Export";

		CurrentExportDialog.getInstance().setNewExport(projectName, exportName, exportHandle);
		CurrentExportDialog.getInstance().setVisible(true);
	}
}
