package controller;

import general.GenData;
import general.Global;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

/**
 * Base for a tool shown as one side-panel tab. Event and draw methods do nothing by default and
 * are called only while the app is in canvas mode.
 */
public abstract class MecemApp {
	
	// Used for determining which type of main window the MecemApp requires
	// - VIEW_MODE_CANVAS uses the Processing framework and grants access to features such as mouse
	//   key and mouse events.
	// - VIEW_MODE_PANEL replaces the Processing framework with the MecemApps own Panel.
	public final static int VIEW_MODE_CANVAS = 1;
	public final static int VIEW_MODE_PANEL = 2;
	
	public MecemApp() {

	}	
	
	public abstract JPanel getSidePanel();
	public abstract String getSidePanelName();
	
	public void appActive() {
		// Implement to enable features when the tab is selected
		Global.dsDatabase.setDatasetSelectorEnabled(true);
	};
	
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseWheel(MouseWheelEvent e) {}
	public void draw(Visualizer v) {}
	public GenData getDatabaseConnection() { return null; }
	
	// The MecemApp is responsible for providing and maintaining this Panel
	// For use with VIEW_MODE_PANEL
	public JPanel getMainPanel() { return new JPanel(); }
	
	/**
	 * Only narrows. The width caps the panel's preferred and minimum widths but never raises them:
	 * 900 capped at 600 stays 600 when width later becomes 1000.
	 */
	public void setWidth(int width) {
		JPanel main = getMainPanel();
		if (main == null) return;
		main.setPreferredSize(new Dimension(Math.min(main.getPreferredSize().width, width), (int)main.getPreferredSize().getHeight()));
		main.setMinimumSize(new Dimension(Math.min(main.getMinimumSize().width, width), (int)main.getMinimumSize().getHeight()));
	}
	
	// Used for determining which type of main window the MecemApp requires
	public int getViewMode() {
		return VIEW_MODE_CANVAS;
	};
}
