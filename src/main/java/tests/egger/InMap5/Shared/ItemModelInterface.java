/*
 * Defines a bindable item: each value has both a property accessor and a plain getter. The display
 * name is exposed read-only, while type and both strengths return writable properties, so code
 * using only this interface can change those three values but not the name.
 */
package tests.egger.InMap5.Shared;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public interface ItemModelInterface {

    /** displayName **/
    public ReadOnlyStringProperty displayNameProperty();
    public String getDisplayName();


    /** type **/
    public SimpleStringProperty typeProperty();
    public String getType();


    /** normStrength **/
    public SimpleDoubleProperty normStrengthProperty();
    public double getNormStrength();


    /** strength **/
    public SimpleIntegerProperty strengthProperty();
    public int getStrength();

}
