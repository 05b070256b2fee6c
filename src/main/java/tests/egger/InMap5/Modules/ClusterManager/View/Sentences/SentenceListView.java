package tests.egger.InMap5.Modules.ClusterManager.View.Sentences;

import api.AnnotatedText;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.ClusterableItemFactory;
import tests.egger.InMap5.Modules.ClusterManager.DragBoard;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Widgets.AnnotatedText.Model.GenericPagerModel;
import tests.egger.InMap5.Widgets.AnnotatedText.View.AnnotatedTextListView;
import tests.egger.InMap5.Widgets.AnnotatedText.View.PagerView;

/**
 * A paged list of the sentences of a cluster item, with a loading and
 * drag-and-drop mask on top.
 */
public class SentenceListView extends StackPane {

    // The number of sentences that are loaded per Page
    private static final int DEFAULT_PAGE_SIZE = 20;
    // The list view displaying the sentences
    private final AnnotatedTextListView sentenceView = new AnnotatedTextListView();
    // The pager model of the sentence list
    private GenericPagerModel pagerModel = new GenericPagerModel(0, DEFAULT_PAGE_SIZE, 0);
    // The task loading the current page
    private Task<List<AnnotatedText>> pageTask;
    /**
     * The same pager view is reused on every load, while the header beside it is rebuilt each
     * time.
     */
    private PagerView pvPager = new PagerView();
    // The drag and drop mask
    private SentenceMasker masker = new SentenceMasker();
    // The placeholder pane for the sentence view
    private final BorderPane uiHolder = new BorderPane();
    // The cluster API reference
    private final ClusterApi api = ClusterApi.getInstance();

    /**
     * Creates a new sentence list view.
     */
    public SentenceListView() {

        // Set the sentence list to the center
        uiHolder.setCenter(sentenceView);
        // Allow multiple selection in the view
        sentenceView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Add the user interface to the layers
        getChildren().addAll(uiHolder, masker);

        // Each selected sentence goes on its own line, with a trailing newline after the last one.
        sentenceView.setOnKeyPressed(e -> {
            // On Ctrl/Cmd+C, copy the selected sentences to the clipboard
            if ((e.isMetaDown() || e.isControlDown()) && e.getCode() == KeyCode.C) {
                StringBuilder clipboardString = new StringBuilder();
                // Add every selected source text of all selected sentences to the clipboard
                List<AnnotatedText> selected = sentenceView.getSelectionModel().getSelectedItems();
                if (selected != null) {
                    for (AnnotatedText s : selected) {
                        clipboardString.append(s.getSourceText() + "\n");
                    }
                    // Add the string to the clipboard
                    ClipboardContent content = new ClipboardContent();
                    content.putString(clipboardString.toString());
                    Clipboard.getSystemClipboard().setContent(content);
                }
            }
        });

        // When something is being dragged over the view...
        setOnDragOver(e -> {
            // ... accept any transfer mode.
            e.acceptTransferModes(TransferMode.ANY);
            e.consume();
        });

        // When the an item has been dragged over the sentence view...
        setOnDragEntered(e -> {
            // ... show the drag-over mask.
            masker.showDraggingView(true);
            e.consume();
        });

        // When the user stops dragging the item...
        setOnDragExited(e -> {
            // ... hide the mask.
            masker.showDraggingView(false);
            e.consume();
        });

        // When the item is dropped on the view...
        setOnDragDropped(e -> {
            // ... retrieve the drag-and-drop data.
            Dragboard db = e.getDragboard();
            // The drop is reported as not completed unless an item was found to load.
            boolean success = false;

            // When the drag-and-drop data contains a string...
            if (db.hasString()) {

                // ... show the loading view.
                masker.showLoadingView(true);

                // And the drag-and-drop string equals "item"...
                if (db.getString().equals("item")) {

                    // Hit the global clipboard object to get the dragged item.
                    List<ClusterableItemModel> cvms = DragBoard.getSelectedItems();

                    // If the drag-and-drop board contains an item...
                    if (!cvms.isEmpty()) {
                        // ... extract the item.
                        ClusterableItemModel itemVM = cvms.get(0);
                        // Load the sentences of the view item.
                        loadSentences(itemVM, itemVM.getStrength());
                        // And finish the drag-and-drop.
                        success = true;
                    }
                }
            }
            e.setDropCompleted(success);
            e.consume();
        });
    }

    /**
     * Returns the selected item of the sentence list view.
     *
     * @return the selected item as read-only property.
     */
    public ReadOnlyObjectProperty<AnnotatedText> getSelectedItemProperty() {
        // Under multiple selection this follows a single item only, the one selected last.
        return sentenceView.getSelectionModel().selectedItemProperty();
    }

    /**
     * Observes the given item property and displays the sentences of the
     * current item whenever it changes.
     *
     * @param item the observed item property.
     */
    public void loadSentencesOnChangeIn(ObjectProperty< ClusterableItemModel> item) {
        // On value change...
        item.addListener(l -> {
            // ... load the sentences of the new item.
            loadSentences(item.get(), item.get().getStrength());
        });
    }

    /**
     * Cleans the values of the sentence view.
     */
    public void clear() {
        // Only the list items are cleared; the header, the pager and any running page load stay.
        sentenceView.getItems().clear();
    }

    /**
     * Loads the sentences of the given the item.
     *
     * @param entity The item whose sentences are to be loaded.
     * @param approxItems The approximate number of sentences.
     */
    public void loadSentences(ClusterableItemModel entity,int approxItems) {

        // Create a new view controller from the item
        ItemViewController entityVC = ClusterableItemFactory.createViewControllerFromModel(entity);
        
        // Each call creates a fresh view controller and a fresh view for the header.
        entityVC.showClusterMembershipsLabelWhen(1);
        
        Label lbSent = new Label("Sentences:");
        lbSent.setStyle("-fx-font-weight:bold; -fx-font-size: 14px");

        // Create the pager view position...
        HBox statusHolder = new HBox();
        statusHolder.setSpacing(5);
        statusHolder.setAlignment(Pos.CENTER_LEFT);
        statusHolder.setPadding(new Insets(5));
        statusHolder.getChildren().addAll(lbSent, entityVC.getView());

        // Adds the pager view and the header
        AnchorPane topHolder = new AnchorPane();
        topHolder.getChildren().add(statusHolder);
        topHolder.getChildren().add(pvPager);
        AnchorPane.setRightAnchor(pvPager, 5d);
        AnchorPane.setLeftAnchor(statusHolder, 5d);

        // Replaces the header of the previous load.
        uiHolder.setTop(topHolder);

        // Show the loading indicator.
        masker.showLoadingView(true);

        // The pager is sized from the approximate count, because the count task below never
        // counts.
        int numberOfItems = approxItems;
        // Create a new pager model
        pagerModel = new GenericPagerModel(0, DEFAULT_PAGE_SIZE, numberOfItems);

        // Create the number of sentence load task
        Task<Integer> t1 = new Task<Integer>() {
            @Override
            public Integer call() {
                // The result is ignored; this task only ends the initial loading state when it
                // succeeds.
                System.err.println("INFO - number of sentences is not counted because of performance issues");
                return -1;
            }
        };
        // Start the count sentence thread
        new Thread(t1).start();

        // Handlers set after start still fire, because task state events reach the FX thread only
        // after this method returns. That holds as long as this method runs on the FX thread.
        t1.setOnSucceeded(e -> {
            pagerModel.setLoading(false);
            masker.showLoadingView(false);
        });

        t1.setOnRunning(e -> {
            pagerModel.setLoading(true);
        });

        // Define the page change listener to retrieve the sentences of each page...
        pagerModel.currentPageProperty().addListener(l -> {
            // ... scroll to the top of the view.
            sentenceView.scrollTo(0);

            // Create a new load sentence task for the current page
            Task<List<AnnotatedText>> t = new Task<List<AnnotatedText>>() {
                @Override
                public List<AnnotatedText> call() {
                    // The page is read when the task runs on its worker thread, not when the task
                    // is created.
                    return api.getSentences(entity, pagerModel.getCurrentPage(), pagerModel.getPageSize());
                }
            };

            // A cancelled task never fires onSucceeded, so a slower earlier page cannot overwrite
            // a newer one. Because pageTask is shared, this also cancels a page still loading for
            // the previous item.
            if (pageTask != null) {
                pageTask.cancel();
            }
            pageTask = t;
            new Thread(t).start();

            t.setOnSucceeded(e -> {
                try {
                    // Set the sentence list.
                    List<AnnotatedText> sentences = t.get();
                    // A new list replaces the old one, so any selection from the previous page is
                    // dropped.
                    sentenceView.setItems(FXCollections.observableArrayList(sentences));
                    pagerModel.setLoading(false);
                    sentenceView.scrollTo(0);
                    masker.showLoadingView(false);
                } catch (Exception e1) {                    
                    e1.printStackTrace();
                }
            });

            // Reset the loading state if the page could not be loaded.
            t.setOnFailed(e -> {
                t.getException().printStackTrace();
                pagerModel.setLoading(false);
                masker.showLoadingView(false);
            });

            // Set the pager state to "loading".
            t.setOnRunning(e -> {
                masker.showLoadingView(true);
                pagerModel.setLoading(true);
            });

        });

        // Load the first sentence page
        pagerModel.nextPage();
        // The first page is loaded only through the page change fired by nextPage, so the listener
        // above must be registered before that call.
        sentenceView.scrollTo(0);
        // Define the sentence pager
        pvPager.setPagerModel(pagerModel);
    }

    /**
     * Sets the loading state of the pager.
     *
     * @param load whether to set the pager to loading state.
     */
    public void setFakePagerLoading(boolean load) {
        // Only changes the pager's loading flag; no page is loaded.
        pagerModel.setLoading(load);
    }

    /**
     * A mask that is displayed during drag-and-drop and as a loading
     * indicator. The mask asks the user to drag an item into the sentence
     * view to trigger drop events.
     */
    class SentenceMasker extends VBox {

        // Header and text labels for the current mask
        private final Label dragItemsLabel2 = new Label();
        private final Label dragItemsLabel = new Label();

        // A loading icon
        private final ProgressIndicator pi = new ProgressIndicator();

        // Create a new share icon that depicts the dragging action
        private final Text icon = GlyphsDude.createIcon(FontAwesomeIcon.SHARE, "40");

        /**
         * Creates a new sentence mask.
         */
        public SentenceMasker() {

            setSpacing(5);
            setAlignment(Pos.CENTER);
            // Mouse-transparent, so the list below still gets clicks and keys while the mask is
            // shown.
            setMouseTransparent(true);
            setStyle("-fx-background-color: rgba(255, 255, 255, 0.85);");

            dragItemsLabel.setStyle("-fx-font-size: 13px; -fx-text-fill: -insius-gray; -fx-font-weight: bold;");

            dragItemsLabel2.setStyle("-fx-font-size: 13px; -fx-text-fill: -insius-gray; -fx-font-weight: bold;");

            icon.getStyleClass().add(0, "icon-orange");

            getChildren().addAll(dragItemsLabel2, icon, dragItemsLabel, pi);

            pi.setVisible(false);

            // Show the dragging view by default.
            showDraggingView(true);
        }

        /**
         * Shows the dragging view.
         *
         * @param dragging true, if the view should be displayed; false
         * otherwise.
         */
        public void showDraggingView(boolean dragging) {
            if (dragging) {
                setHeader("Show Sentences:");
                setText("Drag&Drop Item or Hit 'Space'");
                icon.setVisible(true);
                // The loading view unmanages the icon to free its space, so it is managed again
                // here.
                icon.setManaged(true);
                setProgress(false);
                setVisible(true);
            } else {
                setHeader("");
                setText("");
                // Hiding leaves the icon and progress state as they were; the next show call sets
                // them.
                setVisible(false);
            }
        }

        /**
         * Shows the loading view.
         *
         * @param loading true, if the view should be displayed; false
         * otherwise.
         */
        public void showLoadingView(boolean loading) {
            if (loading) {
                setHeader("");
                icon.setVisible(false);
                icon.setManaged(false);
                setText("... loading sentences");
                setProgress(true);
                setVisible(true);
            } else {
                setHeader("");
                setText("");
                setProgress(false);
                setVisible(false);
            }
        }

        /**
         * Sets the text of the mask.
         *
         * @param text the text to be set.
         */
        public void setText(String text) {
            dragItemsLabel.setText(text);
        }

        /**
         * Sets the header of the mask.
         *
         * @param text the text the header should contain.
         */
        public void setHeader(String text) {
            dragItemsLabel2.setText(text);
        }

        /**
         * Sets the progress indicator visibility.
         *
         * @param progress whether the progress indicator should be displayed.
         */
        public void setProgress(boolean progress) {
            pi.setVisible(progress);
        }
    }
}
