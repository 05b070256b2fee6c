/*
 * Draws a differential map: a scatter plot that places each concept of two datasets by its
 * normalized review degree in the first (x) and in the second (y). loadBNI fills two concept maps
 * through loadConcepts, which switches the shared database connection between both sources. It
 * then adds one colored circle per concept to the XYAxis and remembers which concept each point id
 * shows. Each draw call tweens pan and zoom toward their targets, hands them to the axis and, once
 * a PDF file is chosen, records that frame into it. Key, wheel and mouse handlers change those
 * targets, the axis filters and the mode, then refresh the side panel's sliders.
 */
package prireNia.differentialMap;

import api.datasets.Dataset;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;

import controller.InMapController;
import controller.MecemApp;
import controller.Visualizer;

import datasets.review.ReviewCompleteDataset;

import de.looksgood.ani.Ani;

import general.Concept;
import general.Config;
import general.Environment;
import general.GenData;
import general.Global;
import general.GraphData;

import prireNia.networkMap.vizobjects.Circle;
import prireNia.networkMap.vizobjects.ToolTip2D;
import prireNia.networkMap.vizobjects.XYAxis;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import tokenization.service.emoji.EmojiUtils;
import tokenization.service.emoji.dto.Emoji;

import utils.ConnectionUtils;
import utils.DialogUtils;
import utils.StringUtils;
import utils.TableData;
import utils.UiExportUtils;

public class BNI2 extends MecemApp {

	private Bni2Sidepanel sidePanel = null;
	private InMapController controller = null;
	/**
	 * Shared database handle; every query in this class runs against whichever database the last
	 * ConnectionUtils.connectDatabase call selected, so each query must follow its connect call.
	 */
	private GenData db = Global.dsDatabase.getGenData();

	private int mouseTempX, mouseTempY;// her stand die x und y position des mauszeigers als der user den screen anfasst
	private float aniSpeed = 0;// 0 keine Bewegung, sonst langsamer, je größer desto schneller
	private float aniSpeedScale = 0.2F;// Zoomgeschwindigkeit
	private float aniSpeedObj = 1.2F;
	private int mouseButton = -1;
	
	//var für translation in pixel 
	private float scalefactor = 3.1F;
	/**
	 * Pan and zoom are kept twice: the target values set by input handlers and the current values
	 * that draw tweens toward them.
	 */
	private float targetScalefactor = scalefactor;
	private float targetTranslationX = 0;// setzt eine relative Translation in den Raum. 
	private float targetTranslationY = 0;// setzt eine relative Translation in den Raum. 
	
	//vars für translation in unendlichen Raum (objekt-raum)
	private float targetObjX = 0;
	private float targetObjY = 0;// translation

	private boolean initializedTranslation = false;
	private boolean hitShiftKey = false;
	private boolean hitControlKey = false;
	
	// var für translation auf pixel-raum
	private int translationX = 0;
	/**
	 * Whole-pixel offsets that draw hands to the axis; Ani changes these fields by name, so
	 * renaming them stops the animation.
	 */
	private int translationY = 0;

	protected XYAxis axis;
	
	/**
	 * Concepts of the first and second dataset, keyed by raw display name plus "_" plus type;
	 * loadBNI replaces both maps on each load.
	 */
	private Map<String, Concept> cMap1 = null;
	private Map<String, Concept> cMap2 = null;
	/**
	 * Point ids differ from the cMap keys: they use the shown label (underscores as spaces, maybe
	 * a translation suffix) plus "_" plus type.
	 */
	private Map<String, Concept> pointConcepts = new HashMap<String, Concept>();//point id -> concept shown by the point
	/**
	 * Written by addPoint so the caller can link the new point to its concept right after the
	 * call.
	 */
	private String lastPointId = null;//id of the point added last

	private ToolTip2D t;//the tooltip objects
	private ToolTip2D t2;

	/**
	 * Hover tooltips are rebuilt only when the point under the cursor differs from this one, so
	 * database queries do not repeat on each mouse move.
	 */
	private XYPoint activePoint = null;//stores the point closest to the cursor
	
	/**
	 * Kept from the last loadBNI call so tooltip queries can reconnect to either database and the
	 * PDF file name can include both names.
	 */
	private Object dbname1 = null;
	private Object dbname2 = null;
	private DatasetInfo di1 = null;
	private DatasetInfo di2 = null;
	
	public static final String MODE_MOVEMENT="movement";
	public static final String MODE_CONCEPT_DRIVER="conceptDriver";
	public static final String MODE_HIDE_CONCEPTS="hideConcepts";
	public static final String MODE_NONE="none";

	/**
	 * Decides what a mouse press or hover does; setMode keeps the previous mode in lastMode so it
	 * can be restored after a PDF export.
	 */
	private String activeMode=MODE_MOVEMENT;
	private String lastMode=MODE_NONE;//used to restore the lastmode when leaving the recording-mode
	
	/**
	 * Badge found under the cursor at the last mouse press; the drag and release handlers act on
	 * it.
	 */
	private BadgePhysics selectedBadge=null;
	/**
	 * Non-null means the next draw call records its frame into this PDF; it is set on the Swing
	 * event thread and cleared by draw once the file is written.
	 */
	private File recordPdfFile = null;
	
	/**
	 * Formats a percentage with at most two decimals and no forced leading digits.
	 */
	private static final DecimalFormat dfPercent = new DecimalFormat("###.##");
	
	public BNI2 (InMapController inMapController) {
		this.controller = inMapController;
		this.axis=new XYAxis(inMapController.getVisualizer());
		axis.setXY(0, 0);
		axis.setAxisMaxScale(1.0F);
		axis.setxTickInterval(0.1F);
		axis.setyTickInterval(0.1F);
		this.t = new ToolTip2D(inMapController.getVisualizer());
		this.t2= new ToolTip2D(inMapController.getVisualizer());
		// Starts the origin in the middle of the canvas, but the first draw with a known size
		// moves it to the lower left corner.
		this.targetTranslationX = inMapController.getVisualizer().getSize().width/2.0F;
		this.targetTranslationY = inMapController.getVisualizer().getSize().height/2.0F;
		sidePanel = new Bni2Sidepanel(db, this);
	}
	
	public void setMode(String newMode){
		// The old mode is saved before the change; draw calls setMode(lastMode) after a PDF export
		// to go back.
		this.lastMode=this.activeMode;
		this.activeMode=newMode;
	}
	
	public void updateXAxisName(){
		if (this.axis!=null){
			// Takes the label from the side panel; the null check lets it be called before an axis
			// exists.
			this.axis.setxAxisDescription(sidePanel.getNameXAxis());
		}
	}
	public void updateYAxisName(){
		if (this.axis!=null){
			this.axis.setyAxisDescription(sidePanel.getNameYAxis());
		}
	}
	

	/**
	 * This function creates two concept maps and normalize them depending on the parameter scale
	 * @param dbname1
	 * @param dbname2
	 * @param d1
	 * @param d2
	 * @param invert
	 * @param cMap1
	 * @param cMap2
	 * @param scale
	 * @param maxNodes
	 */
	private void loadConcepts(Object dbname1, Object dbname2, DatasetInfo d1, DatasetInfo d2, boolean invert, Map<String, Concept> cMap1,
			Map<String, Concept> cMap2, boolean scale, int maxNodes){

		// Both maps are filled in place, so null maps give nothing to fill; with a null list
		// below, both maps stay empty because they were cleared first.
		if (cMap1==null || cMap2==null){return;}
		cMap1.clear();
		cMap2.clear();
		// The connection must be switched before the dataset and graph data are built, since both
		// read through the shared db handle.
		ConnectionUtils.connectDatabase(db, dbname1);
		
		JsonDataset datasetJSON1=null;
		JsonDataset datasetJSON2=null;
		// Without dataset info the whole review dataset of the connected database is used.
		if (d1==null){
			Dataset d=new ReviewCompleteDataset(db);
			datasetJSON1=d.getJsonDataset();
		}else{
			datasetJSON1=d1.createJsonDataset();
		}
		GraphData gd1 = db.getGraphData(datasetJSON1, maxNodes, false, invert, true);
		float cPerReview1=1;
		int distinctConcepts1=1;
		// Both callers in this class pass false, so the per-review and distinct-concept counts
		// stay 1 and no concept is rescaled.
		if (scale){
			cPerReview1=db.getConceptsPerReview(datasetJSON1);
			distinctConcepts1=db.getNumberOfDistinctConcepts(datasetJSON1);
		}
		
		List<Concept> concepts1 = gd1.getConcepts();
		
		ConnectionUtils.connectDatabase(db, dbname2);
		
		if (d2==null){
			Dataset d=new ReviewCompleteDataset(db);
			datasetJSON2=d.getJsonDataset();
		}else{
			datasetJSON2=d2.createJsonDataset();
		}
		GraphData gd2 = db.getGraphData(datasetJSON2, maxNodes, false, invert, true);
		float cPerReview2=1;
		int distinctConcepts2=1;
		if (scale){
			cPerReview2=db.getConceptsPerReview(datasetJSON2);
			distinctConcepts2=db.getNumberOfDistinctConcepts(datasetJSON2);
		}
		
		List<Concept> concepts2 = gd2.getConcepts();
		
		// This check comes after both queries, so the second database stays connected even when
		// the first list is null.
		if (concepts1==null || concepts2==null){return;}
		
		boolean scale1=true;
		
		float correctionValue=1F;
		
		// Only one side is rescaled: scale1 picks map 1 when value1 is greater, otherwise map 2,
		// and the factor applied is the concepts-per-review ratio held in oldCorr.
		if (scale){
			float value1=cPerReview1*distinctConcepts2;//multiplying both values enables avoiding performing floating point division
			float value2=cPerReview2*distinctConcepts1;//multiplying both values enables avoiding performing floating point division
			float oldCorr=0;
			
			if (value1>value2){
				correctionValue=value2/value1;
				oldCorr=cPerReview2/cPerReview1;
				scale1=true;
			}else{
				correctionValue=value1/value2;
				oldCorr=cPerReview1/cPerReview2;
				scale1=false;
			}
			correctionValue=oldCorr;
		}
		for (Concept c1 : concepts1){
			if (scale && scale1){
				c1.setNormReviewDegree(c1.getNormReviewDegree()*correctionValue);//multiplies each value by a correction value, e.g. 2/3
			}
			
			// Only concepts with a positive degree enter the map, so each kept concept shows on at
			// least one axis; a later concept with the same name and type replaces an earlier one.
			if (c1.getNormReviewDegree()>0){
				String id1=c1.getDisplayname()+"_"+c1.getType();
				cMap1.put(id1, c1);
			}
		}//end for concpets1
		
		for (Concept c2 : concepts2){
			if (scale && !scale1){
				c2.setNormReviewDegree(c2.getNormReviewDegree()*correctionValue);//multiplies each value by a correction value, e.g. 2/3
			}
			
			if (c2.getNormReviewDegree()>0){
				String id2=c2.getDisplayname()+"_"+c2.getType();
				cMap2.put(id2, c2);
			}
		}//end for concpets2
	}
	
	/**Loads  2 concept libraries, calculates the mapping and creates the presentation*/
	public void  loadBNI(Object dbname1, Object dbname2, DatasetInfo d1, DatasetInfo d2, boolean invert){
		// Both database names are needed because the points compare the two sources.
		if (dbname1==null || dbname2==null){return;}//no valid db name found--> break
		// Drawing stops while the axis is cleared and refilled and restarts once every point is
		// added.
		controller.getVisualizer().noLoop();
		this.dbname1=dbname1;
		this.dbname2=dbname2;
		this.di1=d1;
		this.di2=d2;
		
		cMap1=new HashMap<String, Concept>();
		cMap2=new HashMap<String, Concept>();
		pointConcepts.clear();
	  
		this.axis.clearGraph();//delete all existing points from the map
		
		// Loads at most 1000 nodes per dataset, without rescaling.
		loadConcepts(dbname1, dbname2, d1, d2, invert, cMap1, cMap2, false, 1000);
		
		axis.setxAxisDescription(this.sidePanel.getNameXAxis());
		axis.setyAxisDescription(this.sidePanel.getNameYAxis());
		axis.setMinCutoffFreq(0.5F);
		
		// Concepts are split by key into those in both maps and those in only one; for example
		// keys {a, b} and {b, c} give shared {b}, unique1 {a} and unique2 {c}.
		Set<String> shared=new HashSet<String>(cMap1.keySet());
		shared.retainAll(cMap2.keySet());
		
		Set<String> unique1 = new HashSet<String>(cMap1.keySet());
		unique1.removeAll(shared);
	
		Set<String> unique2 = new HashSet<String>(cMap2.keySet());
		unique2.removeAll(shared);
		
		//add shared concepts
		for (String s : shared) {
				// Shared concepts take x from the first dataset and y from the second; the type
				// and label come from the first.
				Concept cs1=cMap1.get(s);
				Concept cs2=cMap2.get(s);
				// With translations on, the label gets the first German entry in brackets, "--"
				// when the German list is missing, or empty brackets when the concept has no
				// translation map.
				if (Config.showTranslations){
					Map<String, List<String>> translationList = cs1.getAllTranslations();
					String trans="";
					if (translationList!=null){
						List<String> td = translationList.get("DE");
						if (td!=null && td.get(0)!=null){
							trans=td.get(0);
						}else{
							trans="--";
						}
					}
					addPoint(cs1.getDisplayname().replaceAll("_", " ")+" ("+trans+")", cs1.getType(),new Double(cs1.getNormReviewDegree()), new Double(cs2.getNormReviewDegree()));
				}else{
					addPoint(cs1.getDisplayname().replaceAll("_", " "), cs1.getType(),new Double(cs1.getNormReviewDegree()), new Double(cs2.getNormReviewDegree()));
				}
				// Must follow addPoint, because lastPointId is only set there.
				pointConcepts.put(lastPointId, cs1);
		}//end of addshared concepts
		
		//add unique concepts from 1 
		for (String u : unique1) {
				Concept u1=cMap1.get(u);
				if (Config.showTranslations){
					Map<String, List<String>> translationList = u1.getAllTranslations();
					String trans="";
					if (translationList!=null){
						List<String> td = translationList.get("DE");
						if (td!=null && td.get(0)!=null){
							trans=td.get(0);
						}else{
							trans="--";
						}
					}
					// A concept found only in the first dataset sits on the x axis with y set to
					// 0.
					addPoint(u1.getDisplayname().replaceAll("_", " ")+" ("+trans+")", u1.getType(),new Double(u1.getNormReviewDegree()), new Double(0));
				}else{
					addPoint(u1.getDisplayname().replaceAll("_", " "), u1.getType(),new Double(u1.getNormReviewDegree()), new Double(0));
				}
				
				pointConcepts.put(lastPointId, u1);
		}//end of unique 1 concepts
		
		//add unique concepts from 2
		for (String u : unique2) {
				Concept u2=cMap2.get(u);
				if (Config.showTranslations){
					Map<String, List<String>> translationList = u2.getAllTranslations();
					String trans="";
					if (translationList!=null){
						List<String> td = translationList.get("DE");
						if (td!=null && td.get(0)!=null){
							trans=td.get(0);
						}else{
							trans="--";
						}
					}
					// A concept found only in the second dataset sits on the y axis with x set to
					// 0.
					addPoint(u2.getDisplayname().replaceAll("_", " ")+" ("+trans+")", u2.getType(),new Double(0), new Double(u2.getNormReviewDegree()));
				}else{
					addPoint(u2.getDisplayname().replaceAll("_", " "), u2.getType(),new Double(0), new Double(u2.getNormReviewDegree()));
				}
				
				pointConcepts.put(lastPointId, u2);
		}//end of unique 2 cocncepts
		
		//Update the Axis
		this.controller.getVisualizer().loop();
		// The cutoff and the axis maximum are derived from the loaded points, replacing the 0.5
		// cutoff set before loading.
		this.axis.setMinCutoffFreq(this.axis.getNodeScaleN(25, 0));
		this.axis.setAxisMaxScale(this.axis.getMaxNodeScale(0.001));
		this.axis.manageVisibility(true);
		sidePanel.updateSlider();

	}

	
	/**
	 * Writes the same comparison as a table to a spreadsheet file without touching the plot; it
	 * loads its own maps, so the shown points are kept.
	 */
	public void exportBNI(Object dbname1, Object dbname2, DatasetInfo d1, DatasetInfo d2, boolean invert, File f){
		if (f==null){return;}//no file chosen--> break
		Map<String, Concept> eMap1=new HashMap<String, Concept>();
		Map<String, Concept> eMap2=new HashMap<String, Concept>();
		loadConcepts(dbname1, dbname2, d1, d2, invert, eMap1, eMap2, false, 1000);
		
		// A TreeSet keeps the rows sorted by key and lists each concept once, even when it is in
		// both maps.
		Set<String> all=new TreeSet<String>(eMap1.keySet());
		all.addAll(eMap2.keySet());
		
		//one row per concept of the map: its strength on both axes and their ratio, as the plot shows them
		TableData td=new TableData(Arrays.asList("name", "type", this.sidePanel.getNameXAxis(), this.sidePanel.getNameYAxis(), "ratio"));
		td.setName("Differential Map");
		for (String s : all) {
				Concept c1=eMap1.get(s);
				Concept c2=eMap2.get(s);
				Concept c=(c1!=null ? c1 : c2);
				double x=(c1!=null ? c1.getNormReviewDegree() : 0);
				double y=(c2!=null ? c2.getNormReviewDegree() : 0);
				// The ratio is the smaller degree over the larger, for example x 0.4 and y 0.2
				// give 0.5; a concept found in one dataset only gives 0, and as one degree is
				// always positive the divisor is never zero.
				td.addRow(Arrays.asList((Object)c.getDisplayname().replaceAll("_", " "), c.getType(), x, y, Math.min(x, y)/Math.max(x, y)));
		}
		
		// The user is told about success or failure in a dialog over the side panel.
		boolean exportedSuccessfully = UiExportUtils.exportTableDataToExcelFile(db, Collections.singletonList(td), f);
		if (exportedSuccessfully) {
			DialogUtils.showMessageDialog(sidePanel, "Differential map successfully exported as\n" + f.getAbsolutePath(), "Export was successful", JOptionPane.INFORMATION_MESSAGE);
		} else {
			DialogUtils.showMessageDialog(sidePanel, "Error during export.", "Export error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void addPoint(String name, String type, Double x, Double y){
		// Each point is a small circle whose fill color follows its type: green for PRO, red for
		// CONTRA, yellow for NEUTRAL, transparent gray for CLUSTER; other types keep the circle's
		// own color.
		Circle c=new Circle(this.controller.getVisualizer(), false);
		c.setTranslationSpeed(0);
		c.setWidth(3);
		c.setHeight(3);
		c.setStrokeweight(0.3F);
		
		if(type.equalsIgnoreCase("PRO")){
			c.setBgColor(this.controller.getVisualizer().colorGreen);
			c.setHlColor(this.controller.getVisualizer().colorLightGreen);
		}else if(type.equalsIgnoreCase("CONTRA")){
			c.setBgColor(this.controller.getVisualizer().colorRed);
			c.setHlColor(this.controller.getVisualizer().colorLightRed);
		}else if(type.equalsIgnoreCase("NEUTRAL")){
			c.setBgColor(this.controller.getVisualizer().colorYellow);
			c.setHlColor(this.controller.getVisualizer().colorLightYellow);
		}else if(type.equalsIgnoreCase("CLUSTER")){
			c.setBgColor(this.controller.getVisualizer().colorTransparentGray);
		}		
		// The id joins the shown label and the type, so two concepts that show the same label with
		// the same type share one id.
		lastPointId=name+"_"+type;
		axis.addPoint(lastPointId, x, y, name, c, type);
	}//end of addPoint
	
	/**
	 * Converts a screen x to plot space with the target pan and zoom, not the tweened ones; for
	 * example x 106 with translation 75 and scale 3.1 gives (106 - 75) / 3.1 = 10.
	 */
	public float getObjectX(float x) {
		return(x - this.targetTranslationX) / this.targetScalefactor;
	}

	public float getObjectY(float y) {
		return(y - this.targetTranslationY) / this.targetScalefactor;
	}

	/**
	 * Toggles a whole type: hidden types become shown and shown ones hidden, then the axis
	 * recomputes what is visible.
	 */
	public void switchClassVisibility(String type){
		if(axis.isClassInvisible(type)){axis.removeInvisibleClass(type);
		}else{this.axis.addInvisibleClass(type);}
		this.axis.manageVisibility(true);
	}
	
	public void setAxisLength(int length){
		// Lengths outside 1 to 1000 are ignored, but the slider refreshes anyway; the minus key at
		// length 10 would ask for 0 and nothing changes.
		if (length>0 && length<=1000){// use a larger scale here for system changes
			axis.setxAxisLength(length);
			axis.setyAxisLength(length);
		}
		sidePanel.updateSlider();
	}	
	
	public int getAxisLength(){return (int) this.axis.getxAxisLength();}
	

	public void unhideAll(){
		this.axis.clearHiddenPoints();
		this.axis.manageVisibility(true);
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		// Shift and Control are tracked by their own press and release events, so letter keys
		// combined with Shift act on that stored state.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_SHIFT:
			this.hitShiftKey = true;
			break;
			
		case KeyEvent.VK_CONTROL:
			this.hitControlKey = true;
			break;
		
		case KeyEvent.VK_PLUS:
			if (hitShiftKey){
				// Shift with plus or minus changes the font scale in steps of 0.025, kept between
				// 0.025 and 10.
				Config.fontScale=Math.min(10, Config.fontScale+0.025F);
				this.sidePanel.updateSlider();
			}else{
				setAxisLength(Math.min(1000, getAxisLength() + 10));
			}
			break;
			
		case KeyEvent.VK_MINUS:
			if (hitShiftKey){
				Config.fontScale=Math.max(0.025F, Config.fontScale-0.025F);
				this.sidePanel.updateSlider();
			}else{
				setAxisLength(Math.max(0, getAxisLength() - 10));
			}
			break;
	
		case KeyEvent.VK_H:
			if (hitShiftKey){
				unhideAll();
			}else{
				// The mode is set here without setMode, so lastMode keeps its earlier value.
				this.activeMode=MODE_HIDE_CONCEPTS;
			}
			break;
			
		case KeyEvent.VK_C:
			if (hitShiftKey){
				this.activeMode=MODE_CONCEPT_DRIVER;
			}else{
				switchClassVisibility("CONTRA");
			}
			break;
		
		case KeyEvent.VK_P:
		//	hide all convincing/supporting argument nodes on KEY_P
			if (hitShiftKey){
				// The PDF export is offered only when Environment.isClient is false.
				if (!Environment.isClient) {
					this.selectFileToExport();
				}
			}else{
				switchClassVisibility("PRO");
			}
			break;
	
		case KeyEvent.VK_N:
			//hide all undecided nodes on KEY_N
				switchClassVisibility("NEUTRAL");
			break;
			
		case KeyEvent.VK_G:
				this.axis.toggleGrid();
			break;
			
		}
	}//end of keyPressed

	
	
	@Override
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_SHIFT:
			this.hitShiftKey = false;
			break;
			
		case KeyEvent.VK_CONTROL:
			this.hitControlKey = false;
			break;
		}//end of switch case
	}//end of keyReleased

	
	
	/**
	 * Lets the user choose a PDF file; the map is recorded into it at the next draw.
	 */
	public void selectFileToExport(){
		
		// The chooser runs later on the Swing event thread; the choice takes effect at the next
		// draw call after recordPdfFile is set.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFileChooser jfc = new JFileChooser(new File(Config.getLastOutputDirectory()));
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);
				//FileFilter in JFileChoosers erstellen 						
				FileNameExtensionFilter pdfFilter = new FileNameExtensionFilter("Adobe PDF: pdf","pdf");
				
				jfc.removeChoosableFileFilter(jfc.getAcceptAllFileFilter());
				jfc.setFileFilter(pdfFilter);
				
				jfc.setDialogTitle("Export Differential Map as PDF");
				
				
				// With no map loaded the method returns before any dialog is shown.
				if (dbname1!=null && dbname2!=null){
					// For example database names "Shop A" and "Shop B" give "differential_shop
					// a_shop b_" plus the current millis, with each space then turned into an
					// underscore before the name is cleaned.
					String tablename="differential_"+dbname1.toString()+"_"+dbname2.toString()+"_"+System.currentTimeMillis();
					tablename=tablename.toLowerCase().trim();
					tablename=tablename.replaceAll("\\s+", "_");
					jfc.setSelectedFile(new File(StringUtils.cleanFilename(tablename+".pdf")));
					jfc.setVisible(true);
				}else{
					return;
				}
				
				int option = jfc.showSaveDialog(Global.mainFrame);
				 if (option == JFileChooser.APPROVE_OPTION) {
					recordPdfFile = jfc.getSelectedFile(); 
				} else {
					// Cancelling clears any earlier choice, so no frame is recorded.
					recordPdfFile = null;
				}
			
			}
		});
	
	}//end of selectFileToExport

	
	@Override
	public void draw(final Visualizer visualizer) {
		// On the first frame with a known size the plot origin moves to 75 pixels from the left
		// and bottom edges.
		if (!this.initializedTranslation && visualizer.getSize()!=null) {
			Dimension d = visualizer.getSize();
			int offset = 75;
			this.targetTranslationX= offset;
			this.targetTranslationY=(int)d.getHeight()-offset;
			this.initializedTranslation = true;
		}
		
		boolean recordPDF = (recordPdfFile!=null);
		visualizer.background(255);

		if (recordPDF){
			System.out.println("Recording!");
			visualizer.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
			// Everything drawn from here until endRecord also goes into the PDF file, and the font
			// is set again so text drawing in the recorder uses the visualizer font.
			visualizer.beginRecord("processing.pdf.PGraphicsPDF", recordPdfFile.getAbsolutePath());
			visualizer.textFont(visualizer.font);
		}
		
		// Ani tweens the named fields toward their targets; with aniSpeed 0 the pan jumps at once,
		// while zoom takes 0.2 seconds.
		Ani.to(this, this.aniSpeed, "translationX", this.targetTranslationX);
		Ani.to(this, this.aniSpeed, "translationY", this.targetTranslationY);
		Ani.to(this, this.aniSpeedScale, "scalefactor", this.targetScalefactor);
		Ani.to(this, this.aniSpeedObj, "objX", this.targetObjX);
		Ani.to(this, this.aniSpeedObj, "objY", this.targetObjY);
		
		this.axis.setTranslationX(this.translationX);
		this.axis.setTranslationY(this.translationY);
		this.axis.setScale(this.scalefactor);
		this.axis.draw();
		
		this.t.draw();
		// The second tooltip is placed right next to the first, so both datasets' lists show side
		// by side.
		this.t2.setXY(this.t.getX()+this.t.getWidth(), this.t.getY());
		this.t2.draw();
		
		
		String text="visible concepts: "+this.axis.getVisibleNodes()+",\t hidden concepts: "+this.axis.getHiddenNodes()+",\t invisible concepts: "+this.axis.getInvisibleNodes();
		
		controller.setStatusText(text);
		
		// After one recorded frame the file is closed, its folder becomes the next default,
		// recording stops and the mode from before the export returns.
		if (recordPDF){
			visualizer.endRecord();
			if (this.recordPdfFile!=null){
				Config.setLastOutputDirectory(recordPdfFile.getAbsoluteFile().getParent());
			}
			this.recordPdfFile=null;
			visualizer.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			DialogUtils.showMessageDialog(null, "PDF export completed ", "PDF Export", JOptionPane.INFORMATION_MESSAGE);

			this.hitShiftKey=false;
			setMode(this.lastMode);
		}
		
	}//end of draw
	
	
	public void setLogScale(double logScale){this.axis.setLogScale(logScale);sidePanel.updateSlider();}
	public double getLogScale(){return this.axis.getLogScale();}
	

	@Override
	public JPanel getSidePanel() {
		return this.sidePanel;
	}

	@Override
	public String getSidePanelName() {
		return "Differential Map".intern();
	}

	@Override
	public void mouseWheel(MouseWheelEvent e) {
		int delta;
		float tempfactor;
		delta=e.getWheelRotation();//number of wheel notches, negative when rotated up
		
		// Each wheel notch without modifiers changes the target zoom by 2/90; for example one
		// notch down moves 3.1 to about 3.078, and setZoom drops values outside its range.
		if (this.hitShiftKey == false && this.hitControlKey==false) {//if neither shift nor control key is pressed
			tempfactor=(delta*2)/90.0F;
			setZoom(this.targetScalefactor-tempfactor);
		}
		
		// Shift and Control are checked separately, so with both held a notch changes the axis
		// maximum and the cutoff by 0.002 each.
		if (this.hitShiftKey == true) {//shift wheel-->changes the axis max scale
			float deltadiff=delta/1000.0f;
			setScale(this.axis.getAxisMaxScale()+deltadiff*2);
		}
		
		if(this.hitControlKey == true){//control wheel changes MinCutoff!
			float deltadiff=delta/1000.0F;
			setCutoffFreq(this.axis.getMinCutoff()+deltadiff*2);
		}
	}//end of mouseWheel
	

	@Override
	public void mousePressed(MouseEvent ev) {//gets the point closest to the cursor
		this.mouseButton = ev.getButton();// sets the button value of the MouseButton  pressed
		this.mouseTempX = ev.getX();// saves the x/y position where ev occurs
		this.mouseTempY = ev.getY();
		// The press position becomes the target of the objX and objY tweens in draw.
		this.targetObjX = ev.getX();// is x/y position where ev occurs
		this.targetObjY = ev.getY();
	
		// Both lookups use plot coordinates, so the press hits the same point and badge the user
		// sees under the cursor.
		XYPoint hl=this.axis.whichPoint(getObjectX(ev.getX()), getObjectY(ev.getY()));//returns the closest point to the cursor
		this.selectedBadge=this.axis.whichBadge(getObjectX(ev.getX()), getObjectY(ev.getY()));//verifies if it is a Badge
				
		// In hide mode a press on a badge hides the point the badge belongs to.
		if(this.selectedBadge!=null && this.activeMode.equals(MODE_HIDE_CONCEPTS)){//Hides badge on mousepressed
			if(this.selectedBadge.getMyPoint()!=null){
				this.axis.addToHiddenPoints(this.selectedBadge.getMyPoint());
				this.axis.manageVisibility(true);
			}
		}
		// release a fixed badge
		if(this.selectedBadge!=null){//means the mouse is pressed when the cursor is on a node 
			// Pressing a badge frees it again if an earlier drag left it fixed.
			if(this.selectedBadge.badgeParticle.isFixed()) this.selectedBadge.badgeParticle.makeFree();
		}
		 
		// In hide mode a press on a point hides that point; a press on a badge can hide both its
		// point and the point under the cursor.
		if (hl != null && this.activeMode.equals(MODE_HIDE_CONCEPTS)){//Hides Nodes on Mouse Pressed
			this.axis.addToHiddenPoints(hl);
			this.axis.manageVisibility(true);
			
		}
	}//end of Mouse Pressed

	@Override
	public void mouseMoved(MouseEvent ev) {
		XYPoint selectedPoint=this.axis.whichPoint(getObjectX(ev.getX()), getObjectY(ev.getY()));//gets the selected Point
		this.sidePanel.setMouseOverPoint(selectedPoint);
		if (selectedPoint!=null){
			// The tooltip's concept is found through the point id saved when the point was added.
			Concept selectedConcept = this.pointConcepts.get(selectedPoint.getId());
			String conceptDisplayname = (selectedConcept == null ? null : selectedConcept.getDisplayname());
			if (this.activeMode.equals(MODE_CONCEPT_DRIVER)) {
				t.setXY(ev.getX()+15, ev.getY()+15);
				t.setVisible(true);
				t2.setVisible(true);
				if(selectedPoint!=this.activePoint){
					this.activePoint=selectedPoint;
					t.clear();
					t2.clear();
					Concept c = selectedConcept;
					if (c!=null){
						if(c.getType().equals("PRO")){
							t.setBgColor(this.controller.getVisualizer().colorGreen);
							t2.setBgColor(this.controller.getVisualizer().colorGreen);
						}else if(c.getType().equals("CONTRA")){
							t.setBgColor(this.controller.getVisualizer().colorRed);
							t2.setBgColor(this.controller.getVisualizer().colorRed);
						}else if(c.getType().equals("NEUTRAL")){
							t.setBgColor(this.controller.getVisualizer().colorYellow);
							t2.setBgColor(this.controller.getVisualizer().colorYellow);
						}
						// Driving concepts are read from each dataset in turn, connecting to its
						// database first; afterwards the second database remains connected.
						ConnectionUtils.connectDatabase(db, this.dbname1);
						//This is the driving concepts for library one
						int nodeId1=this.db.getNodeId(c.getName(), c.getType());//get theString_id (nodeId) for selected concept
						JsonDataset datasetJSON1=null;
						JsonDataset datasetJSON2=null;
						if (di1!=null){
							datasetJSON1=di1.createJsonDataset();
						}else{
							Dataset d=new ReviewCompleteDataset(db);
							datasetJSON1=d.getJsonDataset();
						}
						
						// Cluster points are looked up by cluster name, other points by node id.
						boolean isCluster = c.getType().equalsIgnoreCase("CLUSTER");

						List<Concept> driver1=null;
						if (isCluster) {
							driver1=this.db.getDrivingConceptsFromDatasetByClusterName(c.getName(), datasetJSON1, 1);
						} else {
							driver1=this.db.getDrivingConceptsFromDatasetByNodeId(nodeId1, datasetJSON1, 1, this.sidePanel.isInverted());
						}
						int noReviews1=this.db.getNumberOfReviewsInDataset(datasetJSON1);
						for (Concept c1 : driver1) {
							t.setHeading(axis.getxAxisDescription(), "#","%");//sets the headline for the driving concept
							// Each row shows a driving concept, its review degree and its share of
							// all reviews; for example 30 of 200 reviews gives "15".
							t.addEntry(c1.getDisplayname().replaceAll("_", " "), ""+c1.getReviewDegree(),""+dfPercent.format(((double)(c1.getReviewDegree()*100)/noReviews1)));
						}
						//This is the driving concepts for library two
						ConnectionUtils.connectDatabase(db, this.dbname2);
						int nodeId2=this.db.getNodeId(c.getName(), c.getType());
						if (di2!=null){
							datasetJSON2=di2.createJsonDataset();
						}else{
							Dataset d=new ReviewCompleteDataset(db);
							datasetJSON2=d.getJsonDataset();
						}
						List<Concept> driver2=null;
						if (isCluster) {
							driver2 = this.db.getDrivingConceptsFromDatasetByClusterName(c.getName(), datasetJSON2, 1);
						}else {
							driver2=this.db.getDrivingConceptsFromDatasetByNodeId(nodeId2, datasetJSON2, 1, this.sidePanel.isInverted());
						}
						int noReviews2=this.db.getNumberOfReviewsInDataset(datasetJSON2);
						for (Concept c2 : driver2) {
							t2.setHeading(this.axis.getyAxisDescription(), "#","%");
							t2.addEntry(c2.getDisplayname().replaceAll("_", " "), ""+c2.getReviewDegree(),""+dfPercent.format(((double)(c2.getReviewDegree()*100)/noReviews2)));
						}
					}
				}//end of if point==active point
			}//end of if mode is CONCEPTDRIVER
			else if (conceptDisplayname != null && EmojiUtils.containsEmoji(conceptDisplayname)) {
				t.setXY(ev.getX()+15, ev.getY()+15);
				t.setVisible(true);
				t2.setVisible(false);
				if (selectedPoint != this.activePoint) {
					this.activePoint = selectedPoint;
					t.clear();
					t2.clear();
					
					List<Emoji> emojis = EmojiUtils.getAllEmojisInString(conceptDisplayname);
					t.setBgColor(this.controller.getVisualizer().color(200));
					t.setHeading("Emoji name","category","subcategory");
					
					for (Emoji emoji : emojis) {
						if (emoji == null) continue;
						t.addEntry(emoji.getName(), emoji.getCategory(), emoji.getSubcategory());
					}
				}
			}
			else {
				// Any other hover hides both tooltips and clears activePoint, so coming back to a
				// point rebuilds its tooltip.
				t.setVisible(false);
				t2.setVisible(false);
				this.activePoint=null;
			}
		}//end of if point!=null
		else{
			t.setVisible(false);
			t2.setVisible(false);
			this.activePoint=null;
		}
	}//end of mouseMoved

	
	@Override
	public void mouseReleased(MouseEvent ev) {
		// Releasing buttons 1, 2 or 3 ends a badge drag, but the badge stays fixed where it was
		// dropped until it is pressed again.
		if (ev.getButton()==1 || ev.getButton()==3 || ev.getButton()==2){
			if (this.selectedBadge!=null && this.selectedBadge.isDragging()) {
				this.selectedBadge.setDragging(false);
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent ev) {
		if(this.mouseButton==1){
			// With the left button in movement mode a press on a badge drags it; any other left
			// drag pans the whole plot.
			if(this.selectedBadge!=null && this.activeMode.equals(MODE_MOVEMENT)){
				if (!this.selectedBadge.isDragging()) {
					this.selectedBadge.setDragging(true);
					this.selectedBadge.badgeParticle.makeFixed();
				}
				// The badge is fixed first so that position() changes it, and the new position is
				// set in plot coordinates.
				this.selectedBadge.badgeParticle.position().set(getObjectX(ev.getX()),getObjectY(ev.getY()),0);					
				return;
			}
			else{
				// Panning moves by the change since the last event; for example a drag from 100 to
				// 110 pixels gives offset -10 and adds 10 to the target translation.
				int offsetX = this.mouseTempX - ev.getX();
				int offsetY = this.mouseTempY - ev.getY();
				this.targetTranslationX -= offsetX;
				this.targetTranslationY -= offsetY;
				this.mouseTempX = ev.getX();
				this.mouseTempY = ev.getY();
				
				// Speed 0 makes the pan follow the mouse without tweening.
				this.aniSpeed=0;
			}
		}//end if mouseButton==1
		
		// The right button drags a badge in any mode and never pans.
		if (this.mouseButton==3){
			if (this.selectedBadge!=null){
				if (!this.selectedBadge.isDragging()) {
					this.selectedBadge.setDragging(true);
					this.selectedBadge.badgeParticle.makeFixed();
				}
				this.selectedBadge.badgeParticle.position().set(getObjectX(ev.getX()),getObjectY(ev.getY()),0);					
			}
		}

	}//end of mouseDragged

	/**
	 * @param newFactor the target scale factor to set
	 */
	public void setZoom(double  newFactor) {
		// Zoom targets outside 0.01 (exclusive) to 100 are ignored.
		if (newFactor>0.01 && newFactor<=100){
			this.targetScalefactor = (float) newFactor;
			sidePanel.updateSlider();
		}
	}
	
	public void setScale(double newMaxScale){
		// The axis maximum must stay between the current minimum cutoff and 1; other values are
		// ignored.
		if (newMaxScale>=this.axis.getMinCutoff() && newMaxScale<=1){
			this.axis.setAxisMaxScale((float)newMaxScale);
			sidePanel.updateSlider();
		}
	}
	
	public void setCutoffFreq(double newCutOffFreq){
		// A cutoff must be above 0 and at most 1; other values leave the axis unchanged.
		if (newCutOffFreq>0 && newCutOffFreq<=1){
			this.axis.setMinCutoffFreq((float)newCutOffFreq);
			sidePanel.updateSlider();
		}
	}
	
	public void setMaxCutoffRatio(double newMaxCutOff){
		if (newMaxCutOff>0 && newMaxCutOff<=1){
			this.axis.setMaxCutoffRatio((float)newMaxCutOff);
			sidePanel.updateSlider();
		}
	}
	
	public void setMinCutoffRatio(double newMinCutOff){
		// Unlike the maximum ratio, a minimum ratio of exactly 0 is allowed.
		if (newMinCutOff>=0 && newMinCutOff<=1){
			this.axis.setMinCutoffRatio((float)newMinCutOff);
			sidePanel.updateSlider();
		}
	}
	
	/**
	 * Returns the target zoom, which can differ from the zoom currently drawn while the tween
	 * runs.
	 */
	public float getScalefactor() {
		return this.targetScalefactor;
	}
	
}
