/*
 * Checks that a Console window shows what is printed to standard output and error, and that an
 * output stream limited to two lines keeps only the last two; the original streams are restored in
 * finally.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintStream;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

import client.Gui;

class ConsoleTest {

	@Test
	void consoleShowsTheProgramsOutputAndKeepsItsLastLines() throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		try {
			Console console = new Console();
			JTextPane area = Gui.find(console.getContentPane(), JTextPane.class, a -> true);
			System.out.println("first");
			System.err.println("second");
			Gui.idle();
			assertEquals("first\nsecond\n", area.getText());

			// With two message lines, printing "third" drops "first" and leaves the last two
			// lines.
			JTextComponentOutputStream stream = new JTextComponentOutputStream(area, true);
			stream.setMessageLines(2);
			System.out.println("third");
			Gui.idle();
			assertEquals("second\nthird\n", area.getText());
			console.dispose();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}
}
