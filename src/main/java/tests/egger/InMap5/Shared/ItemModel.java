/*
 * Keeps an item's display name, type, strength and normStrength in JavaFX properties, so views can
 * bind to or observe them. Every getter and setter goes through the matching property accessor, so
 * each setter fires change listeners. A subclass that overrides an accessor changes what the
 * getters and setters use.
 */
package tests.egger.InMap5.Shared;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class ItemModel implements ItemModelInterface {
    
    /**
     * Each property is created at declaration, so none is ever null. The fields are protected, so
     * subclasses can reach them directly.
     */
    protected SimpleStringProperty displayName = new SimpleStringProperty();
    protected SimpleStringProperty type = new SimpleStringProperty();
    protected SimpleIntegerProperty strength = new SimpleIntegerProperty();
    protected SimpleDoubleProperty normStrength = new SimpleDoubleProperty();

    /**
     * Base Item Constructor
     * @param displayName
     * @param type
     * @param strength
     * @param normStrength 
     */
    
    public ItemModel(String displayName, String type, int strength, double normStrength) {
        // The constructor sets values through the setters, so a subclass's overridden accessors
        // are already in use during construction.
        setDisplayName(displayName);
        setType(type);
        setStrength(strength);
        setNormStrength(normStrength);
    }

    /**
     * Returns the writable property even though the interface declares a read-only type, so
     * callers holding an ItemModel can change the name.
     */
    @Override
    public SimpleStringProperty displayNameProperty() {
        return displayName;
    }
    @Override
    public String getDisplayName() {
        return displayNameProperty().get();
    }
    public void setDisplayName(String displayName) {
        this.displayNameProperty().set(displayName);
    }

    @Override
    public SimpleStringProperty typeProperty() {
        return type;
    }
    @Override
    public String getType() {
        return typeProperty().get();
    }
    public void setType(String type) {
        this.typeProperty().set(type);
    }


    @Override
    public SimpleIntegerProperty strengthProperty() {
        return strength;
    }
    @Override
    public int getStrength() {
        return strengthProperty().get();
    }
    public void setStrength(int strength) {
        this.strengthProperty().set(strength);
    }


    @Override
    public SimpleDoubleProperty normStrengthProperty() {
        return normStrength;
    }
    @Override
    public double getNormStrength() {
        return normStrengthProperty().get();
    }
    public void setNormStrength(double normStrength) {
        this.normStrengthProperty().set(normStrength);
    }
    
    
    
    
}
