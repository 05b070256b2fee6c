/*
 * Shows a review's text in a read-only, wrapping rich-text area that fills this anchor pane, and
 * paints highlights onto ranges of that text. setReviewModel rebuilds the area for each new model
 * and at once reapplies the highlights from the query list. setReviewMarkerCollection binds that
 * list and repaints on every change to it. applyReviewAnnotations and applyReviewMarkerByRegex are
 * other ways to style the text, and each one starts by clearing all existing styles, so whichever
 * runs last decides what is shown. Repainting by query list also writes match counts and matched
 * flags back onto the query models.
 */
package tests.egger.InMap5.Modules.ReviewInspector.view;

import api.Annotation;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.layout.AnchorPane;

import org.fxmisc.richtext.InlineCssTextArea;

import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.HighlightQueryCollectionModel;
import tests.egger.InMap5.Modules.ReviewInspector.QueryHighlighter.HighlightQueryModel;
import tests.egger.InMap5.Modules.ReviewInspector.model.ReviewModel;

import utils.PatternMarker;

public class ReviewRichTextView extends AnchorPane {

    private ReviewModel model;
    private InlineCssTextArea taReviewText;
    /**
     * Stays null until setReviewMarkerCollection runs; while it is null, applyMarkerByQueryList
     * only clears styles.
     */
    private ObservableList<HighlightQueryModel> queries = null;
    /**
     * Picked by pattern position in applyReviewMarkerByRegex and cycled with modulo, so a fifth
     * pattern gets the first colour again.
     */
    private static final String[] defaultMarkerColors = new String[]{"rgba(150, 230, 30, 0.6)", "rgba(50, 20, 230, 0.6)", "rgba(150, 60, 30, 0.6)", "rgba(50, 2, 30, 0.6)"};
    private static final String DEFAULT_STYLE_TEXTAREA = "-fx-font-size: 17px; -fx-border-color: transparent; -fx-highlight-fill: lightgray;";
    private static final int DEFAULT_PADDING = 10;

    public ReviewRichTextView(ReviewModel model) {
        super();
        setReviewModel(model);
    }

    public void setReviewModel(ReviewModel model) {
        this.model = model;

        // Removing the previous area stops old texts from stacking up in the pane when the model
        // is swapped.
        if (taReviewText != null) {
            getChildren().remove(taReviewText);
        }

        // Each carriage return becomes a space rather than being dropped, so the text keeps its
        // length and offsets into the model's text still line up with the area.
        String inputText = model.getReviewText().replaceAll("\r", " ");
        taReviewText = new InlineCssTextArea(inputText);
        taReviewText.setStyle(DEFAULT_STYLE_TEXTAREA);
        taReviewText.setPadding(new Insets(DEFAULT_PADDING));
        taReviewText.setEditable(false);
        taReviewText.setWrapText(true);
        AnchorPane.setLeftAnchor(taReviewText, 0.0);
        AnchorPane.setRightAnchor(taReviewText, 0.0);
        AnchorPane.setTopAnchor(taReviewText, 0.0);
        AnchorPane.setBottomAnchor(taReviewText, 0.0);
        getChildren().add(taReviewText);
        // If a query list is already bound, the new text is highlighted at once; otherwise this
        // only clears styles.
        applyMarkerByQueryList();
    }

    /**
     * Walks the input and output side by side. An equal character is copied and the output index
     * advances; any other input character becomes a space. The result therefore keeps the input's
     * length. Example: input "a\tb", output "ab" gives "a b". The output's characters must appear
     * in order within the input, or charAt throws once the output index passes its end.
     */
    private String fixInputTextToFixFaultyTextArea(String inputText, String outputText) {
        if (inputText == null || inputText.isEmpty()) {
            return inputText;
        }

        // Equal lengths are taken as no change, without comparing the characters.
        if (inputText.length() == outputText.length()) {
            return inputText;
        }

        StringBuilder newInputText = new StringBuilder();

        int currentOutputIndex = 0;
        List<Character> removedChars = new LinkedList<>();

        for (int currentInputIndex = 0; currentInputIndex < inputText.length(); currentInputIndex++) {
            char inputChar = inputText.charAt(currentInputIndex);
            char outputChar = outputText.charAt(currentOutputIndex);

            if (inputChar == outputChar) {
                currentOutputIndex++;
                newInputText.append(inputChar);
            } else {
                removedChars.add(inputChar);
                newInputText.append(' ');
            }
        }

        return newInputText.toString();
    }

    /**
     * Clears all styles, then applies each annotation's CSS over its range, with the end index
     * treated as inclusive.
     */
    public void applyReviewAnnotations() {
        taReviewText.clearStyle(0, taReviewText.getText().length());

        if (model.hasAnnoations()) {

            List<Annotation> annotations = model.getAnnotations().getAnnotations();

            for (Annotation ann : annotations) {
                // Reversed ranges are swapped in place, so the annotation objects themselves are
                // changed.
                if (ann.getStartIndex() > ann.getEndIndex()) {
                    int temp = ann.getStartIndex();
                    ann.setStartIndex(ann.getEndIndex());
                    ann.setEndIndex(temp);

                }
            }

            // Sorts the returned list in place by start index.
            annotations.sort((Annotation a1, Annotation a2) -> Integer.compare(a1.getStartIndex(), a2.getStartIndex()));
            int textlength = taReviewText.getText().length();

            for (Annotation ann : annotations) {
                // Because the end is inclusive, end + 1 must not exceed the length. Example: with
                // length 10, end 9 styles [9,10), but end 10 is logged and skipped.
                if (textlength < ann.getEndIndex() + 1 || textlength < ann.getStartIndex()) {
                    System.err.println("annotation goes beyond the textlength:" + textlength + " start:" + ann.getStartIndex() + " end:" + ann.getEndIndex());
                } else {
                    taReviewText.setStyle(ann.getStartIndex(), ann.getEndIndex() + 1, ann.getCss());
                }
            }

        }
    }

    /**
     * A blank input gives no patterns. Input lacking either '<' or '>' becomes one trimmed,
     * case-sensitive pattern. Otherwise it is split on runs of angle brackets, and each non-blank
     * piece becomes a case-insensitive pattern. Example: "<good> <bad>" splits into "", "good", "
     * " and "bad", giving two patterns. A syntax error is logged and ends parsing, and the
     * patterns built so far are returned.
     */
    private List<Pattern> createRegexPattern(String regex) {
        List<Pattern> patterns = new LinkedList<>();

        try {
            if (regex == null || regex.trim().length() <= 0) {
                return patterns;
            }

            if (!regex.contains("<") || !regex.contains(">")) {
                Pattern p = Pattern.compile(regex.trim());
                patterns.add(p);
                return patterns;

            }

            // split by < >
            String[] split = regex.split("[<>]+");

            if (split == null) {
                return patterns;
            }

            // add as regex pattern
            for (String pat : split) {
                if (pat == null || pat.trim().isEmpty()) {
                    continue;
                }
                Pattern p = Pattern.compile(pat.trim(), Pattern.CASE_INSENSITIVE);
                patterns.add(p);

            }

            return patterns;

        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("error in regex - review marker failed");
        }

        return patterns;
    }

    /**
     * Clears all styles before drawing, so an empty or invalid regex just removes the highlights.
     */
    public void applyReviewMarkerByRegex(String regex) {
        String reviewText = taReviewText.getText();
        List<Pattern> lpReviewRegex = createRegexPattern(regex);

        // remove previous styles
        taReviewText.clearStyle(0, reviewText.length());

        if (lpReviewRegex == null || lpReviewRegex.isEmpty()) {
            return;
        }

        int i = 0;
        // iterate over all available pattern
        for (Pattern p : lpReviewRegex) {
            Matcher m = p.matcher(reviewText);

            while (m.find()) {
                int start = m.start();
                int end = m.end();
                taReviewText.setStyle(start, end, "-fx-effect: dropshadow(gaussian," + defaultMarkerColors[i % defaultMarkerColors.length] + ", 3, 1, 0, 0);");

            }
            // The colour index moves per pattern, not per match, so all hits of one pattern share
            // a colour.
            i++;
        }
    }

    /**
     * Repaints from scratch: clears the styles, then marks every match of every query in that
     * query's colour. Queries are processed in list order, so a later query restyles ranges that
     * overlap an earlier one. A query that throws is logged and skipped, and the rest still run.
     */
    public void applyMarkerByQueryList() {
        String reviewText = taReviewText.getText();

        // remove previous styles
        taReviewText.clearStyle(0, taReviewText.getText().length());

        if (queries == null) {
            return;
        }

        for (HighlightQueryModel query : queries) {

            String regex = query.getQuery();
            // The count is reset before the blank check, so a blank query shows 0 while its
            // matched flag keeps its old value.
            query.setMatchCount(0);

            try {

                if (regex == null || regex.trim().length() <= 0) {
                    continue;
                }

                PatternMarker p = new PatternMarker(regex);
                Matcher m = p.matcher(reviewText);

                boolean found = false;

                while (m.find()) {
                    query.setMatchCount(query.getMatchCount() + 1);

                    int start = m.start();
                    int end = m.end();
                    found = true;
                    taReviewText.setStyle(start, end, "-fx-effect: dropshadow(gaussian," + query.getColor() + ", 3, 1, 0, 0);");

                }

                // Reached only if matching did not throw; on an exception the matched flag is left
                // as it was.
                query.setHasMatched(found);

            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("error in regex - review marker failed");
            }
        }

    }

    /**
     * Doesn't repaint right away; highlights follow on the next list change or the next
     * setReviewModel. Update changes are only reported if the list was built with an extractor.
     */
    public void setReviewMarkerCollection(HighlightQueryCollectionModel queryModel) {
        this.queries = queryModel.getQueryList();

        queries.addListener((ListChangeListener) (ListChangeListener.Change c) -> {
            // Any add, removal or update triggers a full repaint, so a replacement, which is both
            // an add and a removal, repaints twice.
            while (c.next()) {
                if (c.wasAdded()) {
                    System.out.println("applying");
                    applyMarkerByQueryList();
                }
                if (c.wasRemoved()) {
                    System.out.println("removing");
                    applyMarkerByQueryList();

                }
                if (c.wasUpdated()) {
                    System.out.println("updated");
                    applyMarkerByQueryList();

                }
            }
        });
    }

}
