package datasets.export.ui;

import datasets.export.backend.ExportProgress;
import datasets.export.backend.ExportResponse;
import datasets.export.backend.ExportStatus;
import datasets.export.download.SwingFileDownloadHTTP;
import datasets.utils.SimpleWindowClosingListener;

import general.ConnectionManager;
import general.GenData;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import utils.DialogUtils;
import utils.LayoutUtils;

/**
 * A singleton {@link JFrame} to show the current running export.
 */
public class CurrentExportDialog extends JFrame {

	/** Eager instance of this singleton. */
	private static final CurrentExportDialog instance;

	static {
		// The instance is built when the class loads. That starts the polling scheduler and gets
		// the export connection before any export is set.
		instance = new CurrentExportDialog();

		// Cancel a still running export when the application shuts down.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			// This runs on the shutdown thread. It cancels only while a queued or running status
			// is the last one seen.
			cancelExportOnSystemExit();
		}));
	}

	private static void cancelExportOnSystemExit() {
		if (isExportCurrentlyRunning()) {
			getInstance().cancelAction();
		}
	}

	/**
	 * Check whether an export is currently running.
	 * 
	 * @return True if the singleton instance exists and reports a running export.
	 */
	public static final boolean isExportCurrentlyRunning() {
		// The instance is null only until the static initializer has assigned it.
		return getInstance() == null ? false : getInstance().isExportRunning();
	}

	/**
	 * GUI elements internal
	 */
	/** Show the project. */
	private JTextField jtfProject = new JTextField();
	/** Show the type of export. */
	private JTextField jtfType = new JTextField();
	/** Show the url. */
	private JTextField jtfUrl = new JTextField();
	/** Show the current status. */
	private JTextField jtfStatus = new JTextField();
	/** Show the progress of the export. */
	private JProgressBar jpbProgress = new JProgressBar();
	/** Hide this GUI. */
	private JButton jbClose = new JButton("Hide");
	/** Cancel the current export. */
	private JButton jbCancel = new JButton("Cancel");
	/**
	 * Download the file with the {@link SwingFileDownloadHTTP} dialog and copy the
	 * URL to the clip board.
	 */
	private JButton jbDownload = new JButton("Download");
	/** Open the download link in the browser. */
	private JButton jbBrowser = new JButton("Open in Browser");

	/** Executor to check the status of the export periodically. */
	private ScheduledExecutorService updateScheduler = Executors.newScheduledThreadPool(1);

	/** If we should currently update the status externally and report it. */
	private AtomicBoolean updateRunning = new AtomicBoolean(false);

	/**
	 * This runs every second on the scheduler thread. The scheduler is never stopped, so
	 * updateRunning is the only switch that turns polling on and off.
	 */
	private void updateAction() {
		if (updateRunning.get()) {
			updateExportStatus();
		}
	}

	/** If an export is currently ongoing. */
	private AtomicBoolean isExportRunning = new AtomicBoolean(false);
	/** Counter to quantify the number of erroneous back responses by the server. */
	private AtomicInteger counterServerResponseErrors = new AtomicInteger(0);

	/**
	 * Hidden constructor, create GUI.
	 */
	private CurrentExportDialog() {
		super("Current Export");
		// Start the timer to periodically get the current status of the download.
		updateScheduler.scheduleWithFixedDelay(() -> updateAction(), 1, 1, TimeUnit.SECONDS);
		// Get the export connection.
		this.db = ConnectionManager.getExportConnection();

		// Closing only hides the frame, so the singleton can be shown again with its state kept.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		this.setSize(800, 300);
		this.getContentPane().setLayout(new GridBagLayout());
		// Forbid editing.
		this.jtfProject.setEditable(false);
		this.jtfType.setEditable(false);
		this.jtfUrl.setEditable(false);
		this.jtfStatus.setEditable(false);
		this.jbCancel.setEnabled(false);
		this.jbDownload.setEnabled(false);
		this.jbBrowser.setEnabled(false);
		// Set listeners.
		this.jbClose.addActionListener(e -> closeAction());
		this.jbCancel.addActionListener(e -> cancelAction());
		this.jbDownload.addActionListener(e -> downloadAction());
		this.jbBrowser.addActionListener(e -> browserAction());
		this.addWindowListener((SimpleWindowClosingListener) e -> this.handleWindowClosingEvent());
		// Set progress bar.
		this.jpbProgress.setStringPainted(true);
		this.jpbProgress.setString("0%");
		// Create labels.
		JLabel jlProject = new JLabel("project:");
		JLabel jlType = new JLabel("type:");
		JLabel jlUrl = new JLabel("url:");
		JLabel jlStatus = new JLabel("status:");
		JLabel jlProgress = new JLabel("progress:");
		JLabel jlHeader = new JLabel("Current running export");
		// The header uses a bold font at 1.5 times the default size.
		jlHeader.setFont(jlHeader.getFont().deriveFont(Font.BOLD, jlHeader.getFont().getSize() * 1.5f));
		// Create a sub-panel for project-info.
		JPanel jpInfo = new JPanel(new GridBagLayout());
		// Put labels and fields into project-info panel.
		LayoutUtils.addComponent(jpInfo, jlProject, 0, 0, 1, 1, 0, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jtfProject, 1, 0, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jlType, 0, 1, 1, 1, 0, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jtfType, 1, 1, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jlUrl, 0, 2, 1, 1, 0, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jtfUrl, 1, 2, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jlStatus, 0, 3, 1, 1, 0, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jtfStatus, 1, 3, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jlProgress, 0, 4, 1, 1, 0, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jpInfo, jpbProgress, 1, 4, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		// Put all into main content frame.
		LayoutUtils.addComponent(this.getContentPane(), jlHeader, 0, 0, 2, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(this.getContentPane(), jpInfo, 0, 1, 2, 1, 1, 1, new Insets(5, 50, 5, 50));
		LayoutUtils.addComponent(this.getContentPane(), jbDownload, 0, 2, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(this.getContentPane(), jbBrowser, 1, 2, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(this.getContentPane(), jbCancel, 0, 3, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(this.getContentPane(), jbClose, 1, 3, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		// Set location to center of main screen.
		LayoutUtils.setCenteredLocation(this);

	}

	/**
	 * When the window is closed while an export is running, inform the user that
	 * it continues in the background.
	 */
	private void handleWindowClosingEvent() {
		if (isExportRunning()) {
			showExportProgressDialogInfo();
		}
	}

	/** If an export is currently running according to internal indicators. */
	private boolean isExportRunning() {
		return this.isExportRunning.get();
	}

	private void showExportProgressDialogInfo() {
		DialogUtils.showMessageDialog(this,
				"The export will be running in the background, even if the dialog is closed.\n"
						+ "If you want to cancel the export, use the button 'Cancel'.\n"
						+ "If you want to show this dialog again, use the InMap menu: Tools -> Export Progress",
				"Export running in background", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Just close this frame.
	 */
	private void closeAction() {
		// The Hide button raises the same closing event as the window's close box. That way it
		// also gets the background-export notice and the hide-on-close behaviour.
		this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/** Cancel the export on server. */
	private void cancelAction() {
		if (this.getDb() == null) {
			return;
		}
		ExportResponse response = this.getDb().cancelRunningExport(this.getExportHandle());
		// A server error is shown only for a missing response or return code -2. The canceled
		// state itself appears later, when a poll returns status -2.
		if (response == null || -2 == response.getReturnCode()) {
			DialogUtils.showMessageDialog(this, "The export cannot be canceled because of a server error.",
					"Server Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies the URL to the clipboard and opens a
	 * {@link SwingFileDownloadHTTP} dialog.
	 */
	private void downloadAction() {
		final String downloadUrl = this.getDownloadUrl();
		// Nothing happens while no URL is known. Both buttons are only enabled after
		// reportDownloadUrl.
		if (downloadUrl != null && !downloadUrl.isBlank()) {
			copyToClipboard(downloadUrl);
			final SwingFileDownloadHTTP downloader = new SwingFileDownloadHTTP("Downlaod Export", downloadUrl);
			downloader.setVisible(true);
		} else {
			return;
		}
	}

	/** Open the URL in the browser and copy the URL to the clipboard. */
	private void browserAction() {
		final String downloadUrl = this.getDownloadUrl();
		if (downloadUrl != null && !downloadUrl.isBlank()) {
			// The URL is copied first, so the user still has it when no browser can be opened.
			copyToClipboard(downloadUrl);
			openUrlInBrowser(downloadUrl);
		} else {
			return;
		}
	}

	/**
	 * Just copy a string to the system clipboard.
	 * 
	 * @param url
	 */
	private static void copyToClipboard(String url) {
		final Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
		final Clipboard clipboard = defaultToolkit.getSystemClipboard();
		// With a null owner, nothing is notified when another program replaces the clipboard
		// contents.
		clipboard.setContents(new StringSelection(url), null);
	}

	/**
	 * Just open the URL in a browser with the system desktop.
	 * 
	 * @param url
	 */
	private static void openUrlInBrowser(String url) {
		// Without desktop or browse support, the method does nothing and gives no message.
		if (Desktop.isDesktopSupported()) {
			final Desktop desktop = Desktop.getDesktop();
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				try {
					// A malformed URL throws URISyntaxException here, which is swallowed below
					// like an IOException.
					final URI uri = new URI(url);
					desktop.browse(uri);
				} catch (IOException | URISyntaxException e) {
					// No action possible for the user here.
				}
			}
		}
	}

	/**
	 * Register the timer in the update-status method.
	 */
	private void startUpdateTimer() {
		this.updateRunning.set(true);
	}

	/**
	 * Stop the timer loop in the update-status method.
	 */
	private void stopUpdateTimer() {
		this.updateRunning.set(false);
	}

	/**
	 * Ask {@link #db} whether the export handle is valid.
	 * 
	 * @param exportHandle
	 * 
	 * @return True if the handle is valid, false otherwise or if no connection exists.
	 */
	private boolean checkExportHandle(String exportHandle) {
		if (this.getDb() == null) {
			return false;
		}
		return this.getDb().checkExportHandle(exportHandle);
	}

	/**
	 * Get download URL of the finished export from the database and return it.
	 * 
	 * @return Null if an error occured, otherwise the url as string.
	 */
	private String getExportUrl() {
		if (this.getDb() == null) {
			return null;
		}
		return this.db.getUrlOfFinishedExport(this.exportHandle);
	}

	/**
	 * Get the URL of a finished export and report success or failure afterwards.
	 */
	private void getAndReportDownloadUrl() {
		// This is queued first, so "ready for download" always shows before the failure or URL
		// report queued below. The event thread runs them in order.
		SwingUtilities.invokeLater(() -> reportExportReadyForDownload());

		String exportUrl = this.getExportUrl();

		if (exportUrl == null || exportUrl.isBlank()) {
			SwingUtilities.invokeLater(() -> reportDownloadFailed());
			return;
		} else {
			SwingUtilities.invokeLater(() -> reportDownloadUrl(exportUrl));
		}
	}

	/**
	 * When an erroneous status occurs, the appropriate counter is incremeneted and
	 * error is reported.
	 * 
	 * @param status
	 */
	private void registerExportStatusError(ExportStatus status) {
		// The counter counts errors in a row, because every accepted status resets it. The
		// eleventh bad response in a row stops polling and reports the error. At the one-second
		// poll delay this is about eleven seconds of bad responses.
		if (counterServerResponseErrors.incrementAndGet() > 10) {
			this.stopUpdateTimer();
			this.reportUnknownServerError();
		}
	}

	/**
	 * When a status with no error occurs, the internal error counter is
	 * reset.
	 */
	private void registerExportStatusOk() {
		this.counterServerResponseErrors.set(0);
	}

	/**
	 * Get the current status of the export from the db and the report the
	 * proceedings in the gui.
	 */
	private synchronized void updateExportStatus() {
		if (this.getDb() == null) {
			return;
		}
		ExportResponse response = this.getDb().getExportStatus(this.getExportHandle());
		ExportStatus currentStatus = response == null ? null : response.getExportStatus();

		if (currentStatus == null) {
			// Counter should eventually lead to canceling the whole deal and reporting the
			// error instead.
			registerExportStatusError(currentStatus);
			return;
		}

		// 3 means finished, 0 queued, 1 running, -1 failed and -2 canceled. Any other code is
		// counted like a missing response and skips the counter reset below.
		switch (currentStatus.getStatusCode()) {
		case 3:
			// Polling stops before the URL thread starts, so a later tick cannot start a second
			// fetch for the same export.
			stopUpdateTimer();
			SwingUtilities.invokeLater(() -> reportExportFinished());
			// The URL is fetched on its own thread so the single scheduler thread is free again at
			// once.
			Thread tDownload = new Thread(() -> getAndReportDownloadUrl());
			tDownload.start();
			break;
		case 0:
			this.reportExportReady();
			break;
		case 1:
			this.reportExportRunning(currentStatus);
			break;
		case -1:
			this.stopUpdateTimer();
			SwingUtilities.invokeLater(() -> reportExportFailed());
			break;
		case -2:
			this.stopUpdateTimer();
			SwingUtilities.invokeLater(() -> reportExportCanceled());
			break;
		default:
			// Counter should eventually lead to canceling the whole deal and reporting the
			// error instead.
			registerExportStatusError(currentStatus);
			return;
		}
		registerExportStatusOk();
	}

	/**
	 * Just set some of the information given by this objects.
	 * 
	 * @param project      The name of the project.
	 * @param exportType   The type of the export.
	 * @param exportHandle The handle identifying the export.
	 */
	public void setNewExport(String project, String exportType, String exportHandle) {
		// All checks, including the handle check against the server, come before any state
		// changes. An invalid call throws and leaves the current export and the form as they were.
		if (project == null || project.isBlank() || exportType == null || exportType.isBlank() || exportHandle == null
				|| exportHandle.isBlank() || !this.checkExportHandle(exportHandle)) {
			throw new InvalidParameterException();
		}

		// The handle is stored on the calling thread right away. Polling only reads it once
		// startUpdateTimer has set the flag.
		this.setExportHandle(exportHandle);

		// Both branches do the same reset. The first branch only avoids an extra hop when already
		// on the event thread.
		if (SwingUtilities.isEventDispatchThread()) {
			this.jtfProject.setText(project);
			this.jtfType.setText(exportType);
			this.jbCancel.setEnabled(false);
			this.jbDownload.setEnabled(false);
			this.jbBrowser.setEnabled(false);
			this.setDownloadUrl("");
			this.jtfUrl.setText(getDownloadUrl());
			this.setStatus("");
			this.updateProgress(new ExportProgress(100, 0));
			// Polling is turned on last, so status reports from the first poll land on an already
			// reset form.
			this.startUpdateTimer();
			// setVisible is queued even on the event thread, so the frame is shown after the
			// current event completes.
			SwingUtilities.invokeLater(() -> this.setVisible(true));
		} else {
			SwingUtilities.invokeLater(() -> {
				this.jtfProject.setText(project);
				this.jtfType.setText(exportType);
				this.jbCancel.setEnabled(false);
				this.jbDownload.setEnabled(false);
				this.jbBrowser.setEnabled(false);
				this.setDownloadUrl("");
				this.jtfUrl.setText(getDownloadUrl());
				this.setStatus("");
				this.updateProgress(new ExportProgress(100, 0));
				this.startUpdateTimer();
				SwingUtilities.invokeLater(() -> this.setVisible(true));
			});
		}
	}

	/**
	 * Just set the status in the dedicated GUI element.
	 * 
	 * @param status
	 */
	private void setStatus(String status) {
		if (SwingUtilities.isEventDispatchThread()) {
			jtfStatus.setText(status);
		} else {
			SwingUtilities.invokeLater(() -> jtfStatus.setText(status));
		}
	}

	/**
	 * Just set the number of done steps in the GUI elements and calculate the
	 * percentage done as string.
	 * 
	 * @param progress The current and maximum progress of this export process.
	 */
	private void updateProgress(ExportProgress progress) {
		if (progress == null) {
			// Something went wrong.
			return;
		}
		// The multiplication is done in long so that 100 × current cannot overflow an int.
		// Math.max(1, ...) keeps a zero maximum from dividing by zero. For example, 50 of 200
		// gives 5000 / 200 = 25%, and 0 of 0 gives 0%.
		int progressPercentage = (int) ((100L * progress.getCurrentProgress()) / (Math.max(1, progress.getMaxProgress())));
		if (SwingUtilities.isEventDispatchThread()) {
			this.jpbProgress.setMaximum((int) progress.getMaxProgress());
			this.jpbProgress.setValue((int) progress.getCurrentProgress());
			this.jpbProgress.setString(progressPercentage + "%");
		} else {
			SwingUtilities.invokeLater(() -> {
				this.jpbProgress.setMaximum((int) progress.getMaxProgress());
				this.jpbProgress.setValue((int) progress.getCurrentProgress());
				this.jpbProgress.setString(progressPercentage + "%");
			});
		}
	}

	/**
	 * The export is marked as done on the server (therfore the local database), but
	 * the actual file hasn't been retrieved yet.
	 */
	private void reportExportReadyForDownload() {
		if (SwingUtilities.isEventDispatchThread()) {
			this.jpbProgress.setValue(jpbProgress.getMaximum());
			this.jpbProgress.setString("100%");
			this.setStatus("Download ready for download");
			this.jbCancel.setEnabled(false);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.jpbProgress.setValue(jpbProgress.getMaximum());
				this.jpbProgress.setString("100%");
				this.setStatus("Download ready for download");
				this.jbCancel.setEnabled(false);
			});
		}
	}

	/**
	 * The export has just finished. Therefore we can't cancel it anymore.
	 */
	private void reportExportFinished() {
		if (SwingUtilities.isEventDispatchThread()) {
			this.jpbProgress.setValue(jpbProgress.getMaximum());
			this.jpbProgress.setString("100%");
			this.setStatus("Finished on server");
			this.jbCancel.setEnabled(false);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.jpbProgress.setValue(jpbProgress.getMaximum());
				this.jpbProgress.setString("100%");
				this.setStatus("Finished on server");
				this.jbCancel.setEnabled(false);
			});
		}
	}

	/**
	 * If the server repeatedly returned no valid status for the export, this is
	 * reported here and the progress-observation in local terms doesn't continue
	 * anymore.
	 */
	private void reportUnknownServerError() {
		// The running flag is cleared on the calling thread right away, while the GUI update may
		// still be queued.
		this.isExportRunning.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			this.setStatus("Unknown server error ... export canceled");
			this.jbCancel.setEnabled(false);
			DialogUtils.showMessageDialog(this,
					"The status of the export cannot be retrieved,\n" + "because the server doesn't return valid responses.",
					"Server Error", JOptionPane.ERROR_MESSAGE);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.setStatus("Unknown server error ... export canceled");
				this.jbCancel.setEnabled(false);
				DialogUtils.showMessageDialog(this,
						"The status of the export cannot be retrieved,\n"
								+ "because the server doesn't return valid responses.",
						"Server Error", JOptionPane.ERROR_MESSAGE);
			});
		}
	}

	/**
	 * If the user cancels the export, we report this result in the GUI.
	 */
	private void reportExportCanceled() {
		// Status -2 is reported as a cancel by the user, even when the cancel came from the
		// shutdown hook.
		this.isExportRunning.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			this.setStatus("Canceled by user");
			this.jbCancel.setEnabled(false);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.setStatus("Canceled by user");
				this.jbCancel.setEnabled(false);
			});
		}
	}

	/**
	 * If on the server side the export fails, we report this by this method.
	 */
	private void reportExportFailed() {
		this.isExportRunning.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			this.setStatus("Failed on server");
			this.jbCancel.setEnabled(false);
			DialogUtils.showMessageDialog(this, "Current export failed. Please try again or contact Acme Software.",
					"Export failed", JOptionPane.ERROR_MESSAGE);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.setStatus("Failed on server");
				this.jbCancel.setEnabled(false);
				DialogUtils.showMessageDialog(this, "Current export failed. Please try again or contact Acme Software.",
						"Export failed", JOptionPane.ERROR_MESSAGE);
			});
		}
	}

	/**
	 * A download failed and that was reported here.
	 */
	private void reportDownloadFailed() {
		// The download and browser buttons stay disabled after this.
		this.isExportRunning.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			this.setStatus("Download of export failed");
			DialogUtils.showMessageDialog(this, "Download of finished export failed. Please try again or contact Acme Software.",
					"Download failed", JOptionPane.ERROR_MESSAGE);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.setStatus("Download of export failed");
				DialogUtils.showMessageDialog(this,
						"Download of finished export failed. Please try again or contact Acme Software.", "Download failed",
						JOptionPane.ERROR_MESSAGE);
			});
		}
	}

	/**
	 * The download URL of the export was retrieved successfully and we can now
	 * provide it to the user and enable the corresponding buttons.
	 * 
	 * @param downloadUrl The URL that leads to the export on the public server.
	 */
	private void reportDownloadUrl(String downloadUrl) {
		// The flag stays true through the finished state until the URL fetch reports. So a
		// shutdown during the fetch still tries to cancel.
		this.isExportRunning.set(false);
		// The field is set before the GUI update, so the actions read a URL once the buttons are
		// enabled.
		this.setDownloadUrl(downloadUrl);
		if (SwingUtilities.isEventDispatchThread()) {
			this.jtfUrl.setText(getDownloadUrl());
			this.jbDownload.setEnabled(true);
			this.jbBrowser.setEnabled(true);
			this.setStatus("Successfully created export and ready for download");
		} else {
			SwingUtilities.invokeLater(() -> {
				this.jtfUrl.setText(getDownloadUrl());
				this.jbDownload.setEnabled(true);
				this.jbBrowser.setEnabled(true);
				this.setStatus("Successfully created export and ready for download");
			});
		}
	}

	/** The export is marked ready on the server. */
	private void reportExportReady() {
		// Only the queued and running states enable Cancel and set the running flag. Every
		// terminal report disables Cancel again.
		this.isExportRunning.set(true);
		if (SwingUtilities.isEventDispatchThread()) {
			this.setStatus("Queued on server");
			this.jbCancel.setEnabled(true);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.setStatus("Queued on server");
				this.jbCancel.setEnabled(true);
			});
		}
	}

	/**
	 * The export is marked as running on the server. The progress is updated
	 * accordingly.
	 * 
	 * @param currentStatus Current status of the export.
	 */
	private void reportExportRunning(ExportStatus currentStatus) {
		this.isExportRunning.set(true);
		if (SwingUtilities.isEventDispatchThread()) {
			this.updateProgress(currentStatus.getProgress());
			this.setStatus("Running on server");
			this.jbCancel.setEnabled(true);
		} else {
			SwingUtilities.invokeLater(() -> {
				this.updateProgress(currentStatus.getProgress());
				this.setStatus("Running on server");
				this.jbCancel.setEnabled(true);
			});
		}
	}

	/**
	 * @return Return the singleton instance of this object.
	 */
	public static CurrentExportDialog getInstance() {
		return CurrentExportDialog.instance;
	}

	/**
	 * @return The {@link GenData} instance to obtain the latest status of
	 *         the export.
	 */
	private GenData getDb() {
		return this.db;
	}

	/**
	 * The {@link GenData} of this singleton
	 * instance.
	 */
	private final GenData db;

	/** The id of the current running export. */
	private String exportHandle = null;

	/** The download URL of the calculated export. */
	private String downloadUrl = null;

	/**
	 * @return The handle under which the current running export can be identified.
	 */
	public String getExportHandle() {
		return this.exportHandle;
	}

	/**
	 * @param exportHandle The handle of the current running export.
	 */
	private void setExportHandle(String exportHandle) {
		this.exportHandle = exportHandle;
	}

	/**
	 * @return The download URL of the finished export.
	 */
	public String getDownloadUrl() {
		return this.downloadUrl;
	}

	private void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
