/*
 * Builds a tab header panel that holds a title label and a × button; clicking the button removes
 * the tab whose header is this panel.
 */
package tokenization;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** The header of a tab: its title and a small button that closes the tab. */
public class TabCloseButton extends JPanel {

	public TabCloseButton(String title, JTabbedPane pane) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		JButton close = new JButton("\u00d7");
		close.setToolTipText("close tab");
		close.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		close.addActionListener(e -> {
			// The index is looked up at click time because other tabs may have moved it. It is -1
			// once this panel no longer heads a tab.
			int index = pane.indexOfTabComponent(this);
			if (index >= 0) {
				pane.remove(index);
			}
		});
		add(label);
		add(close);
	}
}
