package client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives Swing windows in tests as a user would: find a window, fill in, click. */
public final class Gui {

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits for a showing dialog with this title. */
	public static Dialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
					return (Dialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Answers an option pane dialog (JOptionPane.OK_OPTION, …) and returns its message. */
	public static Object answer(String title, int option) throws Exception {
		JOptionPane pane = find(dialog(title), JOptionPane.class, p -> true);
		onEdt(() -> pane.setValue(option));
		return pane.getMessage();
	}

	/** Runs a blocking call (a modal dialog) in its own thread. */
	public static Thread background(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	public static void idle() throws Exception {
		onEdt(() -> { });
	}
}
