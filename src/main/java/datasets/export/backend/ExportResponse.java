package datasets.export.backend;

/** Answer of the export server: return code (-1 another export is running, -2 error), message, export handle and status. */
public class ExportResponse {
	private final int returnCode;
	private final String returnMessage;
	private final String exportHandle;
	private final ExportStatus exportStatus;

	public ExportResponse(int returnCode, String returnMessage, String exportHandle, ExportStatus exportStatus) {
		this.returnCode = returnCode;
		this.returnMessage = returnMessage;
		this.exportHandle = exportHandle;
		this.exportStatus = exportStatus;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public String getExportHandle() {
		return exportHandle;
	}

	public ExportStatus getExportStatus() {
		return exportStatus;
	}
}
