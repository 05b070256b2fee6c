/*
 * Shows a window listing hidden concepts read from the database and lets the user unhide selected
 * ones. showHiddenTable connects to the given schema, fills the list from db.getHiddenNodes() and
 * makes the frame visible. The Unhide button calls db.unhideNode and bnm.unhideNode for each
 * selected entry, then reloads the list through the same connect-and-fill path. The schema and
 * mode fields carry state from the first show to later refreshes.
 */
package prireNia.networkMap.ui;

import general.Deletion;
import general.GenData;

import prireNia.networkMap.BNM;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import utils.ConnectionUtils;

@SuppressWarnings({ "rawtypes", "unchecked", "serial" })
public class UnhideFrame extends JFrame implements ActionListener
{

	private JScrollPane jspList;
	private JList jlList;
	private JLabel jlLabel;		
	private JButton jbUndo, jbClose;
	private JPanel jpButtons;
	
	private GenData db;
	// Set to "HIDE" only in showHiddenTable, which is also the only place the frame is made
	// visible, so the button handlers run with it set.
	private String mode;
	private Object schema = null;
	
	private BNM bnm = null;
	
	public UnhideFrame(GenData db, BNM bnm)
	{
		super("Unhide Concepts");
		setLayout(new BorderLayout());
		this.db = db;		
		this.bnm = bnm;
		
		initUI();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	private void initUI()
	{
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

		// Width 300 and height 500, with the left edge 400 px left of screen centre; on a
		// 1920x1080 screen the frame sits at (560, 240).
		setBounds(d.width / 2 - 400, d.height / 2 - 300, 300, 500);
		
		jlList = new JList();		
		jlList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);			
		jspList = new JScrollPane(jlList);
		
		jlLabel = new JLabel("Hidden Concepts");			
		jbUndo = new JButton("Unhide");
		jbUndo.addActionListener(this);		
		jbClose = new JButton("Close");
		jbClose.addActionListener(this);
		
		jpButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		jpButtons.add(jbUndo);		
		jpButtons.add(jbClose);
		
		getContentPane().add(jlLabel, BorderLayout.NORTH);
		getContentPane().add(jspList, BorderLayout.CENTER);
		getContentPane().add(jpButtons, BorderLayout.SOUTH);
	}
	
	public void showHiddenTable(Object schema)
	{		
		if (ConnectionUtils.connectDatabase(db,schema))
		{
			mode = "HIDE";
			this.schema = schema;			
			jlLabel.setText("Hidden Concepts");
			Map<String, Deletion> temp = db.getHiddenNodes();			
			// The map keys are dropped, so list entries are the Deletion values themselves; they
			// are shown by their toString and cast back in deleteSelection.
			List<Deletion> listHidden = new LinkedList<Deletion>(temp.values());
			jlList.setListData(listHidden.toArray());
			
			requestFocus();
			setVisible(true);	
		}
		else
		{
			System.out.println("Cannot connect to database " + schema);
		}
	}

	// Refreshes by calling showHiddenTable again, which reconnects to the stored schema before
	// reloading.
	private void updateList()
	{
		if (mode.equalsIgnoreCase("HIDE"))
		{
			showHiddenTable(schema);
		}		
	}
	
	private void deleteSelection()
	{		
		List<Object> selection = jlList.getSelectedValuesList();
		// With nothing selected there is nothing to unhide, so the list is not reloaded either.
		if ((selection == null) || (selection.size() == 0))
		{
			return;
		}			
		
		if (mode.equalsIgnoreCase("HIDE"))
		{			
			for (Object o : selection)
			{
				Deletion del = (Deletion) o;
				db.unhideNode(del.getName(), del.getType());
				bnm.unhideNode(del.getName(), del.getType());				
			}
		}	
		updateList();
	}

	public void actionPerformed(ActionEvent e)
	{		
		if (e.getSource() == jbClose)
			dispose();
		else if (e.getSource() == jbUndo)
			deleteSelection();
	}

}
