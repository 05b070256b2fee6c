/*
 * A pane that lets the user pan a single content node by dragging and zoom it with the scroll
 * wheel. All mouse and scroll handlers share one Group and one accumulated transform. Each gesture
 * concatenates a new Translate or Scale onto that transform and swaps it into the group's
 * transform list. The content is placed in the Group before the transform is applied.
 */
package tests.egger.InMap5.Helper;

import javafx.animation.Interpolator;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;
import javafx.util.Duration;

public class ZoomPanPane extends AnchorPane {
    double mousePressX;
    double mousePressY;

    /**
     * Holds the combined zoom and pan so far; it is replaced, not mutated, on each gesture.
     */
    Transform scaleTrans = new Scale();
    Group root = new Group();
    Node zpTarget = null;

    public ZoomPanPane(Node zpTarget) {
        this.zpTarget = zpTarget;
        // Unmanaged, so the AnchorPane neither resizes nor repositions the group and only its
        // transforms move it.
        root.setManaged(false);
        root.getChildren().add(zpTarget);
        root.getTransforms().addAll(scaleTrans);
        getChildren().add(root);
        setOnMousePressed(event -> {
            // The press point is stored in the group's local coordinates so that drag deltas are
            // measured in content units at any zoom.
            Point2D p2 = root.parentToLocal(event.getX(), event.getY());
            mousePressX = p2.getX();
            mousePressY = p2.getY();
        });
        setOnMouseDragged(event -> {
            Point2D p2 = root.parentToLocal(event.getX(), event.getY());
            // After the translation is applied, the cursor maps back to the stored press point, so
            // each event adds only the movement since the last one. For example, local (10,10)
            // dragged to (15,10) gives a delta of 5, and the next event reads (10,10) again.
            double deltaX = p2.getX() - mousePressX;
            double deltaY = p2.getY() - mousePressY;
            Translate translation = new Translate();
            translation.setX(deltaX);
            translation.setY(deltaY);
            Transform t1 = scaleTrans.createConcatenation(translation);
            // Remove then add, so that the list always holds exactly the one combined transform.
            root.getTransforms().remove(scaleTrans);
            root.getTransforms().add(t1);
            scaleTrans = t1;
        });

        setOnScroll(event -> {
            // The factor is exponential in the wheel delta. A delta of 0 gives 1, a positive delta
            // zooms in, a negative delta zooms out, and equal opposite deltas cancel.
            double sc = Math.pow(1.003, event.getDeltaY());
            Point2D p2 = root.parentToLocal(event.getX(), event.getY());
            Scale scale = new Scale();
            // Pivoting on the cursor's local point keeps the content under the cursor fixed while
            // zooming.
            scale.setPivotX(p2.getX());
            scale.setPivotY(p2.getY());
            scale.setX(sc);
            scale.setY(sc);
            Transform t1 = scaleTrans.createConcatenation(scale);
            root.getTransforms().remove(scaleTrans);
            root.getTransforms().add(t1);
            scaleTrans = t1;
        });
        setOnScrollFinished(event -> {
        });
        setOnScrollStarted(event -> {
        });
    }

    public void centerContent() {
        // Animates the target node's own scale and translate properties over 2 seconds, separately
        // from the group's transform. The end position is half the pane's current width and
        // height.
        ScaleTransition st = new ScaleTransition(Duration.millis(2000), zpTarget);
        st.setInterpolator(Interpolator.EASE_BOTH);
        st.setFromX(0.1);
        st.setFromY(0.1);
        st.setToX(1.00);
        st.setToY(1.00);
        TranslateTransition tr = new TranslateTransition(Duration.millis(2000), zpTarget);
        tr.setInterpolator(Interpolator.EASE_BOTH);
        tr.setToX(getWidth() / 2);
        tr.setToY(getHeight() / 2);
        st.play();
        tr.play();
        System.out.println("w:"+getWidth()+"h:"+getHeight());
    }
}
