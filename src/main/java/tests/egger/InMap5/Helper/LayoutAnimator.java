package tests.egger.InMap5.Helper;

import java.util.HashMap;
import java.util.Map;

import javafx.animation.TranslateTransition;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Animates the layout changes of the children of a pane: when the pane moves a child to a new place, the
 * child slides there from its old place instead of jumping.
 */
public class LayoutAnimator implements ChangeListener<Number>, ListChangeListener<Node> {
	private static final Duration DURATION = Duration.millis(300);
	private final Map<Node, TranslateTransition> transitions = new HashMap<>();

	/**
	 * Animates the layout changes of these nodes and of those added later.
	 */
	public void observe(ObservableList<Node> nodes) {
		for (Node node : nodes) {
			observe(node);
		}
		nodes.addListener(this);
	}

	private void observe(Node node) {
		node.layoutXProperty().addListener(this);
		node.layoutYProperty().addListener(this);
	}

	private void unobserve(Node node) {
		node.layoutXProperty().removeListener(this);
		node.layoutYProperty().removeListener(this);
		transitions.remove(node);
	}

	@Override
	public void onChanged(Change<? extends Node> change) {
		while (change.next()) {
			for (Node node : change.getRemoved()) {
				unobserve(node);
			}
			for (Node node : change.getAddedSubList()) {
				observe(node);
			}
		}
	}

	@Override
	public void changed(ObservableValue<? extends Number> value, Number oldValue, Number newValue) {
		Node node = (Node) ((ReadOnlyProperty<?>) value).getBean();
		double delta = newValue.doubleValue() - oldValue.doubleValue();
		TranslateTransition transition = transitions.computeIfAbsent(node, n -> new TranslateTransition(DURATION, n));
		transition.stop();
		if (value == node.layoutXProperty()) {
			node.setTranslateX(node.getTranslateX() - delta);
		} else {
			node.setTranslateY(node.getTranslateY() - delta);
		}
		transition.setToX(0);
		transition.setToY(0);
		transition.play();
	}
}
