package datasets.export.backend;

/** Progress of a backend export: steps done of all steps. */
public class ExportProgress {
	private final long maxProgress;
	private final long currentProgress;

	public ExportProgress(long maxProgress, long currentProgress) {
		this.maxProgress = maxProgress;
		this.currentProgress = currentProgress;
	}

	public long getMaxProgress() {
		return maxProgress;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}
}
