/*
 * Drives the regex list parser dialog through its Swing controls with the Gui helper. One test
 * launches it from main without a project, and the other builds it on a connected test project.
 * Each test enters a delimiter and a list, presses Check, and then reads the enabled state of OK,
 * a count label or the error message box. The second test first stores a dataset named 'Taken' so
 * that a name clash can be reported, and deletes it in a finally block.
 */
package datasets.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.datasets.DatasetInfo;

import client.Gui;

import datasets.review.ReviewRegexDataset;

import general.GenData;
import general.TestProject;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class RegexListParserDialogTest {
	static final String TITLE = "RegEx List Dataset Parser";

	static void click(Dialog d, String text) throws Exception {
		Gui.click(Gui.button(d, text));
		Gui.idle();
	}

	/** Fills in the name delimiter and the input list. */
	static void input(Dialog d, String delimiter, String list) throws Exception {
		List<JTextField> fields = new ArrayList<>();
		// The predicate always returns false because add returns true, so the search never stops
		// early and every text field is collected in visiting order.
		Gui.find(d, JTextField.class, f -> !fields.add(f));
		// Component text is set on the event dispatch thread; the second text field found receives
		// the delimiter.
		Gui.onEdt(() -> {
			fields.get(1).setText(delimiter);
			// An always-true predicate stops at the first text area found, which receives the
			// list.
			Gui.find(d, JTextArea.class, a -> true).setText(list);
		});
	}

	@Test
	void mainParsesAListWithoutAProjectAndAnyEditNeedsANewCheck() throws Exception {
		// main blocks until the dialog closes, so it runs on its own thread and is joined at the
		// end.
		Thread main = Gui.background(() -> RegexListParserDialog.main(new String[0]));
		Dialog d = Gui.dialog(TITLE);
		input(d, "", "camera, photos\nbattery life");
		click(d, "Check");
		assertTrue(Gui.button(d, "OK").isEnabled());
		assertTrue(Gui.find(d, JLabel.class, l -> "#datasets: 2".equals(l.getText())) != null);
		// Editing the list after a successful check disables OK again until Check is pressed anew.
		input(d, "", "camera");
		assertFalse(Gui.button(d, "OK").isEnabled());
		click(d, "Cancel");
		// The thread must have ended within five seconds, which shows that Cancel lets main
		// return.
		main.join(5000);
		assertFalse(main.isAlive());
	}

	@Test
	void checkNamesEveryBadLineOfTheList() throws Exception {
		GenData db = TestProject.connect();
		DatasetInfo taken = db.storeDataset(new DatasetInfo(null, "Taken", null, new ReviewRegexDataset(db, "x", false).getJsonRepresentation()));
		try {
			RegexListParserDialog[] dlg = new RegexListParserDialog[1];
			// The one-element array lets the lambda hand the dialog, built on the event thread,
			// back to the test.
			Gui.onEdt(() -> dlg[0] = new RegexListParserDialog(db, null));
			// setVisible blocks for a modal dialog, so it is called from a background thread.
			Gui.background(() -> dlg[0].setVisible(true));
			Dialog d = Gui.dialog(TITLE);
			click(d, "Regular Expressions");
			// Each line hits one error: an empty name, a second 'a', the stored name 'Taken', an
			// unbalanced parenthesis, and a name with nothing after the delimiter.
			input(d, ":", ": abc\na: b\na: c\nTaken: d\n(\nx:");
			click(d, "Check");
			// answer confirms the message box with OK and returns its message for the checks
			// below.
			String errors = Gui.answer("Errors during parsing list", JOptionPane.OK_OPTION).toString();
			assertTrue(errors.contains("Error: Empty dataset name in line ': abc' !"), errors);
			assertTrue(errors.contains("Error: Duplicate dataset name 'a' from line 'a: c' !"), errors);
			assertTrue(errors.contains("Error: A dataset with the name 'Taken' already exists in the project"), errors);
			assertTrue(errors.contains("Regex Error: Incorrect regex created from line '('!"), errors);
			assertTrue(errors.contains("Error: Cannot create regex dataset from line 'x:'!"), errors);
			assertFalse(Gui.button(d, "OK").isEnabled());

			input(d, ":", "");
			click(d, "Check");
			assertEquals("Error: Cannot create any dataset from the input list.", Gui.answer("Errors during parsing list", JOptionPane.OK_OPTION));
			click(d, "Cancel");
			assertTrue(dlg[0].getResult().isEmpty());
		} finally {
			db.deleteDataset(taken.getUuid());
		}
	}
}
