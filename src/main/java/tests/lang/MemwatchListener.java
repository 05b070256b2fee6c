/*
 * Reacts to memory notifications by printing a warning and showing a modal warning dialog whose
 * texts come from the Messages bundle. The notification's content is not read.
 */
package tests.lang;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Modality;

import javax.management.Notification;
import javax.management.NotificationListener;

public class MemwatchListener implements NotificationListener
{
	@Override
	public void handleNotification(Notification notification, Object handback)
	{
		System.out.println("Memwatch: The system is running out of memory (95% heap usage)");
		// inform user
		Platform.runLater(new Runnable()
		{
			@Override
			public void run()
			{
				Alert alert = new Alert(Alert.AlertType.WARNING);
				// Application modality blocks input to the program's other windows while the
				// dialog is open.
				alert.initModality(Modality.APPLICATION_MODAL);
				alert.setTitle(Messages.getString("MemwatchListener.OomWarningTitle")); //$NON-NLS-1$
				alert.setHeaderText(Messages.getString("MemwatchListener.OomWarningHeader")); //$NON-NLS-1$
				alert.setContentText(Messages.getString("MemwatchListener.OomWarningText")); //$NON-NLS-1$
				alert.showAndWait();
			}
		});
	}
}
