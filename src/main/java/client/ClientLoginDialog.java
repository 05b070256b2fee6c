/*
 * Shows a modal login window that lists stored client logins, checks a typed password against the
 * chosen one and verifies the result with the server before handing it back. Stored logins live in
 * the shared settings ini under one section, where each user is a child section holding username,
 * salt and encrypted API key, and a default_user key picks the preselected entry. Static helpers
 * read and write that section for other callers, while the dialog's buttons, the Enter key and the
 * window-open event all route into the same add, delete and login paths. New logins come either
 * from an inner dialog that validates a typed API key with the server, or from an import file of
 * tagged lines; both end in addClientLogin followed by a refresh of the user list. Callers show
 * the dialog and then read getSelectedUser, which holds a login only after a successful check.
 */
package client;

import api.config.ClientLogin;

import general.GenData;
import general.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.ini4j.Ini;
import org.ini4j.Profile;

import ui.UiConstants;

import utils.CryptUtils;
import utils.DialogUtils;
import utils.JFilePicker;
import utils.LayoutUtils;
import utils.ResourceUtils;
import utils.StringResource;

/**
 * Acts as its own listener for its buttons, the password field's key presses and its window
 * events.
 */
public class ClientLoginDialog extends JDialog implements ActionListener, KeyListener, WindowListener {

    /**
     * Name of the ini section holding the default_user key and one child section per stored user;
     * the writing helpers create it on demand.
     */
    private static final String sec_client_login = "client_login";

    private JButton jbDelete;
    private JButton jbAdd;

    private JButton jbOK;
    private JButton jbCancel;

    private JPasswordField jpfPassword;
    private JLabel jlabMessage;
    private JComboBox jcbUser;

    /**
     * Created on the first manual add and then reused; its own setVisible clears the fields, so
     * old input does not carry over.
     */
    private NewUserDialog subDialog = null;

    /**
     * Result of the dialog: set to the verified login just before the window is disposed, and
     * reset to null when a login attempt fails.
     */
    private ClientLogin selectedUser = null;

    /**
     * Server access used to check reachability and credentials; when null the constructor skips
     * building the UI.
     */
    private GenData db = null;

    public ClientLoginDialog(GenData db) {
        // Toolkit modality with no owner blocks input to other windows of the same toolkit until
        // the dialog closes.
        super(null, Dialog.ModalityType.TOOLKIT_MODAL);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().setBackground(Color.WHITE);

        this.db = db;

        // Without a GenData the components stay unbuilt, which is why setVisible below refuses to
        // show the window in that case.
        if (this.db != null) {
            initUI();
            updateUser();
        }
    }

    @Override
    public void setVisible(boolean b) {
        // Forces the window hidden when no GenData was given, since none of the fields exist then.
        if (db == null) {
            super.setVisible(false);
        }
        else {
            super.setVisible(b);
        }

    }

    /**
     * Reloads the combo box from the stored user names, preselects the default user when one is
     * set, and empties the password field; called after construction and after every add or delete
     * so the list matches the settings.
     */
    private void updateUser() {
        List<String> availableUser = null;

        availableUser = getAvailableUsers();
        jcbUser.removeAllItems();
        // An empty list gives an empty combo box, which windowOpened uses to start the add-user
        // flow at once.
        jcbUser.setModel(new DefaultComboBoxModel<>(availableUser.toArray()));

        String defaultUser = getDefaultUser();
        if (defaultUser != null) {
            // A default name that is not in the list is ignored by the non-editable combo box.
            jcbUser.setSelectedItem(defaultUser);
        }

        jpfPassword.setText("");
    }

    /**
     * Stores the given name as the preselected user, but only if a child section with that exact
     * name exists; unknown names leave the settings untouched.
     */
    public static final void setDefaultUser(String user) {
        List<String> availableUser = getAvailableUsers();
        if (!availableUser.contains(user)) {
            return;
        }

        Ini ini = getIni();
        Profile.Section section = ini.get(sec_client_login);
        if (section == null) {
            ini.add(sec_client_login);
            section = ini.get(sec_client_login);
        }

        section.put("default_user", user);
        // Writes the settings right away, so the choice survives a restart when the settings are
        // writable.
        saveIni();

    }

    /**
     * Returns the stored default_user value, or null when the client_login section does not exist
     * yet.
     */
    public static final String getDefaultUser() {
        Ini ini = getIni();
        Profile.Section section = ini.get(sec_client_login);
        if (section == null) {
            return null;
        }

        return section.fetch("default_user");
    }

    /**
     * Builds the components and layout once; the password field gets the key listener here so
     * Enter triggers a login attempt.
     */
    private void initUI() {
        ImageIcon favicon = new ImageIcon(ResourceUtils.getResourceURL(UiConstants.FAVICON_DEFAULT_RESOUCRE));
        this.setIconImage(favicon.getImage());

        this.setTitle(StringResource.get("title_inmap_login_dialog"));
        this.addWindowListener(this);

        JPanel jpMain = new JPanel();

        // Blank text gives the message row a height, so pack() reserves room for later status
        // messages.
        jlabMessage = new JLabel("       ");
        JLabel jlabUser = new JLabel(StringResource.get("label_username") + ": ");
        JLabel jlabPass = new JLabel(StringResource.get("label_password") + ": ");

        jcbUser = new JComboBox();

        jpfPassword = new JPasswordField();

        jbAdd = new JButton(StringResource.get("btn_add_user"));
        jbAdd.addActionListener(this);

        jbDelete = new JButton(StringResource.get("btn_delete_user"));
        jbDelete.addActionListener(this);

        jbCancel = new JButton(StringResource.get("btn_cancel"));
        jbCancel.addActionListener(this);

        jbOK = new JButton(StringResource.get("btn_ok"));
        jbOK.addActionListener(this);

        // msg
        // user | input
        // pass | input
        // add | del
        // ok | cancel
        jpMain.setLayout(new GridBagLayout());
        LayoutUtils.addComponent(jpMain, jlabMessage, 0, 0, 4, 1, 1.0, 0.0, new Insets(5, 5, 0, 5));
        LayoutUtils.addComponent(jpMain, jlabUser, 0, 1, 1, 1, 0.0, 0.0, new Insets(5, 5, 0, 5));
        LayoutUtils.addComponent(jpMain, jcbUser, 1, 1, 3, 1, 1.0, 0.0, new Insets(5, 5, 0, 5));
        LayoutUtils.addComponent(jpMain, jlabPass, 0, 2, 1, 1, 0.0, 0.0, new Insets(5, 5, 5, 5));
        LayoutUtils.addComponent(jpMain, jpfPassword, 1, 2, 3, 1, 1.0, 0.0, new Insets(5, 5, 5, 5));
        LayoutUtils.addComponent(jpMain, jbAdd, 0, 3, 2, 1, 0.5, 0.0);
        LayoutUtils.addComponent(jpMain, jbDelete, 2, 3, 2, 1, 0.5, 0.0);
        LayoutUtils.addComponent(jpMain, jbOK, 0, 4, 2, 1, 0.5, 0.0);
        LayoutUtils.addComponent(jpMain, jbCancel, 2, 4, 2, 1, 0.5, 0.0);

        jpMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jpMain.setBackground(Color.WHITE);

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.getContentPane().setLayout(new BorderLayout());

        ImageIcon ii = new ImageIcon(ResourceUtils.getResourceURL("images/logos/inmap_logo2.png"));
        JLabel jlabLogo = new JLabel(ii);

        this.getContentPane().add(jlabLogo, BorderLayout.CENTER);
        this.getContentPane().add(jpMain, BorderLayout.SOUTH);

        // Packs to preferred size, then adds 50 pixels of width and 20 of height as margin before
        // fixing the size; for example a packed 400x500 window becomes 450x520.
        this.pack();
        Dimension d = this.getSize();
        d.setSize(d.getWidth() + 50, d.getHeight() + 20);
        this.setSize(d);
        this.setResizable(false);
        LayoutUtils.setCenteredLocation(this);

        this.setModal(true);

        // Focus is requested again in windowOpened, since a request made before the window is
        // shown may not take effect.
        jpfPassword.requestFocus();
        jpfPassword.addKeyListener(this);

        // Warns whenever the UI is built while Settings reports the store as not writable; logins
        // added or deleted then last only for this run.
        if (!Settings.isWritable()) {
            DialogUtils.showMessageDialog(null, "The user settings cannot be saved. You may continue, but changed settings will be lost when InMap is closed.", "Unable to save settings", JOptionPane.ERROR_MESSAGE);
        }
        
    }

    /**
     * Lists the names of the child sections under client_login, which are the stored user names;
     * returns an empty, modifiable list when the section is missing.
     */
    private static final List<String> getAvailableUsers() {
        List<String> result = new LinkedList<String>();

        Ini ini = getIni();
        Profile.Section section = ini.get(sec_client_login);
        if (section == null) {
            return result;
        }

        result.addAll(Arrays.asList(section.childrenNames()));

        return result;
    }

    private static final Ini getIni() {
        return Settings.get();
    }

    private static final void saveIni() {
        Settings.save();
    }

    /**
     * Saves a login under a child section named after its user, overwriting salt and key if that
     * user already exists. A null login or any null or blank field is dropped silently with no
     * dialog. On success an information dialog is shown before the settings are saved.
     */
    public static final void addClientLogin(ClientLogin cl) {
        if (cl == null) {
            return;
        }
        if (cl.getUser() == null || cl.getSalt() == null || cl.getEncryptedApiKey() == null) {
            return;
        }

        if (cl.getSalt().trim().length() == 0 || cl.getUser().trim().length() == 0 || cl.getEncryptedApiKey().trim().length() == 0) {
            return;
        }

        Ini ini = getIni();
        Profile.Section section = ini.get(sec_client_login);
        if (section == null) {
            ini.add(sec_client_login);
            section = ini.get(sec_client_login);
        }

        // Reusing an existing child makes re-importing the same user a replacement rather than a
        // duplicate.
        Profile.Section secUser = section.getChild(cl.getUser());
        if (secUser == null) {
            section.addChild(cl.getUser());
            secUser = section.getChild(cl.getUser());
        }

        // Only the encrypted key is stored; the plain API key is not written here.
        secUser.put("username", cl.getUser());
        secUser.put("salt", cl.getSalt());
        secUser.put("apikey", cl.getEncryptedApiKey());

        DialogUtils.showMessageDialog(null, "Imported login for user '" + cl.getUser() + "'", "Login imported", JOptionPane.INFORMATION_MESSAGE);

        saveIni();
    }

    /**
     * Removes the named user's child section and saves; null, blank or unknown names return
     * without touching the settings. The default_user key is not changed, so it can name a deleted
     * user, which updateUser then cannot select.
     */
    private void deleteClientLogin(String user) {
        if (user == null) {
            return;
        }

        if (user.trim().length() == 0) {
            return;
        }

        Ini ini = getIni();
        Profile.Section section = ini.get(sec_client_login);
        if (section == null) {
            return;
        }

        Profile.Section login = section.getChild(user);
        if (login == null) {
            return;
        }

        section.removeChild(user);
        saveIni();
    }

    /**
     * Reads a stored login into a ClientLogin holding username, salt and the still-encrypted key;
     * the key is decrypted later with the user's password. Returns null for a null or blank name
     * or when no entry exists.
     */
    public static final ClientLogin getClientLogin(String user) {
        ClientLogin result;

        if (user == null) {
            return null;
        }

        if (user.trim().length() == 0) {
            return null;
        }

        Ini ini = getIni();
        Profile.Section section = ini.get(sec_client_login);
        if (section == null) {
            return null;
        }

        Profile.Section server = section.getChild(user);
        if (server == null) {
            return null;
        }

        // The stored username field is used, not the child section name, though addClientLogin
        // writes both from the same value.
        result = new ClientLogin(server.fetch("username"), server.fetch("salt"), server.fetch("apikey"));

        return result;
    }

    public ClientLogin getSelectedUser() {
        return this.selectedUser;
    }

    /**
     * Runs the login checks in order and returns the verified login or null. Local checks come
     * first: a selected user, a non-blank password, a stored entry, then decrypting the key with
     * the password; only then is the server contacted for reachability and for the user and
     * decrypted key. Each failure except a missing stored entry writes a message into the status
     * label.
     */
    private ClientLogin getClientLogin() {
        String selectedUser = (String) jcbUser.getSelectedItem();
        if (selectedUser == null || selectedUser.trim().length() == 0) {
            jlabMessage.setText(StringResource.get("msg_select_user"));
            return null;
        }

        // The password array is copied into a String; a password of only spaces is rejected by the
        // trim check.
        String password = new String(jpfPassword.getPassword());
        if (password == null || password.trim().length() < 1) {
            jlabMessage.setText(StringResource.get("msg_min_one_char"));
            return null;
        }

        ClientLogin cl = getClientLogin(selectedUser);
        if (cl == null) {
            return null;
        }

        // A null API key after decryption is taken as a wrong password, so no server call is made
        // for it.
        cl.decryptKey(password);
        if (cl.getApiKey() == null) {
            jlabMessage.setText(StringResource.get("msg_wrong_password"));
            return null;
        }

        // Reachability is checked separately so an unreachable server gets its own message instead
        // of being reported as bad credentials.
        if (!db.isReachable()) {
            jlabMessage.setText(StringResource.get("msg_server_not_reachable"));
            DialogUtils.showMessageDialog(this, StringResource.get("msg_server_port_info"), "Server Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        if (!db.checkUserLogin(cl.getUser(), cl.getApiKey())) {
            jlabMessage.setText(StringResource.get("msg_invalid_login_data"));
            return null;
        }

        return cl;
    }

    /**
     * Deletes the login currently selected in the combo box and rebuilds the list; there is no
     * confirmation step.
     */
    private void deleteSelectedUser() {
        String selectedUser = (String) jcbUser.getSelectedItem();
        if (selectedUser == null || selectedUser.trim().length() == 0) {
            return;
        }

        deleteClientLogin(selectedUser);
        updateUser();
    }

    /**
     * Asks whether to import a login file or enter a login by hand, then runs the chosen flow;
     * either way a resulting login goes through addClientLogin and the user list is refreshed.
     */
    private void openNewUserDialog() {

        JPanel panel = new JPanel(new GridLayout(0, 1));
        ButtonGroup bg = new ButtonGroup();
        JRadioButton jrbImportFile = new JRadioButton(StringResource.get("label_import_user_file"), true);
        JRadioButton jrbManual = new JRadioButton(StringResource.get("label_manual_new_user"), false);
        bg.add(jrbImportFile);
        bg.add(jrbManual);
        JLabel jlab = new JLabel(StringResource.get("label_new_user_option"));
        panel.add(jlab);
        panel.add(jrbImportFile);
        panel.add(jrbManual);

        int option = DialogUtils.showConfirmDialog(this, panel, StringResource.get("btn_add_user"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        System.out.println("OPTION: " + option);

        // Only an explicit cancel stops here; other results fall through to the radio button
        // checks.
        if (option == JOptionPane.CANCEL_OPTION) {
            return;
        }

        if (jrbManual.isSelected()) {
            System.out.println("SELECTION: MANUAL");
            // The sub-dialog is modal, so setVisible(true) below blocks until it is disposed or
            // hidden, after which getNewUser holds the outcome.
            if (subDialog == null) {
                subDialog = new NewUserDialog(this);
            }

            subDialog.setVisible(true);
            ClientLogin cl = subDialog.getNewUser();

            if (cl != null) {
                addClientLogin(cl);
                updateUser();
            }
        }
        else if (jrbImportFile.isSelected()) { // open file chooser and import the file
            System.out.println("SELECTION: IMPORT");

            JPanel importPanel = new JPanel(new GridBagLayout());
            JLabel label = new JLabel(StringResource.get("msg_open_login_data_file"));
            LayoutUtils.addComponent(importPanel, label, 0, 0, 2, 1, 1, 0);

            JFilePicker jfp = new JFilePicker(StringResource.get("label_select_file"), StringResource.get("label_select_file"));
            jfp.setMode(1);
            // Adds a filter for files with the ild extension to the picker.
            jfp.addFileTypeFilter("ild", StringResource.get("label_login_data_file"));
            LayoutUtils.addComponent(importPanel, jfp, 0, 1, 2, 1, 1, 1);

            int optionImport = DialogUtils.showConfirmDialog(this, importPanel, StringResource.get("msg_select_login_data"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (optionImport == JOptionPane.CANCEL_OPTION) {
                return;
            }

            File fImport = jfp.getSelectedFile();
            if (fImport == null) {
                return;
            }
            if (!fImport.exists()) {
                return;
            }
            if (!fImport.isFile()) {
                return;
            }

            ClientLogin cl = null;

            // Reads a text file line by line: each trimmed non-empty line containing a space is
            // split at its first space into a tag and a value. Tags #1#, #2# and #3# give the
            // user, the salt and the encrypted key; other tags are ignored, and a repeated tag
            // keeps the last value. For example the line '#2#  abc def' yields tag #2# and salt
            // 'abc def' after trimming.
            try {
                BufferedReader br = new BufferedReader(new FileReader(fImport));
                String line = null;
                String user = null;
                String salt = null;
                String encKey = null;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0) {
                        continue;
                    }
                    if (!line.contains(" ")) {
                        continue;
                    }

                    int idx = line.indexOf(' ');
                    String identifier = new String(line.substring(0, idx));
                    String value = new String(line.substring(idx + 1));

                    if (identifier == null || value == null) {
                        continue;
                    }

                    if (identifier.equals("#1#")) {
                        user = value.trim();
                    }
                    else if (identifier.equals("#2#")) {
                        salt = value.trim();
                    }
                    else if (identifier.equals("#3#")) {
                        encKey = value.trim();
                    }
                }

                // Any missing tag aborts the import and shows one error listing every missing
                // part.
                if (user == null || salt == null || encKey == null) {
                    StringBuilder sb = new StringBuilder();
                    if (user == null) {
                        sb.append("Cannot identify user in license file.\n");
                    }
                    if (salt == null) {
                        sb.append("Cannot identify salt in license file.\n");
                    }
                    if (encKey == null) {
                        sb.append("Cannot identify API key in license file.\n");
                    }

                    DialogUtils.showMessageDialog(null, sb.toString(), "Cannot read login from license file", JOptionPane.ERROR_MESSAGE);
                    cl = null;
                }
                else {
                    cl = new ClientLogin(user, salt, encKey);
                }

                br.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                cl = null;
            }

            if (cl != null) {
                addClientLogin(cl);
                updateUser();
            }
        }

    }

    /**
     * Shared by the OK button and Enter in the password field: success records the login and
     * disposes the window, failure clears the result and keeps the window open for another try.
     */
    private void processInput() {
        ClientLogin cl = getClientLogin();
        if (cl != null) {
            selectedUser = cl;
            this.dispose();
        }
        else {
            selectedUser = null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (src == jbAdd) {
            openNewUserDialog();
        }
        else if (src == jbCancel) {
            this.dispose();
        }
        else if (src == jbDelete) {
            deleteSelectedUser();
        }
        else if (src == jbOK) {
            processInput();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Only Enter in the password field triggers a login; other keys and sources are ignored.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        Object src = e.getSource();
        if (src == jpfPassword) {

            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                processInput();
            }

        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * When no users are stored, the new-user flow is queued with invokeLater so it runs after the
     * opening event finishes, putting its dialogs over the visible login window.
     */
    @Override
    public void windowOpened(WindowEvent e) {
        jpfPassword.requestFocus();

        if (jcbUser.getItemCount() == 0) {
            SwingUtilities.invokeLater(() -> {
                openNewUserDialog();
            });
        }
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Modal child dialog for entering a login by hand; it checks the entered name and API key
     * against the server before producing a ClientLogin with a fresh salt.
     */
    private class NewUserDialog extends JDialog implements ActionListener {

        private JButton jbSubOK;
        private JButton jbSubCancel;

        private JTextField jtfUser;
        private JTextField jtfApiKey;

        private JPasswordField jpfPass;
        private JPasswordField jpfPassRepeat;

        private JLabel jlabMsg;

        /**
         * Outcome read by the parent after the modal dialog returns: set on a successful OK,
         * cleared on Cancel.
         */
        private ClientLogin newUser = null;

        public NewUserDialog(JDialog owner) {
            super(owner);

            initSubUI();
        }

        /**
         * Every show or hide clears all fields first, so a reused dialog never opens with the
         * previous user's input or passwords.
         */
        @Override
        public void setVisible(boolean b) {
            clearUI();
            super.setVisible(b);
        }

        private void clearUI() {
            jtfUser.setText("");
            jtfApiKey.setText("");
            jpfPass.setText("");
            jpfPassRepeat.setText("");
            jlabMsg.setText("     ");
        }

        private void initSubUI() {
            this.setTitle(StringResource.get("btn_add_user"));

            JPanel jpMain = new JPanel();

            jlabMsg = new JLabel("     ");
            JLabel jlabUser = new JLabel(StringResource.get("label_username") + ": ");
            JLabel jlabKey = new JLabel(StringResource.get("label_api_key") + ": ");
            JLabel jlabPass = new JLabel(StringResource.get("label_choose_password") + ": ");
            JLabel jlabPassRepeat = new JLabel(StringResource.get("label_repeat_password") + ": ");

            jpfPass = new JPasswordField();
            jpfPassRepeat = new JPasswordField();

            jbSubCancel = new JButton(StringResource.get("btn_cancel"));
            jbSubCancel.addActionListener(this);

            jbSubOK = new JButton(StringResource.get("btn_ok"));
            jbSubOK.addActionListener(this);

            jtfUser = new JTextField();
            jtfApiKey = new JTextField();

            // msg
            // jlab | input
            // jlab | input
            // jlab | input
            // jlab | input
            // ok | cancel
            jpMain.setLayout(new GridBagLayout());
            LayoutUtils.addComponent(jpMain, jlabMsg, 0, 0, 4, 1, 1.0, 0.0);
            LayoutUtils.addComponent(jpMain, jlabUser, 0, 1, 1, 1, 0.0, 0.0);
            LayoutUtils.addComponent(jpMain, jtfUser, 1, 1, 3, 1, 1.0, 0.0);
            LayoutUtils.addComponent(jpMain, jlabKey, 0, 2, 1, 1, 0.0, 0.0);
            LayoutUtils.addComponent(jpMain, jtfApiKey, 1, 2, 3, 1, 1.0, 0.0);
            LayoutUtils.addComponent(jpMain, jlabPass, 0, 3, 1, 1, 0.0, 0.0);
            LayoutUtils.addComponent(jpMain, jpfPass, 1, 3, 3, 1, 1.0, 0.0);
            LayoutUtils.addComponent(jpMain, jlabPassRepeat, 0, 4, 1, 1, 0.0, 0.0);
            LayoutUtils.addComponent(jpMain, jpfPassRepeat, 1, 4, 3, 1, 1.0, 0.0);
            LayoutUtils.addComponent(jpMain, jbSubOK, 0, 5, 2, 1, 0.5, 0.0);
            LayoutUtils.addComponent(jpMain, jbSubCancel, 2, 5, 2, 1, 0.5, 0.0);

            // Closing from the window frame does nothing, so the shown ways out are OK, which sets
            // newUser, and Cancel, which clears it; getNewUser then reflects the button that
            // closed this showing.
            this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(jpMain, BorderLayout.CENTER);

            this.setSize(600, 150);
            LayoutUtils.setCenteredLocation(this);

            this.setModal(true);
        }

        public ClientLogin getNewUser() {
            return this.newUser;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();

            // Checks run in order and each failure writes a status message and keeps the dialog
            // open: a non-blank name, an API key of exactly 32 characters after trimming, a
            // non-blank password, a matching repeat, a reachable server, and the server accepting
            // the name and key.
            if (src == jbSubOK) {
                String newUserName = jtfUser.getText();
                if (newUserName == null || newUserName.trim().length() == 0) {
                    jlabMsg.setText(StringResource.get("msg_enter_username"));
                    return;
                }

                String apiKey = jtfApiKey.getText();
                if (apiKey == null || apiKey.trim().length() != 32) {
                    jlabMsg.setText(StringResource.get("msg_enter_valid_api_key"));
                    return;
                }

                String pass1 = new String(jpfPass.getPassword());
                if (pass1 == null || pass1.trim().length() < 1) {
                    jlabMsg.setText(StringResource.get("msg_min_one_char"));
                    return;
                }
                String pass2 = new String(jpfPassRepeat.getPassword());
                if (pass2 == null || pass2.trim().length() < 1 || !pass1.equals(pass2)) {
                    jlabMsg.setText(StringResource.get("msg_passwords_no_match"));
                    return;
                }

                if (!db.isReachable()) {
                    jlabMsg.setText(StringResource.get("msg_server_not_reachable"));
                    DialogUtils.showMessageDialog(this, StringResource.get("msg_server_port_info"), "Server Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (!db.checkUserLogin(newUserName, apiKey)) {
                    jlabMsg.setText(StringResource.get("msg_invalid_login_data"));
                    return;
                }

                // A fresh salt is generated for each new login and the chosen password is passed
                // along with the plain key; the parent stores only the encrypted key via
                // addClientLogin.
                ClientLogin cl = new ClientLogin(newUserName, CryptUtils.generateSalt(), apiKey, pass1);
                newUser = cl;

                this.dispose();
            }
            else if (src == jbSubCancel) {
                newUser = null;
                // Hides rather than disposes; since the dialog is modal, either call returns
                // control to openNewUserDialog.
                this.setVisible(false);
            }
        }
    }
}
