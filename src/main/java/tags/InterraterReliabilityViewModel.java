/*
 * Backs the interrater reliability dialog: it holds the topic, two coder names, each coder's tag
 * and optional counter tag, and a list of computed scores. Derived boolean properties, bound once
 * in the constructor, tell the view when computing, removing or exporting is allowed. When both
 * coder tags become selected, the model listens to itself and fills any unset topic or coder name
 * from the longest text shared by the two tag names. Adding a score asks the database for the
 * agreement figures, appends a row and resets the inputs. Exporting writes all rows to one Excel
 * sheet and reports the outcome in an alert.
 */
package tags;

import api.datasets.DatasetInfo;

import general.GenData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.layout.Region;
import javafx.stage.FileChooser;

import utils.TableData;
import utils.UiExportUtils;

/**
 * Implements ChangeListener only to watch its own tag-selection flag; changed ignores every other
 * observable.
 */
public class InterraterReliabilityViewModel implements ChangeListener<Boolean> {

    private ReadOnlyBooleanWrapper isExportPossibleProperty = new ReadOnlyBooleanWrapper();

    private ReadOnlyBooleanWrapper isRemovePossibleProperty = new ReadOnlyBooleanWrapper();

    /**
     * Counter tags and the selected dataset are not part of this condition, so the button can be
     * enabled while neither is set.
     */
    private ReadOnlyBooleanWrapper isInterraterReliabilityComputationPossibleProperty = new ReadOnlyBooleanWrapper();

    /**
     * Watched by changed, which reacts only to this flag going from false to true.
     */
    private ReadOnlyBooleanWrapper isTagSelectionComplete = new ReadOnlyBooleanWrapper();

    private ObjectProperty<GenData> databaseProperty = new SimpleObjectProperty<>();

    private StringProperty topicProperty = new SimpleStringProperty();

    private StringProperty coderOneNameProperty = new SimpleStringProperty();

    private StringProperty coderTwoNameProperty = new SimpleStringProperty();

    private ObjectProperty<ReviewTag> coderOneTagProperty = new SimpleObjectProperty<>();

    private ObjectProperty<ReviewTag> coderTwoTagProperty = new SimpleObjectProperty<>();

    /**
     * The counter tags are optional; only when both are set does addInterraterReliability use the
     * corrected computation.
     */
    private ObjectProperty<ReviewTag> coderOneCounterTagProperty = new SimpleObjectProperty<>();

    private ObjectProperty<ReviewTag> coderTwoCounterTagProperty = new SimpleObjectProperty<>();

    private ObjectProperty<DatasetInfo> selectedDatasetProperty = new SimpleObjectProperty<>();

    private ListProperty<ReviewTag> codeListProperty = new SimpleListProperty<>(FXCollections.observableArrayList(new ArrayList<>()));

    private ListProperty<DatasetInfo> datasetListProperty = new SimpleListProperty<>(FXCollections.observableArrayList(new ArrayList<>()));

    /**
     * Holds the scores built so far; clearDialog leaves it intact, and its rows become the export
     * rows.
     */
    private ListProperty<InterraterReliabilityScore> interraterReliabilityListProperty = new SimpleListProperty<>(FXCollections.observableArrayList(new ArrayList<>()));

    private ObjectProperty<InterraterReliabilityScore> selectedInterraterReliabilityScoreProperty = new SimpleObjectProperty<>();

    /**
     * The database is set before clearDialog so that the code and dataset lists are actually
     * loaded; the passed dataset is kept because clearDialog never resets it.
     */
    public InterraterReliabilityViewModel(GenData db, DatasetInfo dataset) {
        databaseProperty.set(db);
        createBindings();
        clearDialog();
        selectedDatasetProperty.setValue(dataset);
    }

    private void createBindings() {
        isExportPossibleProperty.bind(databaseProperty().isNotNull()
                .and(interraterReliabilityListProperty().emptyProperty().not()));

        isRemovePossibleProperty.bind(databaseProperty().isNotNull()
                .and(selectedInterraterReliabilityScoreProperty().isNotNull()));

        // Topic and both names must be non-null and non-empty, and both main tags chosen.
        isInterraterReliabilityComputationPossibleProperty.bind(databaseProperty().isNotNull()
                .and(topicProperty().isEmpty().not()
                        .and(coderOneNameProperty().isEmpty().not())
                        .and(coderTwoNameProperty().isEmpty().not())
                        .and(coderOneTagProperty().isNotNull())
                        .and(coderTwoTagProperty().isNotNull())));

        isTagSelectionComplete.bind(coderOneTagProperty().isNotNull()
                .and(coderTwoTagProperty().isNotNull()));
        // Adding a ChangeListener makes the bound flag report each real change, which drives the
        // name estimation in changed.
        isTagSelectionComplete.addListener(this);
    }

    /**
     * Without a database this is a no-op; otherwise setAll replaces the whole list so stale tags
     * do not linger.
     */
    public void reloadCodeList() {
        if (databaseProperty().isNull().get()) {
            return;
        }

        List<ReviewTag> codes = getDatabase().getReviewTagMapping();
        codeListProperty.setAll(codes);
    }

    public void reloadDatasetList() {
        if (databaseProperty().isNull().get()) {
            return;
        }

        List<DatasetInfo> schemata = getDatabase().getAvailableReviewDatasets();
        datasetListProperty.setAll(schemata);
    }

    /**
     * Resets every input field, then reloads both choice lists from the database; the selected
     * dataset and the score list are not touched.
     */
    public void clearDialog() {
        topicProperty.setValue(null);
        coderOneNameProperty.setValue(null);
        coderTwoNameProperty.setValue(null);

        clearSelectedCoderTags();

        reloadCodeList();
        reloadDatasetList();
    }

    public void closeDialog() {

    }

    /**
     * Also clears topic and coder names, so after a score is added the form starts empty. Setting
     * both tags to null drops the selection-complete flag, so choosing the next pair triggers
     * estimation again.
     */
    private void clearSelectedCoderTags() {
        coderOneTagProperty().set(null);
        coderTwoTagProperty().set(null);
        coderOneCounterTagProperty().set(null);
        coderTwoCounterTagProperty().set(null);
        this.topicProperty.setValue(null);
        this.coderOneNameProperty.setValue(null);
        this.coderTwoNameProperty.setValue(null);
    }

    /**
     * Returns without changes unless the computation flag is true, any involved tag id is
     * non-negative, and the database returns a non-null result; inputs are cleared only after a
     * score is added.
     */
    public void addInterraterReliability() {
        if (isInterraterReliabilityComputationPossibleProperty.not().get()) {
            return;
        }
        InterraterReliabilityResult result = null;
        // Both counter tags are needed for the corrected path; with only one set, the plain path
        // runs and the lone counter tag is ignored.
        if (coderOneCounterTagProperty.isNotNull().get() && coderTwoCounterTagProperty.isNotNull().get()) {
            ReviewTag rt1 = getCoderOneTag();
            ReviewTag rt2 = getCoderTwoTag();
            ReviewTag rct1 = getCoderOneCounterTag();
            ReviewTag rct2 = getCoderTwoCounterTag();
            if (rt1 == null || rt2 == null || rct1 == null || rct2 == null
                    || rt1.getTagId() < 0 || rt2.getTagId() < 0
                    || rct1.getTagId() < 0 || rct2.getTagId() < 0) {
                return;
            }
            // Ids are passed as coder one's tag, coder one's counter tag, coder two's tag, coder
            // two's counter tag; the selected dataset is not used here.
            result = getDatabase().computeCorrectedInterraterReliability(rt1.getTagId(), rct1.getTagId(), rt2.getTagId(), rct2.getTagId());
        } else {
            ReviewTag rt1 = getCoderOneTag();
            ReviewTag rt2 = getCoderTwoTag();
            if (rt1 == null || rt2 == null || rt1.getTagId() < 0 || rt2.getTagId() < 0) {
                return;
            }
            // The plain path compares the two tags within the selected dataset, passed in its JSON
            // form.
            result = getDatabase().computeInterraterReliability(rt1.getTagId(), rt2.getTagId(), getSelectedDataset().createJsonDataset());
        }
        if (result == null) {
            return;
        }
        // The result's per-coder counts, joint count and kappa become the score, labelled with the
        // current topic and names.
        InterraterReliabilityScore irs = new InterraterReliabilityScore(getTopic(), getCoderOneName(), getCoderTwoName(),
                result.coder1, result.coder2, result.bothCoder, result.cohensKappa);
        getInterraterReliabilityList().add(irs);
        clearSelectedCoderTags();
    }

    public void removeInterraterReliability() {
        if (selectedInterraterReliabilityScoreProperty().isNull().get()) {
            return;
        }
        // ObservableList.remove removes the first element equal to the selection.
        getInterraterReliabilityList().remove(getSelectedInterraterReliabilityScore());
    }

    /**
     * Does nothing if the list is empty or the file dialog is cancelled; otherwise builds one
     * table and shows a success or error alert.
     */
    public void exportInterraterReliability() {
        if (isExportPossibleProperty.not().get()) {
            return;
        }
        List<InterraterReliabilityScore> data = getInterraterReliabilityList();
        if (data == null || data.size() == 0) {
            return;
        }

        File exportFile = selectExportFile();
        if (exportFile == null) {
            return;
        }

        // Seven columns; each row below must add its values in this same order.
        TableData tdData = new TableData(Arrays.asList("topic", "coder 1", "coder 2", "#coder 1", "#coder 2", "agreement", "cohens kappa"));
        tdData.setName("Interrater Reliability");
        for (InterraterReliabilityScore irs : data) {
            // Null entries are skipped instead of writing an empty row.
            if (irs == null) {
                continue;
            }
            List<Object> row = new ArrayList<>(tdData.getNumberOfColumns());
            row.add(irs.getTopic());
            row.add(irs.getCoderOne());
            row.add(irs.getCoderTwo());
            row.add(irs.getPositiveCoderOne());
            row.add(irs.getPositiveCoderTwo());
            row.add(irs.getPositiveBothCoder());
            row.add(irs.getCohensKappa());
            tdData.addRow(row);
        }

        boolean success = UiExportUtils.exportTableDataToExcelFile(getDatabase(), Collections.singletonList(tdData), exportFile);

        if (success) {
            Alert alert = new Alert(AlertType.INFORMATION);
            alert.setTitle("Export done");
            alert.setHeaderText("The export was successful");
            alert.setContentText("The export was saved to\n\n" + exportFile.getAbsolutePath());
            // Lets the dialog grow to its preferred height so the multi-line path text is not cut
            // off.
            alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
            alert.showAndWait();
        } else {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("Export failed");
            alert.setHeaderText("The export failed");
            alert.setContentText("An error occurred during the export !");
            alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
            alert.showAndWait();
        }
    }

    /**
     * Shows a save dialog with no owner window, filtered to .xlsx; returns null when the user
     * cancels.
     */
    private File selectExportFile() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Export interrater reliability");
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Files", "*.xlsx"));

        File selectedFile = fileChooser.showSaveDialog(null);
        return selectedFile;
    }

    /**
     * Kept private so the view cannot swap the database; the bindings observe this property.
     */
    private ObjectProperty<GenData> databaseProperty() {
        return databaseProperty;
    }

    private GenData getDatabase() {
        return databaseProperty().get();
    }

    public StringProperty topicProperty() {
        return topicProperty;
    }

    public String getTopic() {
        return topicProperty().get();
    }

    public StringProperty coderOneNameProperty() {
        return coderOneNameProperty;
    }

    public String getCoderOneName() {
        return coderOneNameProperty().get();
    }

    public StringProperty coderTwoNameProperty() {
        return coderTwoNameProperty;
    }

    public String getCoderTwoName() {
        return coderTwoNameProperty().get();
    }

    public ObjectProperty<DatasetInfo> selectedDatasetProperty() {
        return selectedDatasetProperty;
    }

    public DatasetInfo getSelectedDataset() {
        return selectedDatasetProperty().get();
    }

    public ObjectProperty<ReviewTag> coderOneTagProperty() {
        return coderOneTagProperty;
    }

    public ReviewTag getCoderOneTag() {
        return coderOneTagProperty().get();
    }

    public ObjectProperty<ReviewTag> coderOneCounterTagProperty() {
        return coderOneCounterTagProperty;
    }

    public ReviewTag getCoderOneCounterTag() {
        return coderOneCounterTagProperty().get();
    }

    public ObjectProperty<ReviewTag> coderTwoTagProperty() {
        return coderTwoTagProperty;
    }

    public ReviewTag getCoderTwoTag() {
        return coderTwoTagProperty().get();
    }

    public ObjectProperty<ReviewTag> coderTwoCounterTagProperty() {
        return coderTwoCounterTagProperty;
    }

    public ReviewTag getCoderTwoCounterTag() {
        return coderTwoCounterTagProperty().get();
    }

    /**
     * Exposes a read-only view so the UI can bind to the flag but not set it.
     */
    public ReadOnlyBooleanProperty isExportPossibleProperty() {
        return isExportPossibleProperty.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty isRemovePossibleProperty() {
        return isRemovePossibleProperty.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty isInterraterReliabilityComputationPossibleProperty() {
        return isInterraterReliabilityComputationPossibleProperty.getReadOnlyProperty();
    }

    public final ListProperty<ReviewTag> codeListProperty() {
        return this.codeListProperty;
    }

    public final ObservableList<ReviewTag> getCodeList() {
        return codeListProperty().get();
    }

    public final ListProperty<DatasetInfo> datasetListProperty() {
        return this.datasetListProperty;
    }

    public final ObservableList<DatasetInfo> getDatasetList() {
        return datasetListProperty().get();
    }

    public final ListProperty<InterraterReliabilityScore> interraterReliabilityListProperty() {
        return this.interraterReliabilityListProperty;
    }

    public final ObservableList<InterraterReliabilityScore> getInterraterReliabilityList() {
        return interraterReliabilityListProperty().get();
    }

    public ObjectProperty<InterraterReliabilityScore> selectedInterraterReliabilityScoreProperty() {
        return selectedInterraterReliabilityScoreProperty;
    }

    public InterraterReliabilityScore getSelectedInterraterReliabilityScore() {
        return selectedInterraterReliabilityScoreProperty().get();
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (observable == isTagSelectionComplete) {
            // Only the false-to-true transition, that is, the moment both tags are chosen, starts
            // estimation.
            if (!oldValue && newValue) {
                // tag selection completed
                if (coderOneNameProperty.isEmpty().get()
                        || coderTwoNameProperty.isEmpty().get()
                        || topicProperty.isEmpty().get()) {
                    // not all coder names or topic set, try to estimate by tag names
                    estimateTopicAndCoderNamesByTagNames(getCoderOneTag().getName(),
                            getCoderTwoTag().getName());
                }
            }
        }
    }

    /**
     * Finds the longest common substring by trying every start pair (i, j) and counting matching
     * characters until a mismatch or either string ends; strict > keeps the first longest match in
     * tagName1. That substring is the topic, and each coder name is its tag name with every
     * occurrence of the topic removed. Example: "Sentiment_Alice" and "Sentiment_Bob" share
     * "Sentiment_" (length 10, start 0), leaving "Alice" and "Bob". If nothing matches, max stays
     * 0, the topic is empty and the names are the full tag names.
     */
    private void estimateTopicAndCoderNamesByTagNames(String tagName1, String tagName2) {
        int start = 0;
        int max = 0;
        for (int i = 0; i < tagName1.length(); i++) {
            for (int j = 0; j < tagName2.length(); j++) {
                int x = 0;
                // The bounds check after x++ stops before charAt would run past either string.
                while (tagName1.charAt(i + x) == tagName2.charAt(j + x)) {
                    x++;
                    if (i + x >= tagName1.length() || j + x >= tagName2.length()) {
                        break;
                    }
                }
                if (x > max) {
                    max = x;
                    start = i;
                }
            }
        }
        String topic = tagName1.substring(start, start + max);
        String coder1 = tagName1.replace(topic, "");
        String coder2 = tagName2.replace(topic, "");

        // Runs of underscores or whitespace become one space and the ends are trimmed, so
        // "Sentiment_" becomes "Sentiment".
        topic = topic.replaceAll("[_\\s]+", " ").trim();
        coder1 = coder1.replaceAll("[_\\s]+", " ").trim();
        coder2 = coder2.replaceAll("[_\\s]+", " ").trim();
        // Only null values are filled: a user-typed value, even an empty string, is kept.
        if (topicProperty.isNull().get()) {
            topicProperty.setValue(topic);
        }
        if (coderOneNameProperty.isNull().get()) {
            coderOneNameProperty.setValue(coder1);
        }
        if (coderTwoNameProperty.isNull().get()) {
            coderTwoNameProperty.setValue(coder2);
        }

    }

}
