package client;

import api.config.ClientLogin;

import general.Config;
import general.Environment;
import general.GenData;

import java.util.Map;

import tests.lang.Memwatch;

import ui.UiConstants;

/**
 * Starts the InMap client: login, then the main window with the tabs the user's rights allow.
 */
public class InMapClient {

	public static void main(String[] args) throws Exception {
		Environment.isClient = true;
		Config.load();
		new Memwatch().guard();

		GenData db = new GenData();
		ClientLoginDialog dlg = new ClientLoginDialog(db);
		dlg.setVisible(true);
		ClientLogin cl = dlg.getSelectedUser();
		if (cl == null) {
			System.exit(0);
		}
		db.setLogin(cl.getUser(), cl.getApiKey());
		ClientLoginDialog.setDefaultUser(cl.getUser());
		readRights(db);
	}

	/**
	 * Sets UiConstants.TAB_* to the levels the server holds for the logged-in user.
	 */
	static void readRights(GenData db) throws ReflectiveOperationException {
		for (Map.Entry<String, Integer> right : db.getUserRights().entrySet()) {
			UiConstants.class.getField("TAB_" + right.getKey()).setInt(null, right.getValue());
		}
	}
}
