/*
 * Builds the fixed base tab, which lists every item of a fresh item collection in a tree pane and
 * lets the user cap how many top items the controller shows. The tab header is bound to the
 * controller's total and visible counts. It shows "All" with the total when they match, and
 * otherwise "Filter" with "visible of total". Clicking the filter icon opens a popover. Its Enter
 * key, Apply button, Reset button and clear icon each end in a call to
 * controller.setTopVisibleItems. The tree is filled once at construction and then refilled with
 * the whole list on each list change.
 */
package tests.egger.InMap5.Modules.ClusterManager.View.TabPane;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.textfield.CustomTextField;

import tests.egger.InMap5.Modules.ClusterManager.View.TreeTable.BaseTreePane;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ClusterManagerViewController;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ItemCollectionViewController;

public class BaseTab extends Tab {
    /**
     * This class manages the main, basic tab of the view, containing all detected concepts without
     * applying any search queries.
     */
    BorderPane bpBase = new BorderPane();
    /**
     * Tree pane built with false as its second argument, whereas QueryTab passes true; it is
     * filled only from baseItems.
     */
    BaseTreePane ctree;
    ClusterManagerViewController controller;

    public BaseTab(ClusterManagerViewController controller, MainTabPane mainTabPane) {
        super("");
        this.controller = controller;
        this.setContent(bpBase);
        // This tab asks the controller for its own item collection; that list feeds the tree here
        // and through the listener below.
        ItemCollectionViewController baseItems = controller.createItemCollectionViewController();
        ctree = new BaseTreePane(mainTabPane, false);
        Label lbResults = new Label();
        // set(0, ...) replaces the first style class instead of adding one, so it relies on the
        // label already having one; a JavaFX Label starts with "label".
        lbResults.getStyleClass().set(0, "tag-badge-small");
        // Example: total 120 and visible 120 gives "120"; total 120 and visible 20 gives "20 of
        // 120".
        lbResults.textProperty().bind(Bindings
                .when(controller.totalItemsProperty().isEqualTo(controller.totalVisibleItemsProperty()))
                .then((controller.totalItemsProperty().asString()))
                .otherwise(controller.totalVisibleItemsProperty().asString().concat(" of ").concat(controller.totalItemsProperty().asString())));
        // Same equality test as the badge, so the word and the count always switch together.
        Label lbText = new Label();
        lbText.textProperty()
                .bind(Bindings.when(controller.totalItemsProperty().isEqualTo(controller.totalVisibleItemsProperty()))
                .then("All").otherwise("Filter"));
        // A plain Text icon acts as the button: it has a hand cursor and a mouse-click handler
        // instead of an action.
        Text filterButton = GlyphsDude.createIcon(FontAwesomeIcon.FILTER);
        filterButton.getStyleClass().add("icon-highlight");
        filterButton.setCursor(Cursor.HAND);
        HBox tabtitleHolder = new HBox(lbText, lbResults, filterButton);
        tabtitleHolder.setSpacing(5);
        tabtitleHolder.setAlignment(Pos.CENTER);
        this.setGraphic(tabtitleHolder);
        this.bpBase.setCenter(ctree);
        // The initial fill passes false; refills from the listener pass true.
        ctree.addItems(baseItems.getItems(), false);
        // addItems gets the full list, not the changed sublist, once per sub-change; a change with
        // three sub-changes calls it three times.
        baseItems.getItems().addListener((ListChangeListener) change -> {
            while (change.next()) {
                ctree.addItems(baseItems.getItems(), true);

            }
        });
        // Each click builds a new popover and new controls, so nothing typed is kept between
        // openings.
        filterButton.setOnMouseClicked(event -> {
            PopOver p = new PopOver();
            BorderPane globalFilterBox = new BorderPane();

            Label filterLabel = new Label("Restrict Clustering Scope to Top N Concepts:");
            filterLabel.setPadding(new Insets(10, 10, 0, 10));

            Button btnApplyFilter = new Button("Apply");
            Button btnResetFilter = new Button("Reset");
            btnApplyFilter.setAlignment(Pos.CENTER);
            CustomTextField minStrength = new CustomTextField();
            minStrength.setAlignment(Pos.CENTER);

            Text clearIcon = GlyphsDude.createIcon(FontAwesomeIcon.CLOSE);
            minStrength.setRight(clearIcon);
            clearIcon.setCursor(Cursor.HAND);
            // The field starts with the current visible count, not the total.
            minStrength.setText("" + controller.totalVisibleItemsProperty().get());

            globalFilterBox.setTop(filterLabel);

            HBox minStrengthHolder = new HBox(5);
            minStrengthHolder.setPadding(new Insets(10));
            minStrengthHolder.setAlignment(Pos.CENTER);
            minStrengthHolder.getChildren().addAll(minStrength, btnApplyFilter, btnResetFilter);
            globalFilterBox.setCenter(minStrengthHolder);

            BorderPane.setAlignment(filterLabel, Pos.CENTER);
            BorderPane.setAlignment(minStrengthHolder, Pos.CENTER);
            p.setContentNode(globalFilterBox);
            minStrength.setPrefWidth(70);
            p.setAnimated(false);
            p.show(filterButton);
            p.setCloseButtonEnabled(true);
            globalFilterBox.layout();
            // Pressing Enter in the field runs the same parse, apply and hide steps as the Apply
            // button.
            minStrength.setOnKeyReleased(keyEvent -> {
                if (keyEvent.getCode() == KeyCode.ENTER) {
                    int min;
                    try {
                        min = Integer.parseInt(minStrength.getText());

                    } catch (NumberFormatException ex) {
                        // Input that is not an integer, such as "abc" or an empty field, falls
                        // back to the total item count. That value is still applied and the
                        // popover still closes. Numbers that do parse, including negative ones,
                        // are passed on unchanged.
                        min = controller.totalItemsProperty().get();
                        minStrength.setText("" + controller.totalItemsProperty().get());
                        minStrength.selectAll();
                    }
                    controller.setTopVisibleItems(min);

                    p.hide();
                }
            });
            // The same logic as the Enter handler, triggered by the button.
            btnApplyFilter.setOnAction(actionEvent -> {
                int min;
                try {
                    min = Integer.parseInt(minStrength.getText());

                } catch (NumberFormatException ex) {
                    min = controller.totalItemsProperty().get();
                    minStrength.setText("" + controller.totalItemsProperty().get());
                    minStrength.selectAll();
                }
                controller.setTopVisibleItems(min);

                p.hide();
            });
            // The clear icon restores the total, like Reset, but leaves the popover open.
            clearIcon.setOnMouseClicked(clickEvent -> {
                controller.setTopVisibleItems(controller.totalItemsProperty().get());
                minStrength.setText("" + controller.totalItemsProperty().get());
                minStrength.selectAll();
            });
            btnResetFilter.setOnAction(actionEvent -> {
                controller.setTopVisibleItems(controller.totalItemsProperty().get());
                minStrength.setText("" + controller.totalItemsProperty().get());
                minStrength.selectAll();
                p.hide();
            });
            // All text is selected whenever the field gains focus, so typing replaces the old
            // number.
            minStrength.focusedProperty().addListener(observable -> {
                if (minStrength.isFocused()) {
                    minStrength.selectAll();
                }
            });
        });

        // The base tab cannot be closed by the user.
        this.setClosable(false);
    }
}
