/*
 * Models a phrase as a pairing of a concept and a driver ConceptModel, with its own sentiment
 * type, strength and negation flag as JavaFX properties, plus the set of clusters that contain it.
 * A sentiment change runs from changePhraseSentiment through changeSentiment to the ClusterApi and
 * then to every cluster in the membership set. After that, the concept and driver are swapped for
 * models carrying the new sentiment. Equality and hashing are built from the concept and driver
 * identifiers together with type and negation. A delegate, when set, lets the phrase reuse known
 * concept instances and is handed on to the concept and driver as sub-items.
 */
package tests.egger.InMap5.Modules.ClusterManager.Model;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemCollectionDelegate;

public class PhraseModel implements ClusterableItemModel{

    private ConceptModel concept= null;

    private ConceptModel driver=null;

    private SimpleStringProperty type=new SimpleStringProperty();

    /**
     * Kept in step with hasClusterMemberships by addClusterMembership and removeClusterMembership;
     * changes made directly on this public set leave that flag alone.
     */
    public ObservableSet<ClusterModel> clusterMemberships=FXCollections
            .observableSet();

    public SimpleBooleanProperty hasClusterMemberships=
            new SimpleBooleanProperty();

    private SimpleIntegerProperty strength=new SimpleIntegerProperty();

    private SimpleBooleanProperty negated=new SimpleBooleanProperty();

    private ItemCollectionDelegate delegate;

    private SimpleStringProperty displayName=new SimpleStringProperty();


    ClusterApi api=null;

    /**
     * Both arguments must be non-null because their negation and the concept's type are read at
     * once; the phrase counts as negated when either side is negated, and its type starts as the
     * concept's type.
     */
    public PhraseModel(ConceptModel concept, ConceptModel driver, int strength){
        this.concept=concept;
        this.driver=driver;
        if(concept.isNegated()||driver.isNegated()){
            setNegated(true);
        }
        setType(concept.getType());
        setStrength(strength);

    }

    private ClusterApi getApi(){
        if(api==null){
            api= ClusterApi.getInstance();

        }
        return api;
    }

    @Override
    public void setDelegate(ItemCollectionDelegate delegate){
        this.delegate=delegate;
    }

    public ConceptModel getConcept(){
        return concept;
    }

    public ConceptModel getDriver(){
        return driver;
    }

    /**
     * Adding marks the phrase as having memberships; a cluster already in the set leaves it
     * unchanged and the flag stays true.
     */
    @Override
    public void addClusterMembership(ClusterModel cluster){
        clusterMemberships.add(cluster);

        setHasClusterMemberships(true);

    }

    @Override
    public void removeClusterMembership(ClusterModel cluster){

        clusterMemberships.remove(cluster);
        // The flag drops to false only once the last cluster is gone, e.g. removing one of two
        // clusters keeps it true.
        if(clusterMemberships.size()==0){
            setHasClusterMemberships(false);
        }
    }

    /**
     * Returns a read-only view over the membership set, so callers see later changes but cannot
     * modify it through this view.
     */
    public ObservableSet<ClusterModel> getClusterMemberships(){
        return FXCollections.unmodifiableObservableSet(clusterMemberships);
    }

    /**
     * Asks the ClusterApi to remove this driver from this concept and returns true whatever that
     * call does.
     */
    public boolean deletePhraseAndStoreLocal(){
        getApi().removeDriver(getConcept(), getDriver());
        return true;

    }

    private void updatePhraseInClusters(String sourceSentiment, String
            targetsentiment){
        for(ClusterModel cl:
                clusterMemberships){
            changeComponentPhraseSentiment(cl, sourceSentiment,
                    targetsentiment);

        }

    }

    /**
     * The old type is read before setType overwrites it, because the clusters need both the source
     * and the target sentiment to replace the phrase; the API is told first, then each cluster.
     */
    public void changeSentiment(String targetSentiment){
        String sourceSentiment=getType();
        setType(targetSentiment);
        getApi().changePhraseSentiment(this, targetSentiment);
        updatePhraseInClusters(sourceSentiment, targetSentiment);

    }

    /**
     * Has the API replace this phrase in the named cluster from the source to the target
     * sentiment, then lets the cluster recompute its strength.
     */
    public void changeComponentPhraseSentiment(ClusterModel cluster,
                                               String sourceSentiment, String
                                                       targetSentiment){
        getApi().replacePhraseInClusterBySentiment(cluster.getDisplayName(), this,
                sourceSentiment, targetSentiment);
        cluster.updateStrength(false);
    }

    /**
     * Builds replacement concept and driver models that carry the target sentiment and the
     * phrase's current negation; they differ in their last constructor flag, false for the concept
     * and true for the driver.
     */
    public boolean changePhraseSentiment(String targetSentiment){
        ConceptModel newConcept=new ConceptModel(-1, getConcept()
                .getIdentifierName(), getConcept().getDisplayName(),
                targetSentiment, -1, -1.0, false, isNegated(), false);

        ConceptModel newDriver=new ConceptModel(-1, getDriver().getIdentifierName(),
                getDriver().getDisplayName(), targetSentiment, -1, -1.0,
                false, isNegated(), true);

        // Runs while the old concept and driver are still set, so the API and the clusters receive
        // the phrase as it stood before the swap, apart from its new type.
        changeSentiment(targetSentiment);
        // reuse existing concept/driver instances if the delegate knows them
        ConceptModel alreadyThereC=null;
        ConceptModel alreadyThereD=null;
        if(delegate!=null){
            alreadyThereC=(ConceptModel)delegate.lookup(newConcept);
            alreadyThereD=(ConceptModel)delegate.lookup(newDriver);

        }
        // A model the delegate already knows is preferred over the freshly built one, so phrases
        // share concept and driver instances; without a delegate the new models are always used.
        if(alreadyThereC!=null){
            setConcept(alreadyThereC);
        }
        else{
            setConcept(newConcept);
        }

        if(alreadyThereD!=null){
            setDriver(alreadyThereD);
        }
        else{
            setDriver(newDriver);
        }


        // Since hashCode is built from the concept and driver, the phrase hashes differently after
        // the swap above; the local store result becomes the return value.
        return getApi().storePhraseSentimentLocal(this, targetSentiment);

    }

    /**
     * Joins concept identifier, concept type, driver identifier, driver type and negation with
     * underscores, e.g. "a_x_b_y_true", and hashes that string.
     */
    @Override
    public int hashCode(){
        String key=new String(this.concept
                .getIdentifierName()+"_"+this.concept.getType()+"_"+this
                .driver.getIdentifierName()
                +"_"+this.driver.getType()+"_"+this.isNegated());

        return key.hashCode();
    }

    /**
     * Phrases are equal when concept identifiers, driver identifiers, phrase types and negation
     * flags all match; the concept and driver types themselves are not compared here.
     */
    @Override
    public boolean equals(Object other){
        boolean retVal=false;

        if(other instanceof PhraseModel){
            PhraseModel phrase=(PhraseModel)other;

            if(phrase.getConcept().getIdentifierName().equals(this.getConcept()
                    .getIdentifierName())&&phrase.getDriver().getIdentifierName()
                    .equals(this.getDriver().getIdentifierName())){

                if(phrase.getType().equals(this.getType())&&phrase.isNegated()
                        ==this.isNegated()){
                    retVal=true;
                }
            }
        }
        return retVal;
    }

    public void setConcept(ConceptModel concept){
        this.concept=concept;
    }

    public void setDriver(ConceptModel driver){
        this.driver=driver;
    }


    //*********************************************************
    //Properties
    //************************************************************************

    @Override
    public SimpleStringProperty typeProperty(){
        return type;
    }


    @Override
    public String getType(){
        return typeProperty().get();
    }

    public void setType(String type){
        typeProperty().set(type);
    }

    @Override
    public SimpleIntegerProperty strengthProperty(){
        return strength;
    }


    @Override
    public int getStrength(){
        return strengthProperty().get();
    }

    public void setStrength(int strength){
        strengthProperty().set(strength);
    }

    public SimpleBooleanProperty negatedProperty(){
        return negated;
    }


    public boolean isNegated(){
        return negatedProperty().get();
    }

    public void setNegated(boolean negated){
        negatedProperty().set(negated);
    }


    //*********************************************************
    //Interface implementation
    //************************************************************************
    @Override
    public ReadOnlyStringProperty displayNameProperty(){
        // The negation prefix is fixed when this runs, so a later change to negated shows only
        // after the next call.
        String negString="";
        if(isNegated()){
            negString="(neg.) ";
        }
        // Each call replaces the earlier binding with one such as "taste - (neg.) sweet", which
        // then follows display name changes of the concept and driver.
        displayName.bind(Bindings.concat(concept.displayNameProperty(),
                " - ", negString, driver.displayNameProperty()));
        return displayName;
    }

    @Override
    public String getDisplayName(){
        return displayNameProperty().get();
    }


    @Override
    public SimpleDoubleProperty normStrengthProperty(){
        // A new property is made on every call, bound to the driver's strength divided by the
        // concept's strength.
        SimpleDoubleProperty normStrength=new SimpleDoubleProperty();
        normStrength.bind(driver.strengthProperty()
                .divide(concept.strengthProperty()));
        return normStrength;
    }

    @Override
    public double getNormStrength(){
        return normStrengthProperty().get();
    }


    @Override
    public String getIdentifierName(){
        return concept.getIdentifierName()+" - "+driver.getIdentifierName();
    }

    @Override
    public SimpleBooleanProperty hasClusterMembershipsProperty(){
        return hasClusterMemberships;
    }

    @Override
    public boolean isHasClusterMemberships(){
        return hasClusterMembershipsProperty().get();
    }

    public void setHasClusterMemberships(boolean hasClusterMemberships){
        hasClusterMembershipsProperty().set(hasClusterMemberships);
    }

    @Override
    public boolean isWrapperItem(){
        return false;
    }

    /**
     * Exposes the concept and driver as the two sub-items, first handing them this phrase's
     * delegate when one is set.
     */
    @Override
    public List<ClusterableItemModel> getClusterableSubItems(){

        ArrayList<ClusterableItemModel> temp=new ArrayList<>();
        // all clusterable items need a list of clusterable subitems.
        temp.add(concept);
        temp.add(driver);

        if(delegate!=null){
            concept.setDelegate(delegate);
            driver.setDelegate(delegate);
        }
        return temp;
    }



}
