/*
 * A store of clusterable items that resolves incoming items to stored instances, adding any it
 * lacks.
 */
package tests.egger.InMap5.Modules.ClusterManager.Interfaces;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import tests.egger.InMap5.Modules.ClusterManager.Model.ConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.PhraseModel;

public interface ItemCollectionDelegate {
    ClusterableItemModel lookupOrAdd(ClusterableItemModel item);
    ClusterableItemModel lookup(ClusterableItemModel item);
    void addOrReplace(Set<ClusterableItemModel> items);
    void add(ClusterableItemModel item);

    /**
     * For each raw driver, it swaps in the stored concept and builds a fresh phrase between it and
     * the parent. If an equal phrase is already stored, the new phrase takes over that phrase's
     * membership objects, so both share cluster state.
     */
    default List<PhraseModel> syncDriverPhrases(ConceptModel parent, List<ConceptModel> rawDrivers) {
        List<PhraseModel> myPhrases = new LinkedList<>();
        for (ConceptModel driver : rawDrivers) {
            ConceptModel newDriver = (ConceptModel) lookupOrAdd(driver);
            PhraseModel phrase;
            // The order is set by the parent: a non-driver parent comes first in the phrase, while
            // a driver parent goes second.
            if (!parent.isDriver()) {
                phrase = new PhraseModel(parent, newDriver, driver.getStrength());
            } else {
                phrase = new PhraseModel(newDriver, parent, driver.getStrength());
            }
            PhraseModel cand = (PhraseModel) lookup(phrase);
            if (cand != null) {
                phrase.clusterMemberships = cand.clusterMemberships;
                phrase.hasClusterMemberships = cand.hasClusterMemberships;
            }
            myPhrases.add(phrase);
        }
        return myPhrases;
    }
}
