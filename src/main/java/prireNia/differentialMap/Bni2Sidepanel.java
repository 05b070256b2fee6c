/*
 * Swing side panel that drives a BNI2 differential map, comparing the dataset picked in the global
 * selector with a second one picked in its own DatasetSelector. It builds controls for loading and
 * exporting, axis labels, the interaction mode, view and filter sliders and concept-type
 * visibility, and is itself the listener for them, forwarding each event to the viz. Sliders hold
 * fractional settings as integers scaled by 1000. updateSlider reads the viz state back into
 * slider positions and titles. Load and export run on a background thread and need a schema and a
 * dataset chosen in both selectors; setMouseOverPoint fills the info pane for the hovered point.
 */
package prireNia.differentialMap;

import api.datasets.DatasetInfo;

import general.Config;
import general.DatasetSelector;
import general.GenData;
import general.Global;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ui.ProgressDialog;

import utils.ConnectionUtils;
import utils.DateUtils;
import utils.DialogUtils;
import utils.JSliderSettings;
import utils.LayoutUtils;
import utils.ResourceUtils;
import utils.StringUtils;
import utils.SwingUiUtils;
import utils.TableData;
import utils.UiExportUtils;

public class Bni2Sidepanel extends JPanel implements ActionListener, ChangeListener {
	
	protected static final String BASE_DATASET = "Base Dataset";
	
	private GenData db;
	private BNI2 viz;
	private JRadioButton jrbAbsOcc;
	private JRadioButton jrbNormAbsOcc;
	private JRadioButton jrbDeg;
	private JRadioButton jrbNormDeg;

	private JRadioButton jrbDefault;
	private JRadioButton jrbInverted;

	private ButtonGroup buttonGroup;
	private ButtonGroup bgInvert;
	
	private JButton jbShowBNI2;
	private JButton jbExportXLS;
	
	private JButton jbApplyXAxisNames;
	private JButton jbApplyYAxisNames;
	
	private JButton jbExportComparison;

	private JSlider jsliderZoom;
	private JSlider jsliderScale;
	private JSlider jsliderCutoffFreq;
	private JSlider jsliderMaxCutoffRatio;
	private JSlider jsliderMinCutoffRatio;
	private JSlider jsliderTextSize;
	private JSlider jsliderAxisLength;

	private JTextPane jtpInfo;

	private JPanel panel;

	private JToggleButton jtbShowPro;
	private JToggleButton jtbShowContra;
	private JToggleButton jtbShowNeutral;
	private JToggleButton jtbShowClass;
	
	private JToggleButton jtbConceptDriver;
	private JToggleButton jtbHideConcepts;
	
	private JToggleButton jtbMovement;
	
	private JButton jbUnhideConcepts;
	private JButton jbExportPDF;

	private JSliderSettings jssZoom;
	private JSliderSettings jssScale;
	private JSliderSettings jssCutoffFreq;
	private JSliderSettings jssMaxCutoffRatio;
	private JSliderSettings jssMinCutoffRatio;
	private JSliderSettings jssTextSize;
	private JSliderSettings jssAxisLength;
	
	private JTextField jtfNameXAxis;
	private JTextField jtfNameYAxis;
	
	private DatasetSelector ds2;
	
	/**
	 * Besides db, viz and its axis must already exist, because initPanel calls updateSlider, which
	 * reads them. With a null db no controls are built, the panel stays empty and every control
	 * field stays null.
	 */
	public Bni2Sidepanel(GenData db, BNI2 viz) {
		this.db = db;
		this.viz = viz;
		initPanel();
	}
	
	/**
	 * Returns whatever the field holds now. updateAxisNames overwrites it before a load or an XLS
	 * export, and the user may edit it and press Apply.
	 */
	public String getNameXAxis() {
		return this.jtfNameXAxis.getText();
	}
	
	public String getNameYAxis() {
		return this.jtfNameYAxis.getText();
	}
	
	/**
	 * The same flag is passed to loadBNI and exportBNI, so it only takes effect on the next load
	 * or export.
	 */
	public boolean isInverted() {
		return this.jrbInverted.isSelected();
	}
	
	private void initPanel() {
		if (db != null) {
			// Drops any earlier children so that running this again does not stack a second copy
			// of the controls.
			this.removeAll();
			
			panel = new JPanel();

			buttonGroup = new ButtonGroup();
			
			jrbAbsOcc = new JRadioButton("Absolute Occurence");
			jrbNormAbsOcc = new JRadioButton("Normalized Absolute Occurence");
			jrbDeg = new JRadioButton("Degree");
			jrbNormDeg = new JRadioButton("Normalized Degree");

			jrbAbsOcc.addActionListener(this);
			jrbNormAbsOcc.addActionListener(this);
			jrbDeg.addActionListener(this);
			jrbNormDeg.addActionListener(this);

			// Absolute Occurence starts selected, and the ButtonGroup below keeps exactly one of
			// the four selected from then on.
			jrbAbsOcc.setSelected(true);
			jrbNormAbsOcc.setSelected(false);
			jrbDeg.setSelected(false);
			jrbNormDeg.setSelected(false);

			buttonGroup.add(jrbAbsOcc);
			buttonGroup.add(jrbNormAbsOcc);
			buttonGroup.add(jrbDeg);
			buttonGroup.add(jrbNormDeg);
			
			jbApplyXAxisNames = new JButton("Apply");
			jbApplyXAxisNames.addActionListener(this);
			
			jbApplyYAxisNames = new JButton("Apply");
			jbApplyYAxisNames.addActionListener(this);

			jtpInfo = new JTextPane();
			jtpInfo.setContentType("text/html");
			JScrollPane jspInfo = new JScrollPane(jtpInfo);
			jspInfo.setBorder(BorderFactory.createTitledBorder("Concept Info"));

			ImageIcon imShowPro = new ImageIcon(ResourceUtils.getResourceURL("images/icons/green_circle.png"));
			// Each icon is rescaled to 20x20 so that every button in the panel gets a same-sized
			// image.
			imShowPro.setImage(imShowPro.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			// The third argument starts the toggle selected, so all concept types begin visible.
			// Each later click flips one type through switchClassVisibility.
			jtbShowPro = new JToggleButton("positive", imShowPro, true);
			jtbShowPro.setToolTipText("Show Positive Concepts");
			jtbShowPro.addActionListener(this);

			ImageIcon imShowContra = new ImageIcon(
					ResourceUtils.getResourceURL("images/icons/red_circle.png"));
			imShowContra.setImage(imShowContra.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jtbShowContra = new JToggleButton("negative", imShowContra, true);
			jtbShowContra.setToolTipText("Show Negative Concepts");
			jtbShowContra.addActionListener(this);

			ImageIcon imShowNeutral = new ImageIcon(
					ResourceUtils.getResourceURL("images/icons/yellow_circle.png"));
			imShowNeutral.setImage(imShowNeutral.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jtbShowNeutral = new JToggleButton("neutral", imShowNeutral, true);
			jtbShowNeutral.setToolTipText("Show Neutral Concepts");
			jtbShowNeutral.addActionListener(this);

			ImageIcon imShowCluster = new ImageIcon(
					ResourceUtils.getResourceURL("images/icons/icon_cluster.png"));
			imShowCluster.setImage(imShowCluster.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jtbShowClass = new JToggleButton("cluster", imShowCluster, true);
			jtbShowClass.setToolTipText("Show Classes");
			jtbShowClass.addActionListener(this);
			
			JPanel jpToggleButtons = new JPanel(new GridBagLayout());
			jpToggleButtons.setBorder(BorderFactory.createTitledBorder("Concept Visibility"));

			LayoutUtils.addComponent(jpToggleButtons, jtbShowPro, 0, 0, 1, 1, 0.25, 0.0);
			LayoutUtils.addComponent(jpToggleButtons, jtbShowContra, 1, 0, 1, 1, 0.25, 0.0);
			LayoutUtils.addComponent(jpToggleButtons, jtbShowNeutral, 0, 1, 1, 1, 0.25, 0.0);
			LayoutUtils.addComponent(jpToggleButtons, jtbShowClass, 1, 1, 1, 1, 0.25, 0.0);

			
			// ds2 picks the comparison side only; the base side is always read from
			// Global.dsDatabase.
			this.ds2 = new DatasetSelector(this.db);
			ds2.updateDatabases();

	        ImageIcon imLoadConcepts = new ImageIcon(ResourceUtils.getResourceURL("images/icons/folder_open.png"));
	        imLoadConcepts.setImage(imLoadConcepts.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
	        jbShowBNI2 = new JButton("<html><b>Load Differential Map</b></html>", imLoadConcepts);
			jbShowBNI2.setEnabled(true);
			jbShowBNI2.addActionListener(this);

			// Values are read as value/1000 by sliderChanged: zoom 1000..10000 gives 1.0..10.0,
			// scale 1..1000 gives 0.001..1.0, and the ratios 0..1000 give 0.0..1.0, both starting
			// at 1.0.
			jsliderZoom = new JSlider(1000, 10000, 1000);
			jsliderScale = new JSlider(1, 1000, 1);
			jsliderCutoffFreq = new JSlider(1, 1000, 1);
			jsliderMaxCutoffRatio = new JSlider(0, 1000, 1000);
			jsliderMinCutoffRatio = new JSlider(0, 1000, 1000);
			jsliderTextSize = new JSlider(1, 3000, 1000);
			jsliderAxisLength = new JSlider(1, 1000, 200);
			// Runs before any change listener is attached, so the setValue calls that sync the
			// sliders to the viz do not feed those values straight back into the viz.
			updateSlider();
			jsliderZoom.addChangeListener(this);
			jsliderScale.addChangeListener(this);
			jsliderCutoffFreq.addChangeListener(this);
			jsliderMaxCutoffRatio.addChangeListener(this);
			jsliderMinCutoffRatio.addChangeListener(this);
			jsliderTextSize.addChangeListener(this);
			jsliderAxisLength.addChangeListener(this);

			// Each slider gets a JSliderSettings companion, placed to its left in the layouts
			// below, with the bounds given here.
			jssZoom = new JSliderSettings(jsliderZoom, 1, 100000);
			jssScale = new JSliderSettings(jsliderScale, 1, 1000);
			jssCutoffFreq = new JSliderSettings(jsliderCutoffFreq, 0, 1000);
			jssMaxCutoffRatio = new JSliderSettings(jsliderMaxCutoffRatio, 0, 1000);
			jssMinCutoffRatio = new JSliderSettings(jsliderMinCutoffRatio, 0, 1000);
			jssTextSize = new JSliderSettings(jsliderTextSize, 1, 10000);
			jssAxisLength = new JSliderSettings(jsliderAxisLength, 1, 10000);

			
			JPanel jpFilterSlider = new JPanel(new GridBagLayout());
			jpFilterSlider.setBorder(BorderFactory.createTitledBorder("Filter Options"));

			// Column 0 has weightx 0 and column 1 has weightx 1, so the sliders take all the spare
			// width.
			LayoutUtils.addComponent(jpFilterSlider, jssCutoffFreq, 0, 0, 1, 1, 0.0, 0.0);
			LayoutUtils.addComponent(jpFilterSlider, jsliderCutoffFreq, 1, 0, 1, 1, 1.0, 0.0);
			LayoutUtils.addComponent(jpFilterSlider, jssMaxCutoffRatio, 0, 1, 1, 1, 0.0, 0.0);
			LayoutUtils.addComponent(jpFilterSlider, jsliderMaxCutoffRatio, 1, 1, 1, 1, 1.0, 0.0);
			LayoutUtils.addComponent(jpFilterSlider, jssMinCutoffRatio, 0, 2, 1, 1, 0.0, 0.0);
			LayoutUtils.addComponent(jpFilterSlider, jsliderMinCutoffRatio, 1, 2, 1, 1, 1.0, 0.0);
			
			JPanel jpViewSlider = new JPanel(new GridBagLayout());
			jpViewSlider.setBorder(BorderFactory.createTitledBorder("View Options"));

			LayoutUtils.addComponent(jpViewSlider, jssZoom, 0, 0, 1, 1, 0.0, 0.0);
			LayoutUtils.addComponent(jpViewSlider, jsliderZoom, 1, 0, 1, 1, 1.0, 0.0);
			LayoutUtils.addComponent(jpViewSlider, jssScale, 0, 1, 1, 1, 0.0, 0.0);
			LayoutUtils.addComponent(jpViewSlider, jsliderScale, 1, 1, 1, 1, 1.0, 0.0);
			LayoutUtils.addComponent(jpViewSlider, jssAxisLength, 0, 2, 1, 1, 0.0, 0.0);
			LayoutUtils.addComponent(jpViewSlider, jsliderAxisLength, 1, 2, 1, 1, 1.0, 0.0);
			LayoutUtils.addComponent(jpViewSlider, jssTextSize, 0, 3, 1, 1, 0.0, 0.0);
			LayoutUtils.addComponent(jpViewSlider, jsliderTextSize, 1, 3, 1, 1, 1.0, 0.0);
			
			JPanel jpEditModePanel = new JPanel();
			jpEditModePanel.setLayout(new GridLayout(0, 3));
			jpEditModePanel.setBorder(BorderFactory.createTitledBorder("Action Mode"));
			
			ImageIcon imMovement = new ImageIcon(ResourceUtils.getResourceURL("images/icons/move.png"));
			imMovement.setImage(imMovement.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jtbMovement = new JToggleButton("Move", imMovement);
			jtbMovement.setSelected(true);
			jtbMovement.addActionListener(this);

			ImageIcon imConceptDriver = new ImageIcon(
					ResourceUtils.getResourceURL("images/icons/emotion_driver.png"));
			imConceptDriver.setImage(imConceptDriver.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jtbConceptDriver = new JToggleButton("Emotions", imConceptDriver);
			jtbConceptDriver.setToolTipText("Show emotional drivers");
			jtbConceptDriver.addActionListener(this);

			ImageIcon imHide = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_eye_slash.png"));
			imHide.setImage(imHide.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jtbHideConcepts = new JToggleButton("Hide", imHide);
			jtbHideConcepts.setToolTipText("Hide Concepts");
			jtbHideConcepts.addActionListener(this);

			ImageIcon imUnHide = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_eye.png"));
			imUnHide.setImage(imUnHide.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jbUnhideConcepts = new JButton("Unhide All", imUnHide);
			jbUnhideConcepts.setToolTipText("Unhide all hidden concepts");
			jbUnhideConcepts.addActionListener(this);

			ImageIcon imPdf = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_pdf.png"));
			imPdf.setImage(imPdf.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jbExportPDF = new JButton("Export PDF", imPdf);
			jbExportPDF.addActionListener(this);

			ImageIcon imXls = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_xls.png"));
			imXls.setImage(imXls.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
			jbExportXLS = new JButton("Export XLS", imXls);
			jbExportXLS.setEnabled(true);
			jbExportXLS.addActionListener(this);
			
			jbExportComparison = new JButton("Export Comparison", imXls);
			jbExportComparison.setEnabled(true);
			jbExportComparison.addActionListener(this);

			// Makes Move, Emotions and Hide mutually exclusive. Unhide All and the export buttons
			// share the grid but stay plain buttons.
			ButtonGroup bgModes = new ButtonGroup();
			bgModes.add(jtbMovement);
			bgModes.add(jtbConceptDriver);
			bgModes.add(jtbHideConcepts);
			
			jpEditModePanel.add(jtbMovement);
			jpEditModePanel.add(jtbConceptDriver);
			jpEditModePanel.add(jtbHideConcepts);
			jpEditModePanel.add(jbUnhideConcepts);
			jpEditModePanel.add(jbExportXLS);
			jpEditModePanel.add(jbExportComparison);

			panel.setLayout(new GridBagLayout());
			
			JPanel jpInvert = new JPanel(new GridLayout(0, 2));
			

	        jtfNameXAxis = new JTextField();
			jtfNameYAxis = new JTextField();
			
			
			// Default starts selected, so loads use the non-inverted relation unless the user
			// picks Inverted.
			bgInvert = new ButtonGroup();
			jrbDefault = new JRadioButton("Default");
			jrbInverted = new JRadioButton("Inverted");
			bgInvert.add(jrbDefault);
			bgInvert.add(jrbInverted);
			jrbDefault.setSelected(true);
			jpInvert.add(jrbDefault);
			jpInvert.add(jrbInverted);
			jpInvert.setBorder(BorderFactory.createTitledBorder("Driver Relations"));
			
			JPanel jpLoad = new JPanel(new GridLayout(2, 1));
			jpLoad.add(jbShowBNI2);

			JPanel jpAxisLabels = new JPanel(new GridBagLayout());
			jpAxisLabels.setBorder(BorderFactory.createTitledBorder("Axis Labels"));
			LayoutUtils.addComponent(jpAxisLabels, new JLabel("X-Axis Label: "),0, 1, 1, 1, 0.0, 0);
			LayoutUtils.addComponent(jpAxisLabels, jtfNameXAxis,1, 1, 1, 1, 1.0, 0);
			LayoutUtils.addComponent(jpAxisLabels, jbApplyXAxisNames,2, 1, 1, 1, 0.0, 0);
			LayoutUtils.addComponent(jpAxisLabels, new JLabel("Y-Axis Label: "),0, 2, 1, 1, 0.0, 0);
			LayoutUtils.addComponent(jpAxisLabels, jtfNameYAxis,1, 2, 1, 1, 1.0, 0);
			LayoutUtils.addComponent(jpAxisLabels, jbApplyYAxisNames,2, 2, 1, 1, 0.0, 0);
			
			JPanel jp2ndProject = new JPanel(new GridBagLayout());
			jp2ndProject.setBorder(BorderFactory.createTitledBorder("Compare to: "));
			LayoutUtils.addComponent(jp2ndProject, this.ds2, 0, 0, 3, 2, 1.0, 0);
			
			// Stacks the sections in rows 0 to 8. Only the info pane has weighty 1.0, so it
			// absorbs all extra height.
			LayoutUtils.addComponent(panel, jp2ndProject, 0, 0, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jpInvert, 0, 1, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jpLoad, 0, 2, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jpAxisLabels, 0, 3, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jpEditModePanel, 0, 4, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jpViewSlider, 0, 5, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jpFilterSlider, 0, 6, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jpToggleButtons, 0, 7, 2, 1, 1.0, 0);
			LayoutUtils.addComponent(panel, jspInfo, 0, 8, 2, 1, 1.0, 1.0);

			this.setLayout(new BorderLayout());
			this.add(panel, BorderLayout.CENTER);
		}
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Captured because inside the anonymous Thread below, this refers to the thread and not
		// the panel.
		final JPanel sidePanel = this;
		final Object src = e.getSource();

		if (src == jbApplyXAxisNames) {
			viz.updateXAxisName();
		} else if (src == jbExportPDF) {
			viz.selectFileToExport();
		} else if (src == jtbMovement) {
			viz.setMode("movement");
		} else if (src == jtbConceptDriver) {
			viz.setMode("conceptDriver");
		} else if (src == jtbHideConcepts) {
			viz.setMode("hideConcepts");
		} else if (src == jbUnhideConcepts) {
			viz.unhideAll();
		} else if (src == jbApplyYAxisNames) {
			viz.updateYAxisName();
		} else if (src == jtbShowPro || src == jtbShowContra || src == jtbShowNeutral || src == jtbShowClass) {
			stateChanged(new ChangeEvent(src));
		} else {
			// long-running load and export tasks run off the event thread behind a progress dialog
			Thread taskThread = new Thread() {
				@Override
				public void run() {
					ProgressDialog dialog = new ProgressDialog(Global.mainFrame, "Please wait ...", "", true);
					dialog.setVisible(true);
					
					// Axis names are refreshed from the current selections before loading. Doing
					// so also reconnects db, ending on the comparison schema when one is selected.
					if (src == jbShowBNI2) {
						updateAxisNames();
						Object db1 = Global.dsDatabase.getSelectedSchema();
						Object db2 = ds2.getSelectedSchema();
						DatasetInfo di1 = Global.dsDatabase.getSelectedDataset();
						DatasetInfo di2 = ds2.getSelectedDataset();

						// All four must be non-null. If any selector lacks a schema or a dataset,
						// only the info dialog appears and the viz is left unchanged.
						if (db1 != null && db2 != null && di1 != null && di2 != null) {
							viz.loadBNI(db1, db2, di1, di2, jrbInverted.isSelected());
						} else {
							DialogUtils.showMessageDialog(null, "Please select Databases and/or Datasets to compare!", "OK", JOptionPane.INFORMATION_MESSAGE);
						}
					} else if (src == jbExportXLS) {
						updateAxisNames();
					
						Object db1 = Global.dsDatabase.getSelectedSchema();
						Object db2 = ds2.getSelectedSchema();
						DatasetInfo di1 = Global.dsDatabase.getSelectedDataset();
						DatasetInfo di2 = ds2.getSelectedDataset();
						
						if (db1 != null && db2 != null && di1 != null && di2 != null) {
							// Builds a default name such as differential_<X label>_<Y
							// label>_<date>.xlsx from the freshly updated axis texts, then passes
							// it through cleanFilename.
							String filename = StringUtils.cleanFilename("differential_" + getNameXAxis() + "_" + getNameYAxis() + "_" + DateUtils.dfYearMonthDay.format(new Date(System.currentTimeMillis())) + ".xlsx");
					        
					        File f = SwingUiUtils.chooseFile(Global.mainFrame, 2, Config.getLastOutputDirectory(), filename, "xlsx");
							viz.exportBNI(db1, db2, di1, di2,  jrbInverted.isSelected(), f);
						} else {
							DialogUtils.showMessageDialog(null, "Please select Databases and/or Datasets to compare!", "OK", JOptionPane.INFORMATION_MESSAGE);
						}
						
					} else if (src == jbExportComparison) {
						Object db1 = Global.dsDatabase.getSelectedSchema();
						Object db2 = ds2.getSelectedSchema();
						DatasetInfo di1 = Global.dsDatabase.getSelectedDataset();
						DatasetInfo di2 = ds2.getSelectedDataset();
						
						if (db1 != null && db2 != null && di1 != null && di2 != null) {
							// Here the default name is "datasets_" followed directly by the active
							// schema name and the date, with no separator between the two.
							String filename = StringUtils.cleanFilename("datasets_" + db.getActiveSchema().name + DateUtils.dfYearMonthDay.format(new Date(System.currentTimeMillis())) + ".xlsx");
					        
					        File f = SwingUiUtils.chooseFile(sidePanel, 2, Config.getLastOutputDirectory(), filename, "xlsx");
					        
					        	// A cancelled chooser yields null. In that case nothing is
					        	// compared or written and no message is shown.
					        	if (f != null) {
					        	// The two datasets are compared by TF-IDF, the result is turned
					        	// into one table, and that table is written as a single-element
					        	// list to the chosen workbook.
					        	List<TfidfComparisonResult> comparisonResult = DatasetTfidfComparison.compareDatasets(db, db1, di1.createJsonDataset(), db2, di2.createJsonDataset());

					             TableData td = DatasetTfidfComparison.convertTfidfComparisonToTableData(comparisonResult);
					             boolean exportedSuccessfully = UiExportUtils.exportTableDataToExcelFile(db, Collections.singletonList(td), f);
								if (exportedSuccessfully) {
									DialogUtils.showMessageDialog(sidePanel, "Comparison successfully exported as\n" + f.getAbsolutePath(), "Export was successful", JOptionPane.INFORMATION_MESSAGE);
								} else {
									DialogUtils.showMessageDialog(sidePanel, "Error during export.", "Export error", JOptionPane.ERROR_MESSAGE);
								}
								
					        }
							
						} else {
							DialogUtils.showMessageDialog(null, "Please select Databases and/or Datasets to compare!", "OK", JOptionPane.INFORMATION_MESSAGE);
						}
					}   
					
					// Reached after every branch, including the validation failures, so the
					// progress dialog is always closed when the thread ends normally.
					dialog.dispose();
				}
			};
			taskThread.start();
		}
	}
	
	/**
	 * Sets the X label from the global selection and the Y label from ds2, each as "<brand> -
	 * <dataset>". The brand is read after connecting db to that side's schema. The connection
	 * switches as a side effect, and a side without both a schema and a dataset keeps its old
	 * label.
	 */
	private void updateAxisNames() {
		Object schema = Global.dsDatabase.getSelectedSchema();
		Object dataset = Global.dsDatabase.getSelectedDataset();
		if (schema != null && dataset != null) {
	        ConnectionUtils.connectDatabase(db, schema);
			String brand = db.getBrandNameFromNodeRaw();

			this.jtfNameXAxis.setText(brand + " - " + dataset);
		}
	
		schema = ds2.getSelectedSchema();
		dataset = ds2.getSelectedDataset();
		if (schema != null && dataset != null) {
	        ConnectionUtils.connectDatabase(db, schema);
			String brand = db.getBrandNameFromNodeRaw();
			this.jtfNameYAxis.setText(brand + " - " + dataset);
		}
	}
	
	/**
	 * Converts the moved slider's integer into the viz setting. trigger becomes false while the
	 * user is still dragging and true once the value settles, and is then passed to the axis
	 * visibility update.
	 */
	private void sliderChanged(JSlider jsl) {
		boolean trigger = true;
		if (jsl == jsliderZoom) {
			int iZoom = jsliderZoom.getValue();
			// For example, 2500 becomes a zoom of 2.5.
			double dZoom = iZoom / 1000.0;
			viz.setZoom(dZoom);
			trigger = !jsliderZoom.getValueIsAdjusting();
		} else if (jsl == jsliderMaxCutoffRatio) {
			int iCutoffRatio = jsliderMaxCutoffRatio.getValue();
			double dCutoffRatio = iCutoffRatio / 1000.0;
			viz.setMaxCutoffRatio(dCutoffRatio);
			trigger = !jsliderMaxCutoffRatio.getValueIsAdjusting();
		} else if (jsl == jsliderMinCutoffRatio) {
			int iCutoffRatio = jsliderMinCutoffRatio.getValue();
			double dCutoffRatio = iCutoffRatio / 1000.0;
			viz.setMinCutoffRatio(dCutoffRatio);
			trigger = !jsliderMinCutoffRatio.getValueIsAdjusting();
		} else if (jsl == jsliderScale) {
			int iScale = jsliderScale.getValue();
			double dScale = iScale / 1000.0;
			viz.setScale(dScale);
			trigger = !jsliderScale.getValueIsAdjusting();
		} else if (jsl == jsliderCutoffFreq) {
			// The cutoff is scaled by the current axis scale slider: cutoff 500 with scale 200
			// gives 500*200/1,000,000 = 0.1.
			int iScale = jsliderScale.getValue();
			int iCutoffFreq = jsliderCutoffFreq.getValue();
			double dCutoffFreq = ((iCutoffFreq * iScale)) / (1000.0 * 1000.0);
			viz.setCutoffFreq(dCutoffFreq);
			trigger = !jsliderCutoffFreq.getValueIsAdjusting();
		} else if (jsl == jsliderAxisLength) {
			int iAxisLength = jsliderAxisLength.getValue();
			viz.setAxisLength(iAxisLength);
			trigger = !jsliderAxisLength.getValueIsAdjusting();
		} else if (jsl == jsliderTextSize) {
			int iTextScale = jsliderTextSize.getValue();
			double dTextScale = iTextScale / 1000.0;
			// Font scale lives in the global Config, not the viz. updateSlider then re-reads it
			// and redraws every slider title.
			Config.fontScale = (float) dTextScale;
			updateSlider();
			trigger = !jsliderTextSize.getValueIsAdjusting();
		}
		// Runs for every slider, including those whose branch above did nothing beyond setting
		// trigger.
		viz.axis.manageVisibility(trigger);
	}
	
	/**
	 * Multiplies by 100 and keeps up to two decimals, for example 0.1234 gives "12.34%". It is
	 * static, so all panels share one instance.
	 */
	private static final DecimalFormat df = new DecimalFormat("#.##%");

	/**
	 * Pulls the current viz and Config values into the sliders, clamping each to its slider's
	 * range, then rewrites every slider's titled border. This is the inverse of the conversions in
	 * sliderChanged.
	 */
	protected void updateSlider() {
		int max, min;
		max = jsliderZoom.getMaximum();
		min = jsliderZoom.getMinimum();
		// Clamps to [min, max]: a scale factor of 0.5 gives 500, which is raised to the zoom
		// minimum of 1000.
		int iZoom = Math.min(max, Math.max(min, (int) Math.round((viz.getScalefactor() * 1000.0))));

		max = jsliderScale.getMaximum();
		min = jsliderScale.getMinimum();
		int iScale = Math.min(max, Math.max(min, (int) Math.round(viz.axis.getAxisMaxScale() * 1000.0)));

		max = jsliderCutoffFreq.getMaximum();
		min = jsliderCutoffFreq.getMinimum();
		// Reverses the cutoff formula from sliderChanged: a minimum cutoff of 0.1 with iScale 200
		// gives 0.1*1,000,000/200 = 500. It uses iScale, the clamped value computed just above, as
		// the divisor.
		int iCutoffFreq = Math.min(max,
				Math.max(min, (int) Math.round(((viz.axis.getMinCutoff() * 1000.0) * 1000.0) / iScale)));
		
		max = jsliderMaxCutoffRatio.getMaximum();
		min = jsliderMaxCutoffRatio.getMinimum();
		int iMaxCutoffRatio = Math.min(max, Math.max(min, (int) Math.round((viz.axis.getMaxRatio() * 1000.0))));
		
		max = jsliderMinCutoffRatio.getMaximum();
		min = jsliderMinCutoffRatio.getMinimum();
		int iMinCutoffRatio = Math.min(max, Math.max(min, (int) Math.round((viz.axis.getMinRatio() * 1000.0))));

		max = jsliderAxisLength.getMaximum();
		min = jsliderAxisLength.getMinimum();
		// Axis length is an integer in both places, so it is only clamped and not scaled.
		int iAxisLength = Math.min(max, Math.max(min, viz.getAxisLength()));

		max = jsliderTextSize.getMaximum();
		min = jsliderTextSize.getMinimum();
		int iTextScale = Math.min(max, Math.max(min, (int) Math.round((Config.fontScale * 1000.0))));

		// JSlider notifies listeners only when a value really changes. Once the listeners are
		// attached, any value changed here by clamping or rounding flows back through stateChanged
		// into the viz.
		jsliderZoom.setValue(iZoom);
		jsliderScale.setValue(iScale);
		jsliderCutoffFreq.setValue(iCutoffFreq);
		jsliderMaxCutoffRatio.setValue(iMaxCutoffRatio);
		jsliderMinCutoffRatio.setValue(iMinCutoffRatio);
		jsliderAxisLength.setValue(iAxisLength);
		jsliderTextSize.setValue(iTextScale);

		// The zoom title shows the position within the range and not the zoom factor: 2500 gives
		// (2500-1000)/9000, shown as "16.67%".
		double zoom = ((double) (jsliderZoom.getValue() - jsliderZoom.getMinimum()))
				/ ((jsliderZoom.getMaximum() - jsliderZoom.getMinimum()));
		double scale = ((double) (jsliderScale.getValue() - jsliderScale.getMinimum()))
				/ ((jsliderScale.getMaximum() - jsliderScale.getMinimum()));
		// Uses the normalized scale position computed just above, not the value/1000 factor that
		// sliderChanged sends to the viz.
		double cutoffFreq = ((jsliderCutoffFreq.getValue() * scale) / 1000.0);
		double maxCutoffRatio = jsliderMaxCutoffRatio.getValue() / 1000.0;
		double minCutoffRatio = jsliderMinCutoffRatio.getValue() / 1000.0;
		double textScale = jsliderTextSize.getValue() / 1000.0;
		jsliderZoom.setBorder(BorderFactory.createTitledBorder("Zoom: " + df.format(zoom)));
		jsliderScale.setBorder(BorderFactory.createTitledBorder("Axis max. Value: " + df.format(scale)));
		jsliderCutoffFreq.setBorder(BorderFactory.createTitledBorder("Min. Concept Strength: " + df.format(cutoffFreq)));
		jsliderMaxCutoffRatio.setBorder(BorderFactory.createTitledBorder("Max. Ratio: " + df.format(maxCutoffRatio)));
		jsliderMinCutoffRatio.setBorder(BorderFactory.createTitledBorder("Min. Ratio: " + df.format(minCutoffRatio)));
		jsliderTextSize.setBorder(BorderFactory.createTitledBorder("Text Scale: " + df.format(textScale)));
		// Shown as the raw integer, without the percent format used by the other titles.
		jsliderAxisLength.setBorder(BorderFactory.createTitledBorder("Axis Length: " + iAxisLength));
	}

	/**
	 * Static, so it is shared by every side panel instance and only remembers the last point
	 * passed in.
	 */
	private static XYPoint lastMouseOverPoint = null;

	/**
	 * A reference check skips the update when the same point is passed again. Null clears the
	 * pane.
	 */
	public void setMouseOverPoint(XYPoint p) {
		if (lastMouseOverPoint == p) {
			return;
		}
		lastMouseOverPoint = p;
		if (p == null) {
			jtpInfo.setText("");
		} else {
			double x = p.getX();
			double y = p.getY();
			// Ratio is the smaller coordinate over the larger: x=2 and y=8 give 0.25, shown as
			// "25%".
			jtpInfo.setText("<html>Name: " + p.b.badge.getText() + "<br/>Type: " + p.getType() + "<br/>X-Value: " + x + "<br/>Y-Value: " + y + "<br/>Ratio: " + df.format( Math.min(x, y) / Math.max(x, y) ) + "</html>");
			// Moves the caret to the start so the scroll pane shows the top of the new text.
			jtpInfo.setCaretPosition(0);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object src = e.getSource();
		if (src == jsliderCutoffFreq || src == jsliderScale || src == jsliderZoom || src == jsliderMaxCutoffRatio || src == jsliderMinCutoffRatio || src == jsliderAxisLength || src == jsliderTextSize) {
			JSlider jsl = (JSlider) src;
			sliderChanged(jsl);
		} else if (src == jtbShowPro) {
			viz.switchClassVisibility("PRO");
		} else if (src == jtbShowContra) {
			viz.switchClassVisibility("CONTRA");
		} else if (src == jtbShowNeutral) {
			viz.switchClassVisibility("NEUTRAL");
		} else if (src == jtbShowClass) {
			viz.switchClassVisibility("CLUSTER");
		}
	}



}
