package tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes;

import java.util.function.Predicate;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;

import utils.StringUtils;

/**
 * This query models a spelling similarity query on the displayName.
 */
public class SpellingQueryModel extends QueryModel {

    private final float SYNTACTIC_SIMILARITY_FILTER = 0.5f;

    public SpellingQueryModel(String query, String color, String type) {
        super(query, color, type);
        setPredicate(spellingPredicate());
    }

    /**
     * The query is read on each call, so edits take effect without rebuilding the predicate.
     */
    private boolean checkItemMatch(ItemViewController item) {
        if (item == null || getQuery() == null || getQuery().trim().isEmpty()) {
            return false;
        }
        if (item.getDisplayName() != null) {
            float score = (float) StringUtils.dice_coefficient(getQuery(), item.getDisplayName());
            // The bound is inclusive: a score of exactly 0.5 matches and becomes the item's score.
            // Items below it keep whatever score they already had.
            if (score >= SYNTACTIC_SIMILARITY_FILTER) {
                item.setMatchScore(score);
                item.setQuery(this);
                return true;
            }
        }
        return false;
    }

    /**
     * This predicate will check that the similarity of an item with its query
     * is ok.
     *
     * @return
     */
    public Predicate<ItemViewController> spellingPredicate() {
        return item -> checkItemMatch(item);
    }

}
