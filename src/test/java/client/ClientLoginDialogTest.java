/*
 * Drives the login dialog through Swing on its event thread and checks where each user action
 * leads. Stored logins are written into Settings before the dialog is shown. The tests then pick a
 * user, type a password, import a login file or type a new login, and wait for a message label or
 * for the dialog to close. Setup deletes the "client_login" entry and every "client_login/" key,
 * so each test starts with no stored logins. The dialog is disposed after each test.
 */
package client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import api.config.ClientLogin;
import general.GenData;
import general.Settings;
import general.TestProject;
import standin.AnalysisBackend;
import ui.UiConstants;
import utils.CryptUtils;
import utils.StringResource;

class ClientLoginDialogTest {
	private GenData db;
	private ClientLoginDialog dlg;

	@BeforeEach
	void open() throws Exception {
		// Connection handed to every dialog built in show().
		db = TestProject.connect();
		Settings.get().remove("client_login");
		// The keys are copied into an array first, so removing entries does not change the set
		// being walked.
		for (String user : Settings.get().keySet().toArray(new String[0])) {
			if (user.startsWith("client_login/")) {
				Settings.get().remove(user);
			}
		}
	}

	@AfterEach
	void close() throws Exception {
		if (dlg != null) {
			// Disposed on the event thread, like every other touch of the dialog here.
			Gui.onEdt(() -> dlg.dispose());
		}
	}

	private void store(String user, String key, String password) {
		// The password only encrypts the key with a fresh salt. Only the username, salt and
		// encrypted key reach Settings, so the dialog needs the same password to decrypt the key.
		ClientLogin cl = new ClientLogin(user, CryptUtils.generateSalt(), key, password);
		// The parent entry is created once, before its first child entry.
		if (Settings.get().get("client_login") == null) {
			Settings.get().add("client_login");
		}
		Settings.get().put("client_login/" + user, "username", user);
		Settings.get().put("client_login/" + user, "salt", cl.getSalt());
		Settings.get().put("client_login/" + user, "apikey", cl.getEncryptedApiKey());
	}

	private void show() throws Exception {
		// The dialog is built on the event thread. setVisible runs in the background so the test
		// thread is not held while the dialog is shown. Gui.dialog then looks for the window with
		// the login title.
		Gui.onEdt(() -> dlg = new ClientLoginDialog(db));
		Gui.background(() -> dlg.setVisible(true));
		Gui.dialog(StringResource.get("title_inmap_login_dialog"));
	}

	private void login(String user, String password) throws Exception {
		Gui.onEdt(() -> {
			// The predicates accept any component, so the first combo box and the first password
			// field are used.
			Gui.find(dlg, JComboBox.class, c -> true).setSelectedItem(user);
			Gui.find(dlg, JPasswordField.class, f -> true).setText(password);
		});
		Gui.click(Gui.button(dlg, StringResource.get("btn_ok")));
	}

	private void expectMessage(String key) throws Exception {
		String text = StringResource.get(key);
		// Polls up to 100 times at 50 ms, about 5 seconds, because the label is set only after the
		// login check. The assertion fails with the resource key as its message.
		for (int i = 0; i < 100 && Gui.find(dlg, JLabel.class, l -> text.equals(l.getText())) == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull(Gui.find(dlg, JLabel.class, l -> text.equals(l.getText())), key);
	}

	private List<String> users() {
		// Items are read in combo order, so callers can check where new logins are placed.
		JComboBox<?> users = Gui.find(dlg, JComboBox.class, c -> true);
		List<String> result = new ArrayList<>();
		for (int i = 0; i < users.getItemCount(); i++) {
			result.add((String) users.getItemAt(i));
		}
		return result;
	}

	@Test
	void logInWithAStoredUser() throws Exception {
		store(TestProject.USER, TestProject.KEY, "pw");
		// The second login holds a key that decrypts with "pw" but that the server rejects as
		// login data.
		store("ghost", "0123456789abcdef0123456789abcdef", "pw");
		show();
		// A single space is refused as having no character, so blanks do not count.
		login(TestProject.USER, " ");
		expectMessage("msg_min_one_char");
		// "wrong" cannot decrypt the key that was stored with "pw".
		login(TestProject.USER, "wrong");
		expectMessage("msg_wrong_password");
		login("ghost", "pw");
		expectMessage("msg_invalid_login_data");

		// The configured port is kept for restoring later. Port 0 lets the system pick a free
		// port; the socket closes when the try ends, so nothing listens there and the next login
		// cannot reach a server.
		String port = Settings.get("server", "port", "3306");
		try (ServerSocket free = new ServerSocket(0)) {
			Settings.get().put("server", "port", free.getLocalPort());
		}
		login(TestProject.USER, "pw");
		// The error dialog must be answered before the message label appears.
		Gui.answer("Server Error", JOptionPane.OK_OPTION);
		expectMessage("msg_server_not_reachable");
		Settings.get().put("server", "port", port);

		login(TestProject.USER, "pw");
		// A successful login disposes the dialog; this waits up to about 5 seconds for that.
		for (int i = 0; i < 100 && dlg.isDisplayable(); i++) {
			Thread.sleep(50);
		}
		assertFalse(dlg.isDisplayable());
		assertEquals(TestProject.KEY, dlg.getSelectedUser().getApiKey());
	}

	@Test
	void startReadsTheUsersRightsFromTheServer() throws Exception {
		// Only BNM and QREPORTS get rights. The user is dropped in finally, even after a failed
		// assertion, so a rerun can create it again.
		AnalysisBackend.createUser("inmap_rights_user", TestProject.KEY, "pw", java.util.Map.of("BNM", 2, "QREPORTS", 3), null);
		try {
			GenData other = new GenData();
			other.setLogin("inmap_rights_user", TestProject.KEY);
			// readRights sets the tab rights in UiConstants from the server. A tab with no entry
			// ends as RIGHT_INVISIBLE.
			InMapClient.readRights(other);
			assertEquals(2, UiConstants.TAB_BNM);
			assertEquals(3, UiConstants.TAB_QREPORTS);
			assertEquals(UiConstants.RIGHT_INVISIBLE, UiConstants.TAB_TAGGING);
		} finally {
			AnalysisBackend.dropUser("inmap_rights_user");
		}
	}

	private void importFile(File file) throws Exception {
		// Confirms the add-user choice with OK, then presses the file button in the login-data
		// dialog, which opens a chooser.
		Gui.click(Gui.button(dlg, StringResource.get("btn_add_user")));
		Gui.answer(StringResource.get("btn_add_user"), JOptionPane.OK_OPTION);
		Gui.click(Gui.button(Gui.dialog(StringResource.get("msg_select_login_data")), StringResource.get("label_select_file")));
		Thread.sleep(300);
		JFileChooser chooser = null;
		// The chooser is found by type in every showing window, checked up to 100 times at 50 ms.
		for (int i = 0; i < 100 && chooser == null; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w.isShowing() && chooser == null) {
					chooser = Gui.find(w, JFileChooser.class, c -> true);
				}
			}
			Thread.sleep(50);
		}
		// Copied into a variable assigned only once, so the lambda can capture it.
		JFileChooser fc = chooser;
		Gui.onEdt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		Gui.answer(StringResource.get("msg_select_login_data"), JOptionPane.OK_OPTION);
	}

	@Test
	void importALoginFileAndDeleteIt() throws Exception {
		// createUser writes the login file to this temporary path.
		File ild = File.createTempFile("login", ".ild");
		AnalysisBackend.createUser(TestProject.USER, TestProject.KEY, "pw", null, ild.toPath());
		show();
		// no stored users: the add-user choice opens by itself
		Gui.answer(StringResource.get("btn_add_user"), JOptionPane.CANCEL_OPTION);

		importFile(ild);
		// Gui.answer returns the dialog's message, which names the imported user.
		assertEquals("Imported login for user '" + TestProject.USER + "'", Gui.answer("Login imported", JOptionPane.OK_OPTION));
		Gui.idle();
		assertEquals(Arrays.asList(TestProject.USER), users());

		// The file is replaced by two lines that hold no API key, so the second import is refused.
		Files.write(ild.toPath(), Arrays.asList("#1# someone", "#2# salt"));
		importFile(ild);
		assertTrue(Gui.answer("Cannot read login from license file", JOptionPane.OK_OPTION).toString().contains("Cannot identify API key in license file."));

		// Deletes the user selected in the combo, both from the list and from Settings.
		Gui.onEdt(() -> Gui.button(dlg, StringResource.get("btn_delete_user")).doClick());
		assertTrue(users().isEmpty());
		assertNull(Settings.get().get("client_login/" + TestProject.USER));
	}

	@Test
	void addALoginManually() throws Exception {
		// A stored user keeps the add-user choice from opening by itself, so the button opens it.
		store("someone", TestProject.KEY, "pw");
		show();
		Gui.click(Gui.button(dlg, StringResource.get("btn_add_user")));
		java.awt.Dialog choice = Gui.dialog(StringResource.get("btn_add_user"));
		Gui.onEdt(() -> Gui.find(choice, JRadioButton.class, r -> r.getText().equals(StringResource.get("label_manual_new_user"))).setSelected(true));
		Gui.answer(StringResource.get("btn_add_user"), JOptionPane.OK_OPTION);
		java.awt.Dialog form = Gui.dialog(StringResource.get("btn_add_user"));
		List<JTextField> fields = new ArrayList<>();
		// The predicate adds each field and returns false, because add on an ArrayList returns
		// true. The search never stops early and collects every text field in order: username,
		// key, password, repeated password.
		Gui.find(form, JTextField.class, f -> !fields.add(f));
		// Each row gives username, key, password, repeat and the expected message. Each row passes
		// the checks of the rows above it and breaks the next rule.
		String[][] tries = {
			{ "", TestProject.KEY, "pw", "pw", "msg_enter_username" },
			{ TestProject.USER, "short", "pw", "pw", "msg_enter_valid_api_key" },
			{ TestProject.USER, TestProject.KEY, "", "", "msg_min_one_char" },
			{ TestProject.USER, TestProject.KEY, "pw", "other", "msg_passwords_no_match" },
			{ TestProject.USER, "0123456789abcdef0123456789abcdef", "pw", "pw", "msg_invalid_login_data" },
		};
		for (String[] t : tries) {
			Gui.onEdt(() -> {
				// A refused try leaves the form open, so its fields are overwritten in place.
				for (int i = 0; i < 4; i++) {
					fields.get(i).setText(t[i]);
				}
				Gui.button(form, StringResource.get("btn_ok")).doClick();
			});
			assertNotNull(Gui.find(form, JLabel.class, l -> StringResource.get(t[4]).equals(l.getText())), t[4]);
		}
		Gui.onEdt(() -> {
			// The last row left a valid username and matching passwords, so only the real key is
			// needed now.
			fields.get(1).setText(TestProject.KEY);
			Gui.click(Gui.button(form, StringResource.get("btn_ok")));
		});
		Gui.answer("Login imported", JOptionPane.OK_OPTION);
		Gui.idle();
		// The new login is appended after the one already stored.
		assertEquals(Arrays.asList("someone", TestProject.USER), users());
		login(TestProject.USER, "pw");
		for (int i = 0; i < 100 && dlg.isDisplayable(); i++) {
			Thread.sleep(50);
		}
		assertEquals(TestProject.KEY, dlg.getSelectedUser().getApiKey());
	}
}
