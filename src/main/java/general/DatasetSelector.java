/*
 * Swing panel that lets the user pick a project (schema) and then one of its datasets, with a
 * refresh button and a button that opens a dataset manager window. Refresh goes through
 * updateDatabases, which refills the schema box from the GenData facade and restores the previous
 * choice. A schema change reaches updateDatasets through actionPerformed, which connects to that
 * schema and refills the dataset box. The updateDatabases flag mutes actionPerformed while boxes
 * are being refilled, so events fired by model changes do not start nested reloads. A single
 * DatasetManager window is shared by every selector through a static field.
 */
package general;

import api.datasets.DatasetInfo;

import datasets.DatasetManager;

import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import utils.ConnectionUtils;
import utils.LayoutUtils;
import utils.ResourceUtils;
import utils.StringResource;

@SuppressWarnings("serial")
public class DatasetSelector extends JPanel implements ActionListener {
    /**
     * Shared by all instances: one manager window is kept, brought forward while visible, and
     * disposed and replaced otherwise.
     */
    private static DatasetManager dmGlobal = null;
    private final GenData db;
    private final DefaultComboBoxModel<Object> dcbmSchemata = new DefaultComboBoxModel<>();
    private final DefaultComboBoxModel<DatasetInfo> dcbmDatasets = new DefaultComboBoxModel<>();
    private final JComboBox<Object> jcbSchemata = new JComboBox<>(dcbmSchemata);
    private final JComboBox<DatasetInfo> jcbDatasets = new JComboBox<>(dcbmDatasets);
    private JButton jbRefresh, jbFilterManager;
    /**
     * True only while updateDatabases runs; actionPerformed returns at once while it is set.
     */
    private boolean updateDatabases = false;
    /**
     * When false, reloads leave the dataset box untouched and getSelectedDatasetIntern yields
     * null.
     */
    private boolean enabledDatasets = true;
    /**
     * When false, reloads never change the manager button's enabled state.
     */
    private boolean enabledManager = true;

    /**
     * Creates a dataset selector.
     * @param db the database to be worked upon
     */
    public DatasetSelector(GenData db) {
        super(new GridBagLayout());
        this.db = db;
        initUI();
    }

    /**
     * Covers only the two combo boxes; the refresh and manager buttons keep their own state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        jcbSchemata.setEnabled(enabled);
        jcbDatasets.setEnabled(enabled);
    }

    /**
     * Returns the schema (=project) currently selected.
     * @return the currently selected schema
     */
    public Object getSelectedSchema() {
        // With index -1 the default model yields null, so this returns null when no schema is
        // selected.
        return jcbSchemata.getItemAt(jcbSchemata.getSelectedIndex());
    }

    private DatasetInfo getSelectedDatasetIntern() {
        // Yields null unless datasets are turned on and the box is visible and enabled, so callers
        // must read the selection before they disable the box.
        if (enabledDatasets && jcbDatasets.isVisible() && jcbDatasets.isEnabled()) {
            return jcbDatasets.getItemAt(jcbDatasets.getSelectedIndex());
        }
        return null;
    }

    /**
     * Returns the dataset currently selected.
     * Note that this always returns the freshest dataset, reloaded from the database.
     * @return the currently selected dataset
     */
    public DatasetInfo getSelectedDataset() {
        // May return null; when the entry has a UUID the result is the object fetched from the
        // database, not the combo entry itself.
        return reloadDatasetInfo(getSelectedDatasetIntern());
    }

    /**
     * Reloads the given dataset from the database by its UUID, if it has one.
     * @param di the dataset to be reloaded
     * @return the reloaded dataset, or the argument if it has no UUID
     */
    private DatasetInfo reloadDatasetInfo(DatasetInfo di) {
        if (di != null && di.getUuid() != null) {
            // The connection is switched to the currently selected schema before the UUID lookup.
            ConnectionUtils.connectDatabase(db, getSelectedSchema());
            return db.getStoredDatasetByUuid(di.getUuid());
        }
        return di;
    }

    private void initUI() {
        // The prototype sets the box's preferred width from this text instead of from the widest
        // schema name.
        jcbSchemata.setPrototypeDisplayValue("XXXXXXXX");
        // SwingX decoration adds type-ahead completion against the box's items.
        AutoCompleteDecorator.decorate(jcbSchemata);
        jcbSchemata.addActionListener(this);
        jcbSchemata.setBorder(BorderFactory.createTitledBorder(StringResource.get("dataset_select_project")));
        // The dataset box and manager button start disabled; updateDatasets enables them once a
        // schema connection succeeds.
        jcbDatasets.setEnabled(false);
        jcbDatasets.addActionListener(this);
        jcbDatasets.setBorder(BorderFactory.createTitledBorder(StringResource.get("dataset_select_dataset")));
        ImageIcon imFilterManager = new ImageIcon(ResourceUtils.getResourceURL("images/icons/union2.png"));
        // Icons are scaled to fixed pixel sizes (40x30 here, 20x20 for refresh) whatever the size
        // of the source image.
        imFilterManager.setImage(imFilterManager.getImage().getScaledInstance(40, 30, Image.SCALE_SMOOTH));
        jbFilterManager = new JButton(StringResource.get("dataset_manager"), imFilterManager);
        jbFilterManager.setToolTipText(StringResource.get("dataset_manager"));
        jbFilterManager.addActionListener(this);
        jbFilterManager.setEnabled(false);
        ImageIcon imRefresh = new ImageIcon(ResourceUtils.getResourceURL("images/icons/refresh.png"));
        imRefresh.setImage(imRefresh.getImage().getScaledInstance(20, 20, Image.SCALE_SMOOTH));
        jbRefresh = new JButton(StringResource.get("btn_refresh"), imRefresh);
        jbRefresh.setToolTipText(StringResource.get("tooltip_refesh_projects"));
        jbRefresh.addActionListener(this);
        LayoutUtils.addComponent(this, jcbSchemata, 0, 0, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(this, jcbDatasets, 0, 1, 1, 1, 1.0, 0.0);
        LayoutUtils.addComponent(this, jbRefresh, 1, 0, 1, 1, 0.0, 1.0);
        LayoutUtils.addComponent(this, jbFilterManager, 1, 1, 1, 1, 0.0, 0.0);
    }

    /**
     * (En/dis)ables the dataset selector box.
     * @param enabled whether the box is enabled
     */
    public void setDatasetSelectorEnabled(boolean enabled) {
        if (jcbDatasets != null) {
            jcbDatasets.setEnabled(enabled);
        }
        this.enabledDatasets = enabled;
    }

    /**
     * (En/dis)ables the manager button.
     * @param enabled whether the button is enabled
     */
    public void setManagerEnabled(boolean enabled) {
        if (jbFilterManager != null) {
            jbFilterManager.setEnabled(enabled);
        }
        this.enabledManager = enabled;
    }

    /**
     * Reloads the project list, keeps the previous project selected if it is still listed, and
     * reloads its datasets. It shares its monitor with updateDatasets, which it calls while
     * holding it.
     */
    public synchronized void updateDatabases() {
        updateDatabases = true;
        Object selectedSchema = getSelectedSchema();
        // Captured before the dataset box is disabled below, because a disabled box makes
        // getSelectedDatasetIntern return null.
        DatasetInfo selectedDataset = getSelectedDatasetIntern();
        // Fetched before either box is cleared, so if this throws, the old lists stay in place.
        List<? extends Object> schemata = db.listSchemata();
        if (enabledDatasets) {
            jcbDatasets.setEnabled(false);
        }
        jcbSchemata.setEnabled(false);
        if (enabledDatasets) {
            jcbDatasets.removeAllItems();
        }
        jcbSchemata.removeAllItems();
        boolean equals = false;
        for (Object schema : schemata) {
            // Adding to an empty model auto-selects the first schema and fires an action event,
            // which actionPerformed ignores because the updateDatabases flag is set.
            dcbmSchemata.addElement(schema);
            if (schema != null && schema.equals(selectedSchema)) {
                equals = true;
                // Keeps the instance from the new list that equals the old selection, so the later
                // setSelectedItem picks this exact entry.
                selectedSchema = schema;
            }
        }
        // Clears the auto-selected first entry, so if the old project is gone, nothing stays
        // selected and no datasets are loaded.
        jcbSchemata.setSelectedIndex(-1);
        jcbSchemata.setEnabled(true);
        // update datasets
        if (equals) {
            jcbSchemata.setSelectedItem(selectedSchema); // triggers action listener
            // The listener event from the line above is swallowed by the updateDatabases flag, so
            // datasets are reloaded here explicitly, trying to reselect the previous dataset.
            updateDatasets(selectedDataset == null ? null : selectedDataset);
        }
        updateDatabases = false;
    }

    /**
     * Reloads datasets for the selected schema while trying to keep the current dataset, which is
     * read before the overload disables the box.
     */
    private synchronized void updateDatasets() {
        DatasetInfo selectedDataset = getSelectedDatasetIntern();
        updateDatasets(selectedDataset == null ? null : selectedDataset);
    }

    /**
     * Connects to the selected schema and refills the dataset box. The schema box is disabled
     * while this runs and is always re-enabled at the end, but the dataset box is re-enabled only
     * on a successful connection. When datasets are turned off, it returns at once and touches
     * nothing.
     */
    private synchronized void updateDatasets(DatasetInfo selectedDataset) {
        if (!enabledDatasets) {
            return;
        }
        if (selectedDataset != null) {
            System.out.println("Previously selected dataset = " + selectedDataset.getName());
        }
        Object schema = getSelectedSchema();
        jcbDatasets.setEnabled(false);
        jcbSchemata.setEnabled(false);
        if (schema != null) {
            boolean connectedToSchema = ConnectionUtils.connectDatabase(db, schema);
            if (connectedToSchema) {
                List<DatasetInfo> liDatasets = db.getAvailableReviewDatasets();
                dcbmDatasets.removeAllElements();
                for (DatasetInfo di : liDatasets) {
                    // The first add into the emptied model auto-selects that dataset, so some
                    // dataset is selected even when the previous one is not restored.
                    dcbmDatasets.addElement(di);
                }
                if (enabledManager) {
                    jbFilterManager.setEnabled(true);
                }
                jcbDatasets.setEnabled(true);
                if (selectedDataset != null) {
                    // Selects only if an equal entry exists in the new list; otherwise Swing keeps
                    // the current selection, as when the project changed and the old dataset is
                    // not in it.
                    jcbDatasets.setSelectedItem(selectedDataset); // trigger listener
                }
            } else {
                // On a failed connection the list is emptied and the dataset box stays disabled.
                dcbmDatasets.removeAllElements();
                if (enabledManager) {
                    jbFilterManager.setEnabled(false);
                }
            }
        } else {
            dcbmDatasets.removeAllElements();
            if (enabledManager) {
                jbFilterManager.setEnabled(false);
            }
        }
        jcbSchemata.setEnabled(true);
    }

    /**
     * Sets the currently selected schema (=project) to the argument given, if it is
     * present in the dataset selector and returns true; otherwise, does nothing and returns false.
     * @param schema the schema to be selected
     * @return true on success, false on failure
     */
    public boolean setSelectedSchema(Object schema) {
        if (schema == null) {
            return false;
        }
        // getIndexOf matches by equals, so an equal but distinct object is accepted.
        int idx = dcbmSchemata.getIndexOf(schema);
        if (idx < 0) {
            return false;
        }
        // Changing the index fires the action listener, which reloads datasets for the new schema
        // unless a refresh is running.
        jcbSchemata.setSelectedIndex(idx);
        return true;
    }

    /**
     * Gives the GenData connection facade used by this dataset selector.
     * @return the GenData connection facade this dataset selector uses
     */
    public GenData getGenData() {
        return db;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ignores events fired while updateDatabases refills the boxes.
        if (updateDatabases) {
            return;
        }
        Object src = e.getSource();
        // Events from the dataset box match none of these branches and are ignored.
        if (src == jcbSchemata) { // new project
            updateDatasets();
        } else if (src == jbFilterManager) {
            // check if there is an open manager
            if (dmGlobal != null) {
                // A visible manager is brought forward instead of a second one being opened; a
                // hidden one is disposed and replaced.
                if (dmGlobal.isVisible()) {
                    // restore if minimized
                    dmGlobal.setExtendedState(dmGlobal.getExtendedState() & ~JFrame.ICONIFIED);
                    dmGlobal.toFront();
                    dmGlobal.requestFocus();
                    return;
                } else {
                    dmGlobal.dispose();
                    dmGlobal = null;
                }
            }
            // selected schema
            Object schema = getSelectedSchema();
            // With no project selected, nothing is opened.
            if (schema == null) {
                return;
            }
            // The manager opens only if connecting to the selected project succeeds; otherwise the
            // click does nothing.
            if (ConnectionUtils.connectDatabase(db, schema)) {
                // open new
                dmGlobal = new DatasetManager(null, db, schema);
                dmGlobal.setVisible(true);
                // If the manager reports changed stored datasets, the list is reloaded, keeping
                // the current dataset if it is still present.
                boolean refreshDatasets = dmGlobal.hasStoredDatasetsChanged();
                if (refreshDatasets) {
                    updateDatasets();
                }
            }
        } else if (src == jbRefresh) {
            // Refresh reloads the projects as well as the datasets.
            updateDatabases();
        }
    }
}
