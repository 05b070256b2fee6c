package datasets.export;

/** Options of a backend visualization: its name. */
public class VisualizationOptions {
	private String visualizationName;

	public String getVisualizationName() {
		return visualizationName;
	}
}
