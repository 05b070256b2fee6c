package datasets.utils;

import api.datasets.DatasetInfo;

import general.DatasetSelector;
import general.GenData;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import utils.LayoutUtils;

/**
 *  This dialog is used to select the project (Name) and filter
 */
public class DatasetSelectionDialog extends JDialog implements ActionListener {

    /** This components manages the data selection */
    private DatasetSelector dsDatabase;
    private JButton  jbOK,jbCancel;

    /** This is set when you press the cancel button or close without OK */
    private boolean canceled = true;

    /** Schema corresponding to the dataset information object */
    private Object schema = null;

    /** This reference is needed to populate the full dataset list */
    private GenData db;

    /**
     *  It creates an instance of this class to select a dataset from the given db
     *
     * @param    db   link to db to populate
     */
    public DatasetSelectionDialog(GenData db, Window owner, boolean modal,Object sourceSchema) {
        // Document modality blocks other windows of the owner's top-level document only while the
        // dialog is shown.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);

        this.setTitle("Select Project and Filter");

        // Copy the data
        this.db = db;
        // Must be assigned before initUI, which preselects this schema.
        this.schema = sourceSchema;

        initUI();
    }

    /** Returns true when the dialog was canceled */
    public boolean isCanceled() {
        return canceled;
    }

    /** Sets the dataset selector visible or invisible */
    public void setDatasetSelectorVisible(boolean v) {
        // The selector and its manager are always enabled or disabled together.
        dsDatabase.setDatasetSelectorEnabled(v);
        dsDatabase.setManagerEnabled(v);
        if (v) {
            setTitle("Select Project and Filter");
        } else {
            setTitle("Select Project");
        }
        repaint();
    }

    /**
     * Creates the initial dialog placing all elements in a line
     */
    private void initUI() {

        // Removes the close operation so the windows must be closed using the buttons
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Gets the contend panel of the dialog
        getContentPane().setLayout(new BorderLayout());

        // Sets the size of the dialog
        setSize(600, 150);

        // Sets the initial location of the dialog
        LayoutUtils.setCenteredLocation(this);

        // Builds the dataset selectory with all known datasets/databases
        dsDatabase = new DatasetSelector(db);
        // The list is filled first, so the preselection below works on the loaded entries.
        dsDatabase.updateDatabases();
        dsDatabase.setSelectedSchema(schema);

        // Adds the dataset selector elements
        this.getContentPane().add(dsDatabase, BorderLayout.CENTER);

        // Creates the panel with the buttons OK,CANCEL
        JPanel jpButtons = new JPanel(new GridLayout(1, 0));
        // Both buttons share this dialog as listener; actionPerformed tells them apart by source.
        jbOK = new JButton("OK");
        jbOK.addActionListener(this);
        jbCancel = new JButton("Cancel");
        jbCancel.addActionListener(this);
        jpButtons.add(jbOK);
        jpButtons.add(jbCancel);

        this.getContentPane().add(jpButtons, BorderLayout.SOUTH);
    }

    /**
     *  Returns the selected Schema in this dialog, or null when canceled
     * 
     */
    public Object getSelectedSchema() {
        // canceled starts true and only OK clears it, so any other way out yields null. The window
        // close button does nothing because of DO_NOTHING_ON_CLOSE.
        if (canceled) {
            return null;
        } else {
            return dsDatabase.getSelectedSchema();
        }
    }

    /**
     * Returns the selected dataset/filter combination
     * 
     * @return the selected dataset, or null when the dialog was canceled
     */
    public DatasetInfo getSelectedDataset() {
        // Same rule as getSelectedSchema: null unless OK was pressed.
        if (canceled) {
            return null;
        } else {
            return dsDatabase.getSelectedDataset();
        }
    }

    /**
     * Invoked when a action event attends to this dialog
     * 
     * @param e the given action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Any source other than the two buttons leaves canceled unchanged but still disposes.
        Object src = e.getSource();
        if (src == jbOK) {
            // The getters stay usable after dispose because they only read fields of this object.
            canceled = false;
        } else if (src == jbCancel) {
            canceled = true;
        }

        // Disposes the dialog
        this.dispose();
    }
}
