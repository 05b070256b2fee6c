/*
 * Loads quantitative reports for the currently selected schema and dataset, shows them in a table,
 * exports them to an Excel workbook and draws charts from them. Pressing Load Report starts a
 * background thread that shows a ProgressDialog and calls createReport. That method queries the
 * GenData store, turns the result into a TableModel and posts it to the event thread. There the
 * model is installed, currentReportType and currentReportName are recorded, some columns are
 * hidden and updateVisTypes refreshes the chart choices. The Visualise button reads
 * currentReportType to pick a time-series line chart or a bar, pie or ring chart, built from the
 * table's rows through TableData, and updateChart puts the chart in the upper half of a split
 * pane.
 */
package reporting;

import api.Source;
import api.database.DbNode;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;

import controller.MecemApp;

import general.Concept;
import general.Config;
import general.GenData;
import general.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.time.Year;

import tables.ConceptTableModel;
import tables.WordStatisticTableModel;

import tools.sourceManager.SourceTableModel;

import ui.ProgressDialog;

import utils.ConnectionUtils;
import utils.DialogUtils;
import utils.LayoutUtils;
import utils.ResourceUtils;
import utils.StringUtils;
import utils.SwingUiUtils;
import utils.TableData;
import utils.UiExportUtils;

/**
 * Acts as the ActionListener for its own combo boxes and buttons, and as a MecemApp that hands the
 * framework a main panel and a side panel.
 */
public class ReportsPanel extends MecemApp implements ActionListener {
    /**
     * Report type labels, also used as the items of jcbReportType; updateVisTypes and
     * actionPerformed compare the selected item with these constants by reference, which holds
     * because the combo box holds these very objects.
     */
    private static final String REPORT_MENTIONS_SOURCES = "Mentions per Source";
    private static final String REPORT_MENTIONS_CONCEPTS = "Mentions per Concept";
    private static final String REPORT_MENTIONS_YEAR = "Mentions per Year";
    private static final String REPORT_MENTIONS_MONTH = "Mentions per Month";
    private static final String REPORT_MENTIONS_WEEK = "Mentions per Week";
    private static final String REPORT_MENTIONS_DAY = "Mentions per Day";

    private static final String REPORT_WORD_STATS = "Most frequent Words";
    private static final String REPORT_NOUN_STATS = "Most frequent Nouns";
    private static final String REPORT_ADJ_STATS = "Most frequent Adjectives";
    private static final String REPORT_VERB_STATS = "Most frequent Verbs";

    private static final String REPORT_STATISTICS = "Statistics";

    /**
     * Time unit codes that visualiseReport passes to createTimeSeries to choose the JFreeChart
     * period class (Day, Week, Month or Year) for the first column.
     */
    private static final int TIME_UNIT_DAY = 0;
    private static final int TIME_UNIT_WEEK = 1;
    private static final int TIME_UNIT_MONTH = 2;
    private static final int TIME_UNIT_YEAR = 3;

    /**
     * Chart type labels that updateVisTypes puts into jcbVisType; visualiseTimeSeries and
     * visualiseCategorySeries compare the selected item with them using equals.
     */
    private static final String VIS_LINE_CHART = "Line Chart";
    private static final String VIS_BAR_CHART = "Bar Chart";
    private static final String VIS_PIE_CHART = "Pie Chart";
    private static final String VIS_RING_CHART = "Ring Chart";

    private JComboBox jcbReportType, jcbVisType;
    private JPanel jpMain;
    private JPanel jpSide;
    private JPanel jpChart;
    private JButton jbCreate, jbExport, jbVisualise;

    private JXTable jxtReport;

    /**
     * Filters read by createReport when a report is loaded; actionPerformed makes each one visible
     * only for the report types it affects, so changing them has no effect until Load Report is
     * pressed again.
     */
    private JCheckBox jcbRemoveZeroEntries;
    private JCheckBox jcbShowClasses;
    private JCheckBox jcbShowNeutral;
    private JCheckBox jcbShowDriver;
    private JCheckBox jcbShowConcept;
    
    private JSplitPane jsplitGraph;

    /**
     * Both are set on the event thread once a report model is installed; visualiseReport branches
     * on currentReportType, and currentReportName ("schema - dataset - report type") becomes the
     * chart title.
     */
    private String currentReportType = null;
    private String currentReportName = null;

    /**
     * Fetched once when the panel is built; createReport connects it to the selected schema before
     * each query and exportReport passes it to the Excel exporter.
     */
    private GenData db = Global.dsDatabase.getGenData();

    public ReportsPanel() {
        initUI();
    }

    /**
     * Rebuilds the chart type list for currentReportType: the four time-based mention reports
     * offer only a line chart, the ranking reports offer bar, pie and ring charts, and any other
     * type (Statistics) disables Visualise. With no report loaded it only empties the list and
     * leaves the button as it was.
     */
    private void updateVisTypes() {
        jcbVisType.removeAllItems();

        if (currentReportType == null)
            return;

        // Reference comparison works because currentReportType is assigned from a selected item of
        // jcbReportType, which holds these same constant objects.
        if (currentReportType == REPORT_MENTIONS_DAY ||
                currentReportType == REPORT_MENTIONS_WEEK ||
                currentReportType == REPORT_MENTIONS_MONTH ||
                currentReportType == REPORT_MENTIONS_YEAR) {
            jcbVisType.addItem(VIS_LINE_CHART);
            jcbVisType.setSelectedIndex(0);
            jbVisualise.setEnabled(true);
        } else if (currentReportType == REPORT_MENTIONS_SOURCES ||
                currentReportType == REPORT_MENTIONS_CONCEPTS ||
                currentReportType == REPORT_WORD_STATS ||
                currentReportType == REPORT_NOUN_STATS ||
                currentReportType == REPORT_ADJ_STATS ||
                currentReportType == REPORT_VERB_STATS) {
            jcbVisType.addItem(VIS_BAR_CHART);
            jcbVisType.addItem(VIS_PIE_CHART);
            jcbVisType.addItem(VIS_RING_CHART);
            jcbVisType.setSelectedIndex(0);
            jbVisualise.setEnabled(true);
        } else
            jbVisualise.setEnabled(false);
    }

    /**
     * Builds both panels once. The main panel is a vertical split with the chart area above and
     * the visualisation options plus report table below, with the export button under it. The side
     * panel stacks the report type box, the five filter checkboxes, the Load Report button and two
     * filler panels at the bottom.
     */
    private void initUI() {
        jpMain = new JPanel(new GridBagLayout());
        jpSide = new JPanel(new GridBagLayout());

        jcbReportType = new JComboBox<>();
        jcbReportType.addItem(REPORT_MENTIONS_SOURCES);
        jcbReportType.addItem(REPORT_MENTIONS_CONCEPTS);
        jcbReportType.addItem(REPORT_MENTIONS_YEAR);
        jcbReportType.addItem(REPORT_MENTIONS_MONTH);
        jcbReportType.addItem(REPORT_MENTIONS_WEEK);
        jcbReportType.addItem(REPORT_MENTIONS_DAY);
        jcbReportType.addItem(REPORT_WORD_STATS);
        jcbReportType.addItem(REPORT_NOUN_STATS);
        jcbReportType.addItem(REPORT_ADJ_STATS);
        jcbReportType.addItem(REPORT_VERB_STATS);
        jcbReportType.addItem(REPORT_STATISTICS);
        jcbReportType.setBorder(BorderFactory.createTitledBorder("Report Type"));
        // Every interactive component registers this panel as its listener; actionPerformed tells
        // them apart by event source.
        jcbReportType.addActionListener(this);

        jcbVisType = new JComboBox<>();
        jcbVisType.addActionListener(this);
        // Chart type box and Visualise button stay disabled until createReport installs a first
        // report.
        jcbVisType.setEnabled(false);

        jbVisualise = new JButton("Visualise");
        jbVisualise.addActionListener(this);
        jbVisualise.setEnabled(false);

        JPanel jpVis = new JPanel(new GridBagLayout());
        jpVis.setBorder(BorderFactory.createTitledBorder("Visualisation Options"));
        LayoutUtils.addComponent(jpVis, jbVisualise, 0, 0, 1, 1, 0, 0);
        LayoutUtils.addComponent(jpVis, jcbVisType, 1, 0, 1, 1, 0, 0);
        LayoutUtils.addComponent(jpVis, new JPanel(), 2, 0, 1, 1, 1.0, 0);

        ImageIcon imLoadReport = new ImageIcon(ResourceUtils.getResourceURL("images/icons/folder_open.png"));
        // The folder icon is scaled to 20 by 20 pixels with smooth scaling before it is put on the
        // Load Report button.
        imLoadReport.setImage(imLoadReport.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));

        jbCreate = new JButton("<html><b>Load Report</b></html>", imLoadReport);
        jbCreate.addActionListener(this);

        jbExport = new JButton("Export Report");
        jbExport.addActionListener(this);
        // Export is enabled only once a report has been loaded, since exportReport reads the
        // selected schema and dataset names and the table contents.
        jbExport.setEnabled(false);

        // All filters start hidden; actionPerformed reveals them when a matching report type is
        // chosen.
        jcbRemoveZeroEntries = new JCheckBox("Remove Zero Entries", false);
        jcbRemoveZeroEntries.setVisible(false);
        jcbShowClasses = new JCheckBox("Show Cluster", false);
        jcbShowClasses.setVisible(false);
        jcbShowNeutral = new JCheckBox("Include Neutral Concepts/Driver", false);
        jcbShowNeutral.setVisible(false);
        jcbShowDriver = new JCheckBox("Show Emotion Driver", false);
        jcbShowDriver.setVisible(false);
        // Show Concepts starts selected, so plain concepts appear in the concepts report unless
        // the user clears it, while clusters, neutral nodes and drivers start excluded.
        jcbShowConcept = new JCheckBox("Show Concepts", true);
        jcbShowConcept.setVisible(false);

        jxtReport = new JXTable();

        JScrollPane jspReport = new JScrollPane(jxtReport);
        jspReport.setBorder(BorderFactory.createTitledBorder("Report"));

        JPanel jpBottom = new JPanel(new GridBagLayout());
        LayoutUtils.addComponent(jpBottom, jpVis, 0, 0, 1, 1, 1.0, 0);
        LayoutUtils.addComponent(jpBottom, jspReport, 0, 1, 1, 1, 1.0, 1.0);

        LayoutUtils.addComponent(jpSide, jcbReportType, 0, 1, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(jpSide, jcbRemoveZeroEntries, 0, 2, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(jpSide, jcbShowClasses, 0, 3, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(jpSide, jcbShowNeutral, 0, 4, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(jpSide, jcbShowDriver, 0, 5, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(jpSide, jcbShowConcept, 0, 6, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(jpSide, jbCreate, 0, 7, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(jpSide, new JPanel(), 0, 8, 1, 1, 1.0, 1.0);
        LayoutUtils.addComponent(jpSide, new JPanel(), 0, 9, 1, 1, 1.0, 1.0);

        // create panel for visualisation
        jpChart = new JPanel(new BorderLayout());
        jpChart.setBorder(BorderFactory.createTitledBorder("Visualisation"));
        
        // The split pane lets the user resize chart and table; updateChart resets its divider to
        // the middle each time a chart is drawn.
        jsplitGraph = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jpChart, jpBottom);
        
        LayoutUtils.addComponent(jpMain, jsplitGraph, 0, 1, 1, 1, 1.0, 1.0);
        LayoutUtils.addComponent(jpMain, jbExport, 0, 2, 1, 1, 1.0, 0);

        // currentReportType is still null here, so this only empties the chart type list.
        updateVisTypes();
    }

    @Override
    public JPanel getMainPanel() {
        return jpMain;
    }

    @Override
    public int getViewMode() {
        return 2;
    }

    @Override
    public JPanel getSidePanel() {
        return jpSide;
    }

    @Override
    public String getSidePanelName() {
        return "Quantitative Results".intern();
    }

    /**
     * Create the report for the selected input dataset
     */
    private void createReport() {
        // check if a report type is selected
        String report = (String) jcbReportType.getSelectedItem();
        // Runs on the background thread started by actionPerformed; every early return leaves the
        // previous table, chart and export state untouched.
        if (report == null)
            return;

        // check if dataset is selected
        Object schema = Global.dsDatabase.getSelectedSchema();
        // Nothing happens when no schema or dataset is selected, or when the connection to the
        // selected schema cannot be opened.
        if (schema == null)
            return;
        DatasetInfo di = Global.dsDatabase.getSelectedDataset();
        if (di == null)
            return;

        // connect to database
        if (!ConnectionUtils.connectDatabase(db, schema))
            return;

        // tm stays null when the report type matches no branch or the query returns null or an
        // empty list, and then the displayed report is not replaced.
        TableModel tm = null;
        JsonDataset datasetJSON = di.createJsonDataset();
        if (datasetJSON == null)
            return;

        // Model column indexes to hide once the new model is installed: columns 5 and 6 for the
        // sources report and column 4 for the concepts report.
        List<Integer> disabledRows = new LinkedList<>();

        if (report.equals(REPORT_MENTIONS_SOURCES)) {
            List<Source> sources = db.getSourcesByDataset(datasetJSON);
            if (sources != null && sources.size() > 0) {
                tm = new SourceTableModel(sources);
                disabledRows.add(5);
                disabledRows.add(6);
            }
        } else if (report.equals(REPORT_MENTIONS_CONCEPTS)) {
            // Up to 5000 concept nodes are fetched; each is kept or dropped by exactly one
            // checkbox chosen in order: CLUSTER type uses Show Cluster, NEUTRAL type uses Include
            // Neutral, any other driver uses Show Emotion Driver, and everything else uses Show
            // Concepts. A NEUTRAL node that is also a driver therefore depends only on the neutral
            // box.
            List<DbNode> dbConcepts = db.getTopNConceptsInDataset(datasetJSON, 5000);
            LinkedList<Concept> concepts = new LinkedList<>();
            for (DbNode d1 : dbConcepts) {
            	if (d1.getType().equals("CLUSTER")) {
                	if (jcbShowClasses.isSelected() == false)
                		continue;
                } else if (d1.getType().equals("NEUTRAL")) {
                	if (jcbShowNeutral.isSelected() == false)
                		continue;
                } else if (d1.isDriver()==true) {
                    if (jcbShowDriver.isSelected() == false)
                    	continue;
                } else if (jcbShowConcept.isSelected() == false) {
                    continue;
                }           		
            	// Each kept node is copied into a Concept with its id, names, type, review degree
            	// and normalised review degree narrowed to float.
            	Concept c1 = new Concept(d1.getId(), d1.getName(), d1.getType(), d1.getDisplayName());
                c1.setReviewDegree(d1.getReviewDegree());
                c1.setNormReviewDegree((float)d1.getNormReviewDegree());   
                if (d1.isDriver()){
                	// Drivers keep their base type with "-DRIVER" appended, so a driver of type X
                	// shows as X-DRIVER in the table and in the chart labels built from that
                	// column.
                	c1.setType(c1.getType()+"-DRIVER");            	
                }
                concepts.add(c1);               	
            }
            
            // concepts is created just above and cannot be null; the size check leaves tm null
            // when the filters removed every node.
            if (concepts != null && concepts.size() > 0) {
                tm = new ConceptTableModel(concepts);
                disabledRows.add(4);
            }
        } else if (report.equals(REPORT_WORD_STATS)) {
            // Each word report takes the top 1000 entries of its own query and shows them through
            // WordStatisticTableModel.
            List<WordStatistic> wordStats = db.getTopWordStatistics(datasetJSON, 1000);
            if (wordStats != null && wordStats.size() > 0) {
                tm = new WordStatisticTableModel(wordStats);
            }
        } else if (report.equals(REPORT_NOUN_STATS)) {
            List<WordStatistic> wordStats = db.getTopNounStatistics(datasetJSON, 1000);
            if (wordStats != null && wordStats.size() > 0) {
                tm = new WordStatisticTableModel(wordStats);
            }
        } else if (report.equals(REPORT_ADJ_STATS)) {
            List<WordStatistic> wordStats = db.getTopAdjectiveStatistics(datasetJSON, 1000);
            if (wordStats != null && wordStats.size() > 0) {
                tm = new WordStatisticTableModel(wordStats);
            }
        } else if (report.equals(REPORT_VERB_STATS)) {
            List<WordStatistic> wordStats = db.getTopVerbStatistics(datasetJSON, 1000);
            if (wordStats != null && wordStats.size() > 0) {
                tm = new WordStatisticTableModel(wordStats);
            }
        } else if (report.equals(REPORT_MENTIONS_YEAR)) {
            // Each query row holds a timestamp in milliseconds at index 0 and a count at index 1;
            // it becomes a table row of Date, count and change relative to the previous kept row.
            List<List<Number>> reviewsPerYear = db.getReviewsPerYear(datasetJSON);
            if (reviewsPerYear != null && reviewsPerYear.size() > 0) {
                List<List<Object>> newList = new LinkedList<>();
                int lastCount = 0;
                Calendar cal = Calendar.getInstance();
                for (List<Number> row : reviewsPerYear) {
                    int count = row.get(1).intValue();
                    // A skipped zero row never updates lastCount, so the next change is measured
                    // against the last kept count rather than the zero.
                    if (count == 0 && jcbRemoveZeroEntries.isSelected()) {
                        continue;
                    }
                    List<Object> newRow = new LinkedList<>();
                    cal.setTimeInMillis(row.get(0).longValue());
                    Date d = cal.getTime();
                    newRow.add(d);
                    newRow.add(count);
                    // The row is added to newList before its change value is appended; since the
                    // list holds the same row object, the third cell still appears in the table.
                    newList.add(newRow);
                    // change is count / lastCount - 1: 30 after 20 gives 0.5, 10 after 20 gives
                    // -0.5. The first row, and any row after a kept zero, gets 0 instead of a
                    // division by zero.
                    if (lastCount == 0) {
                        newRow.add(Float.valueOf(0.0f));
                    } else {
                        newRow.add(Float.valueOf((float) count / lastCount - 1.0f));
                    }
                    lastCount = count;
                }
                // newList is empty only when every row was a zero removed by the filter, in which
                // case tm stays null.
                if (newList != null && newList.size() > 0) {
                    String[] columns = new String[]{"year", "mentions", "change"};
                    tm = new ObjectListTableModel(newList, columns);
                }
            }
        } else if (report.equals(REPORT_MENTIONS_MONTH)) {
            // Same conversion as the per-year report, with the first column named "month".
            List<List<Number>> reviewsPerMonth = db.getReviewsPerMonth(datasetJSON);
            if (reviewsPerMonth != null && reviewsPerMonth.size() > 0) {
                List<List<Object>> newList = new LinkedList<>();
                int lastCount = 0;
                Calendar cal = Calendar.getInstance();
                for (List<Number> row : reviewsPerMonth) {
                    int count = row.get(1).intValue();
                    if (count == 0 && jcbRemoveZeroEntries.isSelected()) {
                        continue;
                    }
                    List<Object> newRow = new LinkedList<>();
                    cal.setTimeInMillis(row.get(0).longValue());
                    Date d = cal.getTime();
                    newRow.add(d);
                    newRow.add(count);
                    newList.add(newRow);
                    if (lastCount == 0) {
                        newRow.add(Float.valueOf(0.0f));
                    } else {
                        newRow.add(Float.valueOf((float) count / lastCount - 1.0f));
                    }
                    lastCount = count;
                }
                if (newList != null && newList.size() > 0) {
                    String[] columns = new String[]{"month", "mentions", "change"};
                    tm = new ObjectListTableModel(newList, columns);
                }
            }
        } else if (report.equals(REPORT_MENTIONS_WEEK)) {
            // Same conversion as the per-year report, with the first column named "week".
            List<List<Number>> reviewsPerWeek = db.getReviewsPerWeek(datasetJSON);
            if (reviewsPerWeek != null && reviewsPerWeek.size() > 0) {
                List<List<Object>> newList = new LinkedList<>();
                int lastCount = 0;
                Calendar cal = Calendar.getInstance();
                for (List<Number> row : reviewsPerWeek) {
                    int count = row.get(1).intValue();
                    if (count == 0 && jcbRemoveZeroEntries.isSelected()) {
                        continue;
                    }
                    List<Object> newRow = new LinkedList<>();
                    cal.setTimeInMillis(row.get(0).longValue());
                    Date d = cal.getTime();
                    newRow.add(d);
                    newRow.add(count);
                    newList.add(newRow);
                    if (lastCount == 0) {
                        newRow.add(Float.valueOf(0.0f));
                    } else {
                        newRow.add(Float.valueOf((float) count / lastCount - 1.0f));
                    }
                    lastCount = count;
                }
                if (newList != null && newList.size() > 0) {
                    String[] columns = new String[]{"week", "mentions", "change"};
                    tm = new ObjectListTableModel(newList, columns);
                }
            }
        } else if (report.equals(REPORT_MENTIONS_DAY)) {
            // Same conversion as the per-year report, with the first column named "day".
            List<List<Number>> reviewsPerDay = db.getReviewsPerDay(datasetJSON);
            if (reviewsPerDay != null && reviewsPerDay.size() > 0) {
                List<List<Object>> newList = new LinkedList<>();
                int lastCount = 0;
                Calendar cal = Calendar.getInstance();
                for (List<Number> row : reviewsPerDay) {
                    int count = row.get(1).intValue();
                    if (count == 0 && jcbRemoveZeroEntries.isSelected()) {
                        continue;
                    }
                    List<Object> newRow = new LinkedList<>();
                    cal.setTimeInMillis(row.get(0).longValue());
                    Date d = cal.getTime();
                    newRow.add(d);
                    newRow.add(count);
                    newList.add(newRow);
                    if (lastCount == 0) {
                        newRow.add(Float.valueOf(0.0f));
                    } else {
                        newRow.add(Float.valueOf((float) count / lastCount - 1.0f));
                    }
                    lastCount = count;
                }
                if (newList != null && newList.size() > 0) {
                    String[] columns = new String[]{"day", "mentions", "change"};
                    tm = new ObjectListTableModel(newList, columns);
                }
            }
        } else if (report.equals(REPORT_STATISTICS)) {
            // Statistics rows are shown as returned, as name and value pairs; this report has no
            // chart type.
            List<List<Object>> stats = db.getStatistics(datasetJSON);
            if (stats != null && stats.size() > 0) {
                String[] columns = new String[] {"name", "value"};
                tm = new ObjectListTableModel(stats, columns);
            }
        }

        // The Swing table and controls are updated on the event dispatch thread through
        // invokeLater, not from the background thread that ran the query.
        if (tm != null) {
            final TableModel model = tm;
            SwingUtilities.invokeLater(() -> {
                jbExport.setEnabled(true);
                jbVisualise.setEnabled(true);
                jcbVisType.setEnabled(true);
                jxtReport.setModel(model);

                // report is the item captured at the start of the method, so currentReportType
                // matches the model even if the combo box changed meanwhile.
                currentReportType = report;
                // The title reads the schema, dataset and report type selection at the moment the
                // Runnable runs and is later used as the chart title.
                currentReportName = Global.dsDatabase.getSelectedSchema().toString() + " - " +
                        Global.dsDatabase.getSelectedDataset().getName() + " - " +
                        jcbReportType.getSelectedItem().toString();

                // Every column is made visible first, so no column hidden for an earlier report
                // stays hidden in the new one.
                for (int i = 0; i < jxtReport.getColumnCount(); i++) {
                    jxtReport.getColumnExt(i).setVisible(true);
                }

                if (disabledRows != null && disabledRows.size() > 0) {
                    for (Integer i : disabledRows) {
                        if (i == null) {
                            continue;
                        }
                        // disabledRows holds model indexes, so each is mapped to its current view
                        // position before that column is hidden.
                        jxtReport.getColumnExt(jxtReport.convertColumnIndexToView(i)).setVisible(false);
                    }
                }

                // Called after currentReportType is set so the chart type list matches the newly
                // loaded report.
                updateVisTypes();
            });
        }
    }

    /**
     * Export the report table to Excel
     */
    private void exportReport() {
        // Default file name from report type, schema and dataset, lower-cased with whitespace runs
        // turned into underscores: "Mentions per Year" for schema s1 and dataset d becomes
        // report_mentions_per_year_s1_d.xlsx before cleanFilename is applied.
        String tablename = jcbReportType.getSelectedItem() + "_" + Global.dsDatabase.getSelectedSchema().toString() + "_" +
                Global.dsDatabase.getSelectedDataset().getName();
        tablename = tablename.toLowerCase().trim();
        tablename = tablename.replaceAll("\\s+", "_");
        String filename = StringUtils.cleanFilename("report_" + tablename + ".xlsx");
        File fExport = SwingUiUtils.chooseFile(jpMain, 2, Config.getLastOutputDirectory(), filename, "xlsx");
        // Date cells are written in the granularity of the report: year only for the yearly
        // report, month and year for the monthly one, day, month and year for every other type.
        // The choice follows the combo box selection, not currentReportType.
        String dateFormat = UiExportUtils.DF_DATE_DAY_MONTH_YEAR;
        if (jcbReportType.getSelectedItem().toString().equals(REPORT_MENTIONS_YEAR))
            dateFormat = UiExportUtils.DF_DATE_YEAR;
        else if (jcbReportType.getSelectedItem().toString().equals(REPORT_MENTIONS_MONTH))
            dateFormat = UiExportUtils.DF_DATE_MONTH_YEAR;
        // A null file means the chooser was cancelled, and nothing is exported.
        if (fExport != null) {
            // TableData is read from the JXTable together with a flag that is true when more than
            // one row is selected, the same flag every TableData in this class receives.
            TableData td = new TableData(jxtReport, jxtReport.getSelectedRowCount() > 1);
            td.setName(tablename);
            UiExportUtils.exportTableDataToExcelFile(db, Collections.singletonList(td), fExport, dateFormat);
            DialogUtils.showMessageDialog(jpMain, "Report exported to '" + fExport.getName() + "'.", "Report exported", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Create a time series from the table data
     * @param td JTable data
     * @return time series object
     */
    private TimeSeries createTimeSeries(TableData td, int timeUnit, int valueColumn) {
        // Returns null for null or empty table data.
        if (td == null || td.getNumberOfRows() == 0)
            return null;

        TimeSeries series = new TimeSeries("");

        // Column 0 holds the period, so the value column is raised to at least 1.
        if (valueColumn < 1)
            valueColumn = 1;

        for (List<Object> row : td.getData()) {
            Object o = null;
            // The first cell becomes a JFreeChart period of the requested unit; only the year unit
            // also accepts a non-Date value, parsing its string form as an integer year. Any other
            // non-Date leaves o null.
            Object o1 = row.get(0);
            switch (timeUnit) {
                case TIME_UNIT_WEEK:
                    if (o1 instanceof Date)
                        o = new Week((Date) o1);
                    break;
                case TIME_UNIT_MONTH:
                    if (o1 instanceof Date)
                        o = new Month((Date) o1);
                    break;
                case TIME_UNIT_YEAR:
                    if (o1 instanceof Date)
                        o = new Year((Date) o1);
                    else
                        o = new Year(Integer.parseInt(o1.toString()));
                    break;
                case TIME_UNIT_DAY:
                default:
                    if (o1 instanceof Date)
                        o = new Day((Date) o1);
                    break;
            }
            // A row whose period is null, whose value is not a Number, or whose period is already
            // in the series makes the cast or add throw; the exception is swallowed so that row is
            // dropped and the others still plot. Two dates in the same week both map to one Week,
            // and the second is dropped.
            try {
                series.add((RegularTimePeriod) o, (Number) row.get(valueColumn));
            } catch (Exception e) {
                //ignore exception
            }
        }

        return series;
    }

    /**
     * Each row becomes its own series under a single empty category, so every row is one bar with
     * its own colour and legend entry. The series key is the name columns joined by spaces:
     * idxName {0, 1} on a row starting with "A", "B" gives "A B". A repeated key overwrites the
     * earlier value.
     */
    private CategoryDataset createCategoryDataset(TableData td, int[] idxName, int idxCount) {
        if (td == null || td.getNumberOfRows() == 0)
            return null;
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (List<Object> row : td.getData()) {
            // Rows with fewer than two cells are skipped before any index is read.
            if (row == null || row.size() < 2)
                continue;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < idxName.length; i++) {
                if (i > 0)
                    sb.append(" ");
                sb.append(row.get(idxName[i]).toString());
            }
            dataset.addValue((Number) row.get(idxCount), sb.toString(), "");
        }
        return dataset;
    }

    /**
     * Builds one slice per row, keyed by the name columns joined by spaces and inserted in table
     * order.
     */
    private PieDataset createPieDataset(TableData td, int[] idxName, int idxCount) {
        if (td == null || td.getNumberOfRows() == 0)
            return null;
        DefaultPieDataset dataset = new DefaultPieDataset();
        // i counts only rows that were kept, so insert positions stay contiguous when short rows
        // are skipped.
        int i = 0;
        for (List<Object> row : td.getData()) {
            if (row == null || row.size() < 2)
                continue;
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < idxName.length; j++) {
                if (j > 0)
                    sb.append(" ");
                sb.append(row.get(idxName[j]).toString());
            }
            dataset.insertValue(i++, sb.toString(), (Number) row.get(idxCount));
        }
        return dataset;
    }

    /**
     * Visualise the current report
     */
    private void visualiseReport() {
        // Does nothing before a report has been loaded.
        if (currentReportType == null)
            return;
        // The four time-based reports draw a line chart at their own unit. The concepts report
        // names entries by columns 0 and 1 and takes values from column 2, the other ranking
        // reports use columns 0 and 1, and Statistics has no branch, so nothing is drawn.
        if (currentReportType.equals(REPORT_MENTIONS_DAY)) {
            // line chart
            visualiseTimeSeries(TIME_UNIT_DAY);
        } else if (currentReportType.equals(REPORT_MENTIONS_WEEK)) {
            // line chart
            visualiseTimeSeries(TIME_UNIT_WEEK);
        } else if (currentReportType.equals(REPORT_MENTIONS_MONTH)) {
            // line chart
            visualiseTimeSeries(TIME_UNIT_MONTH);
        } else if (currentReportType.equals(REPORT_MENTIONS_YEAR)) {
            // line chart
            visualiseTimeSeries(TIME_UNIT_YEAR);
        } else if (currentReportType.equals(REPORT_MENTIONS_SOURCES)) {
            visualiseCategorySeries(new int[]{0}, 1);
        } else if (currentReportType.equals(REPORT_MENTIONS_CONCEPTS)) {
            visualiseCategorySeries(new int[]{0, 1}, 2);
        } else if (currentReportType.equals(REPORT_WORD_STATS)) {
            visualiseCategorySeries(new int[]{0}, 1);
        } else if (currentReportType.equals(REPORT_ADJ_STATS)) {
            visualiseCategorySeries(new int[]{0}, 1);
        } else if (currentReportType.equals(REPORT_NOUN_STATS)) {
            visualiseCategorySeries(new int[]{0}, 1);
        } else if (currentReportType.equals(REPORT_VERB_STATS)) {
            visualiseCategorySeries(new int[]{0}, 1);
        }
    }

    private void visualiseCategorySeries(int[] idxName, int idxCount) {
        // The chart type comes from jcbVisType, which is empty, and so null, for report types that
        // updateVisTypes gives no chart.
        String visType = (String)jcbVisType.getSelectedItem();
        if (visType == null)
            return;
        JFreeChart chart = null;
        if (visType.equals(VIS_BAR_CHART)) {
            // Each category chart builds its TableData from the report table with an extra
            // argument of 10 and the multi-row selection flag.
            TableData td = new TableData(jxtReport, 10, jxtReport.getSelectedRowCount() > 1);
            // In a bar chart the value column can be picked by selecting a table column: the view
            // index is mapped to a model index, then raised to at least idxCount. In the concepts
            // report a selected column 3 charts column 3, while a selected column 1 or no
            // selection (-1) charts column 2.
            int selectedColumn = jxtReport.getSelectedColumn();
            if (selectedColumn >= 0)
                selectedColumn = jxtReport.convertColumnIndexToModel(selectedColumn);
            selectedColumn = Math.max(idxCount, selectedColumn);
            CategoryDataset dataset = createCategoryDataset(td, idxName, selectedColumn);
            // Every row is its own series, so the legend is shown only when at most 20 rows are
            // charted.
            boolean showLegend = dataset.getRowCount() <= 20;
            // Axis labels always come from the first two column names, whichever column supplies
            // the values.
            chart = ChartFactory.createBarChart(currentReportName, td.getColumnNames().get(0), td.getColumnNames().get(1),
                    dataset, PlotOrientation.VERTICAL,
                    showLegend, true, false
            );
            chart.setBackgroundPaint(Color.white);
            CategoryPlot plot = chart.getCategoryPlot();
            plot.setBackgroundPaint(Color.white);
            plot.setDomainGridlinePaint(Color.lightGray);
            plot.setRangeGridlinePaint(Color.lightGray);
            plot.setNoDataMessage("No data available");
            NumberAxis occAxis = (NumberAxis) plot.getRangeAxis();
            // Integer tick units keep the count axis from showing fractional ticks.
            occAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            BarRenderer br = (BarRenderer) plot.getRenderer();
            StandardBarPainter sbp = new StandardBarPainter();
            br.setBarPainter(sbp);
            // Fixed colours for series 0 to 10, the first eleven bars; any later series keep the
            // renderer's default colours.
            br.setSeriesPaint(0, new Color(209,242,114));
            br.setSeriesPaint(1, new Color(255,122,115));
            br.setSeriesPaint(2, new Color(255,209,138));
            br.setSeriesPaint(3, new Color(150,191,31));
            br.setSeriesPaint(4, new Color(227,34,24));
            br.setSeriesPaint(5, new Color(251,176,59));
            br.setSeriesPaint(6, new Color(87,117,0));
            br.setSeriesPaint(7, new Color(139,7,0));
            br.setSeriesPaint(8, new Color(178,110,4));
            br.setSeriesPaint(9, new Color(0,0,0));
            br.setSeriesPaint(10, new Color(255,255,255));
            br.setDrawBarOutline(true);
        } else if (visType.equals(VIS_PIE_CHART)) {
            TableData td = new TableData(jxtReport, 10, jxtReport.getSelectedRowCount() > 1);
            // Pie and ring charts always take values from idxCount and ignore the table's column
            // selection.
            PieDataset dataset = createPieDataset(td, idxName, idxCount);
            // The three flags ask ChartFactory for a legend and tooltips but no URL generator; the
            // ring chart below uses the same settings.
            chart = ChartFactory.createPieChart(currentReportName, dataset, true, true, false);
            chart.setBackgroundPaint(Color.white);
            Plot plot = chart.getPlot();
            plot.setBackgroundPaint(Color.white);
            plot.setNoDataMessage("No data available");
        } else if (visType.equals(VIS_RING_CHART)) {
            TableData td = new TableData(jxtReport, 10, jxtReport.getSelectedRowCount() > 1);
            PieDataset dataset = createPieDataset(td, idxName, idxCount);
            chart = ChartFactory.createRingChart(currentReportName, dataset, true, true, false);
            chart.setBackgroundPaint(Color.white);
            Plot plot = chart.getPlot();
            plot.setBackgroundPaint(Color.white);
            plot.setNoDataMessage("No data available");
        }
        // updateChart ignores a null chart, so an unrecognised chart type leaves the current chart
        // on screen.
        updateChart(chart);
    }

    /**
     * Visualise the selected time series as line chart
     * @param timeUnit time unit (TIME_UNIT_DAY, TIME_UNIT_YEAR, etc.)
     */
    private void visualiseTimeSeries(int timeUnit) {
        String visType = (String)jcbVisType.getSelectedItem();
        if (visType == null)
            return;
        JFreeChart chart = null;
        if (visType.equals(VIS_LINE_CHART)) {
            // Unlike the category charts, the line chart reads its TableData without the extra
            // argument of 10.
            TableData td = new TableData(jxtReport, jxtReport.getSelectedRowCount() > 1);
            int selectedColumn = jxtReport.getSelectedColumn();
            if (selectedColumn >= 0)
                selectedColumn = jxtReport.convertColumnIndexToModel(selectedColumn);
            // Column 0 is the period, so the chosen value column is at least 1; a selected
            // "change" column plots the change ratios instead of the counts.
            selectedColumn = Math.max(1, selectedColumn);
            TimeSeries ts = createTimeSeries(td, timeUnit, selectedColumn);

            TimeSeriesCollection dataset = new TimeSeriesCollection(ts);
            chart = ChartFactory.createXYLineChart(currentReportName,
                    td.getColumnNames().get(0), td.getColumnNames().get(1),
                    dataset, PlotOrientation.VERTICAL,
                    false, false, false
            );
            chart.setBackgroundPaint(Color.white);
            XYPlot plot = chart.getXYPlot();
            // The default line renderer is replaced by a spline renderer with precision 5, so
            // points are joined by smooth curves; the cast further down relies on this renderer.
            plot.setRenderer(new XYSplineRenderer(5));
            plot.setBackgroundPaint(Color.white);
            plot.setDomainGridlinePaint(Color.lightGray);
            plot.setRangeGridlinePaint(Color.lightGray);
            plot.setNoDataMessage("no data availible");
            // A DateAxis replaces the default numeric domain axis so the period positions, in
            // milliseconds, are labelled as dates.
            plot.setDomainAxis(new DateAxis(td.getColumnNames().get(0)));

            NumberAxis reviewAxis = (NumberAxis) plot.getRangeAxis();
            reviewAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            XYSplineRenderer renderer = (XYSplineRenderer) plot.getRenderer();
            // Outlines and point shapes are turned off, leaving only the curve.
            renderer.setDrawOutlines(false);
            renderer.setDefaultShapesVisible(false);
        }

        updateChart(chart);
    }

    /**
     * Starts from the standard JFree theme, keeps the style and size of each of its four font
     * tiers but swaps the family for one named font, then applies the theme to the given chart.
     * Java substitutes a default font when the named family is not installed.
     */
    public static void applyChartTheme(JFreeChart chart) {
        StandardChartTheme chartTheme = (StandardChartTheme)StandardChartTheme.createJFreeTheme();

        // now do the actual font change to all elements...

        Font oldExtraLargeFont = chartTheme.getExtraLargeFont();
        Font oldLargeFont = chartTheme.getLargeFont();
        Font oldRegularFont = chartTheme.getRegularFont();
        Font oldSmallFont = chartTheme.getSmallFont();

        Font extraLargeFont = new Font("Arial Unicode MS Emoji", oldExtraLargeFont.getStyle(), oldExtraLargeFont.getSize());
        Font largeFont = new Font("Arial Unicode MS Emoji", oldLargeFont.getStyle(), oldLargeFont.getSize());
        Font regularFont = new Font("Arial Unicode MS Emoji", oldRegularFont.getStyle(), oldRegularFont.getSize());
        Font smallFont = new Font("Arial Unicode MS Emoji", oldSmallFont.getStyle(), oldSmallFont.getSize());

        chartTheme.setExtraLargeFont(extraLargeFont);
        chartTheme.setLargeFont(largeFont);
        chartTheme.setRegularFont(regularFont);
        chartTheme.setSmallFont(smallFont);

        // now apply the theme to all chart
        chartTheme.apply(chart);
    }

    /**
     * Replaces whatever is in the chart area with a new ChartPanel for the chart and resets the
     * split divider to half the height; a null chart leaves everything unchanged.
     */
    private void updateChart(JFreeChart chart) {
        if (chart != null) {
            ChartPanel cp = new ChartPanel(chart);
            jpChart.removeAll();
            jsplitGraph.setDividerLocation(0.5);
            jpChart.add(cp, BorderLayout.CENTER);
            jpChart.repaint();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The three event sources compared first are handled on the event thread; any other
        // source, such as the Load Report button or the chart type box, starts the background
        // thread below.
        Object src = e.getSource();
        // Changing the report type only toggles which filter checkboxes are visible; it loads
        // nothing.
        if (src == jcbReportType) {
            // Reference comparison works because the selected item is one of the constant strings
            // added in initUI.
            if (jcbReportType.getSelectedItem() == REPORT_MENTIONS_DAY ||
            		jcbReportType.getSelectedItem() == REPORT_MENTIONS_WEEK || 
            		jcbReportType.getSelectedItem() == REPORT_MENTIONS_MONTH ||
            		jcbReportType.getSelectedItem() == REPORT_MENTIONS_YEAR) {
            	jcbRemoveZeroEntries.setVisible(true);
            	jcbShowClasses.setVisible(false);
            	jcbShowNeutral.setVisible(false);
                jcbShowDriver.setVisible(false);
	            jcbShowConcept.setVisible(false);
            } else if (jcbReportType.getSelectedItem() == REPORT_MENTIONS_CONCEPTS) {
            	jcbRemoveZeroEntries.setVisible(false);
            	jcbShowClasses.setVisible(true);
            	jcbShowNeutral.setVisible(true);
                jcbShowConcept.setVisible(true);
            	jcbShowDriver.setVisible(true);
            } else {
            	jcbRemoveZeroEntries.setVisible(false);
            	jcbShowClasses.setVisible(false);
            	jcbShowNeutral.setVisible(false);
                jcbShowDriver.setVisible(false);
            	jcbShowConcept.setVisible(false);
            }
        } else if (src == jbVisualise) {
            visualiseReport();
        } else if (src == jbExport) {
            exportReport();
        } else {
            // The thread shows a ProgressDialog, calls createReport only when the source is the
            // Load Report button, then disposes the dialog; for the chart type box it just shows
            // and closes the dialog.
            Thread taskThread = new Thread() {
                @Override
                public void run() {
                    ProgressDialog dialog = new ProgressDialog(Global.mainFrame,
                            "Please wait until task is done ...", "", true);
                    dialog.setVisible(true);

                    Object src = e.getSource();
                    if (src == jbCreate) {
                        createReport();
                    }
                    dialog.dispose();
                    // After the dialog is closed the thread waits one second and then repaints the
                    // chart area; an interruption only prints its stack trace, and the repaint
                    // still runs.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }
                    jpChart.repaint();
                }
            };
            taskThread.start();
        }
    }
}
