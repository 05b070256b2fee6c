/*
 * Hosts the cluster manager's tab pane. It holds a "+" tab first, then the base tab, which starts
 * selected. Selecting the "+" tab creates an empty QueryTab with its own item collection and
 * selects it, so the "+" tab becomes clickable again. The add methods append query tabs prefilled
 * with a meaning or spelling query, without selecting them. Every QueryTab and BaseTab gets this
 * pane so they can open further tabs.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TabPane;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SemanticListQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SemanticQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes.SpellingQueryModel;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ClusterManagerViewController;

public class MainTabPane extends BorderPane {
    /*
     * This class represents the main area in which all query tabs and the base tab will be organized.
     */
    TabPane tabs;
    ClusterManagerViewController controller;

    public MainTabPane(ClusterManagerViewController controller) {
        this.controller = controller;
        this.tabs = new TabPane();

        Tab tNewTab = new Tab("");
        tNewTab.setGraphic(GlyphsDude.createIcon(FontAwesomeIcon.PLUS));
        tNewTab.setClosable(false);
        // The "+" tab is added before any other tab, so it is the leftmost one.
        this.tabs.getTabs().add(tNewTab);
        BaseTab tBaseTab = new BaseTab(controller, this);
        this.tabs.getTabs().add(tBaseTab);
        // The selection listener is attached only after this line, so this initial selection never
        // creates a query tab.
        this.tabs.getSelectionModel().select(tBaseTab);
        this.setCenter(this.tabs);
        // The invalidation listener also fires when the "+" tab loses selection; the isSelected
        // check ignores that case.
        tNewTab.selectedProperty().addListener(observable -> {
            if (tNewTab.isSelected()) {
                QueryTab tCreatedTab = new QueryTab(controller.createItemCollectionViewController(), this);
                this.tabs.getTabs().add(tCreatedTab);
                this.tabs.getSelectionModel().select(tCreatedTab);

            }

        });
    }

    public void addMeaningQueryTab(ClusterModel model) {
        // The color string is "#" followed by the hex form of Color.GOLD's hashCode, not of its
        // RGB components.
        QueryTab tCreatedTab = new QueryTab(controller.createItemCollectionViewController(), new SemanticListQueryModel(model, "#" + Integer.toHexString(Color.GOLD.hashCode()),"meaning"), this);
        this.tabs.getTabs().add(tCreatedTab);
    }
    /**
     * Same as the overload above, but it builds a SemanticQueryModel from free text instead of a
     * SemanticListQueryModel from a cluster.
     */
    public void addMeaningQueryTab(String query) {
        QueryTab tCreatedTab = new QueryTab(controller.createItemCollectionViewController(), new SemanticQueryModel(query, "#" + Integer.toHexString(Color.GOLD.hashCode()), "meaning"), this);
        this.tabs.getTabs().add(tCreatedTab);
    }
    public void addSpellingQueryTab(String query) {
        // Spelling tabs use a color string taken from the hashCode of a separately built Color, in
        // the same "#" plus hex form.
        QueryTab tCreatedTab = new QueryTab(controller.createItemCollectionViewController(), new SpellingQueryModel(query, "#" + Integer.toHexString(new Color(0.5,0.2,0.3,0.6).hashCode()),"spelling"), this);
        this.tabs.getTabs().add(tCreatedTab);
    }


}
