package datasets.export.backend;

/** Status of a backend export: 0 queued, 1 running, 3 finished, -1 failed, -2 canceled; with its progress. */
public class ExportStatus {
	private final int statusCode;
	private final ExportProgress progress;

	public ExportStatus(int statusCode, ExportProgress progress) {
		this.statusCode = statusCode;
		this.progress = progress;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public ExportProgress getProgress() {
		return progress;
	}
}
