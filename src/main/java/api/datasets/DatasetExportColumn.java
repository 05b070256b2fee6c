package api.datasets;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/** One column of a backend export: a list of stored datasets (sent to the export server as JSON). */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class DatasetExportColumn {
	/**
	 * With field visibility ANY, Jackson writes this private field as "datasets", although the
	 * class has no getter.
	 */
	private final List<DatasetInfo> datasets;

	public DatasetExportColumn(List<DatasetInfo> datasets) {
		this.datasets = datasets;
	}
}
