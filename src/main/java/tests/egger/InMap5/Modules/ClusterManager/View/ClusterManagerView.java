package tests.egger.InMap5.Modules.ClusterManager.View;

import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.MaskerPane;

import tests.egger.InMap5.Helper.NotificationPane;

/**
 * Creates the main view for the ClusterManager Module
 */
public class ClusterManagerView extends BorderPane {

    /**
     * Wraps the whole view, so notifications appear over every part of it.
     */
    private final NotificationPane notificationPane;
    private final MaskerPane masker = new MaskerPane();
    private final BorderPane bpLeftSide = new BorderPane();
    private final BorderPane bpRightSide = new BorderPane();

    public MaskerPane getMasker() {
        return masker;
    }

    public BorderPane getBpLeftSide() {
        return bpLeftSide;
    }

    public BorderPane getBpRightSide() {
        return bpRightSide;
    }

    /**
     * Default constuctor
     */
    public ClusterManagerView() {
        // set base stylesheet for entire view
        getStylesheets().add("base.css");

        // sets the whole area of application as main view panel
        BorderPane mainPane = new BorderPane();
                
        // setup notification system
        notificationPane = new NotificationPane();
        notificationPane.setContent(mainPane);
        notificationPane.setCloseButtonVisible(true);
        // Notifications appear from the bottom, and a click anywhere on the pane hides the current
        // one.
        notificationPane.setShowFromTop(false);
        notificationPane.setOnMouseClicked(e -> notificationPane.hide());
                
        // setup split pane
        SplitPane splitPane = new SplitPane(bpLeftSide, bpRightSide);
        
        // add masker
        StackPane contentHolder = new StackPane();
        // The masker is added after the split pane, so when shown it covers both sides and blocks
        // input to them.
        contentHolder.getChildren().addAll(splitPane, masker);
        
        
        // set split pane ratio
        splitPane.setDividerPositions(0.2);
        
        
        // add to main pane
        mainPane.setCenter(contentHolder);

        // add to ui
        setCenter(notificationPane);
    }

    public NotificationPane getNotificationPane() {
        return notificationPane;
    }
    
    
}
