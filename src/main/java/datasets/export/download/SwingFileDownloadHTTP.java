/*
 * Shows a small window with the URL, a progress bar, a status line and a Close button. When the
 * window opens, it asks for a target file and streams the URL's response body into that file on a
 * SwingWorker. The worker reports a percentage through setProgress, a listener copies it into the
 * bar, and done() shows either success or an error dialog.
 */
package datasets.export.download;

import general.Config;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import utils.DialogUtils;
import utils.LayoutUtils;
import utils.SwingUiUtils;

/**
 * A window that, once shown, asks for a target file and downloads a URL over HTTP into it with a progress bar.
 */
@SuppressWarnings("serial")
public class SwingFileDownloadHTTP extends JFrame {
	private final String url;
	/**
	 * The 0 to 100 range matches the percentage the worker passes to setProgress.
	 */
	private final JProgressBar jpbProgress = new JProgressBar(0, 100);
	private final JLabel jlStatus = new JLabel(" ");

	public SwingFileDownloadHTTP(String title, String url) {
		super(title);
		this.url = url;
		jpbProgress.setStringPainted(true);
		JButton jbClose = new JButton("Close");
		jbClose.addActionListener(e -> dispose());
		JPanel jp = new JPanel(new GridBagLayout());
		LayoutUtils.addComponent(jp, new JLabel(url), 0, 0, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jp, jpbProgress, 0, 1, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jp, jlStatus, 0, 2, 1, 1, 1, 0, new Insets(5, 5, 5, 5));
		LayoutUtils.addComponent(jp, jbClose, 0, 3, 1, 1, 0, 0, new Insets(5, 5, 5, 5));
		getContentPane().add(jp);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setSize(600, 180);
		LayoutUtils.setCenteredLocation(this);
		// The download starts from windowOpened so that the file chooser opens over the visible
		// frame.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				chooseFileAndDownload();
			}
		});
	}

	/** Asks for the target file (the name of the URL's file suggested); closes the window if none is chosen. */
	private void chooseFileAndDownload() {
		// The suggested name is the text after the last '/', so "files/report.xlsx" gives
		// "report.xlsx". A URL with no slash is suggested whole, because lastIndexOf returns -1.
		File file = SwingUiUtils.chooseFile(this, SwingUiUtils.TYPE_SAVE, Config.getLastOutputDirectory(), url.substring(url.lastIndexOf('/') + 1), "xlsx");
		if (file == null) {
			dispose();
			return;
		}
		jlStatus.setText("Downloading to " + file + " ...");
		SwingWorker<Void, Void> download = new SwingWorker<>() {
			@Override
			protected Void doInBackground() throws IOException {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				// Any status other than 200 becomes an IOException, which done() reports through
				// get().
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("The server answered " + con.getResponseCode() + " " + con.getResponseMessage());
				}
				// This is -1 when the server sends no Content-Length, and the bar then stays at 0
				// until done() sets it.
				long length = con.getContentLengthLong();
				long done = 0;
				try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
						out.write(buffer, 0, n);
						done += n;
						// Example: with length 20000, after 8192 bytes the value is 100*8192/20000
						// = 40. Math.min keeps it at 100 or below if more bytes arrive than were
						// announced, since setProgress rejects values above 100.
						setProgress(length > 0 ? (int) Math.min(100, 100 * done / length) : 0);
					}
				}
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
					// The bar is filled explicitly because with an unknown length, or with
					// coalesced progress events, it may not have reached 100.
					jpbProgress.setValue(100);
					jlStatus.setText("Downloaded to " + file);
				} catch (InterruptedException | ExecutionException e) {
					jlStatus.setText("Download failed");
					DialogUtils.showMessageDialog(SwingFileDownloadHTTP.this, "Download of " + url + " failed:\n" + e.getCause(), "Download failed",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		// SwingWorker notifies these listeners on the event dispatch thread, so updating the bar
		// here is allowed. State changes also trigger the listener, which rereads the current
		// progress.
		download.addPropertyChangeListener(e -> jpbProgress.setValue(download.getProgress()));
		download.execute();
	}
}
