/*
 * Matches items by display name against words the ClusterApi reports as similar to the query,
 * taking up to 500 neighbours. The similar words are fetched once into a lowercase
 * word-to-similarity map that the predicate captures. Whenever the query text changes, a new map
 * and predicate are built and replace the old one.
 */
package tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes;

import com.carrotsearch.hppc.ObjectFloatHashMap;
import com.carrotsearch.hppc.ObjectFloatMap;
import com.insius.servcies.wordembeddings.api.WordEntry;

import java.util.List;
import java.util.function.Predicate;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;

/**
 * This query models a semantic similarity query on the displayName.
 */
public class SemanticQueryModel extends QueryModel {

    /**
     * Passed to getSimilarWords as its limit on the number of similar words.
     */
    int SEMANTIC_TOPN_FILTER = 500;

    public SemanticQueryModel(String query, String color, String type) {
        super(query, color, type);
        setPredicate(semanticSimilarityPredicate());
        // Each change rebuilds the lookup, so the ClusterApi call runs synchronously here as well
        // as at construction.
        queryProperty().addListener(observable -> setPredicate(semanticSimilarityPredicate()));
    }

    /**
     * Decide if the input nodes match with the query item
     *
     * @param item
     * @return
     */
    private boolean checkItemMatch(ItemViewController item, ObjectFloatMap<String> lookupSemantic  ) {
        if (item == null || getQuery() == null || getQuery().trim().isEmpty()) {
            return false;
        }
        if (item.getDisplayName() != null) {
            // An exact case-insensitive match wins with score 1 before the similarity map is
            // consulted. This covers the query word itself, even if the map does not contain it.
            if (item.getDisplayName().equalsIgnoreCase(getQuery())) {
                item.setMatchScore(1f);
                item.setQuery(this);
                return true;
            }else if (lookupSemantic.containsKey(item.getDisplayName().toLowerCase())) {
                item.setQuery(this);
                item.setMatchScore(lookupSemantic.get(item.getDisplayName().toLowerCase()));
                return true;
            }
             
        }
        // A miss resets the item's score to 0, so a score from an earlier query does not linger.
        item.setMatchScore(0f);
        return false;
    }

    /**
     * This predicate will check that the similarity of an item with its query
     * is ok.
     *
     * @return
     */
    public Predicate<ItemViewController> semanticSimilarityPredicate() {
        List<WordEntry> lwe
                = ClusterApi.getInstance().getSimilarWords(getQuery(), SEMANTIC_TOPN_FILTER);
       
        // If two returned words differ only in case, the later entry's similarity overwrites the
        // earlier one.
        ObjectFloatMap<String> lookupSemantic = new ObjectFloatHashMap();
        lwe.forEach(we -> {
            lookupSemantic.put(we.getWord().toLowerCase(), we.getSimilarity());
        });
        
        // The lambda captures this map, so a predicate obtained earlier keeps using the word list
        // from when it was built.
        return item -> checkItemMatch(item, lookupSemantic);
    }

}
