/*
 * Holds one concept as a set of JavaFX properties that views can bind to, along with the set of
 * clusters it belongs to. Backend changes (rename, merge, delete and fetching drivers) go through
 * ClusterApi, and the local name follows a rename only after the api reports success. Sub-items
 * are built lazily: the first getClusterableSubItems call asks the api for driver concepts and
 * turns them into phrases. When a delegate is set, it syncs these phrases so shared instances are
 * reused; otherwise new PhraseModel objects are built. Equality and hashing use only identifier,
 * type, negation and driver flag, so hash lookups treat concepts that match on these four as one
 * item.
 */
package tests.egger.InMap5.Modules.ClusterManager.Model;

import general.Concept;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemCollectionDelegate;

public class ConceptModel implements ClusterableItemModel {
    private SimpleIntegerProperty id = new SimpleIntegerProperty();
    private SimpleStringProperty displayName = new SimpleStringProperty();
    private SimpleStringProperty identifier = new SimpleStringProperty();
    private SimpleStringProperty type = new SimpleStringProperty();
    private SimpleIntegerProperty strength = new SimpleIntegerProperty();
    private SimpleDoubleProperty normStrength = new SimpleDoubleProperty();
    private SimpleBooleanProperty bookmarked = new SimpleBooleanProperty();
    private SimpleBooleanProperty negated = new SimpleBooleanProperty();
    private SimpleBooleanProperty driver = new SimpleBooleanProperty();
    /**
     * Mirrors whether clusterMemberships is non-empty and is kept in step by addClusterMembership
     * and removeClusterMembership, so listeners can watch one flag instead of the whole set.
     */
    private SimpleBooleanProperty hasClusterMemberships = new SimpleBooleanProperty();
    private ObservableSet<ClusterModel> clusterMemberships = FXCollections.observableSet();
    /**
     * Null until getClusterableSubItems first runs fetchDrivers, so getDrivers returns null before
     * that call.
     */
    ObservableList<ClusterableItemModel> drivers;

    /**
     * When this is null, fetchDrivers builds its own phrases instead of syncing them through the
     * item collection.
     */
    private ItemCollectionDelegate delegate = null;
    ClusterApi api;

    /**
     * The setters run before api is assigned, and a null displayName throws NullPointerException
     * from the underscore replacement in setDisplayName.
     */
    public ConceptModel(int id, String identifier, String displayName, String type, int strength, double normStrength, boolean bookmarked, boolean negated, boolean isDriver) {
        this.setId(id);
        this.setNegated(negated);
        this.setIdentifier(identifier);
        this.setDisplayName(displayName);
        this.setType(type);
        this.setStrength(strength);
        this.setNormStrength(normStrength);
        this.setBookmarked(bookmarked);
        this.setDriver(isDriver);
        api = ClusterApi.getInstance();


    }

    public ConceptModel(Concept sc) {
        // Maps the source's name to identifier, its displayname to displayName, its review degrees
        // to strength and normStrength, and its processed flag to bookmarked; the driver flag
        // always starts false.
        this(sc.getId(), sc.getName(), sc.getDisplayname(), sc.getType(), sc.getReviewDegree(), sc.getNormReviewDegree(), sc.isProcessed(), sc.isNegated(), false);

    }

    public void setDelegate(ItemCollectionDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addClusterMembership(ClusterModel cluster) {
        clusterMemberships.add(cluster);
        this.setHasClusterMemberships(true);
    }

    @Override
    public void removeClusterMembership(ClusterModel cluster) {
        clusterMemberships.remove(cluster);
        // The flag clears only once the set is empty, and removing a cluster that was never added
        // leaves the set unchanged.
        if (clusterMemberships.size() == 0)
            this.setHasClusterMemberships(false);
    }


    public boolean isMemberOfCluster(ClusterModel cluster) {
        return clusterMemberships.contains(cluster);
    }

    public ObservableSet<ClusterModel> getClusterMemberships() {

        // Callers get a read-only view, so membership changes must go through
        // add/removeClusterMembership, which also keep the flag in step.
        return FXCollections.unmodifiableObservableSet(clusterMemberships);
    }


    public boolean rename(String newName) {
        // The api call comes first and the displayed name changes only on success, so a failed
        // rename leaves the model untouched.
        boolean success = api.renameConcept(this, newName);
        if (success) {
            setDisplayName(newName);
            return true;
        }

        return false;
    }

    /**
     * Builds a fresh list each time it runs; on the delegate path, the collection can hand back
     * existing shared phrase instances for the raw driver concepts.
     */
    private void fetchDrivers() {
        drivers = FXCollections.observableArrayList();
        List<ConceptModel> rawDrivers = api.getDrivers(this);
        if (delegate != null) {
            drivers.setAll(delegate.syncDriverPhrases(this, rawDrivers));
        } else {
            System.out.println("no delegate");
            drivers.setAll(createPhrasesFromDriverConcepts(rawDrivers));

        }
    }

    private List<PhraseModel> createPhrasesFromDriverConcepts(List<ConceptModel> rawDrivers) {
        List<PhraseModel> myPhrases = new LinkedList<>();
        for (ConceptModel driver : rawDrivers) {
            PhraseModel phrase;
            // The non-driver side goes first: a non-driver concept pairs as (this, driver) and a
            // driver concept as (driver, this). The strength always comes from the list entry.
            if (!this.isDriver())
                phrase = new PhraseModel(this, driver, driver.getStrength());
            else
                phrase = new PhraseModel(driver, this, driver.getStrength());

            myPhrases.add(phrase);

        }

        return myPhrases;

    }

    public boolean mergeConcepts(List<ConceptModel> concepts) {
        // Reports true whatever the api merge call does.
        api.mergeConcepts(this, concepts);
        return true;
    }

    public boolean deleteMe() {
        return api.removeConcept(this);
    }


    public void setBookmarked(boolean bookmarked) {
        this.bookmarkedProperty().set(bookmarked);
    }


    @Override
    public String toString() {

        return getDisplayName() + ", " + getType();


    }

    @Override
    public int hashCode() {

        // Example: identifier "a", not a driver, type "T" and not negated hash the string
        // "a_false_T_false". Id, display name and strengths play no part, matching equals.
        String i = getIdentifierName() + "_" + isDriver() + "_" + getType() + "_" + isNegated();

        return i.hashCode();

    }

    @Override
    public boolean equals(Object v) {

        if (v instanceof ConceptModel) {
            // Equal when type, identifier, negation and driver flag all match, so two concepts
            // with different ids but the same four values count as the same item.
            if (((ConceptModel) v).getType().equals(this.getType()) && (((ConceptModel) v).getIdentifierName().equals(this.getIdentifierName())) && ((ConceptModel) v).isNegated() == this.isNegated() && ((ConceptModel) v).isDriver() == this.isDriver()) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }


    public SimpleIntegerProperty idProperty() {
        return id;
    }

    public int getId() {
        return idProperty().get();
    }

    public void setId(int id) {
        this.idProperty().set(id);


    }

    @Override
    public ReadOnlyStringProperty displayNameProperty() {
        return displayName;
    }


    public String getDisplayName() {
        return displayNameProperty().get();
    }

    private void setDisplayName(String displayName) {
        // Underscores become spaces, so "big_red_box" shows as "big red box"; the identifier keeps
        // its raw form.
        this.displayName.set(displayName.replaceAll("_", " "));
    }

    public SimpleStringProperty identifierNameProperty() {
        return identifier;
    }

    public String getIdentifierName() {
        return identifierNameProperty().get();
    }


    public void setIdentifier(String identifier) {
        this.identifierNameProperty().set(identifier);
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

    public SimpleIntegerProperty strengthProperty() {
        return strength;
    }

    public int getStrength() {
        return strengthProperty().get();
    }


    public void setStrength(int strength) {
        this.strengthProperty().set(strength);
    }

    public SimpleDoubleProperty normStrengthProperty() {
        return normStrength;
    }

    public double getNormStrength() {
        return normStrengthProperty().get();
    }


    public void setNormStrength(double normStrength) {
        this.normStrengthProperty().set(normStrength);
    }

    public SimpleBooleanProperty bookmarkedProperty() {
        return bookmarked;
    }

    public boolean isBookmarked() {
        return bookmarkedProperty().get();

    }


    public SimpleBooleanProperty driverProperty() {
        return driver;
    }

    public boolean isDriver() {
        return driverProperty().get();
    }


    public void setDriver(boolean driver) {
        this.driverProperty().set(driver);
    }

    public SimpleBooleanProperty negatedProperty() {
        return negated;
    }

    public boolean isNegated() {
        return negatedProperty().get();
    }


    public void setNegated(boolean negated) {
        this.negatedProperty().set(negated);
    }


    @Override
    public SimpleBooleanProperty hasClusterMembershipsProperty() {
        return hasClusterMemberships;
    }

    @Override
    public boolean isHasClusterMemberships() {
        return this.hasClusterMembershipsProperty().get();
    }

    public void setHasClusterMemberships(boolean hasClusterMemberships) {
        this.hasClusterMembershipsProperty().set(hasClusterMemberships);
    }

    @Override
    public ObservableList<ClusterableItemModel> getClusterableSubItems() {
        // The first call fetches drivers from the api, and later calls return that same list.
        if (drivers == null)
            fetchDrivers();
        return drivers;
    }

    public boolean isWrapperItem() {
        return false;
    }

    public ObservableList<ClusterableItemModel> getDrivers() {
        return drivers;
    }
}
