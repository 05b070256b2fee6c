/*
 * Builds a toolbar row with a project chooser followed by a dataset row: dataset chooser, refresh,
 * load settings and load buttons. All controls are public fields that the owner fills and wires.
 */
package tests.egger.InMap5.Modules.ClusterManager.View;

import api.datasets.DatasetInfo;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class ProjectSelectionView extends HBox {

    public HBox selectDatasetAndLoadHBox;
    public Button loadButton;
    public Button refreshButton;
    public Button loadSettingsButton;
    /**
     * Declared with Object items, so any type can be put into the project list.
     */
    public ComboBox<Object> projectSelectionCombo;
    public ComboBox<DatasetInfo> datasetSelectionCombo;

    public ProjectSelectionView() {
        setPadding(new Insets(5));
        setSpacing(5);
        setAlignment(Pos.CENTER_LEFT);

        // setup load and select menu
        selectDatasetAndLoadHBox = new HBox();
        selectDatasetAndLoadHBox.setPadding(new Insets(5));
        selectDatasetAndLoadHBox.setSpacing(5);
        selectDatasetAndLoadHBox.setAlignment(Pos.CENTER_LEFT);
        
     
        loadButton = new Button("Load");
        loadButton.setGraphic(GlyphsDude.createIcon(FontAwesomeIcon.FOLDER));
        // Refresh and settings are icon-only buttons, while Load shows a folder icon next to its
        // text.
        refreshButton = GlyphsDude.createIconButton(FontAwesomeIcon.REFRESH);
        loadSettingsButton = GlyphsDude.createIconButton(FontAwesomeIcon.GEARS);
        
        projectSelectionCombo = new ComboBox();
        datasetSelectionCombo = new ComboBox<DatasetInfo>();
        // The whole dataset row starts disabled; the owner has to enable it, for example after a
        // project is chosen.
        selectDatasetAndLoadHBox.setDisable(true);

        Label lbProject = new Label("Project:");
        Label lbDataset = new Label("Dataset:");

        // Left to right order: dataset label and chooser, then refresh, settings and load.
        selectDatasetAndLoadHBox.getChildren().addAll(lbDataset, datasetSelectionCombo, refreshButton, loadSettingsButton, loadButton);
        getChildren().addAll(lbProject, projectSelectionCombo, selectDatasetAndLoadHBox);

    }

}
