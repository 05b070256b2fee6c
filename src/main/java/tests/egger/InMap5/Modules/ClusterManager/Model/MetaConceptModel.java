/*
 * Groups clusterable items under one name and reports aggregate figures for them. noConcepts
 * follows the list size through a binding, getStrength sums member strengths on each call, and
 * noConceptsInClusters counts members in at least one cluster. That count is kept by a listener on
 * each added item's membership flag and recomputed in full after each add. Cluster membership
 * changes pass down to every member, and per-concept properties with no value here return null, 0
 * or false.
 */
package tests.egger.InMap5.Modules.ClusterManager.Model;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemCollectionDelegate;

public class MetaConceptModel implements ClusterableItemModel {
    protected int strength = 0;
    protected SimpleStringProperty displayName = new SimpleStringProperty();
    protected SimpleStringProperty identifierName = new SimpleStringProperty();
    /**
     * Adding to this list directly, rather than through addItem, attaches no membership listener.
     */
    private ObservableList<ClusterableItemModel> myItems;
    protected SimpleIntegerProperty noConcepts = new SimpleIntegerProperty();
    protected SimpleIntegerProperty noConceptsInClusters = new SimpleIntegerProperty(0);
    private ItemCollectionDelegate delegate = null;

    public MetaConceptModel(String name) {
        this.myItems = FXCollections.observableArrayList();
        // Only the display name gets spaces for underscores; the identifier keeps the raw name,
        // and a null name throws NullPointerException.
        this.setDisplayName(name.replaceAll("_", " "));
        this.setIdentifierName(name);
        // Bound to the list size, so it updates on every add or remove and cannot be set directly
        // while bound.
        this.noConceptsProperty().bind(Bindings.size(myItems));
        for (ClusterableItemModel c : myItems) {
            createClustermembershipListener(c);
        }

    }


    private void createClustermembershipListener(ClusterableItemModel c) {
        // Moves the count by one on each flag change, for example from 2 to 1 when a member loses
        // its last cluster.
        c.hasClusterMembershipsProperty().addListener(l -> {
            if (c.isHasClusterMemberships())
                setNoConceptsInClusters(getNoConceptsInClusters() + 1);
            else
                setNoConceptsInClusters(getNoConceptsInClusters() - 1);
        });
    }

    /**
     * Recomputed on every call, so the field holds only the last result; an empty group has
     * strength 0.
     */
    @Override
    public int getStrength() {
        strength = 0;
        for (ClusterableItemModel c : myItems) {
            strength = strength + c.getStrength();
        }
        return strength;
    }


    public void updateClusterMemberships() {
        this.setNoConceptsInClusters(0);
        for (ClusterableItemModel item : myItems) {
            if (item.isHasClusterMemberships()) this.setNoConceptsInClusters(getNoConceptsInClusters() + 1);
        }
    }

    /**
     * Membership uses equals, so for concepts an item with the same identifier, type, negation and
     * driver flag counts as present. With replace set, the equal element is removed and c is
     * appended at the end; otherwise false is returned.
     */
    public boolean addItem(ClusterableItemModel c, boolean replace) {
        if (!myItems.contains(c)) {
            myItems.add(c);
            createClustermembershipListener(c);
            // Recounting from the current flags sets the count regardless of what listeners did
            // before.
            updateClusterMemberships();
            return true;

        } else if (replace) {
            myItems.remove(c);
            myItems.add(c);
            updateClusterMemberships();
            return true;
        } else {
            System.out.println("Metaconcept already contains:" + c);
            return false;

        }
    }

    @Override
    public ObservableList<ClusterableItemModel> getClusterableSubItems() {

        return myItems;
    }

    @Override
    public SimpleStringProperty displayNameProperty() {
        return displayName;
    }

    public String getDisplayName() {
        return displayNameProperty().get();
    }

    public void setDisplayName(String displayName) {
        this.displayNameProperty().set(displayName);
    }

    @Override
    public String toString() {

        return this.getDisplayName();
    }


    public SimpleIntegerProperty noConceptsProperty() {
        return noConcepts;
    }

    public int getNoConcepts() {
        return noConceptsProperty().get();
    }

    public SimpleIntegerProperty noConceptsInClustersProperty() {
        return noConceptsInClusters;
    }

    public int getNoConceptsInClusters() {
        return noConceptsInClustersProperty().get();
    }

    public void setNoConceptsInClusters(int noConceptsInClusters) {
        this.noConceptsInClustersProperty().set(noConceptsInClusters);
    }


    /**
     * Each member's own flag changes, so this group's count updates through the listeners.
     */
    public void addClusterMembership(ClusterModel cl) {
        for (ClusterableItemModel item : myItems) {
            item.addClusterMembership(cl);
        }
    }

    public void removeClusterMembership(ClusterModel cl) {
        for (ClusterableItemModel item : myItems) {
            item.removeClusterMembership(cl);
        }
    }

    public void setIdentifierName(String name) {
        identifierName.set(name);

    }

    public String getIdentifierName() {
        return identifierName.get();
    }

    @Override
    public SimpleStringProperty typeProperty() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public SimpleDoubleProperty normStrengthProperty() {
        return null;
    }

    @Override
    public double getNormStrength() {
        return 0;
    }

    @Override
    public SimpleIntegerProperty strengthProperty() {
        return null;
    }


    @Override
    public SimpleBooleanProperty hasClusterMembershipsProperty() {
        return null;
    }

    @Override
    public boolean isHasClusterMemberships() {
        return false;
    }

    /**
     * Marks this as a group of items, where ConceptModel reports false.
     */
    @Override
    public boolean isWrapperItem() {
        return true;
    }

    @Override
    public void setDelegate(ItemCollectionDelegate delegate) {
        this.delegate = delegate;

    }
}
