/*
 * Provides a Swing workspace for coding stored reviews with tags. It has a paged review list, a
 * read-only text pane for the selected review, and a side panel listing the database's tags.
 * Loading a dataset counts its reviews, splits them into pages and fills the list; selecting a row
 * reads that review, its metadata and its tag mappings through the shared GenData and redraws the
 * highlights. Tags are attached through buttons, double clicks, a right-click popup in the text
 * pane, single-key shortcuts, or an auto-tag from a combo box that is applied whenever a review
 * with text is shown. Loading, searching, paging and exporting run on a new thread behind a modal
 * progress dialog, while the other actions run directly in the event handler.
 */
package tags;

import api.datasets.Dataset;
import api.datasets.DatasetInfo;
import api.datasets.JsonDataset;

import controller.MecemApp;

import datasets.operator.IntersectionDataset;
import datasets.review.ReviewCompleteDataset;
import datasets.review.ReviewIdsDataset;
import datasets.review.ReviewTagDataset;

import general.Config;
import general.GenData;
import general.Global;
import general.Review;
import general.UIAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import manualAnalysis.ReviewHeader;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import reporting.ObjectListTableModel;

import tables.ReviewHeaderTableModel;
import tables.ReviewTagTableModel;

import tools.booleanQueryParser.BooleanSentenceFinder;

import ui.ProgressDialog;

import utils.BrowserUtils;
import utils.ConnectionUtils;
import utils.DialogUtils;
import utils.LayoutUtils;
import utils.ResourceUtils;
import utils.StringUtils;
import utils.SwingUiUtils;
import utils.TableData;
import utils.UiExportUtils;

/**
 * Acts as the single listener for its own buttons, tables, text pane, split pane, page field and
 * help windows, and each callback branches on the event source. Most handlers first read view
 * state such as the selected rows or the selected text. They then write to the database through db
 * and call updateTagTable or updatePage, so the tables and menus show what the database now holds.
 */
public class ReviewTaggingTool extends MecemApp implements ActionListener, PropertyChangeListener, ListSelectionListener,
        MouseListener, WindowListener, HyperlinkListener, KeyListener, ItemListener {

    /**
     * Item of the search target combo; applyBooleanSentenceFinder maps it to search type 0, and
     * every other target maps to type 2.
     */
    private static final String SEARCH_TARGET_CONTENT = "content";

    /**
     * Second search target item; any selection other than SEARCH_TARGET_CONTENT is sent to the
     * finder as type 2.
     */
    private static final String SEARCH_TARGET_TITLE = "title";

    /**
     * Placeholder first entry of the auto-tag combo. Because it is a String and not a ReviewTag,
     * selecting it makes updateReview skip auto-tagging and only refresh the tag table.
     */
    private static final String STR_NO_AUTOTAG = "---";

    /**
     * Prefix for the ActionMap keys of tag shortcuts, kept apart from the "TOGGLE_TAG" action
     * command of popup menu items, which takes a different path through actionPerformed.
     */
    private static final String TOGGLE_TAG = "toggleTag";

    // paging
    private static int PAGE_SIZE = 1000; // review count per page
    /**
     * One-based index of the shown page. It is 0 while no dataset is loaded, and updatePage clamps
     * it into 1..page_max before querying.
     */
    private int page_current = 0; // current page index
    /**
     * Number of pages in pageDataset, at least 1 once a count succeeded; updatePage treats 0 as
     * nothing loaded.
     */
    private int page_max = 0; // maximum page count
    /**
     * Kept so that the page buttons, the page field and a page size change can query another page
     * without the user loading the dataset again.
     */
    private JsonDataset pageDataset = null; // current dataset used for paging

    // layout
    private JComboBox jcbAutoTag;
    /**
     * Chooses whether the boolean search looks at review content or review titles.
     */
    private JComboBox jcbSearchTarget;
    private ReviewTagTableModel tmAvailableTags;
    private JSplitPane jsplitMain;
    private JRadioButton jrbOrderID;
    private JRadioButton jrbOrderHash;
    private JScrollPane jspMeta;
    private JTextPane jtpReview;
    private JXTable jxtReviewList;
    private JXTable jxtMeta;
    private JXTable jxtAvailableTags;
    private JXTaskPane jxcpMeta;
    private ReviewHeaderTableModel tmReviewList;

    /**
     * Built on the shared static StyleContext so the styles defined in the static block apply. All
     * highlighting works by rewriting character attributes of this document, never its text.
     */
    private DefaultStyledDocument doc;

    /**
     * Tag menu shown on a right click in the review text. createPopupMenu rebuilds it on every tag
     * table update so its check marks follow the current review.
     */
    private JPopupMenu jpmReviewTags;

    /**
     * Built once with "Assign key" and "Remove key" entries that act on tagUnderMouse, the tag row
     * that was right-clicked.
     */
    private JPopupMenu jpmKeymappings;

    /**
     * Switches createPopupMenu between nested menus split on underscores and a flat list; the
     * change shows at the next tag table update.
     */
    private JCheckBox jcbUseSubmenus;

    private JScrollPane jspReviewList;

    /**
     * Compiled in updateTagTable as a case-sensitive regex that must match a whole tag name for
     * the tag to be listed.
     */
    private JTextField jtfTagFilterRegex;

    /**
     * Read by createReviewMarker; one regex, or several wrapped in angle brackets, each
     * highlighted in its own colour.
     */
    private JTextField jtfReviewRegex;

    /**
     * Query for BooleanSentenceFinder; a blank field does not start a filtered search.
     */
    private JTextField jtfBooleanSearch;

    private JButton jbLoadReviewsByDataset;

    private JButton jbAddTag;

    private JButton jbRemoveTag;

    private JButton jbCreateTag;

    private JButton jbApplyTagFilter;

    private JButton jbApplyReviewRegex;

    private JButton jbRenameTag;

    private JButton jbShowTagReviews;

    private JButton jbExportTagReviews;

    private JButton jbDeleteTag;

    private JButton jbBooleanSearch;

    private JButton jbInfoSearch;

    private JButton jbInfoMarker;

    private JButton jbInfoFilter;

    private JButton jbExportSelectedReviews;

    private JButton jbExportTags;

    private JButton jbTagOverlapping;

    private JButton jbInterraterReliability;

    private JPanel jpTagAvailable;
    private JPanel jpTags;
    private JPanel mainPanel;
    private JPanel sidePanel;

    // paging
    private JButton jbPagePrev;
    private JButton jbPageNext;
    private JButton jbPageConfig;
    private JButton jbPageFirst;
    private JButton jbPageLast;
    private JTextField jtfPage;
    private JLabel jlabMaxPage;

    /**
     * References to the three help windows, set when a help button opens one and cleared in
     * windowClosed.
     */
    private JFrame jfInfoSearch = null;
    private JFrame jfInfoMarker = null;
    private JFrame jfInfoFilter = null;

    /**
     * Database access object taken from the global dataset source when the tool is created; every
     * database call in this class goes through it.
     */
    private GenData db = Global.dsDatabase.getGenData();

    /**
     * Id of the review whose text is in the pane; -1 until a review with content is shown. Generic
     * tags with a negative review id take this value before being stored.
     */
    private int currentReviewId = -1;

    /**
     * Maps tag name to tag id for the tags that passed the current filter. It stays null until the
     * first updateTagTable, which rebuilds it each time; addTagToSelectedReviews resolves names
     * through it.
     */
    private Map<String, Integer> availableTagsInversed = null;

    /**
     * Set once ConnectionUtils.connectDatabase succeeds; tag and review reads check it together
     * with db.
     */
    private boolean connected = false;

    /**
     * Compiled tag filter, or null to list every tag; a regex that fails to compile also resets it
     * to null.
     */
    private Pattern pTagFilter = null;

    /**
     * Marker regexes in the order they were typed; the position picks the highlight colour in
     * updateReviewMarker.
     */
    private List<Pattern> lpReviewRegex = new LinkedList<Pattern>();

    /**
     * Tag ids that the auto-tag combo was last built from. updateTagTable rebuilds the combo only
     * when this set changes, so switching reviews keeps the chosen auto-tag.
     */
    private Set<Integer> currentTags = new HashSet<>();

    /**
     * Styles are static and shared by all instances: styleMain is the base text style, styleTag
     * marks a stored tag span and styleMarker holds the marker colours.
     */
    private static Style styleMain = null;
    private static Style styleTag = null;
    private static Style[] styleMarker = null;

    private final static StyleContext sc = new StyleContext();

    static {
        // Builds the base style from the context default (Arial, 13 pt), then derives the cyan tag
        // style and five marker styles from it, so every highlight keeps the base font.
        Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
        styleMain = sc.addStyle("MainStyle", defaultStyle);
        StyleConstants.setFontFamily(styleMain, "Arial");
        StyleConstants.setFontSize(styleMain, 13);

        styleTag = sc.addStyle("TagStyle", styleMain);
        StyleConstants.setBackground(styleTag, Color.CYAN);

        // All five markers are added under one name; the array, not the context's name lookup, is
        // what keeps the five distinct styles reachable.
        styleMarker = new Style[5];
        styleMarker[0] = sc.addStyle("MarkerStyle", styleMain);
        StyleConstants.setBackground(styleMarker[0], Color.GREEN.brighter());
        styleMarker[1] = sc.addStyle("MarkerStyle", styleMain);
        StyleConstants.setBackground(styleMarker[1], Color.RED.brighter());
        styleMarker[2] = sc.addStyle("MarkerStyle", styleMain);
        StyleConstants.setBackground(styleMarker[2], Color.BLUE.brighter());
        styleMarker[3] = sc.addStyle("MarkerStyle", styleMain);
        StyleConstants.setBackground(styleMarker[3], Color.YELLOW.brighter());
        styleMarker[4] = sc.addStyle("MarkerStyle", styleMain);
        StyleConstants.setBackground(styleMarker[4], Color.MAGENTA.brighter());
    }

    /**
     * Maps tag name to its shortcut key. The same map instance is handed to tmAvailableTags in
     * initGUI, so changes made by addTagKeymapping and removeTagKeymapping are seen by that model.
     */
    private Map<String, KeyStroke> keyMap = new HashMap<>();

    /**
     * Only builds the interface; no database connection is made until a load, search or dialog
     * action needs one.
     */
    public ReviewTaggingTool() {
        initGUI();
    }

    /**
     * Lays out the review list with its page bar above the review pane in a vertical split inside
     * mainPanel, and puts ordering, loading, auto-tag, tag filter and the tag table with its
     * buttons into sidePanel. It registers this instance as listener everywhere, so all events end
     * up in the callbacks below.
     */
    private void initGUI() {
        this.mainPanel = new JPanel(new GridBagLayout());
        this.jpmReviewTags = new JPopupMenu();
        this.jpmKeymappings = new JPopupMenu();

        this.jrbOrderID = new JRadioButton("Order by ID");
        this.jrbOrderHash = new JRadioButton("Random Order");
        // The group makes the two orders exclusive; updatePage passes jrbOrderHash.isSelected() to
        // the page query as its random-order flag.
        ButtonGroup bgOrder = new ButtonGroup();
        bgOrder.add(jrbOrderID);
        bgOrder.add(jrbOrderHash);
        jrbOrderID.setSelected(true);

        // paging
        JPanel jpPage = new JPanel(new GridBagLayout());
        // page
        ImageIcon imPageFirst = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_fast_backward.png"));
        // Icons are scaled to 20 by 20 pixels so the page buttons stay small beside the page
        // field.
        imPageFirst.setImage(imPageFirst.getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH));
        ImageIcon imPagePrev = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_backward.png"));
        imPagePrev.setImage(imPagePrev.getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH));
        ImageIcon imPageNext = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_forward.png"));
        imPageNext.setImage(imPageNext.getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH));
        ImageIcon imPageLast = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_fast_forward.png"));
        imPageLast.setImage(imPageLast.getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH));

        this.jbPageFirst = new JButton("", imPageFirst);
        this.jbPagePrev = new JButton("", imPagePrev);
        this.jbPageNext = new JButton("", imPageNext);
        this.jbPageLast = new JButton("", imPageLast);
        this.jbPageConfig = new JButton();
        this.jbPageFirst.addActionListener(this);
        this.jbPagePrev.addActionListener(this);
        this.jbPageNext.addActionListener(this);
        this.jbPageLast.addActionListener(this);
        this.jbPageConfig.addActionListener(this);
        ImageIcon imSettings = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_settings.png"));
        imSettings.setImage(imSettings.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH));
        this.jbPageConfig.setIcon(imSettings);
        this.jbPageConfig.setToolTipText("edit page size");

        // The key listener filters what can be typed here and turns Enter into a page jump; see
        // keyPressed.
        this.jtfPage = new JTextField(page_current);
        this.jtfPage.setEditable(true);
        this.jtfPage.setPreferredSize(new Dimension(50, 1));
        this.jtfPage.setHorizontalAlignment(JTextField.RIGHT);
        this.jtfPage.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        this.jtfPage.addKeyListener(this);

        // Rewritten with the page count whenever loadReviewsByDataset or a page size change counts
        // the reviews.
        this.jlabMaxPage = new JLabel("of " + page_max);
        this.jlabMaxPage.setPreferredSize(new Dimension(50, 1));
        this.jlabMaxPage.setHorizontalAlignment(JLabel.CENTER);

        JLabel jlabPageText = new JLabel("Page: ");
        LayoutUtils.addComponent(jpPage, jlabPageText, 0, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPageFirst, 1, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPagePrev, 2, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jtfPage, 3, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jlabMaxPage, 4, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPageNext, 5, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPageLast, 6, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPageConfig, 7, 0, 1, 1, 0.0, 0.0, new Insets(0, 5, 0, 20));

        ImageIcon iconInfo = new ImageIcon(ResourceUtils.getResourceURL("images/icons/info.png"));
        iconInfo.setImage(iconInfo.getImage().getScaledInstance(15, 15, java.awt.Image.SCALE_SMOOTH));
        this.jbInfoFilter = new JButton(iconInfo);
        this.jbInfoFilter.addActionListener(this);
        this.jbInfoMarker = new JButton(iconInfo);
        this.jbInfoMarker.addActionListener(this);
        this.jbInfoSearch = new JButton(iconInfo);
        this.jbInfoSearch.addActionListener(this);

        // The decorator lets the user pick a tag by typing its name. The item listener does
        // nothing, because updateReview reads the selected item each time a review is shown.
        this.jcbAutoTag = new JComboBox(new DefaultComboBoxModel());
        this.jcbAutoTag.addItemListener(this);
        AutoCompleteDecorator.decorate(this.jcbAutoTag);

        ImageIcon imLoadReviews = new ImageIcon(ResourceUtils.getResourceURL("images/icons/folder_open.png"));
        imLoadReviews.setImage(imLoadReviews.getImage().getScaledInstance(20, 20, java.awt.Image.SCALE_SMOOTH));
        this.jbLoadReviewsByDataset = new JButton("<html><b>Load Reviews</b></html>", imLoadReviews);
        this.jbAddTag = new JButton("<html><center>Add Tag to<br/>selected reviews</center></html>");
        this.jbRemoveTag = new JButton("Remove Tag");
        this.jbCreateTag = new JButton("Create Tag");
        this.jbRenameTag = new JButton("Rename Tag");
        this.jbShowTagReviews = new JButton("Show Reviews");
        this.jbExportTagReviews = new JButton("<html>Export Reviews<br/>with selected Tag</html>");
        this.jbExportSelectedReviews = new JButton("Export Selected Reviews");
        this.jbDeleteTag = new JButton("Delete Tag");
        this.jbExportTags = new JButton("Export Tag list");
        this.jbTagOverlapping = new JButton("Tag Overlapping");
        this.jbInterraterReliability = new JButton("Interrater Reliability");
        this.jbLoadReviewsByDataset.addActionListener(this);
        this.jbAddTag.addActionListener(this);
        this.jbRemoveTag.addActionListener(this);
        this.jbCreateTag.addActionListener(this);
        this.jbRenameTag.addActionListener(this);
        this.jbShowTagReviews.addActionListener(this);
        this.jbExportTagReviews.addActionListener(this);
        this.jbDeleteTag.addActionListener(this);
        this.jbExportSelectedReviews.addActionListener(this);
        this.jbExportTags.addActionListener(this);
        this.jbTagOverlapping.addActionListener(this);
        this.jbInterraterReliability.addActionListener(this);

        // The logical style at offset 0 sets the base font for text inserted later.
        this.doc = new DefaultStyledDocument(sc);
        doc.setLogicalStyle(0, styleMain);
        jtpReview = new JTextPane(doc);
        // Read-only, yet selection still matters: addTag stores the selected character range as
        // the span of a new tag mapping.
        jtpReview.setEditable(false);
        jtpReview.addMouseListener(this);

        jtpReview.addHyperlinkListener(this);

        jxtMeta = new JXTable();
        jspMeta = new JScrollPane(jxtMeta);
        jspMeta.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jspMeta.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jspMeta.setPreferredSize(new Dimension(800, 100));
        jxcpMeta = new JXTaskPane("metadata");
        jxcpMeta.setCollapsed(true);
        jxcpMeta.getContentPane().setLayout(new BorderLayout());
        jxcpMeta.getContentPane().add(jspMeta, BorderLayout.CENTER);

        // keep the selection visible even when the text pane loses the focus
        DefaultCaret caret = new DefaultCaret() {
            @Override
            public void setSelectionVisible(boolean vis) {
                // addTag reads this selection after the user clicks the popup menu or another
                // control, so keeping it painted shows which span would be stored.
                super.setSelectionVisible(true);
            }
        };
        jtpReview.setCaret(caret);

        JScrollPane jspReview = new JScrollPane(jtpReview, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel jpSub = new JPanel(new BorderLayout());
        jpSub.add(jxcpMeta, BorderLayout.NORTH);
        jpSub.add(jspReview, BorderLayout.CENTER);

        JLabel jlabReviewRegex = new JLabel("Review Marker: ");
        this.jtfReviewRegex = new JTextField();
        this.jbApplyReviewRegex = new JButton("Apply");
        this.jbApplyReviewRegex.addActionListener(this);
        JPanel jpReview = new JPanel(new GridBagLayout());
        JPanel jpReviewRegex = new JPanel(new GridBagLayout());

        LayoutUtils.addComponent(jpReviewRegex, jlabReviewRegex, 0, 0, 1, 1, 0.0d, 0.0d);
        LayoutUtils.addComponent(jpReviewRegex, this.jtfReviewRegex, 1, 0, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpReviewRegex, this.jbInfoMarker, 2, 0, 1, 1, 0.0d, 0.0d);
        LayoutUtils.addComponent(jpReviewRegex, jbApplyReviewRegex, 3, 0, 1, 1, 0.0d, 0.0d);

        LayoutUtils.addComponent(jpReview, jpSub, 0, 0, 1, 1, 1.0d, 1.0d);
        LayoutUtils.addComponent(jpReview, jpReviewRegex, 0, 1, 1, 1, 1.0d, 0.0d);
        jpReview.setBorder(BorderFactory.createTitledBorder("Review"));

        // Its action events also reach actionPerformed, which branches on the event source.
        this.tmReviewList = new ReviewHeaderTableModel();
        this.tmReviewList.addActionListener(this);
        this.jxtReviewList = new JXTable(tmReviewList);
        this.jxtReviewList.setColumnControlVisible(true);
        // Column 0 is kept narrow and model columns 2 to 5 are hidden; hideAllTagColumns repeats
        // this after each dataset load.
        this.jxtReviewList.getColumnExt(this.jxtReviewList.convertColumnIndexToView(0)).setMaxWidth(80);
        this.jxtReviewList.getColumnExt(this.jxtReviewList.convertColumnIndexToView(0)).setWidth(50);
        this.jxtReviewList.getColumnExt(this.jxtReviewList.convertColumnIndexToView(2)).setVisible(false);
        this.jxtReviewList.getColumnExt(this.jxtReviewList.convertColumnIndexToView(3)).setVisible(false);
        this.jxtReviewList.getColumnExt(this.jxtReviewList.convertColumnIndexToView(4)).setVisible(false);
        this.jxtReviewList.getColumnExt(this.jxtReviewList.convertColumnIndexToView(5)).setVisible(false);
        // Row selection drives valueChanged, which loads the selected review into the text pane.
        this.jxtReviewList.getSelectionModel().addListSelectionListener(this);
        this.jxtReviewList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jspReviewList = new JScrollPane(this.jxtReviewList);
        jspReviewList.setBorder(BorderFactory.createTitledBorder("Review List"));

        // tags
        this.jpTagAvailable = new JPanel(new BorderLayout());
        this.jpTags = new JPanel(new GridBagLayout());
        JPanel jpTagFilter = new JPanel(new GridBagLayout());
        jpTagFilter.setBorder(BorderFactory.createTitledBorder("Filter Tags"));
        this.jtfTagFilterRegex = new JTextField();
        this.jbApplyTagFilter = new JButton("Apply");
        this.jbApplyTagFilter.addActionListener(this);
        this.jcbUseSubmenus = new JCheckBox("Use Nested Tags", true);

        // tmAvailableTags sends its action events to actionPerformed, where a ReviewTag source
        // stores or removes a mapping.
        tmAvailableTags = new ReviewTagTableModel();
        tmAvailableTags.addActionListener(this);
        tmAvailableTags.setKeyMap(keyMap);
        jxtAvailableTags = new JXTable(tmAvailableTags);
        jxtAvailableTags.getColumnModel().getColumn(1).setMaxWidth(35);
        jxtAvailableTags.getColumnModel().getColumn(4).setMaxWidth(60);
        // Model column 0 is hidden here and is also the column passed to TableData in
        // exportTagList.
        jxtAvailableTags.getColumnExt(this.jxtAvailableTags.convertColumnIndexToView(0)).setVisible(false);
        JScrollPane jspTagAvailable = new JScrollPane(jxtAvailableTags);

        // Single selection, because rename, delete, show, export, remove and updateTagMark each
        // read exactly one selected tag row.
        jxtAvailableTags.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jxtAvailableTags.addMouseListener(this);
        jxtAvailableTags.getSelectionModel().addListSelectionListener(this);

        JPanel jpButtonsNorth = new JPanel(new GridBagLayout());
        LayoutUtils.addComponent(jpButtonsNorth, this.jbCreateTag, 0, 0, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbRenameTag, 0, 1, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbDeleteTag, 0, 2, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbShowTagReviews, 0, 3, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbAddTag, 0, 4, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbExportTagReviews, 0, 5, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbExportTags, 0, 6, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbTagOverlapping, 0, 7, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpButtonsNorth, this.jbInterraterReliability, 0, 8, 1, 1, 1.0d, 0.0d);

        this.jpTagAvailable.add(jspTagAvailable, BorderLayout.CENTER);
        this.jpTagAvailable.add(jpButtonsNorth, BorderLayout.SOUTH);
        this.jpTagAvailable.setBorder(BorderFactory.createTitledBorder("Available Tags"));
        LayoutUtils.addComponent(jpTagFilter, this.jtfTagFilterRegex, 0, 0, 2, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpTagFilter, this.jbInfoFilter, 2, 0, 1, 1, 0.0d, 0.0d);
        LayoutUtils.addComponent(jpTagFilter, this.jcbUseSubmenus, 0, 1, 1, 1, 0.0d, 0.0d);
        LayoutUtils.addComponent(jpTagFilter, this.jbApplyTagFilter, 1, 1, 2, 1, 1.0d, 0.0d);

        JPanel jpAutoTag = new JPanel(new GridBagLayout());
        jpAutoTag.setBorder(BorderFactory.createTitledBorder("Auto Tag"));
        LayoutUtils.addComponent(jpAutoTag, jcbAutoTag, 0, 0, 1, 1, 1.0d, 0.0d);

        LayoutUtils.addComponent(jpTags, this.jrbOrderID, 0, 0, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpTags, this.jrbOrderHash, 1, 0, 1, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpTags, this.jbLoadReviewsByDataset, 0, 1, 2, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpTags, jpAutoTag, 0, 2, 2, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpTags, jpTagFilter, 0, 3, 2, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpTags, this.jpTagAvailable, 0, 4, 2, 1, 0.5d, 1.0d);

        JPanel jpReviewList = new JPanel(new GridBagLayout());
        // The page bar goes in grid row 3, below the list in row 1 and the export button in row 2.
        LayoutUtils.addComponent(jpReviewList, jpPage, 0, 3, 2, 1, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpReviewList, jspReviewList, 0, 1, 1, 1, 1.0d, 1.0d);
        LayoutUtils.addComponent(jpReviewList, this.jbExportSelectedReviews, 0, 2, 1, 1, 0.0d, 0.0d);

        this.sidePanel = new JPanel(new BorderLayout());
        this.sidePanel.add(jpTags, BorderLayout.CENTER);

        this.jtfBooleanSearch = new JTextField();
        this.jbBooleanSearch = new JButton("Search");
        this.jbBooleanSearch.addActionListener(this);

        this.jcbSearchTarget = new JComboBox<>();
        this.jcbSearchTarget.addItem(SEARCH_TARGET_CONTENT);
        this.jcbSearchTarget.addItem(SEARCH_TARGET_TITLE);
        this.jcbSearchTarget.setSelectedItem(SEARCH_TARGET_CONTENT);

        JPanel jpBooleanSearch = new JPanel(new GridBagLayout());
        jpBooleanSearch.setBorder(BorderFactory.createTitledBorder("Search"));
        LayoutUtils.addComponent(jpBooleanSearch, this.jtfBooleanSearch, 0, 0, 1, 2, 1.0d, 0.0d);
        LayoutUtils.addComponent(jpBooleanSearch, this.jcbSearchTarget, 1, 0, 1, 1, 0.0d, 0.0d);
        LayoutUtils.addComponent(jpBooleanSearch, this.jbBooleanSearch, 2, 0, 1, 1, 0.0d, 0.0d);
        LayoutUtils.addComponent(jpBooleanSearch, this.jbInfoSearch, 2, 1, 1, 1, 0.0d, 0.0d);

        // The listener on this split pane keeps the resize weight equal to the divider's relative
        // position; see propertyChange.
        this.jsplitMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, jpReviewList, jpReview);
        this.jsplitMain.addPropertyChangeListener(this);
        this.jsplitMain.setDividerLocation(250);
        LayoutUtils.addComponent(this.mainPanel, this.jsplitMain, 0, 1, 1, 1, 1.0d, 1.0d);
        // Called last because the arrow-key actions keep a reference to jxtReviewList, which must
        // already exist.
        createReviewListKeyMappings();
        createKeymappingPopupMenu();
    }

    /**
     * Binds the Up and Down keys, while the review text has focus, to actions that move the
     * selection of jxtReviewList. The selection change then loads the next or previous review
     * through valueChanged, so the user can step through reviews without leaving the text.
     */
    private void createReviewListKeyMappings() {
        // Add InputMap and Action for Down-Key
        this.jtpReview.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "selectNextRow");
        this.jtpReview.getActionMap()
                .put("selectNextRow", new ReviewListAction("selectNextRow", 0, 1, this.jxtReviewList));

        // Add InputMap and Action for Up-Key
        this.jtpReview.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "selectPreviousRow");
        this.jtpReview.getActionMap()
                .put("selectPreviousRow", new ReviewListAction("selectPreviousRow", 0, -1, this.jxtReviewList));
    }

    /**
     * Builds the ActionMap key for a shortcut from the key code and modifiers; for a plain A key
     * (code 65, no modifiers) it yields "toggleTag_65_0".
     */
    private static String createToggleTagActionString(KeyStroke ks) {
        return new StringBuilder(TOGGLE_TAG).append('_').append(ks.getKeyCode()).append('_').append(ks.getModifiers()).toString();
    }

    /**
     * Binds a key to toggling a tag on the current review. If the key already toggles another tag,
     * that tag's mapping is removed first. Then the InputMap entry, the action and keyMap are set.
     * A null key leaves everything unchanged.
     */
    private void addTagKeymapping(String tag, KeyStroke ks) {
        // create any action and InputMap for this tag
        if (ks == null) {
            return;
        }
        String actionCommand = createToggleTagActionString(ks);
        Action action = jtpReview.getActionMap().get(actionCommand);
        if (action != null) {
            // action already existing, i.e. there might already a keymapping assigned to these keyStroke
            // --> remove keymapping
            UIAction ua = (UIAction) action;
            String overwrittenTag = ua.getName();
            removeTagKeymapping(overwrittenTag);
        }
        jtpReview.getInputMap(JComponent.WHEN_FOCUSED).put(ks, actionCommand);
        // The action keeps only the tag name and resolves the tag through toggleReviewTag when the
        // key is pressed, so it acts on whichever review is current then.
        this.jtpReview.getActionMap().put(actionCommand, new UIAction(tag) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ReviewTaggingTool.this.toggleReviewTag(getName());
            }
        });

        this.keyMap.put(tag, ks);
    }

    /**
     * Looks up the tag's key in keyMap and removes the InputMap entry, the action and the map
     * entry. A tag without a key, or a null tag, leaves everything unchanged.
     */
    private void removeTagKeymapping(String tag) {
        if (tag == null) {
            return;
        }
        KeyStroke ks = this.keyMap.get(tag);
        if (ks == null) {
            return;
        }
        String actionCommand = createToggleTagActionString(ks);
        jtpReview.getInputMap(JComponent.WHEN_FOCUSED).remove(ks);
        jtpReview.getActionMap().remove(actionCommand);

        this.keyMap.remove(tag);
    }

    /**
     * Connects to the selected schema on every call and marks the tool connected. With a null
     * dataset it only resets the list title. Otherwise it counts the dataset's reviews, stores the
     * dataset for paging, computes the page count and shows page 1.
     */
    private void loadReviewsByDataset(JsonDataset d) {
        if (this.db == null) {
            return;
        }

        if (!ConnectionUtils.connectDatabase(this.db, Global.dsDatabase.getSelectedSchema())) {
            return;
        }
        this.connected = true;

        if (this.db == null || !this.connected) {
            return;
        }

        if (d == null) {
            this.jspReviewList.setBorder(BorderFactory.createTitledBorder("review list"));
            return;
        }

        // A negative count is taken as failure; the previous dataset and page state then stay as
        // they were.
        int nbReviews = this.db.getNumberOfReviewsInDataset(d);
        if (nbReviews >= 0) {
            this.pageDataset = d;
            // Pages are count / PAGE_SIZE, at least 1, plus one for a partial last page. With
            // PAGE_SIZE 1000: 2500 reviews give 2 + 1 = 3 pages, 1000 give 1, 500 give max(1, 0) =
            // 1, and 0 reviews still give 1 page.
            this.page_max = Math.max(1, nbReviews / PAGE_SIZE);
            if ((nbReviews % PAGE_SIZE) > 0 && nbReviews > PAGE_SIZE) {
                this.page_max++;
            }
            this.page_current = 1;
            updatePage(false);
            this.jlabMaxPage.setText("of " + Integer.toString(this.page_max));
            this.jspReviewList.setBorder(BorderFactory.createTitledBorder("review list: " + nbReviews + " reviews"));
        }
    }

    /**
     * Fetches the page at page_current from pageDataset and puts it into the review list. With
     * pageSizeChanged it first recounts the dataset with the new PAGE_SIZE and goes back to page
     * 1. Without a dataset or page count it only resets both counters to 0.
     */
    private void updatePage(boolean pageSizeChanged) {
        if (this.pageDataset == null || this.page_max <= 0) {
            this.page_current = 0;
            this.page_max = 0;
            return;
        }

        if (pageSizeChanged) {
            int nbReviews = this.db.getNumberOfReviewsInDataset(this.pageDataset);
            // The recount uses the same rule as loadReviewsByDataset, so the page count stays
            // consistent after a size change.
            if (nbReviews >= 0) {
                this.page_max = Math.max(1, nbReviews / PAGE_SIZE);
                if ((nbReviews % PAGE_SIZE) > 0 && nbReviews > PAGE_SIZE) {
                    this.page_max++;
                }
                this.page_current = 1;
                this.jlabMaxPage.setText("of " + Integer.toString(this.page_max));
            }
        }

        // check bounds
        if (this.page_current <= 0) {
            // A value of 0 or less (after a page field or button action) becomes page 1; a value
            // above page_max becomes the last page.
            this.page_current = 1;
        } else if (this.page_current > this.page_max) {
            this.page_current = this.page_max;
        }
        // After the clamp above and the early return for page_max <= 0, the requested page lies in
        // 1..page_max. The order flag is read from the radio buttons at each call, so switching
        // the order takes effect on the next page load.
        List<ReviewHeader> rh = this.db.getReviewHeaderPageByDataset(this.pageDataset, this.page_current, PAGE_SIZE, this.jrbOrderHash.isSelected());
        // A failed query yields an empty list so the table is cleared instead of keeping stale
        // rows.
        if (rh == null) {
            rh = new ArrayList<ReviewHeader>(0);
        }
        // Writing the clamped number back replaces whatever was typed in the page field.
        this.jtfPage.setText(Integer.toString(this.page_current));
        this.tmReviewList.setData(rh);
    }

    /**
     * Rebuilds the auto-tag combo with the placeholder first and then every non-null tag. It
     * restores the previous choice by tag id, not by object, because the tag objects are new after
     * a reload. If the chosen tag is gone, it falls back to the placeholder. Synchronized because
     * updateTagTable, which calls it, also runs on the worker threads started by actionPerformed.
     */
    private synchronized void updateAutoTags(List<ReviewTag> tags) {
        Object selectedItem = this.jcbAutoTag.getSelectedItem();
        ReviewTag selectedTag = selectedItem instanceof ReviewTag ? (ReviewTag) selectedItem : null;
        DefaultComboBoxModel dcbm = (DefaultComboBoxModel) this.jcbAutoTag.getModel();
        dcbm.removeAllElements();
        dcbm.addElement(STR_NO_AUTOTAG);

        boolean found = false;
        for (ReviewTag rt : tags) {
            if (rt == null) {
                continue;
            }
            // The new object replaces the old one so the combo selects the refreshed instance.
            if (selectedTag != null && selectedTag.getTagId() == rt.getTagId()) {
                found = true;
                selectedTag = rt;
            }
            dcbm.addElement(rt);
        }
        if (found) {
            this.jcbAutoTag.setSelectedItem(selectedTag);
        } else {
            this.jcbAutoTag.setSelectedItem(STR_NO_AUTOTAG);
        }
    }

    /**
     * Rebuilds the tag table, the tag popup menu and, when the tag set changed, the auto-tag
     * combo. The tags come from the database (updateAvailableTags) or from the table's current
     * rows. They are filtered by the tag regex. With updateReviewTags, the tags of currentReviewId
     * are marked as selected and carry their stored span.
     */
    private void updateTagTable(boolean updateAvailableTags, boolean updateReviewTags) {
        List<ReviewTag> tags = null;
        Set<Integer> cleanedTagSet = new HashSet<Integer>();

        if (updateAvailableTags) {
            // this.connected means here: connected to database
            if (this.db != null && this.connected) {
                tags = this.db.getReviewTagMapping();
            }
        } else {
            // Reusing the table rows avoids a database query, but those objects may have been
            // changed by earlier calls; the reset below handles that.
            tags = this.tmAvailableTags.getData();
        }
        // A disconnected tool has no tags to show, so the table is left as it is.
        if (tags == null) {
            return;
        }

        String filter = this.jtfTagFilterRegex.getText();

        // create filter text regex
        try {
            if (filter == null || filter.trim().length() == 0) {
                this.pTagFilter = null;
            } else {
                // Compiled here, so the filter field is re-read on every refresh and not only when
                // Apply is pressed.
                this.pTagFilter = Pattern.compile(filter);
            }
        } catch (Exception e) {
            DialogUtils.showMessageDialog(this.mainPanel,
                    "The regular expression cannot be compiled. Please check the expression:\n" + filter,
                    "Regular Expression Error", JOptionPane.ERROR_MESSAGE);
            // After a bad expression every tag is listed, as with an empty filter.
            this.pTagFilter = null;
        }

        // Keys the current review's stored tags by tag id; each gets selected = true so the table
        // and popup can show it as attached.
        Map<Integer, ReviewTag> map = new HashMap<Integer, ReviewTag>();
        if (updateReviewTags) {
            Collection<ReviewTag> rtags = this.db.getReviewTags(this.currentReviewId);
            if (rtags != null && rtags.size() > 0) {
                for (ReviewTag t : rtags) {
                    if (t == null) {
                        continue;
                    }
                    t.setSelected(true);
                    map.put(t.getTagId(), t);
                }
            }
        }

        List<ReviewTag> cleanedTags = new LinkedList<ReviewTag>();
        cleanedTagSet.clear();
        this.availableTagsInversed = new HashMap<String, Integer>();

        for (ReviewTag rt : tags) {
            // Tags without names are skipped, since the filter, the popup and the name lookup all
            // work on names.
            if (rt == null || rt.getName() == null) {
                continue;
            }
            // skip tags which doesn't match the filter criteria
            if (this.pTagFilter != null) {
                Matcher m = this.pTagFilter.matcher(rt.getName());
                // matches() requires the whole name to fit: the filter "TAG_1" hides "TAG_1_TEST",
                // while "TAG_1.*" lists it.
                if (!m.matches()) {
                    continue;
                }
            }
            // we need a tag which can be added to multiple reviews.
            // this is only possible if there is no link between a tag and a review.
            // so we use a negative review_id.
            rt.setReviewId(-1);
            // Clearing selection and span here keeps flags and ranges from an earlier review from
            // showing on reused objects.
            rt.setSelected(false);
            rt.setIdxStart(0);
            rt.setIdxEnd(0);

            // When the current review carries this tag, its own mapping object (selected, with its
            // span) goes into the table instead of the generic one. Only the usage count is copied
            // over from the generic tag.
            if (map != null && map.size() > 0 && map.containsKey(rt.getTagId())) {
                ReviewTag ctp = map.get(rt.getTagId());
                ctp.setTotalCount(rt.getTotalCount());
                cleanedTags.add(ctp);
                cleanedTagSet.add(rt.getTagId());
            } else {
                cleanedTags.add(rt);
                cleanedTagSet.add(rt.getTagId());
            }
            // Only tags that passed the filter are entered, so a filtered-out name cannot be
            // resolved by addTagToSelectedReviews.
            this.availableTagsInversed.put(rt.getName(), rt.getTagId());
        }
        if (cleanedTags != null) {
            // Comparing id sets, not objects, means the combo is rebuilt only when tags were
            // created, deleted or filtered differently.
            boolean changed = !cleanedTagSet.equals(this.currentTags);
            if (changed) {
                this.currentTags = cleanedTagSet;
                updateAutoTags(cleanedTags);
            }
            // The popup is rebuilt on every call because its check marks follow the current
            // review's selected flags.
            createPopupMenu(cleanedTags);
            this.tmAvailableTags.clearData();
            this.tmAvailableTags.setData(cleanedTags);
        }

        // The review list is repainted later on the event thread, because this method also runs on
        // worker threads.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ReviewTaggingTool.this.jxtReviewList.updateUI();
            }
        });
    }

    /**
     * Loads the review selected in the list. It fills the metadata table with URL, source, date
     * and the sorted extra metadata. It replaces the text, reapplies the marker highlights, and
     * then either stores the chosen auto-tag on this review or only refreshes the tag table for
     * it. A missing connection, no selection or a negative id leaves everything as it is.
     */
    private void updateReview() {
        if (this.db == null || !this.connected) {
            return;
        }

        int row = this.jxtReviewList.getSelectedRow();
        if (row < 0) {
            return;
        }
        // The view row must be mapped to the model, because sorting the JXTable changes the order
        // of the rows on screen.
        row = this.jxtReviewList.convertRowIndexToModel(row);
        if (row < 0) {
            return;
        }
        ReviewHeader rh = this.tmReviewList.getData(row);
        if (rh == null || rh.getId() < 0) {
            return;
        }

        Review r = this.db.getReviewByID(rh.getId());
        List<List<Object>> metadata = new LinkedList<List<Object>>();
        List<Object> tableRow;
        tableRow = new ArrayList<Object>();
        tableRow.add("URL:");
        tableRow.add(r.getUrl());
        metadata.add(tableRow);
        tableRow = new ArrayList<Object>();
        tableRow.add("Source:");
        tableRow.add(r.getSource());
        metadata.add(tableRow);
        tableRow = new ArrayList<Object>();
        tableRow.add("Date:");
        tableRow.add(r.getDate());
        metadata.add(tableRow);

        Map<String, Object> meta = this.db.getReviewMetadata(rh.getId());
        if (meta != null && meta.size() > 0) {
            List<String> metaNames = new ArrayList<>(meta.keySet());
            // Extra metadata names are sorted so their order is stable from one review to the
            // next.
            Collections.sort(metaNames);
            for (String metaName : metaNames) {
                Object data = meta.get(metaName);
                if (data instanceof Long) {
                    // Long values are shown as dates, read as milliseconds since the epoch; for
                    // example 0 becomes the first day of 1970 (UTC).
                    data = new Date((Long) data);
                }
                tableRow = new ArrayList<Object>();
                tableRow.add(metaName);
                tableRow.add(data);
                metadata.add(tableRow);
            }
        }

        ObjectListTableModel tm = new ObjectListTableModel(metadata, new String[] { "name", "data" });
        this.jxtMeta.setModel(tm);
        this.jxtMeta.getColumnModel().getColumn(0).setMaxWidth(150);
        this.jxtMeta.getColumnModel().getColumn(1).setMaxWidth(650);
        this.jspMeta.setPreferredSize(new Dimension(800, 100));
        // The metadata pane is refreshed later on the event thread, because this method also runs
        // from worker threads.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ReviewTaggingTool.this.jspMeta.updateUI();
            }
        });

        // A review without text leaves the previous text and currentReviewId in place, so tagging
        // still targets the review last shown.
        if (r == null || r.getContent() == null || r.getContent().trim().length() == 0) {
            return;
        }
        this.currentReviewId = r.getId();

        try {
            // The document text is replaced, not appended to, and the new text gets the base style
            // so no highlight from the previous review remains.
            this.doc.remove(0, doc.getLength());
            this.doc.insertString(0, r.getContent(), styleMain);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        // Caret at 0 scrolls to the start of the new review and clears any selection, so an
        // auto-tag below is stored with span 0..0.
        this.jtpReview.setCaretPosition(0);

        Object autoTag = this.jcbAutoTag.getSelectedItem();
        this.jxtMeta.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        updateReviewMarker();

        // The text must be loaded first, because addTag does nothing while the text pane is empty.
        // The auto-tag's review id is set to this review, and addTag then refreshes the table
        // itself.
        if (autoTag instanceof ReviewTag) {
            ReviewTag rt = (ReviewTag) autoTag;
            rt.setReviewId(rh.getId());
            addTag(rt);
        } else {
            updateTagTable(false, true);
        }
    }

    /**
     * Rebuilds lpReviewRegex from the marker field, case-insensitive. Text containing both '<' and
     * '>' is split on runs of those characters into several patterns: "<price><cheap>" gives
     * "price" in green and "cheap" in red. Any other text is one pattern. A compile error shows a
     * dialog and clears every marker. The review is then reloaded so the markers are drawn on
     * fresh text.
     */
    private void createReviewMarker() {
        String marker = this.jtfReviewRegex.getText();
        try {
            this.lpReviewRegex.clear();
            if (marker != null && marker.trim().length() > 0) {
                if (!marker.contains("<") || !marker.contains(">")) {
                    Pattern p = Pattern.compile(marker, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                    this.lpReviewRegex.add(p);
                } else {
                    // Splitting "<price><cheap>" yields "", "price", "cheap"; the blank leading
                    // part is skipped below.
                    String[] split = marker.split("[<>]+");
                    if (split == null) {
                        return;
                    }
                    for (String pat : split) {
                        if (pat == null || pat.trim().length() == 0) {
                            continue;
                        }
                        Pattern p = Pattern.compile(pat, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        this.lpReviewRegex.add(p);
                    }
                }
            }
        } catch (Exception e) {
            DialogUtils.showMessageDialog(this.mainPanel,
                    "The regular expression cannot be compiled. Please check the expression:\n" + marker,
                    "Regular Expression Error", JOptionPane.ERROR_MESSAGE);
            this.lpReviewRegex.clear();
        }
        updateReview();
    }

    /**
     * Rebuilds the right-click tag menu. In nested mode each name is split on underscores: "A_B_C"
     * creates submenus A and A_B and puts a check item "C" inside A_B. Single-child chains are
     * then collapsed and each level is sorted. In flat mode every tag becomes one plain item.
     * Items carry the full tag name, which toggleReviewTag uses.
     */
    private void createPopupMenu(List<ReviewTag> tags) {
        this.jpmReviewTags.removeAll();
        if (tags == null) {
            return;
        }
        if (this.jcbUseSubmenus.isSelected()) {
            Map<List<String>, JMenu> menuMap = new HashMap<>();

            for (ReviewTag rt : tags) {
                String tag = rt.getName();
                // Runs of underscores count as one separator, so "A__B" splits like "A_B".
                String[] tagParts = tag.split("[_]+");
                if (tagParts == null) {
                    continue;
                }
                List<String> parts = Arrays.asList(tagParts);

                for (int i = 0; i < parts.size(); i++) {
                    // The key is the path up to this part; menus are looked up by path so that
                    // equal part names under different parents stay separate.
                    List<String> key = parts.subList(0, i + 1);

                    if (i + 1 == parts.size()) {
                        // final part
                        // create a JCheckBoxMenuItem here
                        JCheckBoxMenuItem jmi = new JCheckBoxMenuItem(parts.get(i), rt.isSelected());
                        // The item's name holds the full tag name, since its text is only the last
                        // part.
                        jmi.setActionCommand("TOGGLE_TAG");
                        jmi.setName(tag);
                        jmi.addActionListener(this);
                        if (i == 0) {
                            this.jpmReviewTags.add(jmi);
                        } else {
                            List<String> parentKey = parts.subList(0, i);
                            // The parent path was put into menuMap while handling part i - 1 of
                            // this same tag, so the lookup finds it.
                            JMenu jmParent = menuMap.get(parentKey);
                            jmParent.add(jmi);
                        }
                    } else {
                        // we want to create a submenu here
                        // there should already be one ...
                        JMenu jm = menuMap.get(key);
                        if (jm == null) {
                            // ... but if there isn't, create it
                            jm = new JMenu(parts.get(i));
                        }
                        // Under AWT container rules, adding a reused menu again moves it instead
                        // of adding a second copy.
                        if (i == 0) {
                            // the first part is added into the root menu
                            this.jpmReviewTags.add(jm);
                        } else {
                            // find parent menu to add this child
                            List<String> parentKey = parts.subList(0, i);
                            JMenu jmParent = menuMap.get(parentKey);
                            jmParent.add(jm);
                        }
                        menuMap.put(key, jm);
                    }
                }
            }
            // Collapsing runs before sorting because it replaces menus and adds the replacements
            // at the end of their parent.
            cleanUpSubmenus(this.jpmReviewTags);
            orderComponents(this.jpmReviewTags);
        } else {
            for (ReviewTag rt : tags) {
                String tag = rt.getName();
                JMenuItem jmi = new JMenuItem(tag);
                jmi.setActionCommand("TOGGLE_TAG");
                jmi.setName(tag);
                jmi.addActionListener(this);
                this.jpmReviewTags.add(jmi);
            }
        }
    }

    /**
     * Both entries act on tagUnderMouse, which mouseClicked sets before it shows this menu.
     */
    private void createKeymappingPopupMenu() {
        JMenuItem jmi;
        jmi = new JMenuItem("Assign key");
        jmi.setActionCommand("ASSIGN_KEY");
        jmi.addActionListener(this);
        this.jpmKeymappings.add(jmi);
        jmi = new JMenuItem("Remove key");
        jmi.setActionCommand("REMOVE_KEY");
        jmi.addActionListener(this);
        this.jpmKeymappings.add(jmi);
    }

    /**
     * Sorts the children of a menu container by text and recurses into each child. A plain item
     * has no components, which ends the recursion. A JMenu is read through getMenuComponents
     * because its items live in its own popup.
     */
    private void orderComponents(Container c) {
        if (c == null) {
            return;
        }
        Component[] list = null;
        if (c instanceof JMenu) {
            list = ((JMenu) c).getMenuComponents();
        } else {
            list = c.getComponents();
        }

        List<JMenuItem> ordered = orderItems(list);
        c.removeAll();
        for (JMenuItem jmi : ordered) {
            orderComponents(jmi);
            c.add(jmi);
        }
    }

    /**
     * Every component must be a JMenuItem or this cast throws; the menus built above contain only
     * menus and items. Sorting uses String.compareTo, so it is case-sensitive: "Zeta" sorts before
     * "alpha".
     */
    private List<JMenuItem> orderItems(Component[] source) {
        List<JMenuItem> result = new LinkedList<JMenuItem>();

        for (Component c : source) {
            JMenuItem jmi = (JMenuItem) c;
            result.add(jmi);
        }

        Collections.sort(result, new Comparator<JMenuItem>() {
            @Override
            public int compare(JMenuItem jmi1, JMenuItem jmi2) {
                return jmi1.getText().compareTo(jmi2.getText());
            }
        });
        return result;
    }

    /**
     * Collapses submenus that hold a single child into their parent. With only the tag "A_B_X",
     * menu A holds only menu B, so both merge into menu "A_B" holding X. On the rescan, "A_B"
     * holds only the item X and is replaced by an item "A_B_X". Menus with several children are
     * processed recursively.
     */
    private void cleanUpSubmenus(Container menu) {
        boolean redo = false;
        Component[] childs = null;
        if (menu instanceof JMenu) {
            childs = ((JMenu) menu).getMenuComponents();
        } else {
            childs = menu.getComponents();
        }
        for (Component child : childs) {
            if (child instanceof JMenu) {
                JMenu jm = (JMenu) child;
                if (jm.getMenuComponents() == null) {
                    continue;
                }
                if (jm.getMenuComponentCount() == 1) {
                    if (jm.getMenuComponents()[0] instanceof JMenu) {
                        JMenu jmSub = (JMenu) jm.getMenuComponents()[0];
                        JMenu jmNew = new JMenu(jm.getText() + "_" + jmSub.getText());
                        for (Component subChild : jmSub.getMenuComponents()) {
                            jmNew.add(subChild);
                        }
                        menu.remove(jm);
                        menu.add(jmNew);
                        redo = true;
                        // The parent's child array read above is stale after the replacement, so
                        // the loop stops and the whole level is scanned again.
                        break;
                    } else if (jm.getMenuComponents()[0] instanceof JMenuItem) {
                        JMenuItem jmiSub = (JMenuItem) jm.getMenuComponents()[0];
                        // The replacement is a plain JMenuItem that keeps the action command and
                        // the full tag name, which is all that toggleReviewTag needs.
                        JMenuItem jmiNew = new JMenuItem(jm.getText() + "_" + jmiSub.getText());
                        jmiNew.setActionCommand(jmiSub.getActionCommand());
                        jmiNew.setName(jmiSub.getName());
                        jmiNew.addActionListener(this);
                        menu.remove(jm);
                        menu.add(jmiNew);
                    }
                } else {
                    cleanUpSubmenus(jm);
                }
            }
        }
        if (redo) {
            cleanUpSubmenus(menu);
        }
    }

    /**
     * Renames the tag selected in the tag table after asking for a new name. The rename is skipped
     * when the answer is cancelled, blank or equal to the old name after trimming. The table is
     * then reloaded from the database.
     */
    private void renameTag() {
        int row = this.jxtAvailableTags.getSelectedRow();
        if (row < 0) {
            return;
        }
        row = this.jxtAvailableTags.convertRowIndexToModel(row);
        ReviewTag rt = this.tmAvailableTags.getData(row);
        if (rt == null) {
            return;
        }
        String tag = rt.getName();
        if (tag == null) {
            return;
        }

        String newName = DialogUtils.showInputDialog(this.mainPanel, "Enter new name of tag '" + tag + "'", tag);
        if (newName == null || newName.trim().length() == 0 || newName.trim().equals(tag)) {
            return;
        }

        this.db.renameReviewTag(tag, newName);
        updateTagTable(true, true);
    }

    /**
     * Deletes the selected tag after a yes/no confirmation; the dialog warns that all mappings of
     * the tag go with it, and the table is then reloaded.
     */
    private void deleteTag() {
        int row = this.jxtAvailableTags.getSelectedRow();
        if (row < 0) {
            return;
        }
        row = this.jxtAvailableTags.convertRowIndexToModel(row);
        ReviewTag rt = this.tmAvailableTags.getData(row);
        if (rt == null) {
            return;
        }
        String tag = rt.getName();
        if (tag == null) {
            return;
        }

        int option = DialogUtils.showConfirmDialog(this.mainPanel, "Do you really want to delete the selected tag\n'"
                + tag + "'\nand all its mappings?", "Delete tag", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != JOptionPane.YES_OPTION) {
            return;
        }

        this.db.deleteReviewTag(tag);
        updateTagTable(true, true);
    }

    /**
     * Loads every review carrying the selected tag into the review list, using a dataset built
     * from the tag name.
     */
    private void showTagReviews(boolean background) {
        int row = this.jxtAvailableTags.getSelectedRow();
        if (row < 0) {
            return;
        }
        row = this.jxtAvailableTags.convertRowIndexToModel(row);
        ReviewTag rt = this.tmAvailableTags.getData(row);
        if (rt == null) {
            return;
        }
        String tag = rt.getName();
        if (tag == null) {
            return;
        }

        Dataset d = new ReviewTagDataset(this.db, tag);
        loadReviewsByDataset(d.getJsonDataset());
    }

    /**
     * Exports the reviews that carry the selected tag into one Excel sheet named after the tag.
     * The suggested file name "tag_reviews_<tag>.xlsx" is passed through cleanFilename first.
     * Cancelling the file chooser, or a tag without reviews, ends the method before anything is
     * written.
     */
    private void exportTagReviews() {
        int ra = this.jxtAvailableTags.getSelectedRow();
        if (ra < 0) {
            return;
        }
        ra = this.jxtAvailableTags.convertRowIndexToModel(ra);
        ReviewTag rt = this.tmAvailableTags.getData(ra);
        if (rt == null) {
            return;
        }
        String tag = rt.getName();
        if (tag == null) {
            return;
        }

        Dataset d = new ReviewTagDataset(this.db, tag);
        if (d == null) {
            return;
        }

        String filename = "tag_reviews_" + tag + ".xlsx";
        filename = StringUtils.cleanFilename(filename);
        File fExport = SwingUiUtils.chooseFile(this.mainPanel, 2, Config.getLastOutputDirectory(), filename, "xlsx");

        if (fExport == null) {
            return;
        }

        List<Review> reviews = this.db.getReviewsInDataset(d.getJsonDataset());

        if (reviews == null || reviews.size() == 0) {
            return;
        }

        // The sheet has one row per review with id, title, date, content, source and URL;
        // exportSelectedReviews uses the same columns.
        String[] columnNames = new String[] { "ID", "title", "date", "content", "source", "URL" };
        TableData td = new TableData(Arrays.asList(columnNames));

        for (Review r : reviews) {
            if (r == null) {
                continue;
            }
            List<Object> row = new LinkedList<Object>();

            row.add(Integer.valueOf(r.getId()));
            row.add(r.getTitle());
            row.add(r.getDate());
            row.add(r.getContent());
            row.add(r.getSource());
            row.add(r.getUrl());
            td.addRow(row);
        }

        td.setName("Tag - " + tag);
        UiExportUtils.exportTableDataToExcelFile(this.db, Collections.singletonList(td), fExport);
        DialogUtils.showMessageDialog(this.mainPanel, "Reviews exported to '" + fExport.getName() + "'.",
                "Reviews exported", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Exports the reviews selected in the list into one Excel sheet named "Selected Reviews". Rows
     * are mapped from view to model, so sorting the table does not change which reviews are
     * exported.
     */
    private void exportSelectedReviews() {
        if (this.jxtReviewList.getSelectedRowCount() <= 0) {
            return;
        }
        int[] selectedRows = this.jxtReviewList.getSelectedRows();
        if (selectedRows == null || selectedRows.length == 0) {
            return;
        }

        // A set, so each review id is queried once.
        Set<Integer> rids = new HashSet<>();
        for (int selectedRow : selectedRows) {
            if (selectedRow < 0) {
                continue;
            }
            int modelRow = this.jxtReviewList.convertRowIndexToModel(selectedRow);
            if (modelRow < 0) {
                continue;
            }
            ReviewHeader r = this.tmReviewList.getData(modelRow);
            if (r == null) {
                continue;
            }
            rids.add(r.getId());
        }
        if (rids.size() <= 0) {
            return;
        }

        Dataset d = new ReviewIdsDataset(this.db, rids);

        String filename = "reviews_selected.xlsx";
        File fExport = SwingUiUtils.chooseFile(this.mainPanel, 2, Config.getLastOutputDirectory(), filename, "xlsx");

        if (fExport == null) {
            return;
        }

        List<Review> reviews = this.db.getReviewsInDataset(d.getJsonDataset());

        if (reviews == null || reviews.size() == 0) {
            return;
        }

        String[] columnNames = new String[] { "ID", "title", "date", "content", "source", "URL" };
        TableData td = new TableData(Arrays.asList(columnNames));

        for (Review r : reviews) {
            if (r == null) {
                continue;
            }
            List<Object> row = new LinkedList<Object>();

            row.add(Integer.valueOf(r.getId()));
            row.add(r.getTitle());
            row.add(r.getDate());
            row.add(r.getContent());
            row.add(r.getSource());
            row.add(r.getUrl());
            td.addRow(row);
        }

        td.setName("Selected Reviews");
        UiExportUtils.exportTableDataToExcelFile(this.db, Collections.singletonList(td), fExport);
        DialogUtils.showMessageDialog(this.mainPanel, "Selected reviews exported to '" + fExport.getName() + "'.",
                "Reviews exported", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Attaches the selected tag to the review in the text pane. A generic tag (negative review id)
     * first takes currentReviewId.
     */
    private void addTag() {
        int row = this.jxtAvailableTags.getSelectedRow();
        if (row < 0) {
            return;
        }
        row = this.jxtAvailableTags.convertRowIndexToModel(row);
        ReviewTag rt = this.tmAvailableTags.getData(row);
        if (rt == null) {
            return;
        }
        if (rt.getReviewId() < 0) {
            rt.setReviewId(this.currentReviewId);
        }

        addTag(rt);
    }

    /**
     * Stores one mapping from the tag's review id and tag id. The span is the selected text range,
     * or 0..0 when nothing or only whitespace is selected. The table is then reloaded so the new
     * mapping shows as selected. The caller must have set the review id. Nothing is stored without
     * a connection or while the text pane is empty.
     */
    private void addTag(ReviewTag tag) {
        if (this.db == null || tag == null || !this.connected || jtpReview.getText() == null || jtpReview.getText().trim().length() == 0) {
            return;
        }

        String selectedText = jtpReview.getSelectedText();
        int start = 0;
        int end = 0;
        if (selectedText != null && selectedText.trim().length() > 0) {
            // Offsets are document positions, the same ones updateTagMark later uses to highlight
            // the stored span.
            start = jtpReview.getSelectionStart();
            end = jtpReview.getSelectionEnd();
        }

        this.db.addReviewTagMappings(Collections.singletonList(new ReviewTag(tag.getReviewId(), tag.getTagId(), null, start, end)));
        updateTagTable(true, true);
    }

    /**
     * Attaches the selected tag to every review selected in the list, without spans.
     */
    private void addTagToSelectedReviews() {
        int row = this.jxtAvailableTags.getSelectedRow();
        if (row < 0) {
            return;
        }
        row = this.jxtAvailableTags.convertRowIndexToModel(row);
        ReviewTag rt = this.tmAvailableTags.getData(row);
        if (rt == null) {
            return;
        }
        String tag = rt.getName();
        if (tag == null) {
            return;
        }

        addTagToSelectedReviews(tag);
    }

    /**
     * Resolves the tag id by name through availableTagsInversed and stores one mapping with span
     * 0..0 for each selected review. The refresh at the end uses currentReviewId, so only the
     * shown review's flags are updated in the table.
     */
    private void addTagToSelectedReviews(String tag) {
        if (this.db == null || !this.connected || this.jxtReviewList.getSelectedRowCount() < 1) {
            return;
        }

        Integer tag_id = this.availableTagsInversed.get(tag);
        // A name that is not in the current filtered tag list cannot be resolved and nothing is
        // stored.
        if (tag_id == null) {
            return;
        }

        int[] rows = this.jxtReviewList.getSelectedRows();
        List<ReviewTag> tagsToStore = new LinkedList<ReviewTag>();

        for (int row : rows) {
            row = this.jxtReviewList.convertRowIndexToModel(row);
            if (row < 0) {
                continue;
            }
            ReviewHeader rh = this.tmReviewList.getData(row);
            if (rh == null || rh.getId() < 0) {
                // A selected row without a valid header ends the method before anything is stored,
                // so no partial batch is written.
                return;
            }
            if (tag_id != null) {
                tagsToStore.add(new ReviewTag(rh.getId(), tag_id, null, 0, 0));
            }
        }
        this.db.addReviewTagMappings(tagsToStore);

        updateTagTable(true, true);
    }

    /**
     * Redraws the text highlights. All text is reset to the base style, then the span of the
     * selected tag row is painted cyan, then the marker regexes are applied on top. Where a marker
     * overlaps the tag span, the marker colour wins because it is applied last. A span such as
     * 10..25 colours 15 characters; a 0..0 span colours none.
     */
    private void updateTagMark() {
        int row = this.jxtAvailableTags.getSelectedRow();
        int start = 0;
        int end = 0;

        if (row >= 0) {
            row = this.jxtAvailableTags.convertRowIndexToModel(row);
            ReviewTag rt = this.tmAvailableTags.getData(row);
            // Negative indices are raised to 0, so only a span with start below end gets painted.
            start = Math.max(0, rt.getIdxStart());
            end = Math.max(0, rt.getIdxEnd());
        }
        doc.setCharacterAttributes(0, doc.getLength(), styleMain, true);
        if (start < end) {
            doc.setCharacterAttributes(start, end - start, styleTag, true);
        }
        updateReviewMarker();

        // move the caret over the marked range so that it is scrolled into view
        jtpReview.setCaretPosition(end);
        jtpReview.setCaretPosition(start);
    }

    /**
     * Paints every match of each marker regex, in its colour, over the current text. The text is
     * lowercased before matching, and the patterns are case-insensitive too. Nothing is painted
     * when there are no markers or no text.
     */
    private void updateReviewMarker() {
        if (this.lpReviewRegex == null || lpReviewRegex.size() == 0) {
            return;
        }
        String content = null;
        try {
            content = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        if (content == null || content.length() == 0) {
            return;
        }
        content = content.toLowerCase();

        int i = 0;
        for (Pattern p : this.lpReviewRegex) {
            // Colours cycle through the five marker styles: the first pattern is green, the second
            // red, and the sixth is green again.
            Style s = styleMarker[i % 5];
            Matcher m = p.matcher(content);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                int length = end - start;
                doc.setCharacterAttributes(start, length, s, true);
            }
            i++;
        }
    }

    /**
     * Removes the mapping held by the selected tag row. updateTagTable puts the current review's
     * own mapping object in that row when the review carries the tag, so that object is what gets
     * removed. The table and highlights are refreshed afterwards.
     */
    private void removeStoredTag() {
        if (this.db == null || !this.connected) {
            return;
        }

        int row = this.jxtAvailableTags.getSelectedRow();
        if (row < 0) {
            return;
        }
        row = this.jxtAvailableTags.convertRowIndexToModel(row);
        if (row < 0) {
            return;
        }
        ReviewTag rt = this.tmAvailableTags.getData(row);
        this.db.removeReviewTagMapping(rt);
        updateTagTable(true, true);

        // Run after the table refresh so the span is read from the rows of the reloaded table.
        updateTagMark();
    }

    /**
     * Asks for a name, then a description, and stores the new tag; a cancelled or blank name
     * stores nothing.
     */
    private void createNewTag() {
        if (this.db == null || !this.connected) {
            return;
        }
        String name = DialogUtils.showInputDialog(this.mainPanel, "Please enter new tag name:", "Enter tag name",
                JOptionPane.QUESTION_MESSAGE);
        if (name == null || name.trim().length() == 0) {
            return;
        }
        String description = DialogUtils.showInputDialog(this.mainPanel, "Please enter tag description:",
                "Enter tag description", JOptionPane.QUESTION_MESSAGE);
        this.db.addReviewTag(name, description);
        updateTagTable(true, true);
    }

    /**
     * Runs the boolean query on review content or titles. The matches are intersected with the
     * dataset selected in the global data source, or with all reviews when none is selected, and
     * the result is loaded into the paged list. Parse errors are listed in a dialog and nothing is
     * loaded.
     */
    private void applyBooleanSentenceFinder() {
        String searchQuery = this.jtfBooleanSearch.getText();
        Dataset d = null;

        if (searchQuery == null) {
            searchQuery = "";
        }
        searchQuery = searchQuery.trim();
        if (searchQuery.length() == 0) {
            d = new ReviewCompleteDataset(this.db);
        }

        // check query
        if (d == null) {
            // A null result means the query parsed; otherwise each returned message becomes one
            // line of the error dialog.
            List<String> errors = BooleanSentenceFinder.checkSearchString(searchQuery);

            if (errors != null) {
                String msg = "Error during parsing of the search string: \n";

                for (String error : errors) {
                    msg += error + "\n";
                }
                DialogUtils.showMessageDialog(null, msg, "Parser error", JOptionPane.ERROR_MESSAGE);
            } else {
                String target = (String) this.jcbSearchTarget.getSelectedItem();
                if (target == null) {
                    target = SEARCH_TARGET_CONTENT;
                }

                // Type 0 searches content and type 2 searches titles, following the combo items.
                int type = target.equals(SEARCH_TARGET_CONTENT) ? 0 : 2;

                // start bool finding mode
                d = BooleanSentenceFinder.buildDataset(searchQuery, type, this.db);

                DatasetInfo diSource = Global.dsDatabase.getSelectedDataset();
                Dataset dSource = null;
                if (diSource == null) {
                    dSource = new ReviewCompleteDataset(this.db);
                } else {
                    dSource = diSource.createDataset(this.db);
                }

                // The intersection keeps only reviews that are both in the chosen source dataset
                // and matched by the query.
                Dataset dIntersection = new IntersectionDataset(this.db);
                dIntersection.addChild(dSource);
                dIntersection.addChild(d);

                loadReviewsByDataset(dIntersection.getJsonDataset());
            }
        }
    }

    /**
     * Toggles a tag, found by exact name in the tag table, on the current review. A tag the review
     * already carries (selected) has its stored mapping removed; any other tag is added with the
     * current text selection as span. An unknown name does nothing. Popup items and key shortcuts
     * both come through here.
     */
    private void toggleReviewTag(String tag) {
        if (tag == null) {
            return;
        }
        List<ReviewTag> rt = this.tmAvailableTags.getData();
        ReviewTag r = null;
        // If several rows share a name, the first one found is used.
        for (ReviewTag t : rt) {
            if (t == null || t.getName() == null) {
                continue;
            }
            if (t.getName().equals(tag)) {
                r = t;
                break;
            }
        }
        if (r != null) {
            if (r.getReviewId() < 0) {
                r.setReviewId(this.currentReviewId);
            }
            if (r.isSelected()) {
                this.db.removeReviewTagMapping(r);
                updateTagTable(true, true);
                updateTagMark();
            } else {
                addTag(r);
            }
        }
    }

    /**
     * Exports the tag table as shown to an Excel sheet. The sheet name is built from the schema
     * name, lowercased, with whitespace runs turned into underscores, so schema "My Shop" gives
     * sheet "tag_list_my_shop" and file "export_tag_list_my_shop.xlsx".
     */
    private void exportTagList() {
        String tablename = "tag_list_" + Global.dsDatabase.getSelectedSchema().toString();
        tablename = tablename.toLowerCase().trim();
        tablename = tablename.replaceAll("\\s+", "_");

        String filename = "export_" + tablename + ".xlsx";
        filename = StringUtils.cleanFilename(filename);
        File fExport = SwingUiUtils.chooseFile(this.mainPanel, 2, Config.getLastOutputDirectory(), filename, "xlsx");

        if (fExport == null) {
            return;
        }
        TableData td = new TableData(this.jxtAvailableTags, false, new int[] { 0 });
        td.setName(tablename);
        UiExportUtils.exportTableDataToExcelFile(this.db, Collections.singletonList(td), fExport);

        DialogUtils.showMessageDialog(this.mainPanel, "Report exported to '" + fExport.getName() + "'.",
                "Report exported", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Connects to the selected schema, then opens a fixed-size Swing dialog that hosts a JavaFX
     * view for the selected dataset.
     */
    private void openInterraterReliabilityDialog() {
        if (!ConnectionUtils.connectDatabase(db, Global.dsDatabase.getSelectedSchema())) {
            return;
        }
        DatasetInfo di = Global.dsDatabase.getSelectedDataset();

        // Creating a JFXPanel starts the JavaFX runtime, which Platform.runLater below requires.
        final JFXPanel fxPanel = new JFXPanel();
        JDialog fxDialog = new JDialog();
        fxDialog.setTitle("Interrater Reliability");
        fxDialog.add(fxPanel);
        fxDialog.setSize(1280, 800);
        fxDialog.setLocationRelativeTo(null);
        fxDialog.setVisible(true);
        fxDialog.setResizable(false);
        // The view and its scene are built on the JavaFX thread, as JavaFX requires, and only then
        // set into the panel.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                InterraterReliabilityViewModel irvm = new InterraterReliabilityViewModel(db, di);
                InterraterReliabilityView irv = new InterraterReliabilityView(irvm);
                Scene scene = new Scene(irv);
                scene.getStylesheets().add("base.css");
                fxPanel.setScene(scene);

            }
        });
    }

    /**
     * Quick actions run directly on the event thread. Popup and key-menu items are told apart by
     * their action command, and ReviewTag sources store or remove a mapping. Every other source,
     * including loading, searching, paging and exporting, is handled on a new thread that shows a
     * modal progress dialog and disposes it when the branch ends.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final ReviewTaggingTool rtt = this;
        final Object src = e.getSource();

        if (src == this.jbAddTag) {
            addTagToSelectedReviews();
        } else if (src == this.jbRemoveTag) {
            removeStoredTag();
        } else if (src == this.jbCreateTag) {
            createNewTag();
        } else if (src == this.jbApplyTagFilter) {
            updateTagTable(true, true);
        } else if (src == this.jbApplyReviewRegex) {
            createReviewMarker();
        } else if (src == this.jbRenameTag) {
            renameTag();
        } else if (src == this.jbDeleteTag) {
            deleteTag();
        } else if (src == this.jbExportTags) {
            exportTagList();
        } else if (src == this.jbTagOverlapping) {
            DatasetInfo di = Global.dsDatabase.getSelectedDataset();
            // Without a selected dataset the analysis is not opened.
            if (di == null || di.getJsonData() == null) {
                return;
            }
            JsonDataset d = di.createJsonDataset();
            TagOverlappingAnalysis toa = new TagOverlappingAnalysis(Global.mainFrame, this.db, d);
            toa.init();
        } else if (src == this.jbInterraterReliability) {
            openInterraterReliabilityDialog();
        } else if (src instanceof JMenuItem) {
            JMenuItem jmi = (JMenuItem) e.getSource();
            if (jmi.getActionCommand() != null) {
                // Commands are compared ignoring case; the item's name carries the full tag name.
                if (jmi.getActionCommand().equalsIgnoreCase("TOGGLE_TAG")) {
                    toggleReviewTag(jmi.getName());
                } else if (jmi.getActionCommand().equalsIgnoreCase("ASSIGN_KEY")) {
                    // tagUnderMouse is set by a right click on a tag row and cleared by every
                    // click, so key assignment acts only on the row that opened this menu.
                    if (this.tagUnderMouse == null) {
                        return;
                    }
                    KeyStroke ks = captureKeyStroke();
                    if (ks == null) {
                        return;
                    }
                    addTagKeymapping(this.tagUnderMouse.getName(), ks);
                } else if (jmi.getActionCommand().equalsIgnoreCase("REMOVE_KEY")) {
                    if (this.tagUnderMouse == null) {
                        return;
                    }
                    removeTagKeymapping(this.tagUnderMouse.getName());
                }
            }
        } else if (src == this.jbInfoFilter) {
            // A new help window is created on each click and tracked so that windowClosed can
            // release it.
            this.jfInfoFilter = new JFrame("Tag Filter Help");
            String strInfoText = "<html>With this textfield you can filter the list of available tags. If the database contains a large number of tags and you only need a small fraction of them for your current task, you can filter the available tags.<br/><br/>First of all, the filter is <b>case-sensitive</b>, which means that the filter 'TAG.*' is different from 'tag.*'. <br/>You can use Java regular expressions to filter the tags. With regular expressions you can perform very powerful pattern filtering.<br/>The most important operations are:<br/><br/> 1) <b>'.*'</b> is a wildcard. A wildcard is a substitute for any other character, e.g.: <br/>'wh.*' finds what, white, and why, but not awhile or watch.<br/><br/> 2) <b>'|'</b> is a logical OR. With that operator you can combine multiple filter, e.g.: <br/>'TAG_1.*|TAG_2.*' finds all tags starting with 'TAG_1' or 'TAG_2', as 'TAG_1_TEST' or 'TAG_2_EXAMPLE'.<br/><br/></html>";
            JTextPane jtpInfo = new JTextPane();
            jtpInfo.setContentType("text/html");
            jtpInfo.setText(strInfoText);
            jtpInfo.setCaretPosition(0);
            JScrollPane jspInfoQuery = new JScrollPane(jtpInfo);
            this.jfInfoFilter.addWindowListener(rtt);
            this.jfInfoFilter.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            this.jfInfoFilter.getContentPane().setLayout(new BorderLayout());
            this.jfInfoFilter.getContentPane().add(jspInfoQuery, BorderLayout.CENTER);
            this.jfInfoFilter.setSize(400, 300);
            LayoutUtils.setCenteredLocation(this.jfInfoFilter);
            this.jfInfoFilter.setVisible(true);
            this.jfInfoFilter.requestFocus();
        } else if (src == this.jbInfoMarker) {
            this.jfInfoMarker = new JFrame("Article Marker Help");
            String strInfoText = "<html>With this textfield you can highlight parts of the selected article. If you're looking for certain words or word fractions in the selected article, it will be more easily to find them, if they are highlighted.<br/><br/>First of all, the filter is <b>case-insensitive</b>, which means that the filter 'word' is the same as 'WORD'. <br/>You can use Java regular expressions to highlight parts of the article. With regular expressions you can perform very powerful pattern hightlighting.<br/>The most important operations are:<br/><br/> 1) <b>'.'</b> is a wildcard. A wildcard is a substitute for any other character, e.g.: <br/>'wh.t' finds what, whit, and whet, but not awhile or whaat.<br/><br/> 2) <b>'*'</b> means, that the last character may appear zero or more times, e.g.: <br/>'wha*t' finds wht, what, and whaaaaat, but not whaaot or whaad.<br/><br/> 3) <b>'+'</b> means, that the last character may appear one or more times, e.g.: <br/>'wha+t' finds what, and whaaaaat, but not wht or whaad.<br/><br/> 4) <b>'\\w'</b> is a synonym for word character, e.g.: <br/>'\\w*cost\\w*' finds all words which contains 'cost'.<br/></html>";
            JTextPane jtpInfo = new JTextPane();
            jtpInfo.setContentType("text/html");
            jtpInfo.setText(strInfoText);
            jtpInfo.setCaretPosition(0);
            JScrollPane jspInfoQuery = new JScrollPane(jtpInfo);
            this.jfInfoMarker.addWindowListener(rtt);
            this.jfInfoMarker.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            this.jfInfoMarker.getContentPane().setLayout(new BorderLayout());
            this.jfInfoMarker.getContentPane().add(jspInfoQuery, BorderLayout.CENTER);
            this.jfInfoMarker.setSize(400, 300);
            LayoutUtils.setCenteredLocation(this.jfInfoMarker);
            this.jfInfoMarker.setVisible(true);
            this.jfInfoMarker.requestFocus();
        } else if (src == this.jbInfoSearch) {
            this.jfInfoSearch = new JFrame("Search Help");
            String strInfoText = "<html>With this field you can search for articles with certain keywords. It's very similar to the google search. You can use the operators <b>OR</b> and <b>AND</b> to combine different keywords. It's important to write these operators in uppercase. You can apply the operators to sentences or to complete articles, depending on your selection of the radio buttons 'Article' or 'Sentence'.<br/><br/><b>OR</b> looks for articles/sentences which contains at least one of the keywords.<br/><b>AND</b> looks for articles/sentences which contains all keywords.<br/>You can also combine both operators, e.g.:<br/>'(quality AND high) OR (price AND cheap)' finds all articles/sentences which contains the keywords (<b>quality</b> and <b>high</b>) or (<b>price</b> and <b>cheap</b>).</html>";
            JTextPane jtpInfo = new JTextPane();
            jtpInfo.setContentType("text/html");
            jtpInfo.setText(strInfoText);
            jtpInfo.setCaretPosition(0);
            JScrollPane jspInfoQuery = new JScrollPane(jtpInfo);
            this.jfInfoSearch.addWindowListener(rtt);
            this.jfInfoSearch.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            this.jfInfoSearch.getContentPane().setLayout(new BorderLayout());
            this.jfInfoSearch.getContentPane().add(jspInfoQuery, BorderLayout.CENTER);
            this.jfInfoSearch.setSize(400, 300);
            LayoutUtils.setCenteredLocation(this.jfInfoSearch);
            this.jfInfoSearch.setVisible(true);
            this.jfInfoSearch.requestFocus();
        } else if (src instanceof ReviewTag) {
            // A ReviewTag source carries the tag whose check state was changed. A generic tag
            // first takes currentReviewId.
            ReviewTag rt = (ReviewTag) src;
            if (rt.getReviewId() < 0) {
                rt.setReviewId(this.currentReviewId);
            }
            // Here the flag is the state to reach: selected means the mapping is stored,
            // unselected means it is removed. toggleReviewTag reads the flag the opposite way, as
            // the present state.
            if (rt.isSelected()) {
                addTag(rt);
            } else {
                this.db.removeReviewTagMapping(rt);
                updateTagTable(true, true);
                updateTagMark();
            }
        } else {
            // longer running tasks run in a background thread with a progress dialog
            Thread taskThread = new Thread() {
                @Override
                public void run() {
                    // The dialog is created on this worker thread and is disposed before each exit
                    // of the branch chain.
                    ProgressDialog dialog = new ProgressDialog(Global.mainFrame, "Please wait until task is done ...",
                            "", true);
                    dialog.setVisible(true);

                    if (src == jbShowTagReviews) {
                        showTagReviews(false);
                    } else if (src == jbLoadReviewsByDataset) {
                        // Clearing the remembered tag ids forces updateTagTable to rebuild the
                        // auto-tag combo for the newly loaded data.
                        currentTags.clear();
                        DatasetInfo di = Global.dsDatabase.getSelectedDataset();
                        if (di == null || di.getJsonData() == null) {
                            dialog.dispose();
                            return;
                        }
                        JsonDataset d = di.createJsonDataset();
                        loadReviewsByDataset(d);
                        updateTagTable(true, true);
                        // Columns are hidden again after loading, when the tag table has been
                        // refreshed for the new data.
                        hideAllTagColumns();
                    } else if (src == jbExportTagReviews) {
                        exportTagReviews();
                    } else if (src == jbExportSelectedReviews) {
                        exportSelectedReviews();
                    } else if (src == jbBooleanSearch) {
                        // Search connects first and refreshes the tags, so the tag table is filled
                        // even when no dataset was loaded before.
                        if (db != null && ConnectionUtils.connectDatabase(db, Global.dsDatabase.getSelectedSchema())) {
                            connected = true;
                            updateTagTable(true, true);
                            applyBooleanSentenceFinder();
                        }
                    } else if (src == jbPageNext) {
                        // next page
                        if (page_max == 0) {
                            // Without a loaded dataset the page stays 0 and updatePage only resets
                            // the counters.
                            page_current = 0;
                        } else {
                            // Next stops at the last page: with 3 pages, page 3 stays 3.
                            page_current = Math.min(page_current + 1, page_max);
                        }
                        updatePage(false);
                    } else if (src == jbPagePrev) {
                        // previous page
                        if (page_max == 0) {
                            page_current = 0;
                        } else {
                            // Previous stops at page 1.
                            page_current = Math.max(page_current - 1, 1);
                        }
                        updatePage(false);
                    } else if (src == jbPageFirst) {
                        // first page
                        page_current = Math.min(1, page_max);
                        // The value set above, min(1, page_max), is 0 when nothing is loaded,
                        // which updatePage treats as no dataset.
                        updatePage(false);
                    } else if (src == jbPageLast) {
                        // last page
                        page_current = page_max;
                        updatePage(false);
                    } else if (src == jbPageConfig) {
                        // config page size
                        String newPageSize = DialogUtils.showInputDialog(mainPanel, "Enter new page size:", PAGE_SIZE);
                        // Input that is not a whole number, or is 0 or less, leaves the page size
                        // unchanged; an unchanged size skips the reload.
                        try {
                            int iNewPageSize = Integer.parseInt(newPageSize);
                            if (iNewPageSize > 0 && iNewPageSize != PAGE_SIZE) {
                                // PAGE_SIZE is static, so the new size holds for every instance of
                                // the tool, not only this one.
                                PAGE_SIZE = iNewPageSize;
                                updatePage(true);
                            }
                        } catch (Exception ex) {
                            // no-op
                        }
                    }
                    dialog.dispose();
                }
            };
            taskThread.start();
        }
    }

    /**
     * Turns the first character of the answer into a key without modifiers; "ab" binds the A key.
     * A cancelled or empty answer returns null.
     */
    private KeyStroke captureKeyStroke() {
        String input = DialogUtils.showInputDialog(Global.mainFrame,
                "Enter a character as shortcut", "Enter character", JOptionPane.QUESTION_MESSAGE);
        if (input == null || input.length() == 0) {
            return null;
        }
        KeyStroke ks;
        char firstChar = input.charAt(0);
        int keyCode = KeyEvent.getExtendedKeyCodeForChar(firstChar);
        ks = KeyStroke.getKeyStroke(keyCode, 0);
        return ks;
    }

    /**
     * Hides the review list's tag columns (from getFirstTagColumn to the last column) and model
     * columns 2 to 6, and narrows column 0. convertColumnIndexToView returns -1 for an already
     * hidden column, so each call is guarded and hiding twice is harmless.
     */
    private void hideAllTagColumns() {
        int modelIdx;
        this.jxtReviewList.setColumnControlVisible(true);

        modelIdx = this.jxtReviewList.convertColumnIndexToView(0);
        if (modelIdx >= 0) {
            this.jxtReviewList.getColumnExt(modelIdx).setMaxWidth(80);
            this.jxtReviewList.getColumnExt(modelIdx).setWidth(50);
        }

        // Columns are walked from the last one down, so each model index still maps to its own
        // column as others are hidden.
        for (int i = this.tmReviewList.getColumnCount() - 1; i >= this.tmReviewList.getFirstTagColumn(); i--) {
            modelIdx = this.jxtReviewList.convertColumnIndexToView(i);
            if (modelIdx >= 0) {
                this.jxtReviewList.getColumnExt(modelIdx).setVisible(false);
            }
        }

        modelIdx = this.jxtReviewList.convertColumnIndexToView(5);
        if (modelIdx >= 0) {
            this.jxtReviewList.getColumnExt(modelIdx).setVisible(false);
        }
        modelIdx = this.jxtReviewList.convertColumnIndexToView(4);
        if (modelIdx >= 0) {
            this.jxtReviewList.getColumnExt(modelIdx).setVisible(false);
        }
        modelIdx = this.jxtReviewList.convertColumnIndexToView(3);
        if (modelIdx >= 0) {
            this.jxtReviewList.getColumnExt(modelIdx).setVisible(false);
        }
        modelIdx = this.jxtReviewList.convertColumnIndexToView(2);
        if (modelIdx >= 0) {
            this.jxtReviewList.getColumnExt(modelIdx).setVisible(false);
        }
        modelIdx = this.jxtReviewList.convertColumnIndexToView(6);
        if (modelIdx >= 0) {
            this.jxtReviewList.getColumnExt(modelIdx).setVisible(false);
        }

        this.jxtReviewList.getSelectionModel().addListSelectionListener(this);
        this.jxtReviewList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Keeps the split pane's resize weight equal to the divider's share of the available height. A
     * divider at 250 of 500 pixels gives weight 0.5, so when the window is resized both panes grow
     * by the same fraction.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        Object src = e.getSource();

        if (src == this.jsplitMain) {
            if (e.getPropertyName().equalsIgnoreCase("dividerLocation")) {
                double weight = (double) this.jsplitMain.getDividerLocation() / this.jsplitMain.getMaximumDividerLocation();
                // Early in layout the maximum location can be 0, giving infinity or NaN; the range
                // check rejects both.
                if (weight >= 0 && weight <= 1.0) {
                    this.jsplitMain.setResizeWeight(weight);
                }
            }
        }
    }

    /**
     * A review list selection loads that review; a tag table selection redraws the highlight of
     * the chosen tag's span.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Adjusting events arrive while the mouse is dragging; only the final selection is
        // handled, so the database is not queried for each row passed over.
        if (e.getValueIsAdjusting()) {
            // the mouse button has not yet been released
            return;
        }
        if (e.getSource() == this.jxtReviewList.getSelectionModel()) {
            updateReview();
        } else if (e.getSource() == this.jxtAvailableTags.getSelectionModel()) {
            updateTagMark();
        }
    }

    /**
     * Tag row that was last right-clicked, read by the "Assign key" and "Remove key" menu entries.
     */
    private ReviewTag tagUnderMouse = null;

    /**
     * Right-click in the text shows the tag popup. A double left click on a tag row attaches it to
     * the shown review; with Shift held, it loads that tag's reviews instead. Right-click on a tag
     * row remembers the tag under the pointer, which may differ from the selected row, and shows
     * the key menu.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        this.tagUnderMouse = null;
        if (e.getSource() == this.jtpReview) {
            if (e.getButton() == MouseEvent.BUTTON3) {
                // right button, create popup menu for text pane
                this.jpmReviewTags.show(this.jtpReview, e.getX(), e.getY());
            }
        } else if (e.getSource() == this.jxtAvailableTags) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                if (e.isShiftDown()) {
                    showTagReviews(true);
                } else {
                    addTag();
                }
            } else if (e.getButton() == MouseEvent.BUTTON3) {
                // The row comes from the click position, so the key menu can target a row other
                // than the selected one.
                int viewIndex = jxtAvailableTags.rowAtPoint(e.getPoint());
                if (viewIndex < 0) {
                    return;
                }
                int modelIndex = jxtAvailableTags.convertRowIndexToModel(viewIndex);
                if (modelIndex < 0) {
                    return;
                }
                ReviewTag tagUnderMouse = this.tmAvailableTags.getData(modelIndex);
                if (tagUnderMouse == null) {
                    return;
                }

                this.tagUnderMouse = tagUnderMouse;

                // right button, create popup menu for available tags
                this.jpmKeymappings.show(this.jxtAvailableTags, e.getX(), e.getY());
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // no-op
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // no-op
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // no-op
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // no-op
    }

    /**
     * @return the mainPanel
     */
    @Override
    public JPanel getMainPanel() {
        return mainPanel;
    }

    @Override
    public int getViewMode() {
        return 2;
    }

    @Override
    public JPanel getSidePanel() {
        return this.sidePanel;
    }

    @Override
    public String getSidePanelName() {
        return "Tag Coding";
    }

    /**
     * Detaches this listener from whichever help window closed and clears its reference, so the
     * next help click builds a fresh window.
     */
    @Override
    public void windowClosed(WindowEvent e) {
        if (e.getSource() == this.jfInfoFilter) {
            this.jfInfoFilter.removeWindowListener(this);
            this.jfInfoFilter.dispose();
            this.jfInfoFilter = null;
        }
        if (e.getSource() == this.jfInfoMarker) {
            this.jfInfoMarker.removeWindowListener(this);
            this.jfInfoMarker.dispose();
            this.jfInfoMarker = null;
        }
        if (e.getSource() == this.jfInfoSearch) {
            this.jfInfoSearch.removeWindowListener(this);
            this.jfInfoSearch.dispose();
            this.jfInfoSearch = null;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // no-op
    }

    /**
     * Filters keys typed into the page field and turns Enter into a page jump. Every other key is
     * consumed, so the field only takes digits and editing keys.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        final Object src = e.getSource();

        if (src == this.jtfPage) {
            // check digits, arrows, del & backspace, enter
            int kc = e.getKeyCode();
            // Key codes 48 to 57 are the digit keys 0 to 9, 10 is Enter, 127 Delete and 8
            // Backspace; arrow keys pass as well.
            if ((kc < 48 || kc > 57) && kc != 10 && kc != 127 && kc != 8 && kc != KeyEvent.VK_LEFT
                    && kc != KeyEvent.VK_RIGHT) {
                e.consume();
            } else {
                if (kc == 10) {
                    e.consume();
                    String text = this.jtfPage.getText();
                    try {
                        int i = Integer.parseInt(text);
                        // A number outside 1..page_max, or one that cannot be parsed, keeps the
                        // current page; the reload below then writes that page back into the
                        // field.
                        if (i > 0 && i <= this.page_max && i != this.page_current) {
                            this.page_current = i;
                        }
                    } catch (Exception ex) {
                        // no-op
                    }

                    // The page reload runs on a worker thread behind a progress dialog, like the
                    // page buttons in actionPerformed.
                    Thread taskThread = new Thread() {
                        @Override
                        public void run() {
                            ProgressDialog dialog = new ProgressDialog(Global.mainFrame,
                                    "Please wait until task is done ...", "", true);
                            dialog.setVisible(true);

                            updatePage(false);
                            dialog.dispose();
                        }
                    };
                    taskThread.start();
                }
            }
        }
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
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
     * Opens an activated link in the system browser, when the platform supports browsing; hover
     * events are ignored.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (!BrowserUtils.isBrowsingSupported()) {
            return;
        }
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            URL url = e.getURL();
            if (url == null) {
                return;
            }
            BrowserUtils.openUrlInBrowser(e.getURL());
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // no-op
    }

}
