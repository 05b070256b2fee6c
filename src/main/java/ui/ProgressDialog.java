/*
 * Unowned dialog with a message label above a progress bar that starts indeterminate. The optional
 * component passed in is used only to centre the dialog over it. Callers update the label, the
 * bar's range and mode, and the note text through the setters, and showing or hiding is deferred
 * to the Swing event thread.
 */
package ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDialog extends JDialog {

	private JProgressBar jpb;
	private JLabel jl;

	private Point pParent = null;
	private Dimension dParent = null;
	
	private static final int WIDTH = 600;
	private static final int HEIGHT = 100;
	
	public ProgressDialog(Component c, String message, String note, boolean modal) {
		super((Frame) null, "Work in progress", modal);
		
		jpb = new JProgressBar(1, 100);
		jpb.setIndeterminate(true);
		jpb.setString(note);
		jpb.setMaximumSize(new Dimension(500, 50));
		
		jl = new JLabel(message);
		
		
		if(c != null) {
			pParent = c.getLocation();
			dParent = c.getSize();
		}
		
		initDialog();
	}
	
	public void setMessage(String text) {
		this.jl.setText(text);
	}
	
	private void initDialog() {
		
		setSize(WIDTH, HEIGHT);
		
		// center on the parent component, if one was given
		if(dParent != null) {
			// Example: a parent at (100, 50) sized 800 by 400 puts the 600 by 100 dialog at (200,
			// 200). Without a parent the default location is kept.
			setLocation(pParent.x + (dParent.width - WIDTH) / 2, pParent.y + (dParent.height - HEIGHT) / 2);
		}
		setResizable(false);
		
		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(jl, java.awt.BorderLayout.NORTH);
		getContentPane().add(jpb, java.awt.BorderLayout.CENTER);
	}

	
	@Override
	public void setVisible(final boolean b) {
		// Showing is queued with invokeLater, so this returns at once even for a modal dialog, and
		// the change happens later on the event thread.
		final ProgressDialog d = this;
		
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					d.applySetVisible(b);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	private void applySetVisible(boolean b) {
		super.setVisible(b);
	}
	
	public void setMin(int min) {
		jpb.setMinimum(min);
	}

	public void setMax(int max) {
		jpb.setMaximum(max);
	}

	public void setIndeterminate(boolean b) {
		jpb.setIndeterminate(b);
	}

	public void setNote(String text) {
		jpb.setString(text);
	}
	
	
}
