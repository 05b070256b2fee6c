package tests.egger.InMap5.Helper;

/**
 * A pane showing its content with a message bar that slides in (ControlsFX's notification pane).
 */
public class NotificationPane extends org.controlsfx.control.NotificationPane {
}
