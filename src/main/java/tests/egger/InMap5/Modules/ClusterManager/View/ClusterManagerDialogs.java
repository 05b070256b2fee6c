/*
 * Static handlers for cluster actions, each built around a modal JavaFX dialog. Confirmation
 * handlers block on showAndWait and then call into the cluster model only if OK was pressed. They
 * report the outcome through the ClusterManagerViewController singleton's notification for 3000
 * ms. Export asks for a target file through a save chooser and writes the cluster's component
 * table to a spreadsheet. The error helpers only show a message and return.
 */
package tests.egger.InMap5.Modules.ClusterManager.View;

import general.GenData;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.FileChooser;

import tests.egger.InMap5.Modules.ClusterManager.FxExportUtils;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ClusterManagerViewController;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ClusterViewController;

import utils.UiExportUtils;

/**
 * No state is held here; every method builds its own dialog, so the methods can be called
 * independently from any controller on the JavaFX thread.
 */
public class ClusterManagerDialogs {
        /**
     * Handles the removal event of cluster components triggered by a user
     *
     * @param cm Model from where components will be removed
     * @param items Components to remove
     */
    public static void handleRemoveComponents(ClusterModel cm, List<ClusterableItemModel> items) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Delete Concepts");
        alert.setHeaderText("Delete " + items.size() + " cluster components ?");

        // The text lists at most 20 names. For example, with 25 items the loop appends 20 lines,
        // then breaks on the 21st with "... and 5 other components". With exactly 20 items, no
        // suffix is added.
        String itemstring = "";
        int counter = 0;
        for (ClusterableItemModel v : items) {
            if (counter >= 20) {
                int number = items.size() - 20;
                itemstring += "... and " + number + " other components\n";
                break;
            }
            itemstring += "\t- " + v.getDisplayName() + "\n";
            counter++;
        }

        alert.setContentText("WARNING: This will permanently remove \n"
                + itemstring + " from cluster '" + cm.getDisplayName() + "'."
                + "This can't be undone.");

        // Blocks until the dialog closes; only the OK button counts as consent, and every other
        // choice takes the abort path.
        Optional<ButtonType> result = alert.showAndWait();

        if (result.get() == ButtonType.OK) {
            // The items are removed only after confirmation, and the notification reports the
            // requested count.
            cm.removeComponentItems(items, true);
            ClusterManagerViewController.getInstance().showNotification("Deleted " + items.size() + " cluster member !", 3000);
        } else {
            ClusterManagerViewController.getInstance().showNotification("Deleting " + items.size() + " cluster member aborted!", 3000);
        }

    }
      /**
     * Triggers export action for a particular cluster
     *
     * @param scene
     * @param cm
     * @param db
     */
    public static void handleExportCluster(Scene scene, ClusterViewController cm, GenData db) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Export");
        // Suggests a file name derived from the cluster's display name with an xls extension.
        fileChooser.setInitialFileName(FxExportUtils.getFileNameSuggestion(cm.getDisplayName(), "xls"));
        // A cancelled chooser returns null, so no export is attempted and success stays false.
        File file = fileChooser.showSaveDialog(scene.getWindow());
        boolean success = false;
        
        if (file != null) {
            // The cluster's component table is wrapped as a one-element list, because the export
            // utility writes a list of tables.
            success = UiExportUtils.exportTableDataToExcelFile(db, Collections.singletonList(FxExportUtils.getClusterComponentsTableData(cm.getModel())), file);
        }
        
        // A notification appears only when the export succeeded; a cancelled or failed export
        // shows nothing.
        if (success) {
            ClusterManagerViewController.getInstance().showNotification("Sucessfully exported: " + cm.getDisplayName() + " to: " + file.getAbsolutePath(), 3000);
        }
    }

    /**
     * Triggers the delete functionality for all selected clusters
     *
     * @param items Selected clusters to delete
     */
    public static void handleDeleteSelectedClusters(List<ClusterModel> items) {
        // A null or empty selection shows an error and deletes nothing.
        if (items == null || items.size() == 0) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setHeaderText("Cannot delete clusters");
            alert.setContentText("No Clusters have been selected. In order to delete clusters, please select one or more cluster");
            alert.showAndWait();
        } else {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Delete Cluster");
            alert.setHeaderText("Delete " + items.size() + " Cluster?");
            // The list is inserted into the text through its string form, so each cluster appears
            // as its own toString output.
            alert.setContentText("WARNING: This will permanently erase cluster(s) "
                    + items + " from your project. \nThis can't be undone.");
            Optional<ButtonType> result = alert.showAndWait();
            if (result.get() == ButtonType.OK) {
                // The count is taken before the loop, and every cluster in the list gets its own
                // deleteCluster call.
                int noOfDeleted = items.size();
                for (ClusterModel cl : items) {
                    cl.deleteCluster();
                }
                ClusterManagerViewController.getInstance().showNotification("Deleted " + noOfDeleted + " cluster", 3000);
            } else {
                ClusterManagerViewController.getInstance().showNotification("Deleting '" + items + "' aborted!", 3000);
            }

        }
    }
    
    
    // Errors
    
    /**
     * Handles error when the project version is too low for clustering
     */
    public static void errorProjectUpgradeNeeded(String projectName) {
        // Shows the project name in the header; the dialog is informational only and changes no
        // state.
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Project Upgrade Needed");
        alert.setHeaderText("Version of project '" + projectName + "' too low.");
        alert.setContentText("Sorry, your project is not yet ready for InMap clustering. Please contact Examplesoft to Upgrade your project.");

        alert.showAndWait();
    }
    
    /**
     * Handles error when no project is selected
     */
    public static void errorNoProjectSelected() {
        // Shown when a project or dataset is missing; it blocks until closed and has no other
        // effect.
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("No project and/or dataset selected");
        alert.setContentText("Please select project and dataset");

        alert.showAndWait();
    }
}
