/*
 * Maps each item model to a matching view controller by its runtime type.
 */
package tests.egger.InMap5.Modules.ClusterManager;

import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ClusterableItemModel;
import tests.egger.InMap5.Modules.ClusterManager.Interfaces.ItemViewController;
import tests.egger.InMap5.Modules.ClusterManager.Model.ConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.MetaConceptModel;
import tests.egger.InMap5.Modules.ClusterManager.Model.PhraseModel;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ConceptViewController;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.MetaConceptViewController;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.PhraseViewController;

public class ClusterableItemFactory {

    /**
     * Checks for a concept first, then a phrase, then a meta concept, and the first match decides.
     * For any other type, including null, it logs to stderr and returns null, so callers must
     * handle a null result.
     */
    public static ItemViewController createViewControllerFromModel(ClusterableItemModel m) {
        if (m instanceof ConceptModel) {
            return new ConceptViewController((ConceptModel) m);
        } else if (m instanceof PhraseModel) {
            return new PhraseViewController((PhraseModel) m);
        } else if (m instanceof MetaConceptModel) {
            return new MetaConceptViewController((MetaConceptModel) m);
        }
        System.err.println("Factory doesnt't know which ViewModel to contruct for " + m);
        return null;
    }
}
