/*
 * Holds one export request as immutable values: a name and ten flags that choose which kinds of
 * entities go into the export. With field visibility set to ANY, Jackson reads the private final
 * fields directly, so every flag is written to JSON under its field name even though only the name
 * has a getter.
 */
package datasets.export;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/** Options of a backend export: its name and the entities to export (sent to the export server as JSON). */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class DatasetExportOptions {
	private final String exportName;
	private final boolean exportMetrics;
	private final boolean exportConcepts;
	private final boolean exportDrivers;
	private final boolean exportPhrases;
	private final boolean exportCluster;
	private final boolean exportClusterComponents;
	private final boolean exportEntityRelations;
	private final boolean exportDocuments;
	private final boolean exportDocumentPhrases;
	private final boolean exportDocumentEntities;

	/**
	 * Arguments are assigned in field order. The ten booleans share one type, so swapping two of
	 * them still compiles but exports the wrong entities.
	 */
	public DatasetExportOptions(String exportName, boolean exportMetrics, boolean exportConcepts, boolean exportDrivers, boolean exportPhrases,
			boolean exportCluster, boolean exportClusterComponents, boolean exportEntityRelations, boolean exportDocuments,
			boolean exportDocumentPhrases, boolean exportDocumentEntities) {
		this.exportName = exportName;
		this.exportMetrics = exportMetrics;
		this.exportConcepts = exportConcepts;
		this.exportDrivers = exportDrivers;
		this.exportPhrases = exportPhrases;
		this.exportCluster = exportCluster;
		this.exportClusterComponents = exportClusterComponents;
		this.exportEntityRelations = exportEntityRelations;
		this.exportDocuments = exportDocuments;
		this.exportDocumentPhrases = exportDocumentPhrases;
		this.exportDocumentEntities = exportDocumentEntities;
	}

	public String getExportName() {
		return exportName;
	}
}
