/*
 * Renders a source string with highlighted spans inside a TextFlow: plain stretches become Text
 * nodes, and each annotated span becomes a Label styled with that annotation's CSS. Annotations
 * are normalised and sorted by start first, and then the string is walked from left to right.
 */
package tests.egger.InMap5.Widgets.AnnotatedText.View;

import api.AnnotatedText;
import api.Annotation;

import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class AnnotatedTextFlow extends TextFlow {


    public AnnotatedTextFlow(AnnotatedText text) {
        this(text.getSourceText(), text.getAnnotations());
    }

    private AnnotatedTextFlow(String sourceString, List<Annotation> annotations) {
        // ToDo: Add case for overlapping annotation
        for (Annotation ann :
                annotations) {
            // A reversed range is swapped on the Annotation object itself, so the caller's
            // annotations are changed.
            if (ann.getStartIndex() > ann.getEndIndex()) {
                int temp = ann.getStartIndex();
                ann.setStartIndex(ann.getEndIndex());
                ann.setEndIndex(temp);
            }
        }

        // Sorts the list returned by getAnnotations in place, by start index.
        annotations.sort((a1, a2) ->
                a1.getStartIndex() < a2.getStartIndex() ? -1 : 1
        );

        int activeIndex = 0;
        for (Annotation ann :
                annotations) {
            // An annotation that starts before activeIndex overlaps the previous one. No gap text
            // is added for it, and its label repeats the shared characters.
            if (activeIndex <= ann.getStartIndex()) {
                String temp = sourceString.substring(activeIndex, Math.min(ann.getStartIndex(), sourceString.length()));
                if (temp.length() > 0) {
                    getChildren().addAll(new Text(temp));
                }
            }

            // The end index is inclusive. In "hello world", an annotation 6..10 yields Text
            // "hello" plus a space, then Label "world", and activeIndex becomes 11.
            Label lbAnn = new Label(sourceString.substring(ann.getStartIndex(), ann.getEndIndex() + 1));
            lbAnn.setStyle(ann.getCss());
            getChildren().addAll(lbAnn);

            activeIndex = ann.getEndIndex() + 1;
        }

        if (activeIndex < sourceString.length())
            getChildren().addAll(new Text(sourceString.substring(activeIndex, sourceString.length())));

        // Allow multiline wrap
        setMinWidth(0);
        setPrefWidth(1);
    }
}
