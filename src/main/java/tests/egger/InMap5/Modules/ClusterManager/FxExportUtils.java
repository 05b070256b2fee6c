/*
 * Builds file names and tabular exports of clusters, with one overview table plus one table per
 * cluster.
 */
package tests.egger.InMap5.Modules.ClusterManager;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.ConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.PhraseModel;

import utils.DateUtils;
import utils.StringUtils;
import utils.TableData;

public class FxExportUtils {

    /**
     * The date-stamped name is cleaned as a whole. An empty suffix adds no dot, so "report" with
     * "" gives a bare name, while "xlsx" appends ".xlsx".
     */
    public static String getFileNameSuggestion(String prefix, String suffix) {
        String suggestion = StringUtils.cleanFilename(prefix+"_"+ DateUtils.dfYearMonthDay.format(new Date(System.currentTimeMillis())));
        if (!suffix.equals("")) {
            suggestion += "."+suffix;
        }
        return suggestion;
    }

    /**
     * Produces a table with the standard four columns, sorted on column index 3 ("% documents")
     * and named after the cluster's display name.
     */
    public static TableData getClusterComponentsTableData(ClusterModel cluster) {
        String[] columnNames = {"name", "type", "# documents", "% documents"};
        TableData td = new TableData(Arrays.asList(columnNames));
        for (ClusterableItemModel cm : cluster.getComponents()) {
            List<Object> row = new LinkedList<>();

            String negString = "";
            if ((cm instanceof ConceptModel || cm instanceof PhraseModel) && ((ConceptModel) cm).isNegated()) {
                negString = "(neg.)";
            }
        }
        td.sortRows(3);
        // The concatenation with an empty string turns a null display name into "null" rather than
        // failing.
        td.setName("" + cluster.getDisplayName());
        return td;


    }

    /**
     * One row per cluster holds the display name, the literal "CLUSTER", the strength, and the
     * normalised strength as a percent (0.25 becomes 25.0). The rows are sorted on that percent
     * column.
     */
    public static TableData getTableDataFromClusterList(List<ClusterModel> clusterList) {
        String[] columnNames = {"name", "type", "# documents", "% documents"};
        TableData td = new TableData(Arrays.asList(columnNames));
        for (ClusterModel cm : clusterList) {
            List<Object> row = new LinkedList<>();
            row.add(cm.getDisplayName());
            row.add("CLUSTER");
            row.add(cm.getStrength());
            row.add(cm.getNormStrength() * 100.0);
            td.addRow(row);
        }
        td.setName("clusters");
        td.sortRows(3);
        return td;
    }

    /**
     * The overview sheet always comes first, followed by one sheet per cluster in list order. An
     * empty list yields only the overview.
     */
    public static List<TableData> composeClusterAndContentTableData(List<ClusterModel> clusterList) {
        List<TableData> sheets = new LinkedList<>();
        TableData tdClusterOverview = getTableDataFromClusterList(clusterList);
        sheets.add(tdClusterOverview);

        for (ClusterModel clm : clusterList) {
            sheets.add(getClusterComponentsTableData(clm));
        }
        return sheets;
    }

}
