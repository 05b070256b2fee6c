/*
 * Opens a standalone window for trying the boolean search syntax: the user types a query, presses
 * Search, and the parse tree is drawn in the lower pane. Each search passes the text to
 * BooleanSentenceFinder three times: once to check for errors, once to build the TreeViewer and
 * once to get the search words printed to standard output. The frame disposes itself on close.
 */
package tools.booleanQueryParser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import org.antlr.v4.gui.TreeViewer;

import utils.LayoutUtils;

public class BooleanSentenceFrame extends JFrame implements ActionListener {
	private JTextArea jtaSearchField = null;
	private JButton jbSearch = null;
	private JPanel jpOutput = null;
	public BooleanSentenceFrame() {
		super("BooleanSentenceFrame");
		initUI();
	}

	private void initUI() {
		setSize(1200, 800);
		LayoutUtils.setCenteredLocation(this);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Prefilled with a sample query that joins two OR groups with AND.
		jtaSearchField = new JTextArea("(Miele OR VZug) AND (Siemens OR Bosch)");
		JScrollPane jspSearchField = new JScrollPane(jtaSearchField);
		jspSearchField.setBorder(BorderFactory.createTitledBorder("sentence search field"));
		
		jpOutput = new JPanel(new BorderLayout());
		
		JScrollPane jspOutput = new JScrollPane(jpOutput);
		jspOutput.setBorder(BorderFactory.createTitledBorder("output"));
		
		jbSearch = new JButton("Search");
		jbSearch.addActionListener(this);
		
		JPanel jpTop = new JPanel(new BorderLayout());
		jpTop.add(jspSearchField, BorderLayout.CENTER);
		jpTop.add(jbSearch, BorderLayout.EAST);
		JSplitPane jsplitMain =  new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, jpTop, jspOutput);
		// The top pane starts 200 pixels tall, and the split re-lays out continuously while being
		// dragged.
		jsplitMain.setDividerLocation(200);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jsplitMain, BorderLayout.CENTER);
	}
	
	private void searchSentences() {
		String searchText = jtaSearchField.getText();
		// This blank check also keeps getTreeViewer from returning null, which would fail in the
		// add call below.
		if(searchText == null || searchText.trim().length() == 0) {
			return;
		}
		
		// check for errors
		List<String> errors = BooleanSentenceFinder.checkSearchString(searchText);
		// Only a summary line is printed here; the error texts themselves are printed by
		// getTreeViewer.
		if(errors != null) {
			System.err.println("Error during parsing: ");
		} else {
			System.err.println("Parsing done.");
		}
		
		TreeViewer tv = BooleanSentenceFinder.getTreeViewer(searchText);
		// Old output is removed, and validate re-lays out the panel so the new tree appears.
		jpOutput.removeAll();
		jpOutput.add(tv, BorderLayout.CENTER);
		jpOutput.validate();
		// Prints null when the query has parse errors.
		System.out.println(BooleanSentenceFinder.getSearchWords(searchText));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == jbSearch) {
			searchSentences();
		}
	}
	
	public static void main(String[] args) {
		BooleanSentenceFrame bsf = new BooleanSentenceFrame();
		if(bsf != null) {
			bsf.setVisible(true);
		}
	}
}
