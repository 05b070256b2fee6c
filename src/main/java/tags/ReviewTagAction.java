/*
 * Defines a named UI action for review tags, with three command-name constants for toggling,
 * adding and removing a tag.
 */
package tags;

import general.UIAction;

import java.awt.event.ActionEvent;

public class ReviewTagAction extends UIAction {

    public static final String TOGGLE_TAG = "toggleTag";

    public static final String ADD_TAG = "addTag";

    public static final String REMOVE_TAG = "removeTag";

    public ReviewTagAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getName();
    }

}
