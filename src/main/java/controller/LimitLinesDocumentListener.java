/*
 * Trims a Swing document to a line limit after each insertion. It removes whole lines from the
 * start or from the end, depending on the flag given at construction. The trim is deferred to the
 * event thread, and each pass re-reads the root element's line count. Removals and attribute
 * changes trigger nothing.
 */
package controller;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

/** Keeps a document at most maximumLines long, removing lines from its start (or end). */
public class LimitLinesDocumentListener implements DocumentListener {
	private final int maximumLines;
	private final boolean isRemoveFromStart;

	public LimitLinesDocumentListener(int maximumLines, boolean isRemoveFromStart) {
		this.maximumLines = maximumLines;
		this.isRemoveFromStart = isRemoveFromStart;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// The document is edited later rather than inside this notification, because Swing does
		// not allow a document to be changed while it is still notifying its listeners.
		SwingUtilities.invokeLater(() -> removeLines(e.getDocument()));
	}

	private void removeLines(Document doc) {
		Element root = doc.getDefaultRootElement();
		try {
			// the last element is the empty line after the final line break
			while (root.getElementCount() - 1 > maximumLines) {
				Element line = root.getElement(isRemoveFromStart ? 0 : root.getElementCount() - 1);
				// When trimming from the end and the last element is the empty one at the
				// document's length, the line before it is removed instead.
				if (!isRemoveFromStart && line.getStartOffset() == doc.getLength()) {
					line = root.getElement(root.getElementCount() - 2);
					doc.remove(line.getStartOffset(), line.getEndOffset() - line.getStartOffset());
					continue;
				}
				int end = Math.min(line.getEndOffset(), doc.getLength());
				// From the end, removal starts one character before the line so that the preceding
				// line break goes with it.
				doc.remove(isRemoveFromStart ? 0 : line.getStartOffset() - 1, end - (isRemoveFromStart ? 0 : line.getStartOffset() - 1));
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
