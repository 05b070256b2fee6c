/*
 * Swing tree node labelled with a name that holds each given regular expression as a child leaf
 * node, built once in the constructor.
 */
package datasets.utils;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Named tree node holding a list of regular expressions as child nodes.
 */
public class RegexDatasetPreview extends DefaultMutableTreeNode {
        private final List<String> regularExpressions;
        
        
        public RegexDatasetPreview(String name, List<String> regularExpression) {
                super(name);
                // Kept as an unmodifiable view, so callers cannot change it through the getter; a
                // null list throws here.
                this.regularExpressions = Collections.unmodifiableList(regularExpression);
                createNodes();
        }


        /**
         * @return the regularExpressions
         */
        public List<String> getRegularExpressions() {
                return regularExpressions;
        }
        
        
        public String getName() {
                // The cast relies on the user object being the String set by the constructor or
                // setName.
                return (String) getUserObject();
        }

        public void setName(String name) {
                setUserObject(name);
        }
        
        private void createNodes() {
                for (String regex : getRegularExpressions()) {
                        add(new DefaultMutableTreeNode(regex));
                }
        }


        @Override
        public String toString() {
                return getName();                
        }
}
