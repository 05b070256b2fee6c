package datasets.utils;

import api.datasets.Dataset;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import utils.IconUtils;

/**
 *  This class implements the renderer for the project and filter list box
 */
public class DatasetListCellRenderer extends DefaultListCellRenderer {

    /**
     * Renders the given dataset object in the list
     * 
     * @param list the JList we're painting.
     * @param value the value returned by list.getModel().getElementAt(index).
     * @param index the cells index.
     * @param isSelected true if the specified cell was selected.
     * @param cellHasFocus true if the specified cell has the focus.
     * @return A component whose paint() method will render the specified value. 
     */
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // Selects the name of the project or specifies that null was given instead of an dataset object
        String obj = (value != null && value instanceof Dataset) ? ((Dataset) value).getName() : "NULL";

        // DefaultListCellRenderer returns itself, so the setText and setIcon calls below change
        // the component returned here. The name or "NULL" is passed so selection and focus colours
        // are applied as usual.
        Component c = super.getListCellRendererComponent(list,obj, index, isSelected, cellHasFocus);

        // Validate the value object
        if (value != null && value instanceof Dataset) {

            // The instanceof check above guarantees this cast.
            Dataset d = (Dataset) value;

            // Gets the corresponding icon for this item type
            Icon icon = IconUtils.getDatasetIcon(d.getType(),true);

            setText(d.getName());
            obj = d.getName();
            // With no icon found, the cell keeps what super left, which is no icon for a String
            // value.
            if (icon != null)
                setIcon(icon);
        }

        // return the component used for painting
        return c;
    }

}
