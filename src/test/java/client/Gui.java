package client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import api.database.DbSchema;
import api.datasets.DatasetInfo;

import controller.Visualizer;

import general.DatasetSelector;
import general.GenData;
import general.Global;
import general.TestProject;

/** Drives Swing windows in tests as a user would: find a window, fill in, click. */
public final class Gui {

	/**
	 * The search is depth first and returns the first match in component order. The root itself is
	 * never tested.
	 */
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
		// invokeLater returns at once. A modal dialog opened by the click then blocks only the
		// event thread's handler, and the test thread stays free to find and answer it.
		SwingUtilities.invokeLater(b::doClick);
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * The main window's project and dataset selector as the start makes it, on the test project (call on the event
	 * thread); returns its dataset box.
	 */
	public static JComboBox<?> selectTestProject(GenData db) {
		DatasetSelector selector = new DatasetSelector(db);
		Global.dsDatabase = selector;
		selector.updateDatabases();
		selector.setSelectedSchema(new DbSchema(TestProject.NAME));
		return find(selector, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof DatasetInfo);
	}

	/** Waits for a showing dialog with this title. */
	public static Dialog dialog(String title) throws InterruptedException {
		// 1200 checks 50 ms apart come to about 60 s. The window list is read on the calling
		// thread.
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
		// Setting the value closes the option pane's dialog as its button would; the message is
		// read afterwards.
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
		// The empty task returns once every event queued before it has run.
		onEdt(() -> { });
	}

	/** Waits up to 10 s for the condition. */
	public static void await(BooleanSupplier condition, String what) throws InterruptedException {
		// 200 checks 50 ms apart come to 10 s. The condition is tested once more after the loop,
		// so a result that turns true at the last moment passes.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError(what);
		}
	}

	/** Clicks a button and waits for the task threads it starts (which must end without a dialog left open). */
	public static void clickAndWait(Container root, String text) throws Exception {
		// These are the threads alive before the click. New threads with default names like
		// "Thread-7" afterwards count as its tasks, and each gets up to 30 s. A thread started
		// after the second snapshot is not waited for.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		onEdt(() -> button(root, text).doClick());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
				t.join(30000);
				if (t.isAlive()) {
					throw new AssertionError("the task of " + text + " does not end");
				}
			}
		}
		idle();
	}

	/** The slider whose titled border starts with the title. */
	public static JSlider slider(Container root, String title) {
		return find(root, JSlider.class, s -> s.getBorder() instanceof TitledBorder && ((TitledBorder) s.getBorder()).getTitle().startsWith(title));
	}

	/** Sends a key event to the canvas and waits until it has drawn three more frames. */
	public static void key(Visualizer viz, int id, int code, char c, int modifiers) throws Exception {
		viz.dispatchEvent(new KeyEvent(viz, id, System.currentTimeMillis(), modifiers, code, c));
		frames(viz, 3);
	}

	/** Waits until the canvas has drawn n more frames. */
	public static void frames(Visualizer viz, int n) throws InterruptedException {
		// The target is n frames beyond the count at the time of the call, so frames drawn before
		// the call do not count.
		int frame = viz.frameCount + n;
		await(() -> viz.frameCount >= frame, "the canvas draws");
	}

	/** Chooses the file in the showing file dialog with this title. */
	public static void save(String title, File file) throws Exception {
		JFileChooser chooser = find(dialog(title), JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
