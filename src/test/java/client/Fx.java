package client;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Drives JavaFX views in tests as a user would: find nodes, click, type, answer dialogs (the JavaFX twin of {@link Gui}). */
public final class Fx {

	/** Runs on the FX thread and waits for the result. */
	public static <T> T call(Callable<T> c) throws Exception {
		// On the FX thread already, the callable runs directly. Queuing it with runLater and then
		// blocking on the future would wait for a task that can only start after this one returns,
		// so the test would hang until the 30 s timeout.
		if (Platform.isFxApplicationThread()) {
			return c.call();
		}
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				// Catching Throwable, not only Exception, passes an AssertionError or other Error
				// raised inside the callable to the test through get(). Otherwise the future would
				// never complete and only the timeout would end the wait.
				f.completeExceptionally(t);
			}
		});
		// A stuck FX thread ends in a TimeoutException after 30 s rather than a hung test run.
		return f.get(30, TimeUnit.SECONDS);
	}

	public static void run(Runnable r) throws Exception {
		call(() -> {
			r.run();
			return null;
		});
	}

	/** Runs on the FX thread without waiting (for actions that open a modal dialog). */
	public static void later(Runnable r) {
		Platform.runLater(r);
	}

	/** Waits until the condition, checked on the FX thread, holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 300 checks 100 ms apart come to about 30 s plus the time of the checks; each check may
		// itself wait up to 30 s in call.
		for (int i = 0; i < 300; i++) {
			if (call(condition)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static <T extends Node> List<T> findAll(Node root, Class<T> type, Predicate<T> p) {
		List<T> result = new ArrayList<>();
		collect(root, type, p, result);
		return result;
	}

	private static <T extends Node> void collect(Node node, Class<T> type, Predicate<T> p, List<T> result) {
		if (type.isInstance(node) && p.test(type.cast(node))) {
			result.add(type.cast(node));
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				collect(child, type, p, result);
			}
		}
	}

	/** The first node of the type under the root meeting p, or null. */
	public static <T extends Node> T find(Node root, Class<T> type, Predicate<T> p) {
		List<T> all = findAll(root, type, p);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Presses and clicks the node (count clicks, with control held if asked). */
	public static void click(Node n, int count, boolean control) {
		// Pressed, released and clicked are fired in that order, as a real click does. The count
		// goes into every event, so a count of 2 is one series reporting a double click, not two
		// clicks.
		for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
			// Scene and screen coordinates are both fixed at 1,1, so a handler that reads the
			// position sees a point near the node's corner.
			Event.fireEvent(n, new MouseEvent(type, 1, 1, 1, 1, MouseButton.PRIMARY, count, false, control, false, false, true, false, false, true, false, false, null));
		}
	}

	public static void click(Node n) {
		click(n, 1, false);
	}

	/** Fires a key press and release on the node. */
	public static void key(Node n, KeyCode code, boolean shift, boolean control) {
		// Character and text are empty and no KEY_TYPED follows, so only handlers that read the
		// key code react.
		Event.fireEvent(n, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, control, false, false));
		Event.fireEvent(n, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, shift, control, false, false));
	}

	/** Asks the node for its context menu (as a right click does). */
	public static void contextMenu(Node n) {
		// localToScreen returns null for a node in no showing window, and the next line then
		// throws.
		Bounds b = n.localToScreen(n.getBoundsInLocal());
		Event.fireEvent(n, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 1, 1, b.getMinX() + 1, b.getMinY() + 1, false, null));
	}

	/** The item with this text of a showing context menu (also in its submenus), or null. */
	public static MenuItem menuItem(String text) {
		for (Window w : Window.getWindows()) {
			if (w instanceof ContextMenu && w.isShowing()) {
				MenuItem item = menuItem(((ContextMenu) w).getItems(), text);
				if (item != null) {
					return item;
				}
			}
		}
		return null;
	}

	private static MenuItem menuItem(List<MenuItem> items, String text) {
		for (MenuItem item : items) {
			if (text.equals(item.getText())) {
				return item;
			}
			// The submenu is searched twice, once to test and once to return; both searches give
			// the same first match.
			if (item instanceof Menu && menuItem(((Menu) item).getItems(), text) != null) {
				return menuItem(((Menu) item).getItems(), text);
			}
		}
		return null;
	}

	/** The showing popup whose content holds a node meeting p (a PopOver, a context menu …), or null. */
	public static <T extends Node> T inPopup(Class<T> type, Predicate<T> p) {
		for (Window w : Window.getWindows()) {
			if (w instanceof PopupWindow && w.isShowing() && w.getScene() != null) {
				T found = find(w.getScene().getRoot(), type, p);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a showing dialog with this header text and returns its pane. */
	public static DialogPane dialog(String header) throws Exception {
		// A one-element array lets the lambda hand its result out. It is written on the FX thread
		// and read here after waitFor returns.
		DialogPane[] pane = new DialogPane[1];
		waitFor("dialog " + header, () -> {
			for (Window w : Window.getWindows()) {
				// Only a Stage whose scene root is a DialogPane counts; any other dialog is never
				// found, and the wait fails after about 30 s.
				if (w instanceof Stage && w.isShowing() && w.getScene().getRoot() instanceof DialogPane
						&& header.equals(((DialogPane) w.getScene().getRoot()).getHeaderText())) {
					pane[0] = (DialogPane) w.getScene().getRoot();
					return true;
				}
			}
			return false;
		});
		return pane[0];
	}

	/** Answers the dialog with this header text and returns its content text. */
	public static String answer(String header, ButtonType button) throws Exception {
		DialogPane pane = dialog(header);
		return call(() -> {
			((javafx.scene.control.Button) pane.lookupButton(button)).fire();
			return pane.getContentText();
		});
	}

	/** Drags with the real mouse from the middle of one node to the middle of another. */
	public static void drag(Node from, Node to) throws Exception {
		// Both bounds are read once before the robot moves, so a node that moves during the drag
		// is not followed.
		Bounds a = call(() -> from.localToScreen(from.getBoundsInLocal()));
		Bounds b = call(() -> to.localToScreen(to.getBoundsInLocal()));
		// The Robot constructor throws when the platform allows no low-level input, such as in a
		// headless run.
		Robot r = new Robot();
		r.setAutoDelay(20);
		r.mouseMove((int) a.getCenterX(), (int) a.getCenterY());
		r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Thirty steps of 1/30 each, with a 20 ms auto delay, take about 0.6 s. Example: from x
		// 100 to x 400, step i lands on 100 + 10·i, and step 30 lands exactly on 400.
		for (int i = 1; i <= 30; i++) {
			r.mouseMove((int) (a.getCenterX() + (b.getCenterX() - a.getCenterX()) * i / 30), (int) (a.getCenterY() + (b.getCenterY() - a.getCenterY()) * i / 30));
		}
		// The pause lets the events of the last moves be handled before the release.
		Thread.sleep(300);
		r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		r.mouseMove((int) b.getCenterX() + 5, (int) b.getCenterY() + 5);
		r.waitForIdle();
	}
}
