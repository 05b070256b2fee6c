/*
 * Swing menu action labelled "Change to " plus the target type. When fired, it calls
 * db.changeSentiment on a new background thread, passing the driver's name and negation flag, the
 * concept's name and type, and the target type. It then notifies the optional ThreadCaller with
 * itself and 1.
 */
package tokenization;

import general.Concept;
import general.GenData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ChangeSentimentAction extends AbstractAction {

	public Concept cDriver = null;
	public Concept cConcept = null;
	public String targetType = null;
	public GenData db = null;
	public ThreadCaller tc = null;
	
	public ChangeSentimentAction(ThreadCaller tc, Concept cDriver, Concept cConcept, String targetType, GenData db) {
		super("Change to " + targetType);
		
		this.cDriver = cDriver;
		this.cConcept = cConcept;
		this.targetType = targetType;
		this.db = db;
		this.tc = tc;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Inside the anonymous Runnable, this would mean the Runnable, so the action is captured
		// here for the callback.
		final ChangeSentimentAction notifier = this;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				db.changeSentiment(cDriver.getName(), cConcept.getName(), cDriver.isNegated(), cConcept.getType(), targetType);
				// The notification runs on the worker thread after the change returns; without a
				// caller, nothing reports completion.
				if(tc != null) {
					tc.notifyThreadCaller(notifier, 1);
				}
			}
		});
		t.start();
	}


}
