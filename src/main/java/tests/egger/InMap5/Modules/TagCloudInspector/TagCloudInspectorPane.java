/*
 * Embeds a JavaFX dataset browser in Swing: a dataset tree on the left and a zoomable tag cloud on
 * the right. Picking a tree node loads that node's dataset into the cloud. createSwingPanel
 * returns its Swing panel at once, but the JavaFX scene inside it is only built later, on the
 * JavaFX application thread.
 */
package tests.egger.InMap5.Modules.TagCloudInspector;

import api.datasets.Dataset;

import general.GenData;

import java.awt.BorderLayout;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;

import javax.swing.JPanel;

import tests.egger.InMap5.Helper.ZoomPanPane;
import tests.egger.InMap5.Shared.FxConstants;
import tests.egger.InMap5.Widgets.DatasetTreePane.DatasetTreePane;
import tests.egger.InMap5.Widgets.TagCloud.TagCloudPane;

public class TagCloudInspectorPane extends BorderPane {

    /**
     * A null dataset returns null, which the caller must handle. The panel is empty until the
     * queued runLater task sets its scene.
     */
    public static JPanel createSwingPanel(final Dataset d, final GenData db) {
        
        if(d == null)
            return null;
        
        JPanel swingPanel = new JPanel(new BorderLayout());
        final JFXPanel fxPanel = new JFXPanel();
        swingPanel.add(fxPanel);
        swingPanel.setSize(FxConstants.DEFAULT_WINDOW_WIDTH, FxConstants.DEFAULT_WINDOW_HEIGHT);
        swingPanel.setVisible(true);
        // JavaFX scene content is built on the JavaFX application thread, so it is queued here
        // instead of being built on the calling Swing thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                TagCloudInspectorPane tci = new TagCloudInspectorPane(db, d);
                Scene scene = new Scene(tci); 
                scene.getStylesheets().add(FxConstants.BASE_STYLESHEET);
                fxPanel.setScene(scene);
            }
        });
        return swingPanel;
    }

    public TagCloudInspectorPane(final GenData db, final Dataset d) {

        DatasetTreePane dtp = new DatasetTreePane(d);
        TagCloudPane tagCloud = new TagCloudPane(db, d);
        ZoomPanPane zoomer = new ZoomPanPane(tagCloud);
        // Tying the cloud's minimum size to the zoomer's size makes the cloud at least fill the
        // visible area.
        tagCloud.minWidthProperty().bind(zoomer.widthProperty());
        tagCloud.minHeightProperty().bind(zoomer.heightProperty());
        
        
        
        SplitPane sp = new SplitPane(dtp, zoomer);
        // Gives the tree about a fifth of the width.
        sp.setDividerPositions(0.2);
        setCenter(sp);

        dtp.getSelectionModel().selectedItemProperty().addListener((ChangeListener<TreeItem<Dataset>>) (ObservableValue<? extends TreeItem<Dataset>> v, TreeItem<Dataset> oldValue, TreeItem<Dataset> newValue) -> {
            // selection may be cleared
            if (newValue == null) {
                return;
            }
            // Replaces the cloud's dataset with the chosen node's value; the tree itself is not
            // rebuilt.
            tagCloud.setDataset(newValue.getValue());

            
        });
        
        

    }
}
