/*
 * Adds components to GridBagLayout containers with one fixed anchor and fill, and centers windows
 * on the screen.
 */
package utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;

public final class LayoutUtils {
	private static final Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);

	/**
	 * Leaves a 2-pixel gap on every side of the component.
	 */
	public static void addComponent(Container parent, Component comp, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty) {
		addComponent(parent, comp, gridx, gridy, gridwidth, gridheight, weightx, weighty, DEFAULT_INSETS);
	}

	public static void addComponent(Container parent, Component comp, int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, Insets insets) {
		// Each component is centered in its cells and fills them both ways; the constraints only
		// take effect when the parent uses a GridBagLayout.
		parent.add(comp, new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
	}

	/** Set location to center of main screen */
	public static void setCenteredLocation(Window window) {
		// A null reference component places the window in the middle of the screen.
		window.setLocationRelativeTo(null);
	}
}
