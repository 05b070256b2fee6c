/*
 * Tree table that lists ItemViewController items under a hidden root ConceptTreeItem whose
 * filtered children form the visible top level. addItems wraps controllers in lazily expanding
 * tree items and feeds the root's source list, and any change to the filtered list clears the
 * selection. The models of selected items are handed to the shared DragBoard, either by a row drag
 * or, for the single current item, by pressing Space. Every column receives the whole row value
 * and its cell factory extracts what to show; query and score columns are added only when
 * requested.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TreeTable;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

import tests.egger.InMap5.Modules.ClusterManager.DragBoard;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryView;

public class ConceptTreeTableView<T> extends TreeTableView<Object> {

    /**
     * Its value is a plain string, so the root gets no lazy-loading listener. It only holds the
     * top-level items and is hidden by setShowRoot(false).
     */
    private final ConceptTreeItem rootNode = new ConceptTreeItem(new String("root-dummy"));
    private final TreeTableColumn<Object, Object> clmName = new TreeTableColumn<>("Name");
    private final TreeTableColumn<Object, Object> clmQty = new TreeTableColumn<>("#");
    private final TreeTableColumn<Object, Object> clmQuery = new TreeTableColumn<>("Query");
    private final TreeTableColumn<Object, Object> clmMatchScore = new TreeTableColumn<>("Score");

    public void addItems(List<ItemViewController> items, boolean replaceAll) {
        // Clearing first keeps selected indices from pointing at rows that the new items replace
        // or shift.
        getSelectionModel().clearSelection();

        List<TreeItem<Object>> toAdd = new LinkedList<>();
        for (ItemViewController s : items)
            toAdd.add(new ConceptTreeItem(s));

        // New items pass through the root's current predicate, so with an active filter only
        // matching ones appear.
        if (replaceAll)
            rootNode.getSourceChildren().setAll(toAdd);
        else
            rootNode.getSourceChildren().addAll(toAdd);
    }

    public ConceptTreeTableView(boolean showQueryColumns) {

        setShowRoot(false);
        setStyle("-fx-focus-color: transparent;");
        getStyleClass().add("scrollpane-medium");

        // Any change to the visible top level, whether from new items or a new filter predicate,
        // drops the selection.
        rootNode.getFilteredChildren().addListener((InvalidationListener) (c) -> getSelectionModel().clearSelection());
        getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        this.setOnKeyReleased(k -> {
            // Space publishes only the current item's model as the single DragBoard selection;
            // values that are not controllers are ignored.
            if(k.getCode() == KeyCode.SPACE) {
                TreeItem<Object> selection = getSelectionModel().getSelectedItem();

                if (selection == null || !(selection.getValue() instanceof ItemViewController)) return;
                ItemViewController selectedController = (ItemViewController) selection.getValue();

                DragBoard.getSelectedItem().set(selectedController.getModel());
            }
        });

        // Every row starts a drag of the current selection.
        this.setRowFactory(tv -> {

            TreeTableRow<Object> row = new TreeTableRow<>();

            row.setOnDragDetected(e -> {
                startDragFromRow(e);
            });

            return row;
        });


        initializeTreeTableColumns(showQueryColumns);

        setRoot(rootNode);

    }

    private void startDragFromRow(MouseEvent event) {
        List<TreeItem<Object>> selectedItems = this.getSelectionModel().getSelectedItems();

        // With nothing selected, no drag starts at all.
        if ( selectedItems == null || selectedItems.isEmpty() ) return;

        Dragboard db = this.startDragAndDrop(TransferMode.COPY);

        List<ClusterableItemModel> toTransfer = new LinkedList<>();

        // Null entries and non-controller values are skipped, so the transfer list can be shorter
        // than the selection.
        for (TreeItem<Object> item : selectedItems) {
            if ( item != null && item.getValue() instanceof ItemViewController ) {
                ItemViewController controller = (ItemViewController) item.getValue();
                toTransfer.add(controller.getModel());
            }
        }

        // The dragboard content is just a fixed string. The models themselves travel through
        // DragBoard.getSelectedItems(), which is set after the drag has started.
        ClipboardContent content = new ClipboardContent();
        content.putString("item");
        db.setContent(content);

        event.consume();

        DragBoard.getSelectedItems().setAll(toTransfer);
    }


    private void initializeNameColumn() {
        // This 80% width holds only when two columns are shown; initializeTreeTableColumns rebinds
        // it to 40% when the query columns are added.
        clmName.prefWidthProperty().bind(this.widthProperty().multiply(0.8));
        // Each column's value is the tree item's value itself, typically the ItemViewController,
        // so each cell factory decides what to render.
        clmName.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getValue()));
        clmName.setCellFactory(column -> {
            return new TreeTableCell<Object, Object>() {
                @Override protected void updateItem(Object item, boolean empty)
                {
                    super.updateItem(item, empty);

                    if (item != null && !empty) { // <== test for null item and empty parameter
                        if(item instanceof  ItemViewController) {
                            ItemViewController ivc = (ItemViewController) item;
                            ivc.showClusterMembershipsLabelWhen(1);
                            // The controller's own view node is shown as the graphic, so the cell
                            // draws whatever that view contains.
                            setText(" ");
                            setGraphic(ivc.getView());
                        } else {
                            setText(item.toString());
                            setGraphic(null);
                        }
                    } else {
                        setText(null);
                        setGraphic(null);
                    }
                }
            };
        });
    }

    private void initializeDegreeColumn() {
        // Arguments are swapped so an ascending sort lists higher strength first. For example,
        // strengths 5 and 2 give Integer.compare(2, 5) = -1, putting 5 before 2. Non-controller
        // values compare as equal.
        clmQty.setComparator((o1, o2) -> {
            if (o1 instanceof ItemViewController && o2 instanceof ItemViewController) {
                ItemViewController om1 = (ItemViewController) o1;
                ItemViewController om2 = (ItemViewController) o2;

                return Integer.compare(om2.getStrength(), om1.getStrength());

            } else return 0;
        });
        clmQty.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getValue()));
        clmQty.setCellFactory(column -> {
            return new TreeTableCell<Object, Object>() {
                @Override
                protected void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);

                    setGraphic(null);
                    // Non-controller values show "?" instead of a count.
                    if (item != null && !empty) {
                        if (item instanceof ItemViewController) {
                            setText(Integer.toString(((ItemViewController) item).getStrength()));
                        } else
                            setText("?");
                    } else
                        setText(null);
                }
            };
        });
    }

    private void initializeQueryColumn() {
        clmQuery.prefWidthProperty().bind(this.widthProperty().multiply(0.3));
        clmQuery.setComparator((o1, o2) -> {
            if (o1 instanceof ItemViewController && o2 instanceof ItemViewController) {
                ItemViewController om1 = (ItemViewController) o1;
                ItemViewController om2 = (ItemViewController) o2;

                // When a query is missing, Boolean.compare(false, true) = -1 sorts items with a
                // query ahead of those without; two missing queries compare equal.
                if (om1.getQuery() == null || om2.getQuery() == null)
                    return Boolean.compare(om1.getQuery() == null, om2.getQuery() == null);
                // Otherwise items are ordered by their query type's natural order.
                return om1.getQuery().getType().compareTo(om2.getQuery().getType());

            } else return 0;
        });
        clmQuery.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getValue()));
        clmQuery.setCellFactory(column -> {
            return new TreeTableCell<Object, Object>() {

                @Override
                protected void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);

                    setText(null);
                    setGraphic(null);

                    if (!empty && item instanceof ItemViewController) {
                        ItemViewController ivc = (ItemViewController) item;
                        if (ivc.getQuery() != null) {
                            // A new QueryView is built on every cell update rather than reused.
                            setGraphic(new QueryView(ivc.getQuery(), false));
                        }
                    }
                }
            };
        });
    }

    private void initializeScoreColumn() {
        clmMatchScore.prefWidthProperty().bind(this.widthProperty().multiply(0.2));
        clmMatchScore.setComparator((o1, o2) -> {
            if (o1 instanceof ItemViewController && o2 instanceof ItemViewController) {
                ItemViewController om1 = (ItemViewController) o1;
                ItemViewController om2 = (ItemViewController) o2;
                // Sorts ascending by match score, so the lowest score comes first unless the user
                // reverses the sort.
                return Float.compare(om1.getMatchScore(), om2.getMatchScore());
            } else return 0;
        });
        clmMatchScore.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().getValue()));
        clmMatchScore.setCellFactory(column -> {
            return new TreeTableCell<Object, Object>() {
                @Override
                protected void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);
                    setGraphic(null);
                    if (!empty && item instanceof ItemViewController) {
                        // Shows three decimals; for example, a score of 0.12345 displays as 0.123.
                        setText(String.format("%.3f", ((ItemViewController) item).getMatchScore()));
                    } else {
                        setText(null);
                    }
                }
            };
        });
    }

    private void initializeTreeTableColumns(boolean showQueryColumns) {
        initializeNameColumn();
        initializeDegreeColumn();

        getColumns().addAll(clmName, clmQty);

        if (showQueryColumns) {
            initializeQueryColumn();
            initializeScoreColumn();

            // Rebinding replaces the earlier 80% binding, and the four widths 0.4 + 0.1 + 0.3 +
            // 0.2 add up to the full table width.
            clmName.prefWidthProperty().bind(this.widthProperty().multiply(0.4));
            clmQty.prefWidthProperty().bind(this.widthProperty().multiply(0.1));

            getColumns().addAll(clmQuery, clmMatchScore);
        }

    }

    /**
     * FilterComponent sets its predicate on this root, which is why filtering affects only the top
     * level.
     */
    public ConceptTreeItem getFilterTreeItem() {
        return rootNode;
    }

    public IntegerBinding noItemsProperty() {
        // The count follows the filtered list, so it changes with the filter and ignores expanded
        // children.
        return Bindings.size(rootNode.getFilteredChildren());
    }

}
