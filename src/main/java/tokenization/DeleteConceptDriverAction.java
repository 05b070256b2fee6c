/*
 * Swing action labelled "Delete driver". When fired, it calls db.deleteConceptDriver on a new
 * background thread with the driver's name and negation flag and the concept's name and type, so
 * the event dispatch thread does not wait on it. It then notifies the optional ThreadCaller with
 * itself and 1.
 */
package tokenization;

import general.Concept;
import general.GenData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DeleteConceptDriverAction extends AbstractAction {

	public Concept cDriver = null;
	public Concept cConcept = null;
	public GenData db = null;
	public ThreadCaller tc = null;
	
	public DeleteConceptDriverAction(ThreadCaller tc, Concept cDriver, Concept cConcept, GenData db) {
		super("Delete driver");
		
		this.cDriver = cDriver;
		this.cConcept = cConcept;
		this.db = db;
		this.tc = tc;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Captured because this inside the Runnable would refer to the Runnable, not the action
		// that is passed to the caller.
		final DeleteConceptDriverAction notifier = this;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				db.deleteConceptDriver(cDriver.getName(), cConcept.getName(), cDriver.isNegated(), cConcept.getType());
				if(tc != null) {
					tc.notifyThreadCaller(notifier, 1);
				}
			}
		});
		t.start();
	}

}
