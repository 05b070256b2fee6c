/*
 * Static pass-throughs to JOptionPane's modal dialogs for messages, confirmations and text
 * prompts; each method hands its arguments unchanged to the JOptionPane method of the same name.
 */
package utils;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class DialogUtils {

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
		return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
	}

	/**
	 * Returns null when the user cancels the dialog, as JOptionPane does.
	 */
	public static String showInputDialog(Component parent, Object message, Object initialSelectionValue) {
		return JOptionPane.showInputDialog(parent, message, initialSelectionValue);
	}

	public static String showInputDialog(Component parent, Object message, String title, int messageType) {
		return JOptionPane.showInputDialog(parent, message, title, messageType);
	}
}
