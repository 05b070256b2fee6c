/*
 * Shows a list of AnnotatedText items. Each row is drawn by a custom cell as a wrapping
 * AnnotatedTextFlow, with a light gray bottom border between rows.
 */
package tests.egger.InMap5.Widgets.AnnotatedText.View;

import api.AnnotatedText;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class AnnotatedTextListView extends ListView<AnnotatedText> {

    public AnnotatedTextListView() {
        // A transparent focus color hides the focus ring around the list.
        setStyle("-fx-focus-color: transparent;");
        getStyleClass().add("scrollpane-medium");
        setCellFactory(new Callback<ListView<AnnotatedText>, ListCell<AnnotatedText>>() {
            @Override
            public ListCell<AnnotatedText> call(ListView<AnnotatedText> headerList) {
                return new AnnotatedTextListCell();
            }

        });
    }

    static class AnnotatedTextListCell extends ListCell<AnnotatedText> {

        @Override
        public void updateItem(AnnotatedText item, boolean empty) {
            super.updateItem(item, empty);
            // A new flow is built on every update, because cells are reused for different items.
            if (item != null && !empty) {
                AnnotatedTextFlow text = new AnnotatedTextFlow(item);
                text.setLineSpacing(3);
                setGraphic(text);
                setStyle("-fx-border-color: transparent transparent lightgray transparent;");
            }
            else {
                setGraphic(null);
                setText(null);
                setStyle(null);
            }
        }

    }
}
