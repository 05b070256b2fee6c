/*
 * Renders and drives the interactive network map: a fixed brand root node linked to concept nodes
 * loaded from the database for one dataset, laid out by a particle system and redrawn every frame.
 * loadDataset pauses the render loop, clears the graph and builds the root node; setDataset then
 * fetches GraphData, and convertGraphDataToGraph adds each concept through
 * addBrandToConceptNodeToViz before adding concept-relation edges. Mouse and key handlers change
 * the mode held by the VizController, drag nodes or hulls, and fill up to three tooltips with
 * driver data queried for the hovered node. Input handlers only write the target translation and
 * scale fields, which draw eases toward with Ani. The export dialog hands a PDF file to the next
 * draw call through recordPdfFile.
 */
package prireNia.networkMap;

import api.datasets.Dataset;
import api.datasets.DatasetInfo;

import controller.InMapController;
import controller.MecemApp;
import controller.Visualizer;

import datasets.review.ReviewCompleteDataset;

import de.looksgood.ani.Ani;

import general.Concept;
import general.Config;
import general.ConnectionManager;
import general.Deletion;
import general.Environment;
import general.GenData;
import general.Global;
import general.GraphData;
import general.SentimentRatio;

import prireNia.networkMap.ui.BnmSidepanel;
import prireNia.networkMap.ui.UnhideFrame;
import prireNia.networkMap.vizobjects.BezierAggregate;
import prireNia.networkMap.vizobjects.ToolTip2D;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import tokenization.Token;
import tokenization.service.emoji.EmojiUtils;
import tokenization.service.emoji.dto.Emoji;

import utils.ConnectionUtils;
import utils.DialogUtils;
import utils.GraphUtils;
import utils.StringUtils;
import utils.traer.ParticleSystem;

public class BNM extends MecemApp {

	/**
	 * Mode names stored in the VizController; setMode matches its argument ignoring case and then
	 * stores the constant, while loadTooltip and mousePressed compare the stored mode with these
	 * exact spellings.
	 */
	public static final String MODE_PRODUCT_DRIVER         = "productDriver";
	public static final String MODE_SOURCE_DRIVER          = "sourceDriver";
	public static final String MODE_CONCEPT_DRIVER         = "conceptDriver";
	public static final String MODE_HIDE_CONCEPTS          = "hideConcepts";
	public static final String MODE_UNHIDE_ALL             = "unhideAll";
	public static final String MODE_CONCEPT_SENTENCES      = "conceptSentences";
	public static final String MODE_NONE                   = "none";
	public static final String MODE_MOVEMENT               = "movement";
	public static final String MODE_CREATE_DATASET         = "createDataset";
	public static final String MODE_POSITIVITY_SCORE       = "positivityScore";
	public static final String MODE_LIVEMAP                = "liveMap";
	/**
	 * Hidden concepts keyed as identifier + "_" + concept type string, e.g. "battery_CONTRA";
	 * setDataset reloads it from the database before any concept node is built, so
	 * addBrandToConceptNodeToViz can hide matching nodes as they are added.
	 */
	private Map<String, Deletion> nodesToHide = null;

	public UnhideFrame uf = null;

	/**
	 * True only when the last convertGraphDataToGraph call saw a non-null, non-empty edge set; set
	 * back to false otherwise.
	 */
	private boolean conceptRelationsAvailable = false;

	/**
	 * loadTooltip subtracts this value from any node id larger than it before querying drivers by
	 * node id, e.g. 100000004 becomes 5; smaller ids are used unchanged.
	 */
	private int WORKAROUND_IDCONST = 99999999;

	private InMapController controller = null;

	private VizController c;

	private ParticleSystem physics;

	private BnmSidepanel vizUI = null;

	/**
	 * Mode held before the most recent setMode call; MODE_UNHIDE_ALL returns to it at once, and
	 * draw switches to it after writing a PDF.
	 */
	private String lastMode = MODE_NONE;

	public Graph g;

	private GenData db = Global.dsDatabase.getGenData();

	/**
	 * Set by setMode whenever the new mode differs from the current one; loadTooltip rebuilds the
	 * tooltip of the already active node only while this is true, and then clears it.
	 */
	private boolean modeChanged = false;

	/**
	 * Toggled with the x key; while true, draw skips physics.tick, so the layout freezes but the
	 * view is still drawn and animated.
	 */
	private boolean stopParticleSystem = false;

	/**
	 * Only stored and returned here; setDataset takes its node limit from the side panel's getTopN
	 * instead.
	 */
	private int topN = 0;

	/**
	 * root is the fixed brand node; n is the node under the last mouse press, moved by
	 * mouseDragged and released by mouseReleased, and it stays set until the next press;
	 * activeNode is the node whose data the tooltips show, or null.
	 */
	private Node root, n, activeNode;
	private Edge selectedEdge;
	
	/**
	 * mouseDragged moves every node key whose hull equals activeDriverHull, which mousePressed
	 * picks from the hull under the cursor.
	 */
	private Map<Node, BezierAggregate> driverHulls = new HashMap<Node, BezierAggregate>();
	private BezierAggregate activeDriverHull;
		
	/**
	 * Tooltips drawn side by side: t holds the main list, and t2 and t3 are made visible only at
	 * the end of loadTooltip for cluster nodes in concept-driver mode, where they hold the contra
	 * and neutral drivers.
	 */
	private ToolTip2D t, t2, t3;

	/**
	 * Written by the export dialog on the Swing thread and read by draw, which records that one
	 * frame to the file and then sets it back to null; null means no export is pending.
	 */
	private File recordPdfFile = null;

	private float particleSystemDragConstant = 0.5f;
	/**
	 * Screen position of the previous press or drag event; computeTranslation pans by the
	 * difference to the current event and then overwrites it.
	 */
	private int mouseTempX, mouseTempY;

	/**
	 * translationX, translationY and scalefactor are the values applied in draw; Ani eases them
	 * toward the target fields each frame, so they lag behind while an animation runs.
	 */
	private int translationX = 0, translationY = 0;
	/**
	 * View saved before a shift-click zoom; oldScale stays -1 until the first such zoom, and
	 * oldTransNode is the node zoomed to, or null when no saved view is pending.
	 */
	private float oldTransX = -1, oldTransY = -1, oldScale = -1;

	private Node oldTransNode = null;

	private Point2D.Double pMouse = null, pCoords = null, pNewScreenPos = null;

	private float scalefactor = 0.9f;
	/**
	 * Input handlers write only these targets; getObjectX, getObjectY, screenToVis and visToScreen
	 * read them too, so hit tests use the destination view. aniSpeed and aniSpeedScale are the Ani
	 * durations for translation and scale, and mouseDragged sets aniSpeed to 0 while panning.
	 */
	private float targetScalefactor = scalefactor, targetTranslationX = 0, targetTranslationY = 0;
	private float aniSpeed = 0, aniSpeedScale = 0.01f;
	
	private boolean hitShiftKey = false;

	private Dataset d = null;
	/**
	 * df groups thousands with no decimals, e.g. 12345 as "12,345" in an English locale; dfPercent
	 * has no grouping and keeps up to two decimals, e.g. 33.3333 as "33.33" and 12.5 as "12.5".
	 */
	private static final DecimalFormat df = new DecimalFormat("###,##0");
	private static final DecimalFormat dfPercent = new DecimalFormat("###.##");

	/**
	 * Registers the database connection under "BNM" and creates the controller, particle system
	 * and graph before clearGraph, which needs both the visualizer and g; the tooltips are built
	 * after that and start hidden, and the side panel comes last, with this map passed to it.
	 */
	public BNM(InMapController pa) {
		
		ConnectionManager.setConnection("BNM", db);
		controller = pa;
		c = new VizController();
		physics = new ParticleSystem(0, particleSystemDragConstant);
				
		g = new Graph(controller, c, physics);		
		clearGraph();
		
		// helper class to draw the Tooltip metrics
		t = new ToolTip2D(controller.getVisualizer());
		t.setVisible(false);

		t2 = new ToolTip2D(controller.getVisualizer());
		t2.setVisible(false);

		t3 = new ToolTip2D(controller.getVisualizer());
		t3.setVisible(false);

		// helper class to display layout, coloring and attraction settings for
		// visualization
		vizUI = new BnmSidepanel(db, this);
	}

	/**
	 * A non-positive scale leaves Config.fontScale unchanged, but graph dimensions are recomputed
	 * in either case.
	 */
	public void setFontScale(float scale) {
		if (scale > 0) {
			Config.fontScale = scale;
		}
		
		g.updateDimensions();
	}

	/**
	 * Negative values are ignored; 0 is accepted.
	 */
	public void setMinimumCrSimilarity(double scale) {
		if (c != null && scale >= 0) {
			c.setMinimumConceptrelationSimilarity(scale);
		}
	}

	/**
	 * Later queries and loadDataset use this instance; the connection registered with
	 * ConnectionManager in the constructor is not changed here.
	 */
	public void useDB(GenData db) {
		this.db = db;
	}

	public boolean areConceptRelationsAvailable() {
		return conceptRelationsAvailable;
	}

	/**
	 * loop, noLoop and noLoopWaiting forward to the visualizer and do nothing when the controller
	 * or its visualizer is null.
	 */
	public void loop() {
		if (controller != null && controller.getVisualizer() != null) {
			controller.getVisualizer().loop();
		}
	}

	public void noLoop() {
		if (controller != null && controller.getVisualizer() != null) {
			controller.getVisualizer().noLoop();
		}
	}

	public void noLoopWaiting() {
		if (controller != null && controller.getVisualizer() != null) {
			controller.getVisualizer().noLoopWaiting();
		}
	}

	/**
	 * Returns without touching the render loop when db or schema is null. If connecting fails, the
	 * graph is left as it was and the loop is restarted; on success the graph is cleared and
	 * rebuilt from the dataset that di creates.
	 */
	public void loadDataset(DatasetInfo di, Object schema) {
		if (db == null || schema == null) {
			return;
		}
		
		// make sure that the network map is stopped
		noLoopWaiting();

		if (ConnectionUtils.connectDatabase(db, schema)) {
			
			clearGraph();

			d = di.createDataset(db);
			if (d == null) {
				return;
			}

			g.showBullsEye(true);
			g.resetBullsEyeFillColor();

			int nbReviews = db.getNumberOfReviewsInDataset(d.getJsonDataset());
			
			controller.setBottomStatus("Project: " + schema + ";\t   Dataset: " + di.getName() + ";\t   #reviews: " + df.format(nbReviews));


			// The brand node id comes from the brand name and the type "BRAND"; the label puts a
			// non-blank dataset name on a second line, e.g. brand B and dataset " D " give "B\nD",
			// while a null or blank name gives just "B".
			String brandName = db.getBrandNameFromNodeRaw();
			int brandid = db.getNodeId(brandName, "BRAND");
			String datasetName = di.getName();
			datasetName = datasetName == null ? "" : datasetName.trim();
			root = g.newBrandNode(brandid);
			root.setLabel(brandName + (datasetName.length() == 0? "" : "\n" + datasetName));
			root.setDraggable(false);
			root.setNodeColor(controller.getVisualizer().colorBrand);
			root.setConceptType("BRAND");
			// The root particle is fixed and not draggable, so the layout forces and the mouse do
			// not move it.
			root.getParticle().makeFixed();
			root.setVisible(true);
			root.setVisibilityLock(true);
			
			NodeProperty rootP = new NodeProperty();
			rootP.setNormalizedReviewDegree(1.0);
			
			// Starts an animation toward the centre of the visualizer at scale 0.4; the durations
			// 5 and 4 are far longer than the 0.2 used by the mouse wheel.
			targetTranslationX = controller.getVisualizer().getSize().width / 2.0f;
			targetTranslationY = controller.getVisualizer().getSize().height / 2.0f;
			targetScalefactor = 0.4f;
			aniSpeedScale = 4;
			aniSpeed = 5;

			// root must exist before this call, because every concept edge built by setDataset is
			// attached to it.
			setDataset(d);
		}

		// make sure that the network map is started
		loop();
	}
	
	
	/**
	 * Stops the loop before clearing so draw does not run on a half-cleared graph, then resets to
	 * movement mode, which also sets modeChanged when the mode was different.
	 */
	public void clearGraph() {
		controller.getVisualizer().noLoopWaiting();
		g.clear();
		physics.clear();
		setMode(BNM.MODE_MOVEMENT);
		controller.getVisualizer().loop();
	}

	public VizController getVizController() {
		return c;
	}

	/**
	 * Sets the target scale before converting, so the node's screen point is computed for the new
	 * scale, then shifts the target translation by the distance from that point to the window
	 * centre. Example: width 800 and the node mapping to x 500 give xTrans = 400 - 500 = -100,
	 * moving the view 100 pixels left. Offsets are truncated to int.
	 */
	private void zoomToNode(Node n, float scalefactor, float translationSpeed, float scaleSpeed) {
		if (n == null) {
			return;
		}
		Double xVis = (double) n.getParticle().position().x();
		Double yVis = (double) n.getParticle().position().y();

		targetScalefactor = scalefactor;
		pMouse = visToScreen(xVis, yVis);

		int xTrans = (int) (controller.getVisualizer().getSize().width / 2.0f - pMouse.x);
		int yTrans = (int) (controller.getVisualizer().getSize().height / 2.0f - pMouse.y);

		aniSpeed = translationSpeed;
		aniSpeedScale = scaleSpeed;

		targetTranslationX += xTrans;
		targetTranslationY += yTrans;

	}

	/**
	 * Keeps the graph point under (x, y) at the same screen spot while the scale changes: the
	 * point is converted with the old scale, the scale is changed and clamped to at least 0.05,
	 * and the translation is shifted by how far the point would move. Example: scale 1,
	 * translation 0, x = 100 and scaleDif = 1 give graph x 100 and new screen x 200, so
	 * translation becomes -100 and 100 * 2 - 100 = 100 again.
	 */
	private void zoomToPosition(double scaleDif, Double x, Double y, float translationSpeed,
			float scaleSpeed) {
		pCoords = screenToVis(x, y);

		aniSpeed = translationSpeed;
		aniSpeedScale = scaleSpeed;

		targetScalefactor += scaleDif;

		if (targetScalefactor < 0.05) {
			targetScalefactor = 0.05f;
		}

		pNewScreenPos = visToScreen(pCoords.x, pCoords.y);

		targetTranslationX += x - pNewScreenPos.x;
		targetTranslationY += y - pNewScreenPos.y;
	}
	
	@Override
	public void mouseWheel(MouseWheelEvent e) {
		pMouse = new Point2D.Double(e.getPoint().x, e.getPoint().y);
		pCoords = screenToVis(pMouse.x, pMouse.y);

		// The step is proportional to the current target scale, so each notch changes the scale by
		// the same fraction: rotation 1 at scale 0.9 gives 1 / 15 * 0.9 = 0.06 and a new target of
		// 0.84; a negative rotation zooms in.
		int delta = e.getWheelRotation();

		float tempfactor = delta / 15f;
		tempfactor *= targetScalefactor;

		zoomToPosition(-tempfactor, pMouse.getX(), pMouse.getY(), 0.2f, 0.2f);
	}

	/**
	 * Converts a screen coordinate to graph coordinates with the target rather than the animated
	 * translation and scale, so during an animation it maps into the view being moved toward.
	 */
	public float getObjectX(float x) {
		return (x - targetTranslationX) / targetScalefactor;
	}

	public float getObjectY(float y) {
		return (y - targetTranslationY) / targetScalefactor;
	}

	/**
	 * Adds the mouse movement since the last event to the target translation, e.g. mouseTempX 100
	 * and x 110 give offsetX -10, so targetTranslationX grows by 10; then it stores the new
	 * position for the next event.
	 */
	public void computeTranslation(int x, int y) {
		int offsetX = mouseTempX - x;
		int offsetY = mouseTempY - y;
		targetTranslationX -= offsetX;
		targetTranslationY -= offsetY;

		mouseTempX = x;
		mouseTempY = y;
	}

	/**
	 * A pressed node follows the mouse and is fixed on the first drag event so the physics does
	 * not pull it away; otherwise a selected hull moves all of its nodes to the mouse point;
	 * otherwise the view pans directly with the hand cursor.
	 */
	@Override
	public void mouseDragged(MouseEvent ev) {
		if (n != null) {
			if (!n.isDragging()) {
				n.setDragging(true);
				n.setFixed(true);
			}
			n.setX(getObjectX(ev.getX()));
			n.setY(getObjectY(ev.getY()));
		} else if (activeDriverHull != null) {
			for (Map.Entry<Node, BezierAggregate> nodeBez : driverHulls.entrySet()) {
				if (nodeBez.getValue().equals(activeDriverHull)) {
					nodeBez.getKey().setX(getObjectX(ev.getX()));
					nodeBez.getKey().setY(getObjectY(ev.getY()));
				}
			}
		} else {
			controller.getVisualizer().cursor(Cursor.HAND_CURSOR);
			computeTranslation(ev.getX(), ev.getY());
			aniSpeed = 0;
		}

	}

	/**
	 * Synchronized on this instance. Over a node it highlights the node, prefers it in the graph
	 * and loads its tooltip; otherwise it highlights the edge under the cursor, if any, hides all
	 * tooltips and clears the slices drawn on the previously active node.
	 */
	@Override
	public synchronized void mouseMoved(MouseEvent ev) {
		Node m = g.nodeUnderXY(getObjectX(ev.getX()), getObjectY(ev.getY()));
		Edge e = null;
		
		c.setHighlightedNode(m);
		
		if (m != null) {
			c.setHighlightedEdge(null);
			// The render loop is paused while the graph and tooltips change, and restarted
			// afterwards.
			controller.getVisualizer().noLoopWaiting();
			g.preferNode(m);
			loadTooltip(m, c.getVizMode());
			controller.getVisualizer().loop();
			if (m instanceof ConceptDriverNode || m instanceof ProductDriverNode) {
			}
			return;
		} else {
			e = g.edgeUnderXY(getObjectX(ev.getX()), getObjectY(ev.getY()));
			if (e != null) {
				c.setHighlightedEdge(e);
			} else {
				c.setHighlightedEdge(null);
			}
			t.setVisible(false);
			t2.setVisible(false);
			t3.setVisible(false);

			// Positivity-score tooltips replace the node circle with pie slices; leaving the node
			// brings back the plain circle.
			if (activeNode != null) {
				activeNode.clearSlices();
				activeNode.setDrawCircle(true);
			}

			activeNode = null;

			g.hullUnderXY(getObjectX(ev.getX()), getObjectY(ev.getY()));
		}
	}

	/**
	 * Built lazily from modesWithTooltip on the first loadTooltip call; modes in this set get
	 * driver or metric tooltips, while all others get only the emoji tooltip.
	 */
	private Set<String> setModesWithTooltips = null;
	private String[] modesWithTooltip = new String[] { MODE_CONCEPT_DRIVER, MODE_PRODUCT_DRIVER, MODE_SOURCE_DRIVER,
			MODE_LIVEMAP, MODE_LIVEMAP, MODE_POSITIVITY_SCORE };
	/**
	 * Maps a type to a concept name to the display names of the drivers hidden for that concept.
	 */
	private Map<String, Map<String, Set<String>>> blackList = new HashMap<String, Map<String, Set<String>>>();

	/**
	 * Creates the inner map and set on first use; adding the same driver twice has no further
	 * effect.
	 */
	public void addToBlackList(String type, String concept, String driver) {
		Map<String, Set<String>> conceptDriver = blackList.get(type);
		if (conceptDriver == null) {
			conceptDriver = new HashMap<String, Set<String>>();
		}

		Set<String> driverSet = conceptDriver.get(concept);
		if (driverSet == null) {
			driverSet = new HashSet<String>();
		}

		driverSet.add(driver);
		conceptDriver.put(concept, driverSet);
		blackList.put(type, conceptDriver);
	}

	/**
	 * Returns a new list in the original order without the drivers whose display name is
	 * blacklisted for this type and concept; driverList itself is not changed, and an empty input
	 * gives an empty list.
	 */
	public List<Concept> cleanUpHiddenDriver(String concept, String type, List<Concept> driverList) {
		List<Concept> cleanedList = new LinkedList<Concept>();

		for (Concept c : driverList) {
			Set<String> driver = null;
			Map<String, Set<String>> conceptDriver = null;

			conceptDriver = blackList.get(type);

			if (conceptDriver != null) {
				driver = conceptDriver.get(concept);
			}

			if (driver != null && driver.contains(c.getDisplayname())) {
				System.out.println("FOUND HIDDEN: " + c.getDisplayname());
			} else {
				cleanedList.add(c);
			}
		}

		return cleanedList;
	}

	/**
	 * Fills the tooltips for node m in the given mode. Null arguments hide all three. Modes
	 * outside setModesWithTooltips show only an emoji breakdown, and only for badges that contain
	 * emoji. If m is already the active node and the mode has not changed, only the positions are
	 * updated, so repeated mouse moves over one node run no queries.
	 */
	public void loadTooltip(Node m, String mode) {
		if (setModesWithTooltips == null) {
			setModesWithTooltips = new HashSet<String>(Arrays.asList(modesWithTooltip));
		}

		if (m == null || mode == null) {
			t.setVisible(false);
			t2.setVisible(false);
			t3.setVisible(false);
			return;
		}

		String nodeDisplayname = m.getBadge();
		
		if (!setModesWithTooltips.contains(mode)) {
			
			boolean containsEmoji = EmojiUtils.containsEmoji(nodeDisplayname);
			
			if(containsEmoji) {	
				
				// show a tool tip for node
				t.setVisible(true);
				t2.setVisible(false);
				t3.setVisible(false);
				
				// no need to reload when hovering around on a single node
				if (activeNode == m && !modeChanged) {
					// Tooltips are drawn inside the translated and scaled frame, so the screen
					// point 15 pixels right of and below the cursor is converted to graph
					// coordinates; t2 and t3 follow to the right of their predecessor.
					t.setXY(getObjectX(controller.getVisualizer().mouseX + 15), getObjectY(controller.getVisualizer().mouseY + 15));
					t2.setXY(t.getX() + t.getWidth(), t.getY());
					t3.setXY(t2.getX() + t2.getWidth(), t2.getY());
					return;
				}
				modeChanged = false;
				
				activeNode = m;
		
				// make sure to clear old value
				t.clear();
				t2.clear();
				t3.clear();
								
				List<Emoji> emojis = EmojiUtils.getAllEmojisInString(nodeDisplayname);
				
				t.setBgColor(controller.getVisualizer().color(200));
				t.setHeading("Emoji name", "category", "subcategory");
				// Each emoji gives one row of name, category and subcategory; null results are
				// skipped.
				for (Emoji emoji : emojis) {
					if (emoji == null) {
						continue;
					}
					t.addEntry(emoji.getName()  + " ", emoji.getCategory()  + " ", emoji.getSubcategory()  + " ");
				}
				return;
			} 
		
			// Modes without tooltips hide everything for badges without emoji and leave activeNode
			// unchanged.
			t.setVisible(false);
			t2.setVisible(false);
			t3.setVisible(false);
			return;
		}
		

		if (activeNode == m && !modeChanged) {
			t.setXY(getObjectX(controller.getVisualizer().mouseX + 15), getObjectY(controller.getVisualizer().mouseY + 15));
			t2.setXY(t.getX() + t.getWidth(), t.getY());
			t3.setXY(t2.getX() + t2.getWidth(), t2.getY());
			return;
		}
		
		modeChanged = false;
		activeNode = m;

		// make sure to clear old value
		t.clear();
		t2.clear();
		t3.clear();

		t.setBgColor(m.getNodeColor());
		t.setHeading(m.getBadge() + ":", "#", "%");
		t2.setHeading("Name:", "#", "%");
		t3.setHeading("Name:", "#", "%");

		int corrId = m.getId();
		if (corrId > WORKAROUND_IDCONST) {
			corrId -= WORKAROUND_IDCONST;
		}

		List<Concept> ttItems = null;
		List<Concept> ttItems2 = null;
		List<Concept> ttItems3 = null;

		boolean isCluster = m.getConceptTypeString().equalsIgnoreCase("CLUSTER");

		if (mode.equalsIgnoreCase(MODE_CONCEPT_DRIVER)) {
			controller.getVisualizer().cursor(Cursor.WAIT_CURSOR);

			// Cluster drivers are split by sentiment type into three columns coloured green, red
			// and yellow; drivers of any other type are dropped.
			if (isCluster) {
				List<Concept> all = db.getDrivingConceptsFromDatasetByClusterName(m.getIdentifier(), d.getJsonDataset(), this.c.getDriverCutoff());
				ttItems = new LinkedList<Concept>();
				ttItems2 = new LinkedList<Concept>();
				ttItems3 = new LinkedList<Concept>();

				if (all != null) {
					for (Concept c : all) {
						if (c == null) {
							continue;
						}
						if (c.getType().equalsIgnoreCase("PRO")) {
							ttItems.add(c);
						} else if (c.getType().equalsIgnoreCase("CONTRA")) {
							ttItems2.add(c);
						} else if (c.getType().equalsIgnoreCase("NEUTRAL")) {
							ttItems3.add(c);
						}
					}
				}

				t.setBgColor(controller.getVisualizer().colorGreen);
				t2.setBgColor(controller.getVisualizer().colorRed);
				t3.setBgColor(controller.getVisualizer().colorYellow);
			} else {
				// Without a loaded dataset the driver query falls back to a ReviewCompleteDataset,
				// which stays in d for later calls.
				if (d == null) {
					d = new ReviewCompleteDataset(db);
				}
				ttItems = db.getDrivingConceptsFromDatasetByNodeId(corrId, d.getJsonDataset(), this.c.getDriverCutoff(), g.isInverted());
			}

		} else if (mode.equalsIgnoreCase(MODE_PRODUCT_DRIVER)) {
			controller.getVisualizer().cursor(Cursor.WAIT_CURSOR);
			t.setBgColor(controller.getVisualizer().colorYellow);

			if (isCluster) {
				ttItems = db.getDrivingProductsFromDatasetByClusterName(m.getIdentifier(), d.getJsonDataset());
			} else {

				if (d == null) {
					d = new ReviewCompleteDataset(db);
				}
				ttItems = db.getDrivingProductsFromDatasetByNodeId(corrId, d.getJsonDataset(), g.isInverted());
			}
		} else if (mode.equalsIgnoreCase(MODE_SOURCE_DRIVER)) {
			controller.getVisualizer().cursor(Cursor.WAIT_CURSOR);
			t.setBgColor(controller.getVisualizer().colorYellow);

			if (isCluster) {
				ttItems = db.getDrivingSourcesFromDatasetByClusterName(m.getIdentifier(), d.getJsonDataset());
			} else {
				if (d == null) {
					d = new ReviewCompleteDataset(db);
				}
				ttItems = db.getDrivingSourcesFromDatasetByNodeId(corrId, d.getJsonDataset(), g.isInverted());
			}

		} else if (mode.equalsIgnoreCase(MODE_LIVEMAP)) {
			// Counts the base forms of nouns, proper nouns and attributive or predicative
			// adjectives, by STTS tag, across the sentences returned for the node's identifier;
			// tokens without a tag are skipped.
			controller.getVisualizer().cursor(Cursor.WAIT_CURSOR);

			List<List<Token>> sentences = db.getTokenSentencesFromBaseform(m.getIdentifier());
			HashMap<String, Integer> occ = new HashMap<String, Integer>();
			for (List<Token> sentence : sentences) {
				if (sentence == null) {
					continue;
				}

				for (Token st : sentence) {
					if (st == null || st.getOrgPosTag() == null) {
						continue;
					}

					if ((st.getOrgPosTag().equalsIgnoreCase("NN") || st.getOrgPosTag().equalsIgnoreCase("NE")
							|| st.getOrgPosTag().equalsIgnoreCase("ADJA") || st.getOrgPosTag().equalsIgnoreCase("ADJD"))) {
						String word = st.getBaseform();
						if (!occ.containsKey(word)) {
							occ.put(word, 1);
						} else {
							Integer qty = occ.get(word);
							qty++;
							occ.put(word, qty);
						}
					}
				}
			}

			// Sorted by count, highest first, and words seen only once are left out; e.g. counts
			// {a: 3, b: 1, c: 2} give rows a 3 and c 2. Words with equal counts come out in hash
			// map order.
			List<Map.Entry<String, Integer>> entries = new LinkedList<Map.Entry<String, Integer>>(occ.entrySet());
			Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
				@Override
				public int compare(Map.Entry<String, Integer> e1, Map.Entry<String, Integer> e2) {
					return e2.getValue().compareTo(e1.getValue());
				}
			});

			for (Map.Entry<String, Integer> e : entries) {
				if (e.getValue() > 1) {
					t.addEntry(e.getKey(), "" + e.getValue(), " ");
				}
			}
			// This mode returns here, so the shared dimension update and the placement of t2 and
			// t3 below do not run for it.
			t.setVisible(true);

			controller.getVisualizer().cursor(Cursor.DEFAULT_CURSOR);

			// UPDATE POSITION OF SINGLE TTs
			t.setXY(getObjectX(controller.getVisualizer().mouseX + 15), getObjectY(controller.getVisualizer().mouseY + 15));
			return;
		} else if (mode.equalsIgnoreCase(MODE_POSITIVITY_SCORE)) {
			ttItems = new LinkedList<Concept>();
			ttItems.add(new Concept());
			t.setHeading("Metric", "#", "%");
		}

		// A null query result hides t and ends here.
		if (ttItems == null) {
			ttItems = new ArrayList<Concept>(0);
			t.setVisible(false);
			return;
		} else {
			// Concept-driver rows show the name, the absolute degree and that degree as a
			// percentage of the dataset's review count, e.g. 25 of 200 gives " (12.5)";
			// underscores in names become spaces and negated concepts get " (neg.)".
			if (mode.equals(MODE_CONCEPT_DRIVER)) {
				synchronized (ttItems) {
					double dReviews = db.getNumberOfReviewsInDataset(d.getJsonDataset());

					synchronized (ttItems) {
						for (Concept dc : ttItems) {
							String negated = "";
							if (dc.isNegated()) {
								negated = " (neg.)";
							}
							
							// With translations on, the first "DE" translation is appended in
							// parentheses, "--" when none is listed, and an empty string when the
							// concept has no translation map at all.
							if (Config.showTranslations) {
								
							
								Map<String, List<String>> translationList = dc.getAllTranslations();
								String trans = "";
								
								if (translationList != null) {
									List<String> td = translationList.get("DE");
									if (td == null || td.get(0) == null) {
										trans = "--";
									} else {
										trans = td.get(0); 
									}
									
								}
								
								t.addEntry(dc.getDisplayname().replaceAll("_", " ") + negated + " (" + trans + ")", " (" + dc.getReviewDegree() + ")",
									" (" + dfPercent.format((dc.getReviewDegree() * 100) / dReviews) + ")");
									
									
							} else {
								t.addEntry(dc.getDisplayname().replaceAll("_", " ") + negated, " (" + dc.getReviewDegree() + ")",
										" (" + dfPercent.format((dc.getReviewDegree() * 100) / dReviews) + ")");
							}
						}
					}

					if (ttItems2 != null) {
						synchronized (ttItems2) {
							for (Concept dc : ttItems2) {
								String negated = "";
								if (dc.isNegated()) {
									negated = " (neg.)";
								}
								t2.addEntry(dc.getDisplayname().replaceAll("_", " ") + negated, " (" + dc.getReviewDegree() + ")",
										" (" + dfPercent.format((dc.getReviewDegree() * 100) / dReviews) + ")");
							}
						}
					}

					if (ttItems3 != null) {
						synchronized (ttItems3) {
							for (Concept dc : ttItems3) {
								String negated = "";
								if (dc.isNegated()) {
									negated = " (neg.)";
								}
								t3.addEntry(dc.getDisplayname().replaceAll("_", " ") + negated, " (" + dc.getReviewDegree() + ")",
										" (" + dfPercent.format((dc.getReviewDegree() * 100) / dReviews) + ")");
							}
						}
					}
				}
					
			} else if (mode.equals(MODE_POSITIVITY_SCORE)) {				
				synchronized (ttItems) {
					
					// Metric rows come from three per-sentiment lookups of the node, and a missing
					// one counts as 0. The first three rows show each normalized degree times 100;
					// the share rows divide each count by their sum, e.g. 6, 3 and 1 give 60, 30
					// and 10 percent.
					Concept pro = db.getConceptFromSentenceDataset(m.getIdentifier(), "PRO", d.getJsonDataset(), false);
					Concept con = db.getConceptFromSentenceDataset(m.getIdentifier(), "CONTRA", d.getJsonDataset(), false);
					Concept neu = db.getConceptFromSentenceDataset(m.getIdentifier(), "NEUTRAL", d.getJsonDataset(), false);
				
					int degreePro = 0, degreeCon = 0, degreeNeu = 0;
					float degreeNormPro = 0, degreeNormCon = 0, degreeNormNeu = 0;
									
					if (pro != null) {
						degreePro = pro.getReviewDegree();
						degreeNormPro = pro.getNormReviewDegree();
					}
				
					if (con != null) {
						degreeCon = con.getReviewDegree();
						degreeNormCon = con.getNormReviewDegree();
					}

					if (neu != null) {
						degreeNeu = neu.getReviewDegree();
						degreeNormNeu = neu.getNormReviewDegree();
					}
					
					int totalConceptMentions = degreePro + degreeCon + degreeNeu;
				
					double sharePro = (double) degreePro / totalConceptMentions;
					double shareContra = (double) degreeCon / totalConceptMentions;
					double shareNeutral = (double) degreeNeu / totalConceptMentions;
										
					t.addEntry("POSITVE" , Integer.toString(degreePro), String.format("%2.2f", (float)(degreeNormPro * 100)) + "%");		
					t.addEntry("NEGATIVE" , Integer.toString(degreeCon), String.format("%2.2f", (float)(degreeNormCon * 100)) + "%");							
					t.addEntry("NEUTRAL" , Integer.toString(degreeNeu), String.format("%2.2f", (float)(degreeNormNeu * 100)) + "%");			
					t.addEntry("-----------------" , "-------", "-------");			
					t.addEntry("Concept sentiment:", " ", " ");			
					t.addEntry("POSITIVE SHARE" , Integer.toString(degreePro) + "/" + totalConceptMentions , " (" + String.format("%2.2f", sharePro * 100) + "%)");		
					t.addEntry("NEGATIVE SHARE" , Integer.toString(degreeCon) + "/" + totalConceptMentions , " (" + String.format("%2.2f", shareContra * 100) + "%)");							
					t.addEntry("NEUTRAL SHARE" , Integer.toString(degreeNeu) + "/" + totalConceptMentions , " (" + String.format("%2.2f", shareNeutral * 100) + "%)");			
		
					// The node is drawn as pie slices of the positive and negative counts instead
					// of a circle; mouseMoved brings back the circle when the pointer leaves.
					m.clearSlices();
					m.addSlice(degreePro, controller.getVisualizer().colorGreen);
					m.addSlice(degreeCon, controller.getVisualizer().colorRed);
					
					m.setDrawCircle(false);
				}		
			} else {
				// Product and source rows show the normalized degree as a percentage, e.g. 0.125
				// as " (12.5)".
				synchronized (ttItems) {
					for (Concept dc : ttItems) {
						t.addEntry("" + dc.getDisplayname(), " (" + dc.getReviewDegree() + ")",
								" (" + dfPercent.format(dc.getNormReviewDegree() * 100) + ")");
					}
				}
			}
		}

		controller.getVisualizer().cursor(Cursor.DEFAULT_CURSOR);
		t.setVisible(true);
		if (mode.equals(MODE_CONCEPT_DRIVER) && isCluster) {
			t2.setVisible(true);
			t3.setVisible(true);
		} else {
			t2.setVisible(false);
			t3.setVisible(false);
		}

		// Dimensions are updated before positioning because t2 and t3 are placed from the widths
		// of the tooltips to their left.
		t.updateDimensions();
		t2.updateDimensions();
		t3.updateDimensions();

		// UPDATE POSITION OF SINGLE TTs
		t.setXY(getObjectX(controller.getVisualizer().mouseX + 15), getObjectY(controller.getVisualizer().mouseY + 15));
		t2.setXY(t.getX() + t.getWidth(), t.getY());
		t3.setXY(t2.getX() + t2.getWidth(), t2.getY());
	}

	/**
	 * Unfixes a dragged node so the particle system moves it again; n itself stays set until the
	 * next press.
	 */
	@Override
	public void mouseReleased(MouseEvent ev) {
		controller.getVisualizer().cursor(Cursor.DEFAULT_CURSOR);
		if (n != null && n.isDragging()) {
			n.setDragging(false);
			n.setFixed(false);
		}
	}

	/**
	 * Prints how many components GraphUtils finds and lists each component of two or more nodes as
	 * "i : [A (PRO), B (CONTRA)]", where i counts every component, singletons included, so numbers
	 * can skip. Each such component also gets a translucent red hull containing all of its nodes,
	 * added to the graph.
	 */
	public void printConnectedComponents() {
		List<List<Node>> components = GraphUtils.getConnectedComponents(g);
		if (components == null) {
			return;
		}

		System.out.println(components.size() + " connected components found.");

		BezierAggregate hull = null;
		int i = 0;
		for (List<Node> liNodes : components) {			
			i++;
			if (liNodes.size() > 1) {
				Map<Node, BezierAggregate> driverHulls = new HashMap<Node, BezierAggregate>();
				hull = new BezierAggregate(controller.getVisualizer());
				hull.setBgColor(controller.getVisualizer().color(255, 100, 100, 10));

				String screen = "";
				for (Node no: liNodes) {				
					screen += ", " + no.getBadge() + " (" + no.getConceptType() + ")" ;
					hull.addToAggregate(no.v);
					
					synchronized (driverHulls) {
						g.addAggregate(hull);
						driverHulls.put(no, hull);
					}

				}
				
				// substring(2) drops the leading ", " added before the first node.
				screen = i + " : [" + screen.substring(2) + "]";
				System.out.println(screen);
			}

		}
	}

	/**
	 * screenToVis and visToScreen are inverse transforms using the target view: with scale 2 and
	 * translation 100, graph x 10 maps to screen 120, and screen 120 back to (120 - 100) / 2 = 10.
	 */
	private Point2D.Double screenToVis(Double x, Double y) {
		return new Point2D.Double((x - targetTranslationX) / targetScalefactor, (y - targetTranslationY)
				/ targetScalefactor);
	}

	private Point2D.Double visToScreen(Double x, Double y) {
		return new Point2D.Double(x * targetScalefactor + targetTranslationX, y * targetScalefactor + targetTranslationY);
	}

	/**
	 * Persists the hidden state by identifier and concept type, the same pair that forms the
	 * nodesToHide key.
	 */
	public void saveHiddenNodeToDatabase(Node n) {
		db.hideConcept((n.getIdentifier()), n.getConceptTypeString());
	}

	public void unhideNode(String name, String type) {
		c.unhideNode(name, type);
	}

	/**
	 * Picks the node under the press in graph coordinates; pressing empty space turns off hiding
	 * of unselected nodes. With button 1 the current mode decides the action, and with shift held
	 * the view zooms to the node, returns to the saved view when the same node is clicked again,
	 * or moves on to another node while keeping the first saved view.
	 */
	@Override
	public void mousePressed(MouseEvent ev) {
		n = g.nodeUnderXY(getObjectX(ev.getX()), getObjectY(ev.getY()));

		if (n == null) {
			c.setHideUnselectedNodes(false);
		}

		selectedEdge = g.edgeUnderXY(ev.getX(), ev.getY());
		mouseTempX = ev.getX();
		mouseTempY = ev.getY();

		if (n != null) {
			// Node hit a node

			if (ev.getButton() == 1) {

				if (c.getVizMode().equals(MODE_CONCEPT_DRIVER)) {
					c.toggleHideUnselectedNodes();
				} else if (c.getVizMode().equals(MODE_HIDE_CONCEPTS)) {
										
					c.makeNodeHidden(n);
					
					saveHiddenNodeToDatabase(n);
										
				}  else if (c.getVizMode().equals(MODE_CONCEPT_SENTENCES)) {
					loadConceptSentences(n);
				} else if (c.getVizMode().equals(MODE_LIVEMAP) && !Environment.isClient) {
					loadTooltip(n, MODE_LIVEMAP);
				}

				if (hitShiftKey) {
					// zoom to the node, or back to the previous view when it is clicked again
					if (oldTransNode == null) {
						oldTransX = targetTranslationX;
						oldTransY = targetTranslationY;
						oldScale = targetScalefactor;
						oldTransNode = n;

						zoomToNode(n, 2, 2, 2);
					} else if (oldTransNode == n) {
						targetTranslationX = oldTransX;
						targetTranslationY = oldTransY;
						targetScalefactor = oldScale;
						oldTransNode = null;
					} else {
						oldTransNode = n;
						zoomToNode(n, 2, 2, 2);
					}
				}
			} 
		} else {

			// return to previous targetTranslationX/y
			if (oldScale > 0 && oldTransNode != null) {
				targetTranslationX = oldTransX;
				targetTranslationY = oldTransY;
				targetScalefactor = oldScale;
				oldTransNode = null;
			}

			// A hull is looked up only when the press hit neither a node nor an edge.
			if (selectedEdge == null) {
				activeDriverHull = g.hullUnderXY(ev.getX(), ev.getY());
			}
		}
	}

	/**
	 * Opens a token panel for the node's sentences, using a ReviewCompleteDataset when no dataset
	 * is loaded; the wait cursor is shown during the call.
	 */
	private void loadConceptSentences(Node n) {
		if (d == null) {
			d = new ReviewCompleteDataset(db);
		}
		controller.getVisualizer().cursor(Cursor.WAIT_CURSOR);
		vizUI.newTokenPanel(db, db.getActiveSchema(), d.getJsonDataset(), n.getIdentifier(), n.getConceptTypeString(), 1, true, g.isInverted());
		controller.getVisualizer().cursor(Cursor.DEFAULT_CURSOR);
	}

	/**
	 * Adds or updates the node for one concept and its edge from the root. A new node gets a
	 * type-specific colour and a random start position, while an existing node keeps its position
	 * but gets fresh properties. The brand edge is created only once, with a strength derived from
	 * the normalized degree, and nodes listed in nodesToHide are hidden right away.
	 */
	public void addBrandToConceptNodeToViz(Concept cn) {

		Node n = g.getNode(cn.getId());
		NodeProperty p = new NodeProperty();
		EdgeProperty ep = new EdgeProperty();

		ep.setNormalizedEdgeWeightReview(cn.getNormReviewDegree());

		p.setNormalizedReviewDegree(cn.getNormReviewDegree());
		p.setAbsoluteReviewOccurrence(cn.getReviewDegree());

		Map<String, List<String>> translationList = cn.getAllTranslations();
		
		if (n == null) {
			// The first "DE" translation becomes the translation badge, "--" when it is absent,
			// and an empty string when the concept has no translation map.
			String trans = "";
			if (translationList != null) {
				List<String> td = translationList.get("DE");
				if (td != null && td.get(0) != null) {
					System.out.println("TRANSLATION FOR: " + cn.getDisplayname() + " ==>" + td);
					trans = (String)td.get(0);
				} else {
					trans = "--";
				}			
			}
			
			
			if (cn.getType().equals("PRO")) {
				n = g.newNode(cn.getId(), "concept");
				n.setBadge(cn.getDisplayname());
				n.setTranslationBadge(trans);
				n.setIdentifier(cn.getName());
				n.setNodeColor(controller.getVisualizer().colorGreen);
				n.setHighColor(controller.getVisualizer().colorLightGreen);
				n.setConceptType("PRO");

			} else if (cn.getType().equals("CONTRA")) {
				n = g.newNode(cn.getId(), "concept");
				n.setBadge(cn.getDisplayname());
				n.setTranslationBadge(trans);
				n.setIdentifier(cn.getName());
				n.setConceptType("CONTRA");
				n.setNodeColor(controller.getVisualizer().colorRed);
				n.setHighColor(controller.getVisualizer().colorLightRed);
				

			} else if (cn.getType().equals("NEUTRAL")) {
				n = g.newNode(cn.getId(), "concept");
				n.setBadge(cn.getDisplayname());
				n.setTranslationBadge(trans);
				n.setIdentifier(cn.getName());
				n.setConceptType("NEUTRAL");
				n.setNodeColor(controller.getVisualizer().colorYellow);
				n.setHighColor(controller.getVisualizer().colorLightYellow);
				

			} else if (cn.getType().equals("CLUSTER")) {
				n = g.newNode(cn.getId(), "concept");
				n.setBadge(cn.getDisplayname());
				n.setIdentifier(cn.getName());
				n.setConceptType("CLUSTER");
				n.setNodeColor(controller.getVisualizer().colorWhite);
				n.setHighColor(controller.getVisualizer().colorClusterNodeHighlight);
				
				// Cluster nodes are drawn as slices of their positive, negative and neutral
				// counts, with null counts taken as 0; no slices are added when the ratio is null.
				n.clearSlices();
				SentimentRatio ratio = db.getClusterSentimentRatio(cn.getName(), d.getJsonDataset());
				
				if (ratio != null) {
					
					Integer i = ratio.getAbsolutePositiveFrequency();
					n.addSlice(i == null ? 0 : i, controller.getVisualizer().colorGreen);
					
					i = ratio.getAbsoluteNegativeFrequency();
					n.addSlice(i == null ? 0 : i, controller.getVisualizer().colorRed);

					i = ratio.getAbsoluteNeutralFrequency();
					n.addSlice(i == null ? 0 : i, controller.getVisualizer().colorYellow);
					
					n.setModifySlices(false);
				}
			}

			// Start positions by type, with w and h the visualizer size: PRO x in [-w, 0), CONTRA
			// x in [0, w), others x in [-w, w), and y in [-h, h) for all; e.g. w 800 places PRO
			// nodes left of x 0 and CONTRA nodes at or right of it. Random.nextInt throws if the
			// width or height is 0.
			Random r = new Random();

			if (n.getConceptTypeString().equalsIgnoreCase("PRO")) {
				float randomX = r.nextInt(controller.getVisualizer().getSize().width) - controller.getVisualizer().getSize().width;
				float randomY = r.nextInt(2 * controller.getVisualizer().getSize().height) - controller.getVisualizer().getSize().height;
				n.getParticle().position().set(randomX, randomY, 0);
			} else if (n.getConceptTypeString().equalsIgnoreCase("CONTRA")) {
				float randomX = r.nextInt(controller.getVisualizer().getSize().width);
				float randomY = r.nextInt(2 * controller.getVisualizer().getSize().height) - controller.getVisualizer().getSize().height;
				n.getParticle().position().set(randomX, randomY, 0);
			} else if (n.getConceptTypeString().equalsIgnoreCase("NEUTRAL")) {
				float randomX = r.nextInt(2 * controller.getVisualizer().getSize().width) - controller.getVisualizer().getSize().width;
				float randomY = r.nextInt(2 * controller.getVisualizer().getSize().height) - controller.getVisualizer().getSize().height;
				n.getParticle().position().set(randomX, randomY, 0);
			} else {
				float randomX = r.nextInt(2 * controller.getVisualizer().getSize().width) - controller.getVisualizer().getSize().width;
				float randomY = r.nextInt(2 * controller.getVisualizer().getSize().height) - controller.getVisualizer().getSize().height;
				n.getParticle().position().set(randomX, randomY, 0);
			}
		}
		
		// The cast relies on g.getEdge and g.newEdge returning a BrandToConceptEdge for the
		// brand-to-concept kind.
		BrandToConceptEdge e = (BrandToConceptEdge) g.getEdge(root, n);

		if (e == null) {
			e = (BrandToConceptEdge)g.newEdge(root, n, "brand-to-concept", c.edgeStrengthFromNormalizedDegree(cn.getNormReviewDegree()));
			e.setEdgeColor(controller.getVisualizer().colorTransparentGray);
			e.setStrokeWeight(0.8f);
		}
		
		n.setProperty(p);
		e.setProperty(ep);

		// Created empty when no dataset has loaded hidden nodes yet, so the lookup below works.
		if (nodesToHide == null) {
			nodesToHide = new HashMap<String, Deletion>();
		} 

		if (nodesToHide.get(n.getIdentifier() + "_" + n.getConceptTypeString()) != null) {
			c.makeNodeHidden(n);
		}
				
	}

	/**
	 * Lower-case p exports a PDF, and i and l switch modes, only outside client mode; upper-case
	 * P, C and H and lower-case m, h and s switch modes directly; x pauses the physics, 1 and 2
	 * toggle graph options, Escape does nothing, and Shift is tracked by key code for shift-click
	 * zoom.
	 */
	@Override
	public void keyPressed(KeyEvent ev) {
		if (ev.getKeyChar() == 'p') {
			if (!Environment.isClient) {
			   selectFileToExport();
			}
		} else if (ev.getKeyChar() == KeyEvent.VK_ESCAPE) {

		} else if (ev.getKeyChar() == 'P') {
			setMode(MODE_PRODUCT_DRIVER);
		} else if (ev.getKeyChar() == 'C') {
			setMode(MODE_CONCEPT_DRIVER);
		} else if (ev.getKeyChar() == 'm') {
			setMode(MODE_MOVEMENT);

		} else if (ev.getKeyChar() == 'h') {
			setMode(MODE_HIDE_CONCEPTS);
		} else if (ev.getKeyChar() == 'i') {
			if (!Environment.isClient) {
			   setMode(MODE_POSITIVITY_SCORE);
			}
		} else if (ev.getKeyChar() == 'l') {
			if (!Environment.isClient) {
			  setMode(MODE_LIVEMAP);
			}

		} else if (ev.getKeyChar() == 'H') {
			setMode(MODE_UNHIDE_ALL);

		} else if (ev.getKeyChar() == 's') {
			setMode(MODE_CONCEPT_SENTENCES);
		} else if (ev.getKeyChar() == 'x') {
			stopParticleSystem = !stopParticleSystem;
		} else if (ev.getKeyChar() == '1') {
			toggleNetworkMode();
		} else if (ev.getKeyChar() == '2') {
			g.toggleEqualConnectedNodes();
		} else if (ev.getKeyCode() == KeyEvent.VK_SHIFT) {
			hitShiftKey = true;

		}
	}

	/**
	 * Does nothing unless the current mode is "CR"; it then switches to "BNM", shows the
	 * bull's-eye, notifies visibility listeners and restores the BNM attractions. setPatternMap is
	 * the reverse.
	 */
	public void setNetworkMap() {
		if (c.NETWORKMODE == "CR") {
			c.NETWORKMODE = "BNM";			
			g.showBullsEye(true);
			c.fireVisibilityChangeEvent(new VisibilityChangeEvent(c));
			g.restoreBNMAttractions();
		}
	}

	public void setPatternMap() {
		if (c.NETWORKMODE == "BNM") {
			c.NETWORKMODE = "CR";
			g.showBullsEye(false);
			c.fireVisibilityChangeEvent(new VisibilityChangeEvent(c));
			g.employCRAttractions();
		}
	}

	/**
	 * Any value other than "CR" is treated as "BNM" and switched to "CR".
	 */
	public void toggleNetworkMode() {
		if (c.NETWORKMODE == "CR") {
			c.NETWORKMODE = "BNM";

			g.showBullsEye(true);
			c.fireVisibilityChangeEvent(new VisibilityChangeEvent(c));

			g.restoreBNMAttractions();
		} else {
			c.NETWORKMODE = "CR";
			g.showBullsEye(false);
			c.fireVisibilityChangeEvent(new VisibilityChangeEvent(c));
			g.employCRAttractions();
		}
	}

	@Override
	public void keyReleased(KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.VK_SHIFT) {
			hitShiftKey = false;
		}
	}

	/**
	 * Records the current mode as lastMode and whether it changes, then stores the matching
	 * constant in the VizController and the side panel. MODE_UNHIDE_ALL is not kept: it unhides
	 * all nodes and switches back to lastMode. An unknown name prints a message and sets
	 * MODE_NONE.
	 */
	public void setMode(String newMode) {
		lastMode = c.getVizMode();
		if (newMode.equals(lastMode)) {
			modeChanged = false;
		} else {
			modeChanged = true;
		}

		if (newMode.equalsIgnoreCase(BNM.MODE_MOVEMENT)) {
			c.setVizMode(BNM.MODE_MOVEMENT);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_MOVEMENT);
			}
		} else if (newMode.equalsIgnoreCase(BNM.MODE_CONCEPT_DRIVER)) {
			c.setVizMode(BNM.MODE_CONCEPT_DRIVER);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_CONCEPT_DRIVER);
			}
		} else if (newMode.equalsIgnoreCase(BNM.MODE_POSITIVITY_SCORE)) {
			c.setVizMode(BNM.MODE_POSITIVITY_SCORE);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_POSITIVITY_SCORE);
			}
		} else if (newMode.equalsIgnoreCase(BNM.MODE_CONCEPT_SENTENCES)) {
			c.setVizMode(BNM.MODE_CONCEPT_SENTENCES);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_CONCEPT_SENTENCES);
			}
		} else if (newMode.equalsIgnoreCase(BNM.MODE_HIDE_CONCEPTS)) {
			c.setVizMode(BNM.MODE_HIDE_CONCEPTS);

			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_HIDE_CONCEPTS);
			}

		} else if (newMode.equalsIgnoreCase(BNM.MODE_PRODUCT_DRIVER)) {
			c.setVizMode(BNM.MODE_PRODUCT_DRIVER);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_PRODUCT_DRIVER);
			}
		} else if (newMode.equalsIgnoreCase(BNM.MODE_SOURCE_DRIVER)) {
			c.setVizMode(BNM.MODE_SOURCE_DRIVER);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_SOURCE_DRIVER);
			}
		} else if (newMode.equalsIgnoreCase(BNM.MODE_LIVEMAP)) {
			c.setVizMode(BNM.MODE_LIVEMAP);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_LIVEMAP);
			}
		} else if (newMode.equalsIgnoreCase(BNM.MODE_UNHIDE_ALL)) {
			c.setVizMode(BNM.MODE_UNHIDE_ALL);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_UNHIDE_ALL);
			}

			c.unhideHiddenNodes();

			c.setVizMode(lastMode);
			if (vizUI != null) {
				vizUI.setMode(lastMode);
			}

		} else {
			System.out.println("YOU SHOULD NEVER BE IN THIS MODE");

			c.setVizMode(BNM.MODE_NONE);
			if (vizUI != null) {
				vizUI.setMode(BNM.MODE_NONE);
			}
		}
	}

	/**
	 * Runs on the Swing event thread and returns without a dialog unless the side panel has a
	 * schema and a dataset selected. The suggested name is lower-cased with whitespace runs turned
	 * into underscores, e.g. schema "Shop" and dataset "My Data" give networkmap_shop_my_data.pdf
	 * before cleanFilename. The chosen file is only written by the next draw; cancelling clears
	 * any pending export.
	 */
	public void selectFileToExport() {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFileChooser jfc = new JFileChooser(new File(Config.getLastOutputDirectory()));
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);
				FileNameExtensionFilter pdfFilter = new FileNameExtensionFilter("Adobe PDF: pdf", "pdf");
				jfc.removeChoosableFileFilter(jfc.getAcceptAllFileFilter());
				jfc.setFileFilter(pdfFilter);
				jfc.setDialogTitle("Export map as PDF");
				Object selectedSchema = vizUI.getSelectedSchema();
				DatasetInfo selectedDataset = vizUI.getSelectedDataset();
				if (selectedSchema == null || selectedDataset == null) {
					return;
				}

				String tablename = "networkmap_" + selectedSchema.toString() + "_" + selectedDataset.getName();
				tablename = tablename.toLowerCase().trim();
				tablename = tablename.replaceAll("\\s+", "_");
				jfc.setSelectedFile(new File(StringUtils.cleanFilename(tablename + ".pdf")));

				jfc.setVisible(true);
				int option = jfc.showSaveDialog(Global.mainFrame);

				if (option == JFileChooser.APPROVE_OPTION) {
					recordPdfFile = jfc.getSelectedFile();

				} else {
					recordPdfFile = null;
				}

			}
		});

	}

	public void highlightSearchNode(String text) {
		if (text != null) {
			c.highlightSearchNode(text);
		}
    }

	public int getTopN() {
		return topN;
	}

	public void setTopN(int topN) {
		this.topN = topN;
	}

	@Override
	public JPanel getSidePanel() {
		return vizUI;
	}

	@Override
	public String getSidePanelName() {
		return "Network Map".intern();
	}

	/**
	 * Per frame: white background, optional start of PDF recording, retargeting of the view
	 * animations, translate then scale so graph points land where visToScreen puts them, one
	 * physics step unless paused, then the graph with the tooltips on top. A failing physics step
	 * is printed and drawing continues.
	 */
	@Override
	public void draw(Visualizer pa) {
		pa.pushMatrix();
		boolean recordPDF = recordPdfFile != null;
		pa.background(255);

		if (recordPDF) {

			pa.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			// Tooltips and the controller use PDF correction for this frame only and are switched
			// back after recording ends.
			t.setPdfCorrection(true);
			t2.setPdfCorrection(true);
			t3.setPdfCorrection(true);
			c.setPdfCorrection(true);

			pa.beginRecord("processing.pdf.PGraphicsPDF", recordPdfFile.getAbsolutePath());
			pa.textFont(pa.font);
		}

		// Ani sets these fields by name, so renaming translationX, translationY or scalefactor
		// breaks the animation; it is called every frame with the current targets.
		Ani.to(this, aniSpeed, "translationX", targetTranslationX);
		Ani.to(this, aniSpeed, "translationY", targetTranslationY);
		Ani.to(this, aniSpeedScale, "scalefactor", targetScalefactor);

		pa.translate(translationX, translationY);

		pa.scale(scalefactor);

		try {
			if (!stopParticleSystem) {
				physics.tick(c.getParticleTick());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		g.draw(pa);

		t.draw();
		t2.draw();
		t3.draw();

		if (recordPDF) {
			pa.endRecord();

			// The file is kept in a local before the field is cleared so the message below can
			// name it, and its folder becomes the default for the next dialog.
			File pdfFile = recordPdfFile;
			if (recordPdfFile != null) {
				Config.setLastOutputDirectory(recordPdfFile.getAbsoluteFile().getParent());
			}
			recordPdfFile = null;

			t.setPdfCorrection(false);
			t2.setPdfCorrection(false);
			t3.setPdfCorrection(false);
			c.setPdfCorrection(false);

			pa.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			// Switches to lastMode, the mode held before the latest setMode call.
			setMode(lastMode);

			DialogUtils.showMessageDialog(null, "PDF saved to: " + pdfFile.getAbsoluteFile(), "PDF output", JOptionPane.INFORMATION_MESSAGE);
		}

		pa.popMatrix();

		controller.setStatusText("MODE: " + c.getVizMode() + "      visible concepts: " + g.getNumberOfVisibleNodes());
	}

	/**
	 * Same naming and dialog as the PDF export but with a .net extension; here the Pajek file is
	 * written right away on the Swing thread and its folder remembered, and cancelling does
	 * nothing.
	 */
	public void selectFileToExportPajek() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JFileChooser jfc = new JFileChooser(new File(Config.getLastOutputDirectory()));
				jfc.setDialogType(JFileChooser.SAVE_DIALOG);

				FileNameExtensionFilter pajekFilter = new FileNameExtensionFilter("Pajek .net", "net");
				jfc.removeChoosableFileFilter(jfc.getAcceptAllFileFilter());
				jfc.setFileFilter(pajekFilter);
				jfc.setDialogTitle("Export visible map as Pajek file");
				Object selectedSchema = vizUI.getSelectedSchema();
				DatasetInfo selectedDataset = vizUI.getSelectedDataset();

				if (selectedSchema == null || selectedDataset == null) {
					return;
				}

				String tablename = "networkmap_" + selectedSchema.toString() + "_" + selectedDataset.getName();
				tablename = tablename.toLowerCase().trim();
				tablename = tablename.replaceAll("\\s+", "_");

				jfc.setSelectedFile(new File(StringUtils.cleanFilename(tablename + ".net")));

				jfc.setVisible(true);
				int option = jfc.showSaveDialog(Global.mainFrame);

				if (option == JFileChooser.APPROVE_OPTION) {
					File recordPajekFile = jfc.getSelectedFile();
					if (recordPajekFile != null) {
						g.exportPajekFile(recordPajekFile);

						Config.setLastOutputDirectory(recordPajekFile.getAbsoluteFile().getParent());
						DialogUtils.showMessageDialog(null, "Export to Pajek Completed", "Pajek Export", JOptionPane.INFORMATION_MESSAGE);
					} else {
						DialogUtils.showMessageDialog(null, "Error opening file", "Pajek Export", JOptionPane.ERROR_MESSAGE);
					}
				}

			}
		});

	}

	public Dataset getDataset() {
		return d;
	}

	/**
	 * Order matters: hidden nodes are unhidden and the hidden set reloaded before nodes are built,
	 * because addBrandToConceptNodeToViz checks nodesToHide. The node limit is the side panel's
	 * top N but at least 1, e.g. 0 becomes 1. A null GraphData restores the cursor and leaves the
	 * graph as loadDataset cleared it.
	 */
	private void setDataset(Dataset d) {
		if (d == null) {
			return;
		}

		controller.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// clear ALL hidden nodes
		c.unhideHiddenNodes();
		// IMPORTANT recache all hidden nodes
		nodesToHide = db.getHiddenNodes();

		this.d = d;
		int maxNodes = Math.max(1, vizUI.getTopN());
		GraphData gd = db.getGraphData(d.getJsonDataset(), maxNodes, c.isShowCR(), vizUI.isInverted(), true);

		if (gd == null) {
			controller.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		convertGraphDataToGraph(gd);
		controller.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Hides the graph and ignores all nodes, makes the brand visible, then adds every non-null
	 * concept before any edge, because edges look up their end nodes by id; checkVisibility runs
	 * last.
	 */
	private void convertGraphDataToGraph(GraphData graphData) {
		if (graphData == null) {
			return;
		}

		String brandName = db.getBrandNameFromNodeRaw();
		int brandid = db.getNodeId(brandName, "BRAND");

		Node brand = g.getNode(brandid);

		g.setInverted(graphData.isInverted());
		g.setGraphVisible(false);
		g.ignoreAllNodes();

		g.setNodeVisible(brand, true);
		if (graphData.getConcepts() != null) {
			for (Concept cn : graphData.getConcepts()) {
				if (cn == null) {
					continue;
				}
				addBrandToConceptNodeToViz(cn);
			}
		}
		
		// draw edges

		if (graphData.getEdgeSet() != null && graphData.getEdgeSet().size() > 0) {
			this.conceptRelationsAvailable = true;
			// hashmap does not guarantuee consitent ordering

			for (List<Integer> edge : graphData.getEdgeSet()) {
				// Only two-element edges are used. Ids are ordered smaller first so (7, 3) and (3,
				// 7) reach the same getEdge call, and edges with a missing or identical endpoint
				// are skipped.
				if (edge != null && edge.size() == 2) {
					int minNodeID = Math.min(edge.get(0), edge.get(1));
					int maxNodeID = Math.max(edge.get(0), edge.get(1));
					Node node1;
					Node node2;
					
					node1 = g.getNode(minNodeID);
					node2 = g.getNode(maxNodeID);

					if (node1 == null || node2 == null || node1 == node2) {
						continue;
					}

					EdgeProperty edgeProperty = new EdgeProperty();

					// The frequency is looked up with the edge list as given, not with the ordered
					// ids, and is then normalized by the dataset's review count and the degrees of
					// both nodes.
					int edgeFrequency = (Integer) graphData.getEdgeMap().get(edge);

					double edgeWeight = Edge.getNormalizedEdgeStrength(edgeFrequency, graphData.getNumberOfReviews(), node1
									.getProperty().getNormalizedDegree(), node2.getProperty().getNormalizedDegree());

					edgeProperty.setEdgeWeight(edgeFrequency);
					edgeProperty.setNormalizedEdgeWeight(edgeWeight);

					Edge ec = g.getEdge(node1, node2);
					if (ec == null) {
						// An existing edge is reused, and only its property and colour are
						// replaced.
						ec = g.newEdge(node1, node2, "conceptrelation", 2.0f, 0);
					}
					ec.setProperty(edgeProperty);
					ec.setEdgeColor(controller.getVisualizer().colorBlack);
					
					g.setEdgeVisible(ec, true);
				}
			}
		} else {
			this.conceptRelationsAvailable = false;
		}

		g.checkVisibility();
	}
}
