package controller;

import general.DatasetSelector;
import general.GenData;
import general.Global;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utils.LayoutUtils;

/**
 * Controller class for the whole map GUI
 * 
 */
public class InMapController extends JPanel {
	
	// Apps shown as tabs in the side panel, in the order of the tabs
	private List< MecemApp > apps = null;
	
	// Visualizer to draw on
	private Visualizer viz = null;
	
	// GUI
	private JLabel jlStatusTop;
	private JLabel jlStatusBottom;
	public JPanel bottom;

	/**
	 * The tab at index i always belongs to apps.get(i). addApp adds to both in the same order, and
	 * getActiveApp and updateDividers rely on that.
	 */
	private JTabbedPane tabsPane;
	private JSplitPane jsplitMain;
	private JSplitPane jsplitSide;
	private JScrollPane jspMainPanel;
	private JPanel emptyPanel = new JPanel();
	private Color colorRed = new Color(255,0,0);
	
	/**
	 * Constructor
	 */
	public InMapController(GenData db) {
		
		// Create visualizer to be used
		viz = new Visualizer(this);
		
		// Create GUI elements
		jlStatusTop = new JLabel();
		jlStatusBottom = new JLabel();
		
		// Create the array for accessing MecemApps
		apps = new LinkedList<MecemApp>();

		// Create the dataset selector window
		Global.dsDatabase = new DatasetSelector(db);
		
		// Create graphical interface
		createGUI();
		
	}
	
	/**
	 * Creates the GUI layout for the interface
	 */
	private void createGUI() {
		this.setLayout(new BorderLayout());
		
		// Set Global background color
		this.setBackground(new Color(255,255,255));

		// Status panel
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// Add status to status panel
		jlStatusTop.setForeground(colorRed);
		top.add(jlStatusTop);
		
		// Add component
		top.setAlignmentX(LEFT_ALIGNMENT);

		tabsPane = new JTabbedPane();
		tabsPane.addChangeListener(e -> updateDividers());
		jspMainPanel = new JScrollPane(emptyPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspMainPanel.setBackground(new Color(255,255,255));

		// Status panel
		bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// Add status to status panel
		jlStatusBottom.setForeground(colorRed);
		bottom.add(jlStatusBottom);

		JPanel topHolder = new JPanel();
		topHolder.setLayout(new GridBagLayout());
		LayoutUtils.addComponent(topHolder, top, 0, 0, 1, 1, 0.0, 0.0);
		LayoutUtils.addComponent(topHolder, new JPanel(), 1, 0, 1, 1, 1.0, 0.0);

		this.add(topHolder, BorderLayout.NORTH);
		this.add(bottom, BorderLayout.SOUTH);

		viz.setMinimumSize(new Dimension(1,1));
		jspMainPanel.setMinimumSize(new Dimension(1,1));
		
		jspMainPanel.setBackground(new Color(255,255,255));
		// The visualizer is on top and the app's main panel below. The divider cannot be dragged;
		// updateDividers moves it so one of the two gets nearly all the height.
		jsplitMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, viz, jspMainPanel);
		jsplitMain.setDividerLocation(1.0);
		jsplitMain.setOneTouchExpandable(false);
		jsplitMain.setEnabled(false);
		jsplitMain.setBackground(new Color(255,255,255));

		// Dataset selector shown above the tabs in the side panel
		JPanel jpDataset = new JPanel(new BorderLayout());
		jpDataset.add(Global.dsDatabase, BorderLayout.CENTER);

		JPanel jpSide = new JPanel(new GridBagLayout());
		LayoutUtils.addComponent(jpSide, jpDataset, 0, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(jpSide, tabsPane, 0, 1, 1, 1, 1.0, 1.0);
		
		jsplitSide = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, jsplitMain, jpSide);
		// Extra width on resize goes to the left side, so the side panel keeps its width.
		jsplitSide.setResizeWeight(1.0);
		jsplitSide.setOneTouchExpandable(true);
		jsplitSide.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (PropertyChangeEvent evt) -> {
			if (evt.getPropertyName().equalsIgnoreCase("dividerLocation")) {
				// This is the width left of the divider, minus half the divider size and never
				// below zero. For example, location 800 with a 10 px divider gives 795.
				int leftSize = Math.max(0, jsplitSide.getDividerLocation()-jsplitSide.getDividerSize()/2);
				if (getActiveApp() != null)
					getActiveApp().setWidth(leftSize);
			}
		});
		this.add(jsplitSide, BorderLayout.CENTER);
		updateDividers();
		
		Global.dsDatabase.updateDatabases();
	}

	public void updateDividers() {
		// Does nothing until createGUI has assigned these fields.
		if (tabsPane == null || apps == null || jsplitMain == null || viz == null) return;
		if (tabsPane.getTabCount() > 0) {
			int tabIdx = tabsPane.getSelectedIndex();
			if (apps.get(tabIdx).getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
				// Canvas mode pushes the divider to the bottom so the visualizer takes the full
				// height, then restarts its draw loop.
				jsplitMain.setDividerLocation(jsplitMain.getSize().height-jsplitMain.getInsets().bottom-jsplitMain.getDividerSize());
				viz.setActive(true);
			}else if (apps.get(tabIdx).getViewMode() == MecemApp.VIEW_MODE_PANEL) {
				// Panel mode shows the app's main panel in the lower pane, moves the divider to
				// the top and stops drawing. setActive(false) blocks until a running draw()
				// returns.
				jspMainPanel.getViewport().removeAll();
				jspMainPanel.getViewport().add(apps.get(tabIdx).getMainPanel());
				jsplitMain.setDividerLocation(jsplitMain.getInsets().top+1);
				viz.setActive(false);
			}
		}
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Runs again after showing, because the canvas-mode divider position is computed from the
		// split pane's current height.
		updateDividers();
		System.out.println("setVisible("+visible+")");
	}
	
	/**
	 * Adds an app as a new tab in the side panel
	 */
	public void addApp(final MecemApp ma) {
		// Null and already added apps are ignored, which keeps apps and tabs one to one.
		if (ma == null || apps.contains(ma)) return;
		apps.add(ma);
		JScrollPane jsp = new JScrollPane(ma.getSidePanel(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tabsPane.addTab(ma.getSidePanelName(), jsp);
		// Each app gets its own listener and is told only when its own tab becomes selected. The
		// listener is added after addTab, so it does not see change events fired by addTab itself.
		tabsPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (tabsPane.getSelectedComponent() == jsp) {
					ma.appActive();
				}
			}
		});
	}
	
	/**
	 * Return a reference to the visualizer
	 */
	public Visualizer getVisualizer() {
		return viz;
	}

	public MecemApp getActiveApp() {
		if (tabsPane == null) return null;
		int idx = tabsPane.getSelectedIndex();
		if (idx < 0) return null;
		return apps.get(idx);
	}
	
	public void keyPressed(KeyEvent e) {
		Object src = e.getSource();
		// Key presses are relayed only when they come from the visualizer. Releases and mouse
		// events are relayed whatever their source.
		if (src instanceof Visualizer) {
			MecemApp activeApp = this.getActiveApp();
			if (activeApp != null)
			if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
				activeApp.keyPressed(e);
			}
		}
	}
	
	public void keyReleased(KeyEvent e) {
		MecemApp activeApp = this.getActiveApp();
		if (activeApp != null)
		if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
			activeApp.keyReleased(e);
		}
	}
	
	/**
	 * Relay mouse moved event to the active tool, if there is one
	 * @param e mouse moved event
	 */
	public void mouseMoved(MouseEvent e) {
		MecemApp activeApp = this.getActiveApp();
		if (activeApp != null)
		if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
			activeApp.mouseMoved(e);
		}
	}
	
	/**
	 * Relay mouse pressed event to the active tool, if there is one
	 * @param e mouse pressed event
	 */
	public void mousePressed(MouseEvent e) {
		MecemApp activeApp = this.getActiveApp();
		if (activeApp != null)
		if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
			activeApp.mousePressed(e);
		}
	}
	
	public void mouseDragged(MouseEvent e) {
		MecemApp activeApp = this.getActiveApp();
		if (activeApp != null)
		if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
			activeApp.mouseDragged(e);
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		MecemApp activeApp = this.getActiveApp();
		if (activeApp != null)
		if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
			activeApp.mouseReleased(e);
		}
	}
	
	public void mouseWheel(MouseWheelEvent e) {
		MecemApp activeApp = this.getActiveApp();
		if (activeApp != null)
		if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
			activeApp.mouseWheel(e);
		}
	}
	
	/**
	 * Paint the active tool with the specified visualizer
	 */
	public void draw(Visualizer v) {
		MecemApp activeApp = this.getActiveApp();
		if (activeApp != null)
		if (activeApp.getViewMode() == MecemApp.VIEW_MODE_CANVAS) {
			activeApp.draw(v);
		}
	}
	
	/**
	 * Set the status bar text
	 */
	public void setBottomStatus(String statusString) {
		// An empty label would collapse the status bar, so a single space keeps its height.
		if (statusString == null || statusString.length() == 0) statusString = " ";
		jlStatusBottom.setText(statusString);
	}
	
	/**
	 * Set the status bar text
	 */
	public void setStatusText(String text) {
		jlStatusTop.setText(text);
	}
	
	/**
	 * Set whether the visualizer is actively drawing at maximum framerate or not
	 */
	public void setVisualizerActive(boolean active) {
		if (viz != null) viz.setActiveFramerate(active);
	}

}
