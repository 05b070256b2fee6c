/*
 * Builds and runs a Swing side panel that drives a network-map view. The constructor stacks titled
 * sub-panels of sliders, toggles, text fields and buttons, seeding each control from the
 * VizController that BNM returns. Slider and visibility-toggle changes arrive in stateChanged,
 * which scales the integer slider value into the controller's units and rewrites the slider's
 * titled border from what the controller then reports. Button clicks arrive in actionPerformed:
 * mode buttons forward a mode name to BNM, exports and testing go straight to BNM, and loading a
 * dataset or switching map type runs on a new thread while a ProgressDialog is shown. The panel
 * keeps the current mode string and the schema and dataset of the last successful load, which
 * getters, the unhide window and other callers read back.
 */
package prireNia.networkMap.ui;

import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;

import general.Environment;
import general.GenData;
import general.Global;

import prireNia.networkMap.BNM;
import prireNia.networkMap.VizController;

import java.awt.Cursor;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tokenization.TokenPanel;

import ui.ProgressDialog;
import ui.UiConstants;

import utils.ConnectionUtils;
import utils.LayoutUtils;
import utils.ResourceUtils;

/**
 * The panel registers itself as listener on its own controls, so both handlers must tell events
 * apart by comparing the event source with each field by identity.
 */
public class BnmSidepanel extends JPanel implements ChangeListener, ActionListener
{
	/**
	 * These label texts are shared by the constructor and by stateChanged, so a slider's border
	 * reads the same before and after it is first moved.
	 */
	private static final String jsMinimumNodeDegreeLabel = "Min. Concept Strength";
	private static final String jsMinimumConceptRelationOccurrenceLabel = "Min. Concept Relation Occurrence";
	
	private static final String jsMinimumConceptrelationWeightLabel = "Min. Concept Relation Weight";
	
	private static final String jsUpperConceptrelationWeightLabel = "Max. Concept Relation Weight";
	private static final String jsDriverCutoffLabel = "Min. Driver Occurrence";
	private static final String jsWeakConceptBoostLabel = "Outer Concept Distance";
	private static final String jsEdgeOffsetLabel = "Inner Concept Distance";
	private static final String jsEdgeForceStrengthLabel = "Zoom";
	private static final String jsMaximumNodeDegreeLabel = "Max. Normalized Concept Strength";
	
	/**
	 * Sliders hold integers only, so each one that maps to a fractional controller setting is
	 * scaled by a fixed factor, and the inverse factor is applied in stateChanged.
	 */
	private JSlider jsEdgeForceStrength;
	private JSlider jsMinimumNodeDegree;
	private JSlider jsMinimumConceptrelationOccurrence;
	private JSlider jsWeakConceptrelationWidth;
	private JSlider jsStrongConceptrelationWidth;
	
	private JSlider jsMinimumConceptrelationWeight;
	private JSlider jsWeakConceptBoost;
	private JSlider jsDriverCutoff;
	/**
	 * The particle-tick and maximum-degree sliders are placed only in the testing panel, which is
	 * added only outside the client build or when TAB_BNM is at least 3.
	 */
	private JSlider jsParticleTick;
	private JSlider jsFontScale;
	private JSlider jsMaximumNodeDegree;
	private JSlider jsEdgeOffset;

	private JButton jbLoadConcepts;
	private JButton jbTestConnectedComponents;
	private JButton jbUnhideConcepts;
	private JButton jbFind;
	private JButton jbExportPDF;
	private JButton jbExportNetwork;
	private JTextField jtfLoadTopNConcepts;
	private JTextField jtfHighlight;
	
	private JRadioButton jrbNormal;
	private JRadioButton jrbInverted;

	private JToggleButton jtbNetworkMap;
	private JToggleButton jtbPatternMap;
	
	private JToggleButton jtbShowEqualRealations;
	private JToggleButton jtbShowNeutralConcepts;
	private JToggleButton jtbShowContraConcepts;
	private JToggleButton jtbShowProConcepts;
	
	private JToggleButton jtbSentimentRatio;
	private JToggleButton jtbMovement;
	private JToggleButton jtbProductDriver;
	private JToggleButton jtbSourceDriver;
	private JToggleButton jtbConceptDriver;
	private JToggleButton jtbHideConcepts;
	private JToggleButton jtbUnhideAll;
	private JToggleButton jtbConceptSentences;
	
	private JToggleButton jtbPercent;
	private JToggleButton jtbPermille;
	private JToggleButton jtbNone;
	private JToggleButton jtbShowCluster;
	
	/**
	 * Groups the action-mode buttons so selecting one deselects the others; setMode clears the
	 * whole group when the mode name is not recognised.
	 */
	private ButtonGroup bgModes;
	
	/**
	 * Its state reaches the controller through vc.setShowCR, both at the end of the constructor
	 * and on each click handled in actionPerformed.
	 */
	private JCheckBox jcbConceptRelation;
	
	/**
	 * Friend classes
	 */
	private VizController vc;
	
	/**
	 * Data members
	 */
	private String actualMode ="none";
	
	/**
	 * Set only after a successful load, so it stays null until the first load completes;
	 * actionPerformed passes it to the unhide window.
	 */
	private Object schema;
	private DatasetInfo dataset = null;

	/**
	 * @return the topN or 100
	 */
	public int getTopN(){
		// Falls back to 100 when the field is empty, blank or not an integer, e.g. " 250 " gives
		// 250, "abc" throws NumberFormatException and gives 100, and "-5" is returned as -5.
		int ret = 100;
		try{
			 String text = this.jtfLoadTopNConcepts.getText();
			 if(text == null||text.trim().length() == 0){
				 return ret;
			 }
			 // Trimming first lets surrounding spaces through, since Integer.parseInt rejects
			 // them.
			 text = text.trim();
			 ret = Integer.parseInt(text);
		 }catch(Exception e){
			 ret = 100;
		 }
		return ret;
	}
	

	/**
	 * Creates a new GUI object
	 * @param db Database object connection used for getting data from the database
	 */
	
	protected GenData db;
	/**
	 * Receives mode changes, loading, export and highlight requests from this panel, and also
	 * supplies the VizController.
	 */
	protected BNM bcm;
	
	/**
	 * Takes the data connection and the owning BNM, builds every sub-panel, and adds them top to
	 * bottom in a fixed order.
	 */
	public BnmSidepanel(GenData db, BNM b)
	{
		this.db = db;
		this.bcm = b;
			
		// This must come before any slider is built, because the sliders read their initial values
		// and ranges from the controller.
		vc = this.bcm.getVizController();
		/**
		 *  Main panel is vertical box layout
		 */
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		/*
		 *  Customize the first panel (database)
		 */
		JPanel jpDatabasePanel = new JPanel(new GridBagLayout());
		// Holds the top-N field, the concept-relation checkbox, the driver-relation choice and the
		// load button on GridBag rows 2, 3 and 5.
		jpDatabasePanel.setBorder(BorderFactory.createTitledBorder("Settings"));

		// Customize the button

		this.jcbConceptRelation = new JCheckBox("Load Concept Relations", true); 
		// Handled in actionPerformed, which pushes the checkbox state to vc.setShowCR.
		this.jcbConceptRelation.addActionListener(this);
		ImageIcon imLoadConcepts = new ImageIcon(ResourceUtils.getResourceURL("images/icons/folder_open.png"));
		// Every icon in the panel is scaled the same way to 20 by 20 pixels, except the
		// network-export icon.
		imLoadConcepts.setImage(imLoadConcepts.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jbLoadConcepts = new JButton( "<html><b>Load Map</b></html>", imLoadConcepts);
		jbLoadConcepts.setToolTipText("Load Concepts in Project");
		jbLoadConcepts.addActionListener(this);
		
		final JLabel jlabTopN = new JLabel("Top-N Concepts: ");
		// The initial text "100" matches the fallback used in getTopN.
		this.jtfLoadTopNConcepts = new JTextField( Integer.toString(100), 4);
		
		this.jrbNormal = new JRadioButton("Default");
		this.jrbInverted = new JRadioButton("Inverted");
		ButtonGroup bgInv = new ButtonGroup();
		bgInv.add(this.jrbNormal);
		bgInv.add(this.jrbInverted);
		// Default is preselected; isInverted reports whether Inverted is chosen instead.
		this.jrbNormal.setSelected(true);
		JPanel jpButtonsInv = new JPanel(new GridBagLayout());
		LayoutUtils.addComponent(jpButtonsInv, this.jrbNormal, 0,0,1,1, 0.5, 1.0);
		LayoutUtils.addComponent(jpButtonsInv, this.jrbInverted, 1,0,1,1, 0.5, 1.0);
		jpButtonsInv.setBorder(BorderFactory.createTitledBorder("Driver Relations"));
		
		ButtonGroup networkMode = new ButtonGroup();
		this.jtbNetworkMap = new JToggleButton("Network Map", true);
		this.jtbPatternMap = new JToggleButton("Thought Pattern Map");
		// Both map toggles stay disabled until a load succeeds; the load then enables the network
		// map and enables the pattern map only if concept relations are available.
		this.jtbNetworkMap.setEnabled(false);
		this.jtbPatternMap.setEnabled(false);
		this.jtbNetworkMap.addActionListener(this);
		this.jtbPatternMap.addActionListener(this);
		networkMode.add(this.jtbNetworkMap);
		networkMode.add(this.jtbPatternMap);
		
		// Zero rows in GridLayout lets the row count grow with the components while the column
		// count stays at two.
		JPanel jpB= new JPanel(new GridLayout(0,2));
		jpB.add(this.jtbNetworkMap);
		jpB.add(this.jtbPatternMap);
		jpB.setBorder(BorderFactory.createTitledBorder("Map Settings"));
		
		
		// Add the components
		LayoutUtils.addComponent(jpDatabasePanel, this.jcbConceptRelation, 
				2,2,1,1, 1.0,0.0);
		LayoutUtils.addComponent(jpDatabasePanel, jlabTopN, 0,2,1,1, 0.0, 0.0);
		LayoutUtils.addComponent(jpDatabasePanel, this.jtfLoadTopNConcepts, 1,2,1,1, 1.0, 0.0);
		// A grid width of 3 spans the label, field and checkbox columns of the row above.
		LayoutUtils.addComponent(jpDatabasePanel, jpButtonsInv, 0, 3, 3, 1, 1.0, 0);
		LayoutUtils.addComponent(jpDatabasePanel, this.jbLoadConcepts, 0,5,3,1, 1.0, 0.0);
		
		JPanel jpPositioningPanel = new JPanel();
		jpPositioningPanel.setLayout(new GridLayout(0, 1));
		jpPositioningPanel.setBorder(BorderFactory.createTitledBorder("Concept Positioning "));
		
		/*
		 *  and now, all the slider positioning panel
		 */
		JPanel panelForce = new JPanel();
		panelForce.setLayout(new BoxLayout(panelForce, BoxLayout.X_AXIS));
		// JSlider rejects an initial value outside its range with IllegalArgumentException, so the
		// controller's edge dividend must already lie between 0 and 10000.
		jsEdgeForceStrength = new JSlider( JSlider.HORIZONTAL, 0, 10000, vc.getEdgeDividend());
		jsEdgeForceStrength.setBorder(BorderFactory.createTitledBorder("Zoom: " + vc.getEdgeDividend() ));
		jsEdgeForceStrength.setMajorTickSpacing(500);
		jsEdgeForceStrength.setPaintTicks(true);
		jsEdgeForceStrength.addChangeListener( this);
		
		// Stored as thousandths, e.g. a boost of 0.25 becomes 250; the cast truncates, and
		// stateChanged divides by 1000 to get back 0.25.
		jsWeakConceptBoost = new JSlider( JSlider.HORIZONTAL, -1000, 1000, (int)(vc.getWeakNodeBoost()*1000));
	    jsWeakConceptBoost.setBorder(BorderFactory.createTitledBorder("Outer Concept Distance: " + vc.getWeakNodeBoost()) );
	    jsWeakConceptBoost.setMajorTickSpacing(100);
	    jsWeakConceptBoost.setPaintTicks(true);
	    jsWeakConceptBoost.addChangeListener( this);
		
		// The edge offset is passed unscaled, so the controller's value must already lie between
		// -1000 and 1000.
		jsEdgeOffset = new JSlider( JSlider.HORIZONTAL, -1000, 1000, vc.getEdgeOffset());
	    jsEdgeOffset.setBorder(BorderFactory.createTitledBorder(
	    		"Inner Concept Distance: " + vc.getEdgeOffset()));
	    jsEdgeOffset.setMajorTickSpacing(100);
	    jsEdgeOffset.setPaintTicks(true);
	    jsEdgeOffset.addChangeListener( this);
	    
	    jpPositioningPanel.add( jsEdgeForceStrength);
	    jpPositioningPanel.add( jsWeakConceptBoost);
	    jpPositioningPanel.add( jsEdgeOffset);
		
		/*
		 *  This is the filter panel
		 */
		JPanel jpFilterPanel = new JPanel();
		jpFilterPanel.setLayout(new BoxLayout(jpFilterPanel, BoxLayout.Y_AXIS));
		
		JPanel nodeFilterPanel = new JPanel();
		nodeFilterPanel.setBorder(BorderFactory.createTitledBorder("Concept Filter"));
		nodeFilterPanel.setLayout(new BoxLayout(nodeFilterPanel, BoxLayout.Y_AXIS));
		// The slider's maximum equals the score multiplier, so it spans 0 to 1 of the normalised
		// limit, e.g. multiplier 100 and limit 0.05 give position 5.
		jsMinimumNodeDegree = new JSlider( JSlider.HORIZONTAL, 0, vc.getConceptScoreNodeMultiplier(),
				(int)(vc.getMinimumNormalizedDegreeLimit()*vc.getConceptScoreNodeMultiplier()));
		jsMinimumNodeDegree.setBorder(BorderFactory.createTitledBorder(jsMinimumNodeDegreeLabel + ": " + vc.getMinimumNormalizedDegreeLimit()));
		jsMinimumNodeDegree.setPaintTicks(true);
		jsMinimumNodeDegree.addChangeListener( this);
	
		ImageIcon imShowPro = new ImageIcon(ResourceUtils.getResourceURL("images/icons/green_circle.png"));
		imShowPro.setImage(imShowPro.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		// These toggles use a ChangeListener, which Swing also notifies on rollover, press and arm
		// changes, so the controller setter may be called repeatedly with the same selection.
		jtbShowProConcepts = new JToggleButton("positive", imShowPro, true);
		jtbShowProConcepts.setToolTipText("Show positive Concepts");
		jtbShowProConcepts.addChangeListener( this);
		
		ImageIcon imShowCon = new ImageIcon(ResourceUtils.getResourceURL("images/icons/red_circle.png"));
		imShowCon.setImage(imShowCon.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbShowContraConcepts = new JToggleButton("negative", imShowCon, true);
		jtbShowContraConcepts.setToolTipText("Show negative Concepts");
		jtbShowContraConcepts.addChangeListener( this);
		
		ImageIcon imShowNeu = new ImageIcon(ResourceUtils.getResourceURL("images/icons/yellow_circle.png"));
		imShowNeu.setImage(imShowNeu.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH));
		jtbShowNeutralConcepts = new JToggleButton("neutral", imShowNeu, true);
		jtbShowNeutralConcepts.setToolTipText("Show neutral Concepts");
		jtbShowNeutralConcepts.addChangeListener( this);
		
		ImageIcon imShowCluster = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_cluster.png"));
		imShowCluster.setImage(imShowCluster.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbShowCluster = new JToggleButton( "cluster", imShowCluster,true);
		jtbShowCluster.setToolTipText("Show Cluster");
		jtbShowCluster.addChangeListener( this);
		
		ImageIcon imShowEq = new ImageIcon(ResourceUtils.getResourceURL("images/icons/equal_relation.png"));
		imShowEq.setImage(imShowEq.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		// Starts selected but disabled; it is enabled only after a load that reports concept
		// relations.
		jtbShowEqualRealations = new JToggleButton("Show Relation for same Concept/different Polarity", imShowEq, true);
		jtbShowEqualRealations.setToolTipText("Different polarities (pro/contra/neutral) of the same concept may have strong relations in between, which may be shown/hidden");
		jtbShowEqualRealations.addChangeListener( this);
		
		JPanel proContraNeutralPanel = new JPanel(new GridLayout(0,2));
		proContraNeutralPanel.setBorder(BorderFactory.createTitledBorder("Concept Visibility"));
		proContraNeutralPanel.add(jtbShowProConcepts);
		proContraNeutralPanel.add(jtbShowContraConcepts);
		proContraNeutralPanel.add(jtbShowNeutralConcepts);
		proContraNeutralPanel.add(jtbShowCluster);
		
		
		nodeFilterPanel.add(jsMinimumNodeDegree);
		nodeFilterPanel.add(proContraNeutralPanel);
		
		
		
		JPanel conceptrelationFilterPanel = new JPanel(new GridBagLayout());
		conceptrelationFilterPanel.setBorder(BorderFactory.createTitledBorder("Concept Relation Filter "));

		// The occurrence limit is a plain count in the range 0 to 300, with no scaling.
		jsMinimumConceptrelationOccurrence = new JSlider( JSlider.HORIZONTAL, 0, 300, vc.getConceptrelationLimit());
		jsMinimumConceptrelationOccurrence.setBorder(BorderFactory.createTitledBorder(
				jsMinimumConceptRelationOccurrenceLabel+": " + vc.getConceptrelationLimit()));
		jsMinimumConceptrelationOccurrence.setMajorTickSpacing(100);
		jsMinimumConceptrelationOccurrence.setPaintTicks( true);
		jsMinimumConceptrelationOccurrence.setPaintLabels( true);
		jsMinimumConceptrelationOccurrence.addChangeListener(this);
		
		// Outside the client build, or when TAB_BNM is at least 2, the slider is shown; otherwise
		// it is still built and listened to, so the enable calls made on load still work.
		if(!Environment.isClient||UiConstants.TAB_BNM>=2)
		{
			LayoutUtils.addComponent(conceptrelationFilterPanel, jsMinimumConceptrelationOccurrence, 0,0,2,1, 1.0, 0.0);
		}
		
		// Stored as percent, e.g. a weight limit of 0.25 becomes 25 and the border reads 25.0%.
		jsMinimumConceptrelationWeight = new JSlider( JSlider.HORIZONTAL, 0, 100,
				(int)(vc.getConceptrelationWeightLimit()*100));
		jsMinimumConceptrelationWeight.setBorder(BorderFactory.createTitledBorder(
				jsMinimumConceptrelationWeightLabel+": " + vc.getConceptrelationWeightLimit()*100 + "%"));
		jsMinimumConceptrelationWeight.setMajorTickSpacing(100);
		jsMinimumConceptrelationWeight.setPaintTicks( true);
		// The later call wins, so this slider paints no tick marks.
		jsMinimumConceptrelationWeight.setPaintTicks( false);
		jsMinimumConceptrelationWeight.setPaintLabels( true);
		jsMinimumConceptrelationWeight.addChangeListener(this);
		jsMinimumConceptrelationWeight.setToolTipText("Minimum strength filter for relations between concepts to be drawn (in percent of maximum strenght)");
		
		LayoutUtils.addComponent(conceptrelationFilterPanel, jsMinimumConceptrelationWeight, 0,1,2,1, 1.0, 0.0);
		
		// The weak width covers 0 to 100 percent and the strong width 0 to 200 percent;
		// stateChanged divides both by 100, e.g. 150 becomes 1.5.
		jsWeakConceptrelationWidth = new JSlider( JSlider.HORIZONTAL, 0, 100,(int)(vc.getWeakEdgeWidth()*100));
		jsWeakConceptrelationWidth.setBorder(BorderFactory.createTitledBorder("Weak relation width %"));
		jsWeakConceptrelationWidth.setMajorTickSpacing(10);
		jsWeakConceptrelationWidth.setPaintTicks(true);
		jsWeakConceptrelationWidth.setPaintLabels(true);
		jsWeakConceptrelationWidth.addChangeListener(this);
		jsWeakConceptrelationWidth.setToolTipText("Width of the line drawn for weak relations between concepts");
		
		if(!Environment.isClient||UiConstants.TAB_BNM>=2)
		{
			LayoutUtils.addComponent(conceptrelationFilterPanel, jsWeakConceptrelationWidth, 0,3,1,1, 0.5, 0.0);
		}
		
		jsStrongConceptrelationWidth = new JSlider( JSlider.HORIZONTAL, 0, 200,(int)(vc.getStrongEdgeWidth()*100));
		jsStrongConceptrelationWidth.setBorder(BorderFactory.createTitledBorder("Strong relation width %"));
		jsStrongConceptrelationWidth.setMajorTickSpacing(25);
		jsStrongConceptrelationWidth.setPaintTicks(true);
		jsStrongConceptrelationWidth.setPaintLabels(true);
		jsStrongConceptrelationWidth.addChangeListener(this);
		jsStrongConceptrelationWidth.setToolTipText("Width of the line drawn for strong relations between concepts");
		
		if(!Environment.isClient||UiConstants.TAB_BNM>=2)
		{
			LayoutUtils.addComponent(conceptrelationFilterPanel, jsStrongConceptrelationWidth, 1,3,1,1, 0.5, 0.0);	
		}
		
		LayoutUtils.addComponent(conceptrelationFilterPanel, jtbShowEqualRealations, 0, 4, 2, 1, 1.0, 0.0);

		JPanel driverFilterPanel = new JPanel();
		driverFilterPanel.setBorder(BorderFactory.createTitledBorder("Driver Filter"));
		driverFilterPanel.setLayout(new BoxLayout(driverFilterPanel, BoxLayout.Y_AXIS));
		// Starts at position 1; the controller gets the slider value only through stateChanged, so
		// it keeps its own cutoff until this slider is moved.
		jsDriverCutoff = new JSlider( JSlider.HORIZONTAL, 0, 300, 1);
	    jsDriverCutoff.setBorder(BorderFactory.createTitledBorder(
	    		jsDriverCutoffLabel+": " + vc.getDriverCutoff()));
	    jsDriverCutoff.setMajorTickSpacing(25);
	    jsDriverCutoff.setPaintTicks( true);
	    jsDriverCutoff.setPaintLabels( true);
	    jsDriverCutoff.addChangeListener(this);
	    driverFilterPanel.add(jsDriverCutoff);
	    
		jpFilterPanel.add( nodeFilterPanel);
		jpFilterPanel.add( conceptrelationFilterPanel);
		
		// The driver filter uses the same visibility rule as the relation sliders above.
		if(!Environment.isClient||UiConstants.TAB_BNM>=2)
		{
			jpFilterPanel.add(driverFilterPanel);
		}
	    
		/**
		 *  Customize the second panel
		 */
		JPanel jpEditModePanel = new JPanel();
		jpEditModePanel.setLayout(new GridLayout(0, 3));
		jpEditModePanel.setBorder(BorderFactory.createTitledBorder("Action Mode"));
		
		JPanel jpDriverModePanel = new JPanel();
		jpDriverModePanel.setLayout(new GridLayout(0, 3));
		jpDriverModePanel.setBorder(BorderFactory.createTitledBorder("Driver Mode"));

		ImageIcon imMovement = new ImageIcon(ResourceUtils.getResourceURL("images/icons/move.png"));
		imMovement.setImage(imMovement.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbMovement = new JToggleButton("Move", imMovement);
		jtbMovement.setToolTipText("Move Concepts");
		
		ImageIcon imSentimentRatio = new ImageIcon(ResourceUtils.getResourceURL("images/icons/info.png"));
		imSentimentRatio.setImage(imSentimentRatio.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbSentimentRatio = new JToggleButton("Info", imSentimentRatio);
		jtbSentimentRatio.setToolTipText("Concept Sentiment Information");
		
		ImageIcon imConceptDriver = new ImageIcon(ResourceUtils.getResourceURL("images/icons/emotion_driver.png"));
		imConceptDriver.setImage(imConceptDriver.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbConceptDriver = new JToggleButton("Emotions", imConceptDriver );
		jtbConceptDriver.setToolTipText("Show emotional drivers");
		
		ImageIcon imProductDriver = new ImageIcon(ResourceUtils.getResourceURL("images/icons/product_driver.png"));
		imProductDriver.setImage(imProductDriver.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbProductDriver = new JToggleButton("Products", imProductDriver );
		jtbProductDriver.setToolTipText("show which products are responsible for concept");
		
		ImageIcon imSourceDriver = new ImageIcon(ResourceUtils.getResourceURL("images/icons/source_driver.png"));
		imSourceDriver.setImage(imSourceDriver.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbSourceDriver = new JToggleButton("Sources", imSourceDriver );
		jtbSourceDriver.setToolTipText("show which web pages are responsible for concept");
		
		ImageIcon imHide = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_eye_slash.png"));
		imHide.setImage(imHide.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbHideConcepts = new JToggleButton("Hide", imHide);
		jtbHideConcepts.setToolTipText("Hide Concepts");
		
		ImageIcon imUnHide = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_eye.png"));
		imUnHide.setImage(imUnHide.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jbUnhideConcepts= new JButton("Unhide", imUnHide);
		jbUnhideConcepts.setToolTipText("Manage hidden concepts");
		
		ImageIcon imSentences = new ImageIcon(ResourceUtils.getResourceURL("images/icons/comment.png"));
		imSentences.setImage(imSentences.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbConceptSentences = new JToggleButton("Statements", imSentences);
		jtbConceptSentences.setToolTipText("drill down to the level of statements");
		
		ImageIcon imPdf = new ImageIcon(ResourceUtils.getResourceURL("images/icons/pdf.png"));
		imPdf.setImage(imPdf.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jbExportPDF = new JButton("Export PDF", imPdf);
		
		ImageIcon imNetwork = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_export_network.png"));
		imNetwork.setImage(imNetwork.getImage().getScaledInstance(25,30,java.awt.Image.SCALE_SMOOTH)); 
		jbExportNetwork = new JButton("Export Network", imNetwork);
		

		ImageIcon imFind = new ImageIcon(ResourceUtils.getResourceURL("images/icons/find.png"));
		imFind.setImage(imFind.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jbFind = new JButton("Find", imFind);
		final JLabel jLabHighlight = new JLabel("Search ");
		jtfHighlight = new JTextField();
		
		/*
		 *  Highlight matching concepts while typing
		 */
		KeyListener keyListener = new KeyListener(){
		    // Only key release is used, because by then the text field already contains the typed
		    // character; every release, even of an arrow key, sends a new highlight request.
		    public void keyPressed(KeyEvent keyEvent)
		    {
		    }
		    public void keyReleased(KeyEvent keyEvent)
		    {
			    // Derive data for highlighting
			    bcm.highlightSearchNode(jtfHighlight.getText());
		    }
		    public void keyTyped(KeyEvent keyEvent)
		    {
		    }
		};
		jtfHighlight.addKeyListener(keyListener);
		
		JPanel jpHighlightPanel = new JPanel(new GridBagLayout());
		jpHighlightPanel.setBorder(BorderFactory.createTitledBorder("Concept Highlighting"));
		LayoutUtils.addComponent(jpHighlightPanel, jLabHighlight, 0,0,1,1, 0.0,0.0);
		LayoutUtils.addComponent(jpHighlightPanel, jtfHighlight, 1,0,2,1, 1.0,0.0);
		
		ImageIcon imPercent = new ImageIcon(ResourceUtils.getResourceURL("images/icons/percent.png"));
		imPercent.setImage(imPercent.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbPercent = new JToggleButton("Percent", imPercent);
		jtbPercent.addActionListener(this);
		
		ImageIcon imPermille = new ImageIcon(ResourceUtils.getResourceURL("images/icons/permille.png"));
		imPermille.setImage(imPermille.getImage().getScaledInstance(20,20,java.awt.Image.SCALE_SMOOTH)); 
		jtbPermille = new JToggleButton("Permille", imPermille);
		jtbPermille.addActionListener(this);
		
		jtbNone = new JToggleButton("None");
		jtbNone.addActionListener(this);
		
		ButtonGroup bgScores = new ButtonGroup();
		bgScores.add(jtbPercent);
		bgScores.add(jtbPermille);
		bgScores.add(jtbNone);
		// setSelected fires no ActionEvent, so preselecting Percent does not change the
		// controller's multiplier.
		jtbPercent.setSelected(true);
		JPanel jpScores = new JPanel( new GridLayout(0,3));
		jpScores.setBorder(BorderFactory.createTitledBorder("Concept Strength Label"));
		
		jpScores.add(this.jtbPercent);
		jpScores.add(this.jtbPermille);
		jpScores.add(this.jtbNone);
		
		/**
		 * Add to the buttongroup
		 */
		bgModes = new ButtonGroup();
		// The action-mode buttons share this group, and setMode selects them by mode name.
		bgModes.add(jtbMovement);
		bgModes.add(jtbSentimentRatio);
		bgModes.add(jtbConceptDriver);
		bgModes.add(jtbProductDriver);
		bgModes.add(jtbSourceDriver);
		bgModes.add(jtbHideConcepts);
		bgModes.add(jtbConceptSentences);
		bgModes.add(jbUnhideConcepts);
		
		/**
		 * Add listeneres
		 */
		jtbConceptDriver.addActionListener(this);
		// The mode buttons get ActionListeners only, so the selection made in setMode does not
		// call back into actionPerformed.
		jtbMovement.addActionListener(this);
		jtbSentimentRatio.addActionListener(this);
		jtbProductDriver.addActionListener(this);
		jtbSourceDriver.addActionListener(this);
		jtbHideConcepts.addActionListener(this);
		jbUnhideConcepts.addActionListener(this);
		jtbConceptSentences.addActionListener(this);
		jbExportPDF.addActionListener(this);
		jbExportNetwork.addActionListener(this);
		jbFind.addActionListener(this);
		
		// Add all buttons
		jpEditModePanel.add( jtbMovement);
		jpEditModePanel.add( jtbConceptSentences);
		jpEditModePanel.add( jtbSentimentRatio);
		jpEditModePanel.add( jtbHideConcepts);
		jpEditModePanel.add( jbUnhideConcepts);
		jpEditModePanel.add( jbExportNetwork);
		
		// Insert the driver panel
		jpDriverModePanel.add( jtbConceptDriver);
		jpDriverModePanel.add( jtbProductDriver);
		jpDriverModePanel.add( jtbSourceDriver);
		
		/**
		 * Add a slider to manage FontSize
		 */
		jsFontScale = new JSlider( JSlider.HORIZONTAL, 0, 1000, 250);
		// Font scale is 0.5 + 0.002 × value, so the range 0 to 1000 maps to 0.5 to 2.5 and the
		// initial 250 gives 1.0.
		jsFontScale.setBorder(BorderFactory.createTitledBorder("Font Scale: "  + (0.5+0.002*jsFontScale.getValue())));
	    jsFontScale.addChangeListener(this);
	    jpFilterPanel.add(jsFontScale);
			    
		/**
		 * Panel for testing Stuff
		 */
	    
		JPanel jpTestPanel = new JPanel();
		jpTestPanel.setLayout(new BoxLayout(jpTestPanel, BoxLayout.Y_AXIS));
		jpTestPanel.setBorder(BorderFactory.createTitledBorder("TESTING FUNCTIONS"));
		
		 
		JPanel testButtons = new JPanel(new GridLayout(0,2));
		// Built at 100, then moved to the controller's tick times 100 before the listener is
		// added, so this setValue never reaches stateChanged; setValue clamps values outside 0 to
		// 100.
		jsParticleTick = new JSlider( JSlider.HORIZONTAL, 0, 100, 100);
		jsParticleTick.setBorder(BorderFactory.createTitledBorder(
				"Particle Tick Speed: " + vc.getParticleTick()));
		jsParticleTick.setValue((int)(vc.getParticleTick()*100));
		jsParticleTick.setMajorTickSpacing(20);
		jsParticleTick.setPaintTicks(true);
		jsParticleTick.addChangeListener( this);
		
		// Stored as thousandths of the normalised maximum, e.g. 0.8 becomes 800.
		jsMaximumNodeDegree = new JSlider( JSlider.HORIZONTAL, 0, 1000,
				(int)(1000*vc.getMaximumNormalizedDegreeLimit()));
	    jsMaximumNodeDegree.setBorder(BorderFactory.createTitledBorder(jsMaximumNodeDegreeLabel + ": " + jsMaximumNodeDegree.getValue()/1000.0));
	    jsMaximumNodeDegree.setMajorTickSpacing( 100);
	    jsMaximumNodeDegree.setPaintTicks(true);
	    jsMaximumNodeDegree.setPaintLabels(true);
	    jsMaximumNodeDegree.addChangeListener( this);

		jbTestConnectedComponents = new JButton("Connected components");
		jbTestConnectedComponents.addActionListener(this);
		

		
		
		testButtons.add(jbTestConnectedComponents);
		
		jpTestPanel.add(testButtons);
	    jpTestPanel.add(jsParticleTick);
	    jpTestPanel.add(jsMaximumNodeDegree);
	    // Relation controls stay disabled until a dataset with concept relations is loaded
	    jsMinimumConceptrelationOccurrence.setEnabled(false);
	    jsMinimumConceptrelationWeight.setEnabled(false);
	    jsWeakConceptrelationWidth.setEnabled(false);
	    jsStrongConceptrelationWidth.setEnabled(false);
	    jtbShowEqualRealations.setEnabled(false);
	    
		// Add all panels to the sidepanel in a chronological order
		add( jpDatabasePanel);
		add( jpB);
		add( jpEditModePanel);
		add( jpHighlightPanel);
		add( jpDriverModePanel);
		add( jpScores);
		add( jpPositioningPanel);
		add( jpFilterPanel);
		// The testing panel needs TAB_BNM of at least 3 in the client build, one more than the
		// relation and driver controls.
		if(!Environment.isClient||UiConstants.TAB_BNM>=3){
			add( jpTestPanel);
		}
		
		getBackground();
    
    // Adding the checkbox listener fires nothing, so the controller is told the initial checkbox
    // state here.
    vc.setShowCR(this.jcbConceptRelation.isSelected());
	}
	
	
	/**
	 * Returns the current mode from the slider panel.
	 * 
	 * @return Current mode
	 */
	public String getMode()
	{ 
		// Returns the string last stored by setMode, "none" at start, in the caller's original
		// casing.
		return actualMode;
	}
	
	/**
	 * Sets the GUI to a new mode
	 * @param newMode New mode
	 */
	public void setMode( String newMode)
	{
		/**
		 * First set the button and then the actualMode.
		 */
		if(newMode == null) newMode = "none";
		// The mode string is stored before any button changes, and null is stored as "none".
		actualMode = newMode;
		
		// Names are compared ignoring case; "none", "unhideAll" and any unknown name fall through
		// to clearing the group.
		if ( newMode.equalsIgnoreCase("conceptDriver"))
		{
			jtbConceptDriver.setSelected(true);
		}
		else if(newMode.equalsIgnoreCase("conceptSentences"))
		{
			jtbConceptSentences.setSelected(true);
		}
		else if(newMode.equalsIgnoreCase("hideConcepts"))
		{
			jtbHideConcepts.setSelected(true);
		}
		else if(newMode.equalsIgnoreCase("productDriver"))
		{
			jtbProductDriver.setSelected(true);
		}
		else if(newMode.equalsIgnoreCase("sourceDriver"))
		{
			jtbSourceDriver.setSelected(true);
		}
		else if(newMode.equalsIgnoreCase("movement"))
		{
			jtbMovement.setSelected(true);
		}
		else if(newMode.equalsIgnoreCase("positivityScore"))
		{
			jtbSentimentRatio.setSelected(true);
		}
		else
		{
			/**
			 * If mode not known, set it to none mode.
			 */
			bgModes.clearSelection();
			
		}
	}
	
	
	/*
	 * ----------------------------------------------------------------------
	 * 
	 * All GUI listener for the slider
	 * 
	 * ----------------------------------------------------------------------
	 */
	
	/**
	 * This method reacts on all slider operations.
	 * 
	 * @param c Event reference
	 */
	@Override
	public void stateChanged( ChangeEvent c)
	{
		// Each branch writes the scaled value to the controller and then builds the border from
		// the controller's getter, so the label shows what was stored; the two width sliders keep
		// fixed titles.
		if (c.getSource() == jsEdgeForceStrength)
		{	

			vc.setEdgeDividend(jsEdgeForceStrength.getValue()); 
			jsEdgeForceStrength.setBorder(BorderFactory.createTitledBorder(
					jsEdgeForceStrengthLabel + ": " + vc.getEdgeDividend()));
			
		}
		else if (c.getSource() == jsMinimumNodeDegree)
		{
			// Dividing by the current multiplier, e.g. position 5 with multiplier 100 gives 0.05,
			// and position 50 with multiplier 1000 also gives 0.05.
			double value = jsMinimumNodeDegree.getValue()/(double)vc.getConceptScoreNodeMultiplier();
			vc.setMinimumNormalizedDegreeLimit( value);
			jsMinimumNodeDegree.setBorder(BorderFactory.createTitledBorder(
					jsMinimumNodeDegreeLabel + ": " + vc.getMinimumNormalizedDegreeLimit()));
		}
		else if (c.getSource() == jsMinimumConceptrelationOccurrence)
		{
			vc.setConceptrelationLimit( jsMinimumConceptrelationOccurrence.getValue());
			
			jsMinimumConceptrelationOccurrence.setBorder(BorderFactory.createTitledBorder(
					jsMinimumConceptRelationOccurrenceLabel  + ": " + vc.getConceptrelationLimit()));
		}
		else if (c.getSource() == jsMinimumConceptrelationWeight)
		{
			// Position 25 becomes a weight limit of 0.25.
			vc.setConceptrelationWeightLimit( jsMinimumConceptrelationWeight.getValue()/100.0);
			
			jsMinimumConceptrelationWeight.setBorder(BorderFactory.createTitledBorder(
					jsMinimumConceptrelationWeightLabel  + ": " + vc.getConceptrelationWeightLimit()*100 + "%"));
		}
		else if (c.getSource() == jsWeakConceptrelationWidth)
		{
			// Float division, e.g. position 40 gives a width of 0.4.
			vc.setWeakEdgeWidth( jsWeakConceptrelationWidth.getValue()/100.0f);
		}
		else if (c.getSource() == jsStrongConceptrelationWidth)
		{
			vc.setStrongEdgeWidth( jsStrongConceptrelationWidth.getValue()/100.0f);
		}
		else if (c.getSource() == jsDriverCutoff)
		{
			vc.setDriverCutoff( jsDriverCutoff.getValue());
			
			jsDriverCutoff.setBorder(BorderFactory.createTitledBorder(
					jsDriverCutoffLabel + ": " + vc.getDriverCutoff()));
			
		}
		else if (c.getSource() == jsParticleTick)
		{
			vc.setParticleTick( jsParticleTick.getValue()/100.0f);
			
			jsParticleTick.setBorder(BorderFactory.createTitledBorder(
					"Particle Tick Speed: " + vc.getParticleTick()));
			
		}
		else if (c.getSource() == jsWeakConceptBoost)
		{
			// Position -250 gives a boost of -0.25.
			vc.setWeakNodeBoost( jsWeakConceptBoost.getValue()/1000.0f);
			
			jsWeakConceptBoost.setBorder(BorderFactory.createTitledBorder(
					jsWeakConceptBoostLabel + ": " + vc.getWeakNodeBoost()));
			
		}
		else if (c.getSource() == jsMaximumNodeDegree)
		{
			double value = jsMaximumNodeDegree.getValue()/1000.0;
			vc.setMaximumNormalizedDegreeLimit( value);
			jsMaximumNodeDegree.setBorder(BorderFactory.createTitledBorder(
					jsMaximumNodeDegreeLabel + ": " + vc.getMaximumNormalizedDegreeLimit()));
			
		}
		else if (c.getSource() == jtbShowProConcepts)
		{
			vc.setShowProNodes(jtbShowProConcepts.isSelected());
		}
		else if (c.getSource() == jtbShowContraConcepts)
		{
			vc.setShowContraNodes(jtbShowContraConcepts.isSelected());
		}
		else if (c.getSource() == jtbShowNeutralConcepts)
		{
			vc.setShowNeutralNodes(jtbShowNeutralConcepts.isSelected());
		}
		else if (c.getSource() == jtbShowCluster)
		{
			vc.setShowClassNodes(jtbShowCluster.isSelected());
		}
		else if (c.getSource() == jtbShowEqualRealations)
		{
			// This toggle goes to the BNM's field g rather than to the controller.
			this.bcm.g.showEqualConnectedNodes(jtbShowEqualRealations.isSelected());
		}
		else if (c.getSource() == jsFontScale)
		{
			
			// Position 500 gives 0.5 + 1.0 = 1.5.
			bcm.setFontScale((float)(0.5+0.002*jsFontScale.getValue()));
			
			jsFontScale.setBorder(BorderFactory.createTitledBorder(
					"Font Scale: " + (0.5+0.002*jsFontScale.getValue())));
			
		}
		else if (c.getSource() == jsEdgeOffset)
		{	
			vc.setEdgeOffset(jsEdgeOffset.getValue());
			jsEdgeOffset.setBorder(BorderFactory.createTitledBorder(
					jsEdgeOffsetLabel  + ": " + vc.getEdgeOffset()));
		}

	}
	
	/*
	 * ----------------------------------------------------------------------
	 * 
	 * All GUI listener for the edit panel above
	 * 
	 * ----------------------------------------------------------------------
	 */
	
	/**
	 * This method rerteive all actions originating in the edit panel above.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Kept so the anonymous Thread below can refer to the panel, since this inside it means
		// the thread.
		BnmSidepanel bsp = this;
		
		
		if (ae.getSource() == jtbPercent)
		{
			// The multiplier is set before setMaximum, because changing the maximum fires a change
			// event that stateChanged converts with the new multiplier; e.g. position 50 under
			// permille (0.05) becomes 50/100 = 0.5 here.
			vc.setConceptScoreNodeMultiplier(100);
			jsMinimumNodeDegree.setMajorTickSpacing(vc.getConceptScoreNodeMultiplier()/10);
			jsMinimumNodeDegree.setMaximum( vc.getConceptScoreNodeMultiplier());
			vc.setShowNodeLabel(true);
		}
		else if (ae.getSource() == jtbPermille)
		{
			// Raising the maximum keeps the position, so position 5 under percent (0.05) becomes
			// 5/1000 = 0.005 after the change event.
			vc.setConceptScoreNodeMultiplier(1000);
			jsMinimumNodeDegree.setMajorTickSpacing(vc.getConceptScoreNodeMultiplier()/10);
			jsMinimumNodeDegree.setMaximum( vc.getConceptScoreNodeMultiplier());
			vc.setShowNodeLabel(true);
		}
		else if (ae.getSource() == jtbNone)
		{
			// Hides labels only; the multiplier and slider range keep their last values.
			vc.setShowNodeLabel(false);
		}
		else if (ae.getSource() == jtbConceptDriver)
		{
			// Each mode button calls bcm.setMode only when the panel is not already in that mode;
			// actualMode itself changes only through setMode.
			if ( !actualMode.equalsIgnoreCase("conceptDriver"))
			{
				bcm.setMode("conceptDriver");				
			}
		}
		else if (ae.getSource() == jtbConceptSentences)
		{
			if ( !actualMode.equalsIgnoreCase("conceptSentences"))
			{
				bcm.setMode("conceptSentences");				
			}
		}
		else if (ae.getSource() == jtbHideConcepts)
		{
			if ( !actualMode.equalsIgnoreCase("hideConcepts"))
			{
				bcm.setMode("hideConcepts");				
			}
		}
		else if (ae.getSource() == jtbProductDriver)
		{
			if ( !actualMode.equalsIgnoreCase("productDriver"))
			{
				bcm.setMode("productDriver");				
			}
		}
		else if (ae.getSource() == jtbSourceDriver)
		{
			if ( !actualMode.equalsIgnoreCase("sourceDriver"))
			{
				bcm.setMode("sourceDriver");				
			}
		}
		else if (ae.getSource() == jtbUnhideAll)
		{
			if ( !actualMode.equalsIgnoreCase("unhideAll"))
			{
				bcm.setMode("unhideAll");				
			}
		}
		else if (ae.getSource() == jbExportPDF)
		{
			bcm.selectFileToExport();
		}
		else if (ae.getSource() == this.jbExportNetwork)
		{
			bcm.selectFileToExportPajek();
		}
		else if (ae.getSource() == jbUnhideConcepts)
		{
			// The unhide window is created once, stored on the BNM and reused; before the first
			// load the schema passed to it is null.
			if(bcm.uf == null)
			{
				bcm.uf = new UnhideFrame(db, bcm);
				bcm.uf.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);
			}
			bcm.uf.showHiddenTable(this.schema);

		}
		else if ( ae.getSource() == this.jtbMovement)
		{
			if ( !actualMode.equalsIgnoreCase("movement"))
			{
				bcm.setMode("movement");				
			}
		}
		else if ( ae.getSource() == this.jtbSentimentRatio)
		{
			if ( !actualMode.equalsIgnoreCase("positivityScore"))
			{
				bcm.setMode("positivityScore");				
			}
		}
		else if(ae.getSource()== this.jbTestConnectedComponents)
		{
			bcm.printConnectedComponents();
		}
		else if(ae.getSource()== jcbConceptRelation)
		{
			this.vc.setShowCR(this.jcbConceptRelation.isSelected());
		}
		else
		{
			// Only sources not matched above reach here; inside the thread, only load, network map
			// and pattern map do any work, and every other source just opens and closes the
			// dialog.
			Thread taskThread = new Thread() {
				public void run() {
					ProgressDialog dialog = new ProgressDialog(Global.mainFrame,
							"Please wait until task is done ...", "", true);
					dialog.setVisible(true);
					try {
				
			/**
			 * Load concepts from database
			 */
			if (ae.getSource() == jbLoadConcepts)
			{
				// Nothing loads unless the connection to the selected schema succeeds and a
				// dataset is selected; otherwise the dialog just closes.
				Object selectedSchema = Global.dsDatabase.getSelectedSchema();
				if(ConnectionUtils.connectDatabase(db,selectedSchema))
				{	
					DatasetInfo di = Global.dsDatabase.getSelectedDataset();
					if(di!=null)
					{
						// The button is disabled and the wait cursor shown for the load, and the
						// finally block restores both even if loading throws.
						jbLoadConcepts.setEnabled(false);
						setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						try {
						// An exception in this block skips everything after the finally, so the
						// toggles stay in their previous state and schema and dataset keep the
						// last successful load.
						vc.conceptNetworkMode=false;
						// Top-N must reach the BNM before loadDataset, which runs next.
						bcm.setTopN(getTopN());
						bcm.loadDataset(di,selectedSchema);
						bcm.setMode("movement");
						// Schema and dataset are stored only once loading and the switch to
						// movement mode have returned normally.
						schema = selectedSchema;
						dataset = di;
						} finally {
						setCursor(null);
						jbLoadConcepts.setEnabled(true);
						}
						jtbNetworkMap.setEnabled(true);
						jtbNetworkMap.setSelected(true);
						// One availability check gates the pattern map toggle and all relation
						// controls together.
						boolean boolTemp = bcm.areConceptRelationsAvailable();
						jtbPatternMap.setEnabled(boolTemp);
						jsMinimumConceptrelationOccurrence.setEnabled(boolTemp);
					    jsMinimumConceptrelationWeight.setEnabled(boolTemp);
					    jsWeakConceptrelationWidth.setEnabled(boolTemp);
					    jsStrongConceptrelationWidth.setEnabled(boolTemp);
					    jtbShowEqualRealations.setEnabled(boolTemp);
					    jtbShowEqualRealations.removeActionListener(bsp);
					    jtbShowEqualRealations.setSelected(true);
					    jtbShowEqualRealations.addActionListener(bsp);
						// Called last, after all controls reflect the new dataset.
						bcm.loop();
					}

			    	

				}

			}
			else if(ae.getSource()==jtbNetworkMap)
			{
				// Runs on the task thread, so the dialog stays visible until the BNM call returns.
				bcm.setNetworkMap();
			}
			else if(ae.getSource()==jtbPatternMap)
			{
				// Marks the relation checkbox selected before switching to the pattern map;
				// setSelected fires no ActionEvent, so actionPerformed is not entered again.
				if(!vc.isShowCR() || !jcbConceptRelation.isSelected())
					jcbConceptRelation.setSelected(true);
				bcm.setPatternMap();
			}
					
					} finally {
					// Disposed in finally so the dialog closes even when a load or map switch
					// throws.
					dialog.dispose();
					}
				}
			};

			taskThread.start();

		}
	}
	
	/**
	 * Null until the first successful load.
	 */
	public DatasetInfo getSelectedDataset(){
		return dataset;
	}
	
	/**
	 * Null until the first successful load; otherwise the schema that load connected to.
	 */
	public Object getSelectedSchema(){
		return schema;
	}
	
	/**
	 * Builds a new TokenPanel on each call and keeps no reference to it; the schema and dataset
	 * passed in are used rather than the panel's stored ones.
	 */
	public void newTokenPanel(GenData db,Object schema,JsonDataset dataset, String nodeName, String nodeType, int minCount, boolean focus, boolean reversed)
    {
        TokenPanel tp = new TokenPanel(db,schema,dataset); 
        tp.showConceptDriver(nodeName, nodeType, minCount, focus,reversed);
    }
	/**
	 * True only when the Inverted driver-relation option is selected; Default is preselected at
	 * construction.
	 */
	public boolean isInverted(){
		return this.jrbInverted.isSelected();
	}

}
