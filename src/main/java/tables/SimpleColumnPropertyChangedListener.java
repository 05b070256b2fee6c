/*
 * Turns the SwingX column model extension listener into a functional interface. Every column model
 * event is ignored by default except column property changes, which are forwarded to the single
 * abstract method, so a lambda can be registered to receive them.
 */
package tables;

import java.beans.PropertyChangeEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;

import org.jdesktop.swingx.event.TableColumnModelExtListener;

@FunctionalInterface
public interface SimpleColumnPropertyChangedListener extends TableColumnModelExtListener{

	void actionColumnPropertyChange(PropertyChangeEvent propertyChangeEvent);

	@Override
	default void columnAdded(TableColumnModelEvent e) { /* Do nothing*/ }

	@Override
	default void columnRemoved(TableColumnModelEvent e) {/* Do nothing*/ }

	@Override
	default void columnMoved(TableColumnModelEvent e) {/* Do nothing*/ }

	@Override
	default void columnMarginChanged(ChangeEvent e) {/* Do nothing*/ }

	@Override
	default void columnSelectionChanged(ListSelectionEvent e) {/* Do nothing*/}

	@Override
	default void columnPropertyChange(PropertyChangeEvent propertyChangeEvent) {
		this.actionColumnPropertyChange(propertyChangeEvent);
	}

}
