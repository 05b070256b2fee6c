package general;

import javax.swing.AbstractAction;

/** A Swing action that keeps the name it was made with (e.g. the tag a shortcut key toggles). */
public abstract class UIAction extends AbstractAction {
	private final String name;

	public UIAction(String name) {
		super(name);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
