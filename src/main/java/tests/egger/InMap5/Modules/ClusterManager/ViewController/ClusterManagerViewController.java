/*
 * Builds and drives the cluster manager screen through a single lazily created controller. It
 * first shows a project selection bar and a mask. initClusterManager then runs a background task
 * that fills a fresh ClusterManagerModel from the current clustering type and top-N limit. When
 * that task succeeds, the mask is removed and initClusterManagerView lays out the tab pane, the
 * cluster collection, the sentence list and the review pane. Selecting a sentence starts a
 * separate task that loads its review, cancelling the previous one. model and mainTab stay null
 * until preparation succeeds, so every method that uses them depends on that having happened.
 */
package tests.egger.InMap5.Modules.ClusterManager.ViewController;

import api.AnnotatedText;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.util.concurrent.ExecutionException;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.controlsfx.control.MaskerPane;
import org.controlsfx.control.StatusBar;
import org.controlsfx.control.textfield.TextFields;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.DragBoard;
import tests.egger.InMap5.Modules.ClusterManager.HostServicesProvider;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterManagerModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.View.ClusterManagerView;
import tests.egger.InMap5.Modules.ClusterManager.View.Sentences.SentenceListView;
import tests.egger.InMap5.Modules.ClusterManager.View.TabPane.MainTabPane;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewModel;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewHeaderView;
import tests.egger.InMap5.Modules.ReviewInspector.view.ReviewRichTextView;

/**
 * See {@link ClusterManagerView}
 *
 */
public class ClusterManagerViewController {

    // INSTACE
    private static ClusterManagerViewController instance = null;

    // MODEL & SERVICES
    private final ClusterApi api = ClusterApi.getInstance();
    /**
     * Assigned only in initClusterManagerView, once the preparation task has succeeded; the item
     * collection, filtering, size bindings and the "Refresh Metrics" action all read it.
     */
    private ClusterManagerModel model;

    // VIEW & SUBVIEWS
    private final ClusterManagerView clManagerView = new ClusterManagerView();
    /**
     * Constructed with a reference to this controller, and its view becomes the top of the screen
     * in the constructor.
     */
    private final ProjectSelectionViewController projectSelectionContoller;
    /**
     * Taken from the view so that maskScreen and unmaskScreen can show and hide the global
     * overlay.
     */
    private final MaskerPane masker;

    // CONTROLLERS
    private ClusterCollectionViewController clusterCollectionVC;
    /**
     * Created in initClusterManagerView; addSimilarMeaningTab dereferences it, so that call needs
     * the view to exist first.
     */
    private MainTabPane mainTab;
    
    // PROPERTIES
    private final IntegerProperty clusteringType = new SimpleIntegerProperty(1);
    /**
     * Both values are read inside the preparation task's call, not when the task is created, so a
     * change made before the task runs still affects that load.
     */
    private final IntegerProperty topNLimit = new SimpleIntegerProperty(200000);
    /**
     * Holds the most recent review load so that a newer sentence selection can cancel it.
     */
    private Task<ReviewModel> reviewLoadingTask;

    /**
     * Private so that getInstance is the only way to create the controller.
     */
    private ClusterManagerViewController() {
        // The masker must be fetched before the maskScreen call at the end of the constructor,
        // because maskScreen dereferences it.
        masker = clManagerView.getMasker();

        projectSelectionContoller = new ProjectSelectionViewController(this);
        final StatusBar statusBar = new StatusBar();
        statusBar.setText("");
        clManagerView.setBottom(statusBar);
        
        VBox topHolder = new VBox();
        topHolder.getChildren().add(projectSelectionContoller.getView());
        clManagerView.setTop(topHolder);
        
        // Starts with a mask that has no progress spinner, since nothing loads until the user
        // presses load.
        maskScreen("Please select project and dataset \n"
                + "and press 'load' to init clustering", false);

    }

    public void addSimilarMeaningTab(ClusterModel model) {
        mainTab.addMeaningQueryTab(model);
    }

    /**
     * Get's Called after model was load is ready to render the actual view
     *
     * @param model model containing all sub models underlying this view
     */
    private void initClusterManagerView(ClusterManagerModel model) {
        // Kept for later calls such as createItemCollectionViewController, setTopVisibleItems and
        // the context menu's refresh action.
        this.model = model;
        mainTab = new MainTabPane(this);
        SentenceListView sentenceView = new SentenceListView();
        Text menuButton = GlyphsDude.createIcon(FontAwesomeIcon.BARS, "20");
        TextField highlightItems = TextFields.createClearableTextField();
        // Layout:
        // Replace Controls of View
        AnchorPane topHolder = new AnchorPane();
        BorderPane reviewHolder = new BorderPane();
        BorderPane clusteringPane = new BorderPane();
        // Sentences sit above the review once the orientation is set to vertical below.
        SplitPane sentenceReviewSplit = new SplitPane(sentenceView, reviewHolder);
        // The cluster pane is on the left and the sentence and review split is on the right; the
        // divider at 0.6 gives the cluster pane 60% of the width.
        SplitPane rightSplit = new SplitPane(clusteringPane, sentenceReviewSplit);
        HBox btnholder = new HBox(menuButton);
        HBox rightholder = new HBox(highlightItems);
        // The menu is built before clusterCollectionVC is assigned, but its handlers read that
        // field only when an item is clicked.
        ContextMenu cmDataset = createContextMenu();

        AnchorPane.setLeftAnchor(btnholder, 0d);
        AnchorPane.setRightAnchor(rightholder, 0d);
        clManagerView.getBpLeftSide().setCenter(mainTab);
        clusterCollectionVC = new ClusterCollectionViewController(this, model.getClusterCollection());
        clManagerView.getBpRightSide().setCenter(rightSplit);
        sentenceReviewSplit.setOrientation(Orientation.VERTICAL);
        clusteringPane.setCenter(clusterCollectionVC.getView());
        rightSplit.setOrientation(Orientation.HORIZONTAL);
        rightSplit.setDividerPositions(0.6);
        menuButton.getStyleClass().add("icon-highlight");
        btnholder.setAlignment(Pos.CENTER_LEFT);
        btnholder.setPadding(new Insets(10d));
        rightholder.setAlignment(Pos.CENTER_RIGHT);
        rightholder.setPadding(new Insets(10d));
        topHolder.getChildren().add(btnholder);
        highlightItems.setPromptText("...highlight");
        clusteringPane.setTop(topHolder);
        clusteringPane.setBottom(rightholder);
        
        // Load all sentences lying within tempClusterBoard
        // This is either the all ItemComponents of an existing Cluster or the
        // search result from the dragboard
        sentenceView.loadSentencesOnChangeIn(DragBoard.getSelectedItem());

        // Load Review belonging to selectd Sentence
        sentenceView.getSelectedItemProperty().addListener((InvalidationListener) c -> {
            // An invalidation listener carries no value, so the current selection is read back
            // from the property.
            AnnotatedText item = sentenceView.getSelectedItemProperty().get();
            if (item != null) {
                // A cancelled Task never reaches SUCCEEDED, so a slower earlier load cannot later
                // replace the review of the newer selection.
                if (reviewLoadingTask != null) {
                    reviewLoadingTask.cancel();
                }
                Task<ReviewModel> task = createReviewLoadingTask(reviewHolder, item.getReviewId());
                reviewLoadingTask = task;
                // Each selection gets its own thread, and the task's state handlers run back on
                // the FX thread.
                new Thread(task).start();
            } else {
                System.out.println("INFO: no sentence selected");
            }
        });
        
        // Re-highlights on every keystroke; clearing the field passes an empty query.
        highlightItems.textProperty().addListener((l) -> {
            clusterCollectionVC.highlightClusterByQuery(highlightItems.getText());
        });
        
        highlightItems.setOnKeyPressed(k -> {
            if (k.getCode() == KeyCode.ENTER) {
                // Selecting all the text on Enter lets the next typing replace the query instead
                // of appending to it.
                highlightItems.selectAll();
            }
        });
        
        menuButton.setOnMouseClicked(e -> {
            // The menu opens at the screen coordinates of the click.
            cmDataset.show(menuButton, e.getScreenX(), e.getScreenY());
        });
    }

    /**
     * Start retriving and loading data belonging to a specific dataset
     */
    public void initClusterManager() {
        // The task's call runs on this new thread, while the running, failed and succeeded
        // handlers run on the FX thread.
        Task<Void> clustertingPreparationTask = createClusteringPreparationTask();
        new Thread(clustertingPreparationTask).start();
    }

    public ItemCollectionViewController createItemCollectionViewController() {
        return new ItemCollectionViewController(model.getItemCollection());
    }

    /**
     * Set the top N visible items in item Collection, other items will be
     * filtered from thise view
     *
     * @param n
     */
    public void setTopVisibleItems(int n) {
        // For example, n = 100 keeps the top 100 meta concepts visible and leaves the source size
        // binding unchanged.
        this.model.filterToTopNMetaConcepts(n);
    }
    
    public IntegerBinding totalItemsProperty() {
        return model.getItemSourceCollectionSizeProperty();
    }
    
    public IntegerBinding totalVisibleItemsProperty() {
        return model.getItemFilteredCollectionSizeProperty();
    }

    // TODO: check if this is a propper definition for a singelton
    public static ClusterManagerViewController getInstance() {
        // The first call builds the controller, along with its view and mask, and later calls
        // return the same object.
        if (instance == null) {
            instance = new ClusterManagerViewController();
        }
        return instance;
    }

    /**
     * Creates a Task for loading a review and adds a review to parent when load
     * was successfull or progressbar if is still loading
     */
    private Task<ReviewModel> createReviewLoadingTask(BorderPane parent, int reviewId) {
        Task<ReviewModel> task = new Task<ReviewModel>() {
            @Override
            public ReviewModel call() {
                // Runs on the worker thread, so the API call does not block the UI.
                ReviewModel annText = api.getAnnotatedReviewText(reviewId);
                return annText;
            }
        };

        // Only the center is swapped for a spinner, so the top of the pane is left as it was.
        task.setOnRunning(e -> parent.setCenter(new ProgressIndicator()));

        task.setOnFailed(e -> {
            parent.setCenter(new Text("Review could not be loaded"));
            task.getException().printStackTrace();
        });

        task.setOnSucceeded(e -> {
            try {
                // By the time the succeeded handler runs the task is done, so get returns at once;
                // the catches exist because get declares these checked exceptions.
                ReviewModel annText = task.get();
                ReviewHeaderView rHeader = new ReviewHeaderView(annText.getHeader());
                // Clicking a URL in the header opens it through the host services.
                rHeader.urlTriggerdProperty().addListener(cl -> browseUrl(rHeader.getUrlTriggerd()));
                ReviewRichTextView tf = new ReviewRichTextView(annText);
                tf.getStyleClass().add("scrollpane-medium");
                tf.setPadding(new Insets(5d));
                // Annotations are applied after the rich text view is built from the model, and
                // before it is placed in the pane.
                tf.applyReviewAnnotations();
                parent.setTop(rHeader);
                parent.setCenter(tf);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (ExecutionException ex) {
                ex.printStackTrace();
            }
        });
        return task;
    }

    /**
     * Browse to a given URL
     *
     * @param url
     */
    private void browseUrl(String url) {
        HostServicesProvider.getHostServices().showDocument(url);
    }

    // Setup Task for preparing Clustering
    // this api call can take some seconds if id list of clustering exceeds
    // thousands
    private Task<Void> createClusteringPreparationTask() {
        // A fresh model is built for each attempt and is handed to the view only on success, so a
        // failed attempt never reaches initClusterManagerView.
        ClusterManagerModel dsM = new ClusterManagerModel();

        Task<Void> t = new Task<Void>() {
            @Override
            public Void call() {
                dsM.initData(getClusteringType(), getTopNLimit());
                return null;
            }
        };

        t.setOnRunning(e -> maskScreen("Please wait ... preparing clustering", true));
        t.setOnFailed(e -> {
            // The retry message is shown without a spinner; calling initClusterManager again
            // starts a new attempt with a new model.
            maskScreen("Problem during clustering preparation. Please try again!", false);
            t.getException().printStackTrace();
        });
        t.setOnSucceeded(e -> {
            // The mask is removed before the view is built from the prepared model.
            unmaskScreen();
            initClusterManagerView(dsM);
        });

        return t;
    }

    private ContextMenu createContextMenu() {
        ContextMenu cmDataset = new ContextMenu();

        Menu mSort = new Menu("Sort");
        MenuItem miSortName = new MenuItem("by Name 2");
        MenuItem miSortStrength = new MenuItem("by Strength");

        mSort.getItems().addAll(miSortName, miSortStrength);

        Menu mExport = new Menu("Export");
        mExport.setDisable(true);
        MenuItem miExportAll = new MenuItem("All Cluster");
        MenuItem miExportSelected = new MenuItem("Selected Cluster");
        mExport.getItems().addAll(miExportAll, miExportSelected);
        MenuItem miDeleteCluster = new MenuItem("Remove Cluster");
        MenuItem miRefreshCluster = new MenuItem("Refresh Metrics");
        miRefreshCluster.setGraphic(GlyphsDude.createIcon(FontAwesomeIcon.REFRESH));

        cmDataset.getItems().addAll(mExport, mSort, miDeleteCluster, miRefreshCluster);

        miDeleteCluster.setOnAction(e -> {
            clusterCollectionVC.deleteSelectedClusters();
        });
        
        miSortStrength.setOnAction(e -> {
            clusterCollectionVC.toggleSortClusterByDegree();;
        });

        miSortName.setOnAction(e -> {
            clusterCollectionVC.toggleSortClusterByName();
        });
        
        // Recomputes the strength of every cluster through the model, not through the cluster
        // collection controller.
        miRefreshCluster.setOnAction(e -> {
            model.updateAllClustersStrength();
        });
        
        return cmDataset;
    }
    
    // Global Mask
    public void maskScreen(String message, boolean showProgress) {
        // Makes the mask visible, chooses whether the spinner shows, and sets its message, all in
        // one call.
        masker.setVisible(true);
        masker.setProgressVisible(showProgress);
        masker.setText(message);
    }

    public void unmaskScreen() {
        masker.setVisible(false);
    }

    public Parent getView() {
        return clManagerView;
    }
    
    public void showNotification(String messageText, int hideAfterMillis) {
        clManagerView.getNotificationPane().show(messageText);
        // A value of 0 or less leaves the notification open; 3000, as ClusterViewController
        // passes, hides it after three seconds.
        if (hideAfterMillis > 0) {
            Timeline timeline = new Timeline(
                new KeyFrame(Duration.millis(hideAfterMillis), e -> clManagerView.getNotificationPane().hide())
            );
            timeline.play();
        }
    }
    
    // PROPERTIES
    public IntegerProperty clusteringTypeProperty() {
        return this.clusteringType;
    }
    
    public int getClusteringType() {
        return this.clusteringTypeProperty().get();
    }
    
    public void setClusteringType(int clusteringType) {
        this.clusteringTypeProperty().set(clusteringType);
    }
    
    public IntegerProperty topNLimitProperty() {
        return this.topNLimit;
    }
    
    public int getTopNLimit() {
        return this.topNLimitProperty().get();
    }
    
    public void setTopNLimit(int topNLimit) {
        this.topNLimitProperty().set(topNLimit);
    }
}
