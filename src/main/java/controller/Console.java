/*
 * Builds a window that shows everything the program prints to System.out and System.err in a
 * read-only text pane, with error text in red. The constructor lays out two buttons above a
 * scrolling pane and then swaps both standard streams for ones that write into the pane. Each
 * swapped stream still echoes its text to the stream it replaced. actionPerformed copies either
 * the whole pane text or the current selection to the system clipboard, depending on which button
 * fired.
 */
package controller;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import utils.LayoutUtils;

public class Console extends JFrame implements ActionListener{
	private JTextPane area = new JTextPane();
	private JButton jbCopyAllToCB;
	private JButton jbCopySelectionToCB;
	
	public Console(){
		area.setMinimumSize(new Dimension(800, 160));
		area.setPreferredSize(new Dimension(800, 160));
		area.setEditable(false);
		
		jbCopyAllToCB = new JButton("Copy all to clipboard");
		jbCopyAllToCB.addActionListener(this);
		jbCopySelectionToCB = new JButton("Copy selection to clipboard");
		jbCopySelectionToCB.addActionListener(this);
		
		JScrollPane jsp = new JScrollPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		this.getContentPane().setLayout(new GridBagLayout());
		LayoutUtils.addComponent(this.getContentPane(), jbCopyAllToCB, 0, 0, 1, 1, 0.5, 0.0);
		LayoutUtils.addComponent(this.getContentPane(), jbCopySelectionToCB, 1, 0, 1, 1, 0.5, 0.0);
		LayoutUtils.addComponent(this.getContentPane(), jsp, 0, 1, 2, 1, 1.0, 1.0);
		this.pack();
		// The current System.out is read as an argument before setOut replaces it, so echoed text
		// goes to the earlier stream and does not loop back into this one; autoflush true makes
		// each println reach flush and show up at once.
		System.setOut(new PrintStream(new JTextComponentOutputStream(area, System.out), true));
		// Done after the out redirect but still reads the original System.err, so error text is
		// echoed to the old error stream as well as shown in red.
		System.setErr(new PrintStream(new JTextComponentOutputStream(area, System.err, Color.RED), true));
	}
	
	// Handle actions
	public void actionPerformed(ActionEvent e) {
		// Both buttons share this one listener, so the event source decides which text is copied.
		if(e.getSource() == jbCopyAllToCB){
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection ss = new StringSelection(area.getText());
			cb.setContents(ss, null);
		}else if(e.getSource() == jbCopySelectionToCB){
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection ss = new StringSelection(area.getSelectedText());
			cb.setContents(ss, null);
		}
	}
}
