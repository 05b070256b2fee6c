/*
 * Matches items whose display name contains the query text, compared case-insensitively as a plain
 * substring; for example, "pump" matches "Water Pump".
 */
package tests.egger.InMap5.Modules.ClusterManager.QueryComposer.QueryTypes;

import java.util.function.Predicate;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;

/**
 * This query models simple string in displayName query.
 */
public class RegexQueryModel extends QueryModel {

    public RegexQueryModel(String query, String color, String type) {
        super(query, color, type);
        // Built once, but the predicate reads getQuery on every call, so query edits take effect
        // without rebuilding it.
        setPredicate(regexPredicate());
    }

    private boolean checkItemMatch(ItemViewController item) {
        if (item == null || getQuery() == null || getQuery().trim().isEmpty()) {
            return false;
        }
        if (item.getDisplayName() != null
                && item.getDisplayName().toLowerCase().contains(getQuery().toLowerCase())) {
            // On a match the item is stamped with a full score and this query. On a miss its
            // previous score is left untouched.
            item.setMatchScore(1f);
            item.setQuery(this);
            return true;
        }
        return false;
    }

    public Predicate<ItemViewController> regexPredicate() {
        return item -> checkItemMatch(item);
    }
}
