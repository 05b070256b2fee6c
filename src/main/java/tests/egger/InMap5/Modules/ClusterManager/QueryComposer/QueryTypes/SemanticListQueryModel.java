package tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes;

import com.carrotsearch.hppc.ObjectFloatHashMap;
import com.carrotsearch.hppc.ObjectFloatMap;
import com.carrotsearch.hppc.cursors.ObjectFloatCursor;
import com.insius.servcies.wordembeddings.api.WordEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.ClusterModel;

/**
 * This class models a semantic similarity between 
 *  1 - a list of components (via its label)
 *  2 - the contextual word list related to a cluster/set of items.
 */
public class SemanticListQueryModel extends QueryModel {

    private float SEMANTIC_MIN_SIMILARITY = 0.25f;

    private final ClusterModel model;

    /**
     * Creates a query matching items similar to the components of a model
     * @param model
     * @param color
     * @param type 
     */
    public SemanticListQueryModel(ClusterModel model, String color, String type) {
        // The model's display name is only the shown query text. Matching uses the component names
        // instead.
        super(model.getDisplayName(), color, type);
        this.model = model;
        // Must follow the model assignment. The predicate reads the components when it is built,
        // and with no model the word set would be empty.
        setPredicate(semanticSimilarityPredicate());
    }

    /**
     * Extract the identifier names of all components of the selected model.
     *
     * @return
     */
    private Set<String> getClusterComponents() {
        // Returns an empty set when there is no model or there are no components.
        if (model == null || model.getComponents() == null || model.getComponents().isEmpty()) {
            return Collections.emptySet();
        }
        final Set<String> result = new HashSet<>();
        for (ClusterableItemModel cim : model.getComponents()) {
            // Null and blank identifiers are skipped. The rest are trimmed, and the set removes
            // duplicates.
            if (cim != null && cim.getIdentifierName()!= null && !cim.getIdentifierName().isBlank()) {
                result.add(cim.getIdentifierName().trim());
            }
        }
        return result;
    }

    /**
     * Decide if the input nodes match with the query item
     *
     * @param item
     * @return
     */
    private boolean checkItemMatch(ItemViewController item, ObjectFloatMap<String> lookupSemantic  ) {
        if (item == null) {
            return false;
        }
        // Both sides are lowercased, so "Parser" matches the key "parser". A component's own name
        // matches only if the similar-word list contains it.
        if (item.getDisplayName() != null && lookupSemantic.containsKey(item.getDisplayName().toLowerCase())) {
                item.setQuery(this);
                item.setMatchScore(lookupSemantic.get(item.getDisplayName().toLowerCase()));
            return true;
        }
        // Reset to 0 so a score from an earlier query does not remain on the item.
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
        // The lookup is fixed when the predicate is built. Nothing rebuilds it, and the match test
        // never reads the query, so editing the chip text does not change which items match.
        List<WordEntry> lwe
                = ClusterApi.getInstance().getSimilarWordsToWords(getClusterComponents(), SEMANTIC_MIN_SIMILARITY);
        for (WordEntry we : lwe) {
            System.out.println(we);
        }
        // Words become lowercase keys. If two words differ only in case, the later similarity
        // overwrites the earlier one.
        ObjectFloatMap<String> lookupSemantic = new ObjectFloatHashMap();
        lwe.forEach(we -> {
            lookupSemantic.put(we.getWord().toLowerCase(), we.getSimilarity());
        });
        for (ObjectFloatCursor<String> entry : lookupSemantic) System.out.println(entry);
        return item -> checkItemMatch(item, lookupSemantic);
    }

}
