package datasets.export.download;

/**
 * The listener of the fired dialog done event.
 */
@FunctionalInterface
public interface DialogApprovedListener {
	
	/**
	 * This method is fired when the dialog is confirmed (ok).
	 */
	public void onDialogApproved();

}
