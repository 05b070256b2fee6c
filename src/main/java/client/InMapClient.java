/*
 * Runs the desktop client. A login dialog picks a user, whose name and decrypted API key are set
 * on a main connection and on a second one registered as "export". The server's rights for that
 * user are then written into UiConstants before the main window decides which tabs to add. The
 * Tools menu opens further windows, and the cluster manager and the inspectors each log in on a
 * connection of their own using the login kept in a static field, which main sets before any menu
 * exists. Swing builds the windows, while JavaFX content is set on the JavaFX thread.
 */
package client;

import api.config.ClientLogin;
import api.datasets.Dataset;
import api.datasets.DatasetInfo;

import controller.Console;
import controller.InMapController;

import datasets.export.ui.CurrentExportDialog;

import general.Config;
import general.ConnectionManager;
import general.Environment;
import general.GenData;
import general.Global;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import prireNia.differentialMap.BNI2;
import prireNia.networkMap.BNM;

import reporting.ReportsPanel;

import tags.ReviewTaggingTool;

import tests.egger.InMap5.Modules.ClusterManager.ClusterApi;
import tests.egger.InMap5.Modules.ClusterManager.HostServicesProvider;
import tests.egger.InMap5.Modules.ClusterManager.ViewController.ClusterManagerViewController;
import tests.egger.InMap5.Modules.ReviewInspector.ReviewInspectorListPane;
import tests.egger.InMap5.Modules.TagCloudInspector.TagCloudInspectorPane;
import tests.lang.Memwatch;

import tools.sourceManager.SourceManager;

import ui.UiConstants;

import utils.ConnectionUtils;
import utils.ResourceUtils;

/**
 * Starts the InMap client: login, then the main window with the tabs the user's rights allow.
 */
public class InMapClient {
	/**
	 * Created on first use from the menu and reused for every later open.
	 */
	private static Console console = null;
	private static JFrame clusterManager = null;
	/** the login of the user of the main window */
	static ClientLogin login = null;

	public static void main(String[] args) throws Exception {
		Environment.isClient = true;
		Config.load();
		new Memwatch().guard();

		GenData db = new GenData();
		ClientLoginDialog dlg = new ClientLoginDialog(db);
		dlg.setVisible(true);
		ClientLogin cl = dlg.getSelectedUser();
		// A null user means the dialog gave no login, and the program ends without opening a
		// window.
		if (cl == null) {
			System.exit(0);
		}
		db.setLogin(cl.getUser(), cl.getApiKey());
		GenData exportDb = new GenData();
		// A separate GenData with the same credentials, so its state stays apart from the main
		// connection's.
		exportDb.setLogin(cl.getUser(), cl.getApiKey());
		ConnectionManager.setConnection("export", exportDb);
		ClientLoginDialog.setDefaultUser(cl.getUser());
		login = cl;
		// This must come before the TAB_ checks below, which read the levels it sets.
		readRights(db);

		JFrame frame = new JFrame("InMap");
		Global.mainFrame = frame;
		List<Image> icons = new ArrayList<>();
		for (String icon : UiConstants.FAVICON_RESOURCES) {
			icons.add(new ImageIcon(ResourceUtils.getResourceURL(icon)).getImage());
		}
		frame.setIconImages(icons);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Keeps the JavaFX runtime alive when its last window closes, because JavaFX panels are
		// opened again later from the menu.
		Platform.setImplicitExit(false);

		InMapController controller = new InMapController(db);
		frame.getContentPane().add(controller);
		// A tab is added only when the user's level for it is above RIGHT_INVISIBLE.
		if (UiConstants.TAB_BNM > UiConstants.RIGHT_INVISIBLE) {
			controller.addApp(new BNM(controller));
		}
		if (UiConstants.TAB_BNI > UiConstants.RIGHT_INVISIBLE) {
			controller.addApp(new BNI2(controller));
		}
		if (UiConstants.TAB_QREPORTS > UiConstants.RIGHT_INVISIBLE) {
			controller.addApp(new ReportsPanel());
		}
		if (UiConstants.TAB_COLLECTOR > UiConstants.RIGHT_INVISIBLE) {
			controller.addApp(new SourceManager());
		}
		if (UiConstants.TAB_TAGGING > UiConstants.RIGHT_INVISIBLE) {
			controller.addApp(new ReviewTaggingTool());
		}
		frame.setJMenuBar(createMenuBar());
		frame.setSize(1280, 800);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		controller.setVisible(true);
	}

	static JMenuBar createMenuBar() {
		JMenu tools = new JMenu("Tools");
		JMenuItem clusterManager = new JMenuItem("Cluster Manager");
		clusterManager.addActionListener(e -> openClusterManager());
		tools.add(clusterManager);
		JMenuItem reviewInspector = new JMenuItem("Review Inspector");
		reviewInspector.addActionListener(e -> openInspector("Review Inspector", ReviewInspectorListPane::createSwingPanel));
		tools.add(reviewInspector);
		JMenuItem tagCloud = new JMenuItem("Tag Cloud Inspector");
		tagCloud.addActionListener(e -> openInspector("Tag Cloud Inspector", TagCloudInspectorPane::createSwingPanel));
		tools.add(tagCloud);
		JMenuItem console = new JMenuItem("Console");
		console.addActionListener(e -> {
			if (InMapClient.console == null) {
				InMapClient.console = new Console();
			}
			InMapClient.console.setVisible(true);
		});
		tools.add(console);
		JMenuItem exportProgress = new JMenuItem("Export Progress");
		exportProgress.addActionListener(e -> CurrentExportDialog.getInstance().setVisible(true));
		tools.add(exportProgress);
		JMenuBar bar = new JMenuBar();
		bar.add(tools);
		return bar;
	}

	/**
	 * Shows the Cluster Manager window, made on first use with a connection of its own (the module switches
	 * projects itself) for the logged-in user.
	 */
	private static void openClusterManager() {
		// The frame and its JavaFX scene are built once; later calls only show the existing window
		// and bring it to the front.
		if (clusterManager == null) {
			GenData db = new GenData();
			db.setLogin(login.getUser(), login.getApiKey());
			clusterManager = new JFrame("InMap 5 Cluster Manager");
			// Creating the JFXPanel starts the JavaFX runtime, which the runLater below needs.
			JFXPanel panel = new JFXPanel();
			clusterManager.getContentPane().add(panel);
			clusterManager.setSize(1280, 800);
			clusterManager.setLocationRelativeTo(null);
			// The module and its view are set up on the JavaFX thread, so the Swing frame can show
			// empty until that task runs.
			Platform.runLater(() -> {
				ClusterApi.initInstance(db);
				HostServicesProvider.init();
				panel.setScene(new Scene(ClusterManagerViewController.getInstance().getView()));
			});
		}
		clusterManager.setVisible(true);
		clusterManager.toFront();
	}

	/**
	 * Opens a window with the module's panel for the dataset selected in the main window, on a connection of its own
	 * to the selected project for the logged-in user; nothing opens when the module gives no panel (no dataset).
	 */
	private static void openInspector(String title, BiFunction<Dataset, GenData, JPanel> module) {
		// Each inspector window gets a fresh connection, so opening one does not move another
		// window's connection to a different project.
		GenData db = new GenData();
		db.setLogin(login.getUser(), login.getApiKey());
		DatasetInfo dataset = Global.dsDatabase.getSelectedDataset();
		ConnectionUtils.connectDatabase(db, Global.dsDatabase.getSelectedSchema());
		// The live tree is rebuilt from the stored JSON on the new connection, not taken from the
		// main window.
		JPanel panel = module.apply(dataset == null ? null : dataset.createDataset(db), db);
		if (panel != null) {
			JFrame frame = new JFrame(title);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(panel);
			// The window takes the size the panel already has, so the module must give its panel a
			// size.
			frame.setSize(panel.getSize());
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		}
	}

	/**
	 * Sets UiConstants.TAB_* to the levels the server holds for the logged-in user.
	 */
	static void readRights(GenData db) throws ReflectiveOperationException {
		for (Map.Entry<String, Integer> right : db.getUserRights().entrySet()) {
			// A right named BNM sets UiConstants.TAB_BNM. A name with no matching public field
			// throws NoSuchFieldException, and main passes it on, which ends startup.
			UiConstants.class.getField("TAB_" + right.getKey()).setInt(null, right.getValue());
		}
	}
}
