/*
 * Builds one tab of a shared review-inspection window. Each tab holds a paged table of sentence
 * tokens, a styled review pane that colours sentences and tokens by sentiment, and a table of
 * emotion drivers for a concept, cluster, query or boolean search. All instances share one static
 * frame, tab pane, database handle and schema, and each show method adds this instance's panel as
 * a new tab. Selecting a driver pages tokens from the database, and selecting a token renders its
 * article with section offsets that later map clicks back to tokens. Ctrl-clicks build the token
 * selection that the correction, ignore, phrase and rule actions read, and driver popup actions
 * report back through notifyThreadCaller.
 */
package tokenization;

import api.analysis.AnalysisGraph;
import api.analysis.SentenceSentiment;
import api.datasets.Dataset;
import api.datasets.JsonDataset;
import api.entity.Phrase;

import datasets.operator.IntersectionDataset;
import datasets.review.ReviewCompleteDataset;
import datasets.utils.SimpleKeyPressedListener;
import datasets.utils.SimpleMouseClickedListener;

import general.Concept;
import general.Config;
import general.Environment;
import general.GenData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;

import tables.ConceptTableModel;
import tables.JXDriverTable;
import tables.JXTokenTable;
import tables.SimpleColumnPropertyChangedListener;
import tables.TokenTableModel;
import tables.renderer.TokenSentenceProvider;

import tools.booleanQueryParser.BooleanSentenceFinder;

import ui.UiConstants;

import utils.BrowserUtils;
import utils.ConnectionUtils;
import utils.DateUtils;
import utils.DialogUtils;
import utils.LanguageUtils;
import utils.LayoutUtils;
import utils.ResourceUtils;
import utils.StringUtils;
import utils.SwingUiUtils;
import utils.TableData;
import utils.UiExportUtils;

/**
 * Implements ThreadCaller so that the driver popup actions built in createDriverMenu, which
 * receive this panel, can report their outcome through notifyThreadCaller.
 */
public class TokenPanel
        implements
        ThreadCaller
{
    /**
     * Initial size of the shared frame in pixels, applied once when createMainWindow builds it.
     */
    private static final int WIDTH = 1200;
    private static final int HEIGHT = 800;
    
    /**
     * One frame and one tab pane are shared by every instance, and each show method adds this
     * instance's frame panel to mainTabs as another tab.
     */
    private static JFrame mainWindow = null;
    private static JTabbedPane mainTabs = null;
    
    /**
     * The database handle and schema are static, so opening a panel for a different schema
     * replaces them for all open tabs, and the constructor then clears the existing tabs.
     */
    private static GenData db = null;
    private static Object schema = null;
    
    /**
     * One-based current page of the token table. updatePage clamps it into 1..pageMax, and 0 marks
     * that nothing has been paged yet.
     */
    private int pageCurrent = 0;
    /**
     * Number of pages for the current concept. updatePage recomputes it when the page size
     * changes, and it stays 0 until the first concept is shown.
     */
    private int pageMax = 0;
    /**
     * Rows fetched per page. It changes only through actionPageConfig, which accepts only positive
     * values.
     */
    private int pageSize = 100;
    /**
     * Minimum count passed to the driver queries. It is reused when the driver table is rebuilt
     * and when a concept search opens a new panel.
     */
    private int minCount = 0;
    /**
     * Cached language ID from the analysis metadata, where -1 means not yet resolved.
     * setGlobalSentiment and notifyThreadCaller fill it through getLanguageID.
     */
    private int langID = -1;
    
    /**
     * Database ID of the article whose analysis tokens are held in actualArticleToken. It is reset
     * to -1 whenever a new row is selected in either table.
     */
    private int actualArticleID = -1;
    
    /**
     * Document offsets where the content text and the PRO, CONTRA and NEUTRAL sections start,
     * recorded by setReviewText. Token indices of each section are relative to these offsets, and
     * getTokenUnderMouse subtracts them to map a click back to a token.
     */
    private int contentOffset = 0;
    private int proOffset = 0;
    private int contraOffset = 0;
    private int neutralOffset = 0;
    
    /**
     * Lengths of the PRO, CONTRA and NEUTRAL texts, or 0 when a text is absent. Together with the
     * offsets they give the inclusive ranges that getTokenUnderMouse tests.
     */
    private int proLength = 0;
    private int contraLength = 0;
    private int neutralLength = 0;
    
    /**
     * Shows the total row count of the current view, set through updateTableRowCounter.
     */
    private final JLabel jlabTableRows = new JLabel("<html><b>Sentences: </b></html> ");
    private final JLabel jlabMaxPage = new JLabel("of " + pageMax);
    private final JTextField jtfPage = new JTextField(pageCurrent);
    /**
     * Free-text query used by the Inspect actions when no token is selected in the review pane.
     */
    private final JTextField jtfQueryDataset = new JTextField();
    /**
     * Boolean search expression. showSentences also writes the query it displays back into this
     * field.
     */
    private final JTextField jtfBooleanSearch = new JTextField();
    /**
     * Read-only details of the last clicked token, filled by updateTokenInfo.
     */
    private final JTextArea jtaTokenInfo = new JTextArea();
    /**
     * Timestamped status log that setStatus keeps to about 100 lines.
     */
    private final JTextArea jtaStatus = new JTextArea();
    
    /**
     * Styled document behind the review pane, built on the shared TokenPanelStyles context.
     * setReviewText rebuilds its text and character attributes.
     */
    private final DefaultStyledDocument doc = new DefaultStyledDocument(TokenPanelStyles.styleContext);
    
    private final JTextPane jtpReview = new JTextPane(doc);
    /**
     * Root panel of this instance and the component added to the shared tab pane. JTabbedPane
     * removes a component before adding it again, so an instance occupies at most one tab.
     */
    private final JPanel frame = new JPanel();
    
    /**
     * The token model backs the sentence table and the concept model backs the emotion driver
     * table. Both are replaced as a whole through setData.
     */
    private final TokenTableModel tmToken = new TokenTableModel();
    private final ConceptTableModel tmDriver = new ConceptTableModel();
    
    private final JXTable jxtToken = new JXTokenTable(tmToken);
    private final JXTable jxtDriver = new JXDriverTable(tmDriver);
    
    /**
     * Right-click menu of the review pane, holding the sentiment source and type filters built in
     * createPopupMenu.
     */
    private final JPopupMenu jpmReview = new JPopupMenu();
    
    /**
     * Split between the left side (tokens, review and status) and the right side (drivers and
     * token info). Each show method sets its divider when the tab is added.
     */
    private JSplitPane jsplitMain = null;
    
    private final JButton jbPageNext = new JButton("", createImageIcon("images/icons/icon_forward.png", 20));
    private final JButton jbPagePrev = new JButton("", createImageIcon("images/icons/icon_backward.png", 20));
    
    private final JButton jbPageFirst = new JButton("", createImageIcon("images/icons/icon_fast_backward.png", 20));
    private final JButton jbPageLast = new JButton("", createImageIcon("images/icons/icon_fast_forward.png", 20));
    private final JButton jbPageConfig = new JButton(createImageIcon("images/icons/icon_settings.png", 15));
    
    private final JButton jbBooleanSearch = new JButton("Search");
    
    private final JButton jbTokenProGlobal = new JButton("Global PRO");
    private final JButton jbTokenContraGlobal = new JButton("Global CONTRA");
    private final JButton jbTokenNeutralGlobal = new JButton("Global NEUTRAL");
    private final JButton jbTokenIgnoreGlobal = new JButton("Global IGNORE");
    private final JButton jbTokenPairProGlobal = new JButton("Global Pair PRO");
    private final JButton jbTokenPairContraGlobal = new JButton("Global Pair CONTRA");
    private final JButton jbTokenPairNeutralGlobal = new JButton("Global Pair NEUTRAL");
    private final JButton jbTokenPairIgnoreGlobal = new JButton("Global Pair IGNORE");
    private final JButton jbFindConcepts = new JButton("Find Concepts");
    private final JButton jbFindOccurrences = new JButton("Find Occurences");
    private final JButton jbFindOccurrencesIncludingAggregates = new JButton("Find Occurrences (incl. Aggregates)");
    private final JButton jbFindDetectedTokens = new JButton("Detected Tokens");
    private final JButton jbFindUndetectedTokens = new JButton("Undetected Tokens");
    private final JButton jbCreateRule = new JButton("Create Rule");
    private final JButton jbExportSentences = new JButton("Export Sentences");
    private final JButton jbExportDriver = new JButton("Export Emotion Driver List");
    private final JButton jbCorrectPos = new JButton("PoS Correction");
    private final JButton jbDeleteConcept = new JButton("Delete Concept");
    private final JButton jbDeleteReview = new JButton("Delete Review");
    private final JButton jbTokenPro = new JButton("Local PRO");
    private final JButton jbTokenContra = new JButton("Local CONTRA");
    private final JButton jbTokenNeutral = new JButton("Local NEUTRAL");
    private final JButton jbSavePhrase = new JButton("Save Phrase");
    
    /**
     * Lower-cased words of the last boolean search, highlighted in the review pane. It is null
     * when the panel was not opened from a search.
     */
    private Set<String> searchWords = null;
    
    /**
     * Concepts listed at the top of the driver table for the current node. showConceptSentences
     * uses membership here to choose between concept and relation queries, and rows in this set
     * get no driver popup.
     */
    private final Set<Concept> mainConcepts = new HashSet<>();
    
    /**
     * Tokens picked in the review pane. Ctrl-clicks keep the list sorted by first index, and the
     * correction, ignore, rule and phrase actions read index 0, plus index 1 for pair actions. It
     * may hold a null after a click that hit no token.
     */
    private final List<Token> actualSelectedTokens = new LinkedList<>();
    /**
     * Analysis tokens of the shown article, searched before the section tokens when a click is
     * resolved.
     */
    private List<Token> actualArticleToken = null;
    /**
     * Sentiment graph of the shown review, reloaded in setReviewText. It decides which tokens get
     * coloured and supplies the drivers and targets shown by updateTokenInfo.
     */
    private final AnalysisGraph analysisGraph = new AnalysisGraph();
    
    /**
     * Dataset that restricts every query of this panel. When it is null, the first use falls back
     * to the complete review dataset and stores that here.
     */
    private JsonDataset datasetJSON = null;
    /**
     * Concept whose sentences are paged. Its name is also kept in currentConcept for the export
     * file name.
     */
    private Concept pageConcept = null;
    private String currentConcept = null;
    /**
     * Node the driver table was built for, together with its type. updateDriverTable reuses both
     * to rebuild the table.
     */
    private String nodeName = null;
    private String nodeType = null;
    /**
     * isMainConcept is true when pageConcept is one of mainConcepts, and isCluster is true when
     * the node type is CLUSTER. Together they pick one of four count and page queries.
     */
    private boolean isMainConcept = false;
    private boolean isDriver = false;
    private boolean isCluster = false;
    
    /**
     * Sentiment source filters for the review pane, toggled from the popup menu. setReviewText
     * maps source codes 0 to 4 to these flags and any other code to showSentimentUnknown. Each is
     * a mutable holder that actionToggleOption sets in place.
     */
    private final AtomicBoolean showSentimentBigramUser = new AtomicBoolean(true);
    private final AtomicBoolean showSentimentBigramAuto = new AtomicBoolean(true);
    private final AtomicBoolean showSentimentUnigramUser = new AtomicBoolean(true);
    private final AtomicBoolean showSentimentUnigramThirdParty = new AtomicBoolean(true);
    private final AtomicBoolean showSentimentUnigramAuto = new AtomicBoolean(true);
    private final AtomicBoolean showSentimentUnknown = new AtomicBoolean(true);
    
    /**
     * Sentiment polarity filters. A token's PRO (1), CONTRA (-1) or NEUTRAL (0) colour is drawn
     * only while the matching flag is set.
     */
    private final AtomicBoolean showSentimentPro = new AtomicBoolean(true);
    private final AtomicBoolean showSentimentContra = new AtomicBoolean(true);
    private final AtomicBoolean showSentimentNeutral = new AtomicBoolean(true);
    
    /**
     * Creates the shared window on first use. It then swaps the shared connection when none exists
     * or a different schema object is passed; this schema test compares references. A swap
     * connects the new database and clears all tabs of the shared window. Only after that is this
     * panel's UI built, and the panel is not shown until a show method adds it as a tab.
     */
    public TokenPanel(GenData db, Object schema, JsonDataset datasetJSON)
    {
        if (TokenPanel.mainWindow == null || TokenPanel.mainTabs == null) {
            createMainWindow();
        }
        
        if ((TokenPanel.db == null) || (TokenPanel.schema == null) || (TokenPanel.schema != schema)) {
            TokenPanel.db = db;
            TokenPanel.schema = schema;
            
            if ((TokenPanel.db != null) && (TokenPanel.schema != null)) {
                ConnectionUtils.connectDatabase(TokenPanel.db, TokenPanel.schema);
            }
            
            TokenPanel.mainTabs.removeAll();
        }
        
        this.datasetJSON = datasetJSON;
        
        initUI();
    }
    
    /**
     * Loads a bundled icon and scales it smoothly to a square of the given size, for use on the
     * paging and settings buttons.
     */
    private static ImageIcon createImageIcon(final String resourceLocation, final int size)
    {
        ImageIcon icon = new ImageIcon(ResourceUtils.getResourceURL(resourceLocation));
        icon.setImage(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
        return icon;
    }
    
    /**
     * Builds the shared frame with a tab pane filling it, and closing the frame disposes it. The
     * method returns without building when a frame exists but the tab pane does not.
     */
    private void createMainWindow()
    {
        if ((TokenPanel.mainWindow != null) && (TokenPanel.mainTabs == null)) {
            return;
        }
        Dimension dim = new Dimension(TokenPanel.WIDTH, TokenPanel.HEIGHT);
        TokenPanel.mainWindow = new JFrame("Statements");
        TokenPanel.mainWindow.setSize(dim);
        TokenPanel.mainWindow.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        TokenPanel.mainWindow.setLayout(new BorderLayout());
        TokenPanel.mainTabs = new JTabbedPane(SwingConstants.TOP);
        TokenPanel.mainWindow.add(TokenPanel.mainTabs);
    }
    
    /**
     * Lays out the panel and wires every button to its handler. The boolean search field and token
     * table with its paging bar sit top left, the review pane with action tabs sits below them,
     * and the status log is at the bottom. The drivers and token info sit on the right.
     */
    private void initUI()
    {
        this.frame.setLayout(new BorderLayout());
        final JTabbedPane jtabButtons = new JTabbedPane(SwingConstants.TOP);
        final JPanel jpRightSide = new JPanel();
        final JPanel jpLeftSide = new JPanel(new BorderLayout());
        
        final JPanel jpBooleanSentenceSearch = new JPanel(new BorderLayout());
        final JPanel jpSub = new JPanel(new BorderLayout());
        jpSub.add(this.jbBooleanSearch, BorderLayout.CENTER);
        jpBooleanSentenceSearch.add(this.jtfBooleanSearch, BorderLayout.CENTER);
        jpBooleanSentenceSearch.add(jpSub, BorderLayout.EAST);
        jpBooleanSentenceSearch.setBorder(BorderFactory.createTitledBorder("Search:"));
        // Column widths are capped before the columns are hidden, and column 3 receives the
        // sentence renderer.
        this.jxtToken.getColumnModel().getColumn(0).setMaxWidth(100);
        this.jxtToken.getColumnModel().getColumn(1).setMaxWidth(40);
        this.jxtToken.getColumnModel().getColumn(2).setMaxWidth(60);
        this.jxtToken.getColumnModel().getColumn(3).setCellRenderer(new DefaultTableRenderer(new TokenSentenceProvider()));
        this.jxtToken.getColumnModel().getColumn(5).setMaxWidth(60);
        // Row heights depend on the rendered cell content, so they are recomputed whenever a
        // column width changes.
        this.jxtToken.getColumnModel().addColumnModelListener(
                (SimpleColumnPropertyChangedListener) e -> {
                    if ("width".equals(e.getPropertyName())) {
                        TokenPanel.this.autoRowHeight();
                    }
                });
        this.jxtToken.setColumnControlVisible(true);
        // Each model index is converted before hiding, because hiding a column shifts the view
        // indices of the columns after it. Of columns 0 to 8, only the sentence column 3 stays
        // visible.
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(0)).setVisible(false);
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(1)).setVisible(false);
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(2)).setVisible(false);
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(4)).setVisible(false);
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(5)).setVisible(false);
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(6)).setVisible(false);
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(7)).setVisible(false);
        this.jxtToken.getColumnExt(this.jxtToken.convertColumnIndexToView(8)).setVisible(false);
        // Selection is single, and selecting a row renders that token's article in the review
        // pane.
        this.jxtToken.getSelectionModel().addListSelectionListener(e -> TokenPanel.this.actionTokenSelectionChanged(e));
        this.jxtToken.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.jxtToken.setGridColor(Color.BLACK);
        final JScrollPane jspToken = new JScrollPane(this.jxtToken);
        this.jxtToken.setFillsViewportHeight(true);
        
        this.jbBooleanSearch.addActionListener(e -> TokenPanel.this.applyBooleanSentenceFinder());
        this.jbFindConcepts.addActionListener(e -> TokenPanel.this.actionFindConcepts());
        this.jbCreateRule.addActionListener(e -> TokenPanel.this.actionCreateRule());
        this.jbFindOccurrences.addActionListener(e -> TokenPanel.this.actionFindOccurrences(false));
        this.jbFindOccurrencesIncludingAggregates.addActionListener(e -> TokenPanel.this.actionFindOccurrences(true));
        this.jbFindDetectedTokens.addActionListener(e -> TokenPanel.this.actionFindTokens(true));
        this.jbFindUndetectedTokens.addActionListener(e -> TokenPanel.this.actionFindTokens(false));
        this.jbExportSentences.addActionListener(e -> TokenPanel.this.actionExportSentences());
        this.jbExportDriver.addActionListener(e -> TokenPanel.this.actionExportDriver());
        this.jbCorrectPos.addActionListener(e -> TokenPanel.this.actionCorrectPos());
        this.jbSavePhrase.addActionListener(e -> TokenPanel.this.actionSavePhrase());
        
        // Local buttons change only the selected token, while global ones store unigram or bigram
        // sentiments for the language. The value is 1.0 for PRO, -1.0 for CONTRA and 0.0 for
        // NEUTRAL.
        this.jbTokenPro.addActionListener(e -> TokenPanel.this.actionTokenSentiment(1.0));
        this.jbTokenProGlobal.addActionListener(e -> TokenPanel.this.actionTokenSentimentGlobal(1.0));
        this.jbTokenPairProGlobal.addActionListener(e -> TokenPanel.this.actionTokenPairSentimentGlobal(1.0));
        this.jbTokenContra.addActionListener(e -> TokenPanel.this.actionTokenSentiment(-1.0));
        this.jbTokenContraGlobal.addActionListener(e -> TokenPanel.this.actionTokenSentimentGlobal(-1.0));
        this.jbTokenPairContraGlobal.addActionListener(e -> TokenPanel.this.actionTokenPairSentimentGlobal(-1.0));
        this.jbTokenNeutral.addActionListener(e -> TokenPanel.this.actionTokenSentiment(0.0));
        this.jbTokenNeutralGlobal.addActionListener(e -> TokenPanel.this.actionTokenSentimentGlobal(0.0));
        this.jbTokenPairNeutralGlobal.addActionListener(e -> TokenPanel.this.actionTokenPairSentimentGlobal(0.0));
        
        this.jbDeleteConcept.addActionListener(e -> TokenPanel.this.actionDeleteConcepts());
        this.jbDeleteReview.addActionListener(e -> TokenPanel.this.actionDeleteReview());
        
        this.jbTokenIgnoreGlobal.addActionListener(e -> TokenPanel.this.actionTokenIgnoreGlobal());
        this.jbTokenPairIgnoreGlobal.addActionListener(e -> TokenPanel.this.actionTokenPairIgnoreGlobal());
        
        // The arguments are (jumpToEnd, directionToEnd): first page (true, false), previous
        // (false, false), next (false, true) and last (true, true).
        this.jbPageFirst.addActionListener(e -> TokenPanel.this.actionUpdatePage(true, false));
        this.jbPagePrev.addActionListener(e -> TokenPanel.this.actionUpdatePage(false, false));
        this.jbPageNext.addActionListener(e -> TokenPanel.this.actionUpdatePage(false, true));
        this.jbPageLast.addActionListener(e -> TokenPanel.this.actionUpdatePage(true, true));
        this.jbPageConfig.addActionListener(e -> TokenPanel.this.actionPageConfig());
        
        // correction tab
        final JPanel jpTabCorrections = new JPanel(new GridLayout(0, 3));
        jpTabCorrections.add(this.jbTokenProGlobal);
        jpTabCorrections.add(this.jbTokenContraGlobal);
        jpTabCorrections.add(this.jbTokenNeutralGlobal);
        jpTabCorrections.add(this.jbTokenPairProGlobal);
        jpTabCorrections.add(this.jbTokenPairContraGlobal);
        jpTabCorrections.add(this.jbTokenPairNeutralGlobal);
        // In client mode the PoS correction is added only when UiConstants.TAB_BNM is at least 3.
        // The same test gates the query field, the occurrence and token search buttons and the
        // Expert tab below, while the Corrections tab is shown only outside client mode.
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            // POS Tag correction
            jpTabCorrections.add(this.jbCorrectPos);
        }
        jpTabCorrections.add(this.jbTokenIgnoreGlobal);
        jpTabCorrections.add(this.jbTokenPairIgnoreGlobal);
        
        if (!Environment.isClient) {
            jtabButtons.addTab("Corrections", jpTabCorrections);
        }
        
        // inspect tab
        final JPanel jpTabInspect = new JPanel(new GridLayout(0, 2));
        // The query field and the empty panel next to it fill one row of the two-column grid, so
        // Find Concepts starts the next row.
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            jpTabInspect.add(this.jtfQueryDataset);
        }
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            jpTabInspect.add(new JPanel());
        }
        jpTabInspect.add(this.jbFindConcepts);
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            jpTabInspect.add(this.jbFindOccurrences);
        }
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            jpTabInspect.add(this.jbFindOccurrencesIncludingAggregates);
        }
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            jpTabInspect.add(this.jbFindDetectedTokens);
        }
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            jpTabInspect.add(this.jbFindUndetectedTokens);
        }
        jtabButtons.addTab("Inspect", jpTabInspect);
        
        final JPanel jpTabExpert = new JPanel(new GridLayout(0, 3));
        jpTabExpert.add(this.jbTokenPro);
        jpTabExpert.add(this.jbTokenContra);
        jpTabExpert.add(this.jbTokenNeutral);
        jpTabExpert.add(this.jbDeleteConcept);
        jpTabExpert.add(this.jbDeleteReview);
        jpTabExpert.add(this.jbCreateRule);
        jpTabExpert.add(this.jbSavePhrase);
        if ((!Environment.isClient) || (UiConstants.TAB_BNM >= 3)) {
            jtabButtons.addTab("Expert", jpTabExpert);
        }
        
        final JPanel jpDriver = new JPanel();
        jpDriver.setLayout(new BorderLayout());
        
        this.tmDriver.addTableModelListener(e -> TokenPanel.this.actionTableChanged(e));
        this.jxtDriver.setColumnControlVisible(true);
        // Hides view column 4 of the driver table. It is the first column hidden, so its view
        // index still equals its model index.
        this.jxtDriver.getColumnExt(4).setVisible(false);
        // Selecting a driver loads its sentences into the token table. Right-clicks on the table
        // open the driver popup through actionMouseClickedOnDriverList.
        this.jxtDriver.getSelectionModel().addListSelectionListener(e -> TokenPanel.this.actionDriverSelectionChanged(e));
        this.jxtDriver.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JScrollPane jspDriverList = new JScrollPane(this.jxtDriver, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.jxtDriver.setFillsViewportHeight(true);
        
        this.jxtDriver.addMouseListener((SimpleMouseClickedListener) e -> TokenPanel.this.actionMouseClickedOnDriverList(e));
        
        jspDriverList.setBorder(BorderFactory.createTitledBorder("Emotion Driver:"));
        jpDriver.add(jspDriverList, BorderLayout.CENTER);
        
        final JPanel jpTokenInfo = new JPanel(new BorderLayout());
        final JLabel jlabTokenInfo = new JLabel("Token info:");
        this.jtaTokenInfo.setEditable(false);
        final JScrollPane jspTa = new JScrollPane(this.jtaTokenInfo);
        jpTokenInfo.add(jlabTokenInfo, BorderLayout.NORTH);
        jpTokenInfo.add(jspTa, BorderLayout.CENTER);
        jpRightSide.setLayout(new GridBagLayout());
        this.jtaStatus.setEditable(false);
        this.jtaStatus.setRows(1);
        final JScrollPane jspStatus = new JScrollPane(this.jtaStatus);
        
        // Grid rows 3 to 5 hold the drivers (weight 0.6), the export button and, outside client
        // mode only, the token info (weight 0.2).
        LayoutUtils.addComponent(jpRightSide, jpDriver, 0, 3, 1, 1, 1, 0.6);
        LayoutUtils.addComponent(jpRightSide, this.jbExportDriver, 0, 4, 1, 1, 1, 0);
        if (!Environment.isClient) {
            LayoutUtils.addComponent(jpRightSide, jpTokenInfo, 0, 5, 1, 1, 1, 0.2);
        }
        
        this.doc.setLogicalStyle(0, TokenPanelStyles.styleMain); // Paragraph
                                                                 // text
        
        this.jtpReview.setEditable(false);
        // Link clicks reach actionHyperlinkUpdate through the event that
        // actionMouseClickedOnReviewPane fires by hand.
        this.jtpReview.addHyperlinkListener(e -> TokenPanel.this.actionHyperlinkUpdate(e));
        this.jtpReview.addMouseListener((SimpleMouseClickedListener) e -> TokenPanel.this.actionMouseClickedOnReviewPane(e));
        final JScrollPane jspReview = new JScrollPane(this.jtpReview);
        
        final JPanel jpReview = new JPanel(new BorderLayout());
        jpReview.add(jspReview, BorderLayout.CENTER);
        jpReview.add(jtabButtons, BorderLayout.SOUTH);
        
        final JPanel jp = new JPanel(new BorderLayout());
        jp.add(jspToken, BorderLayout.CENTER);
        
        final JPanel jpLeftSplit = new JPanel(new BorderLayout());
        jpLeftSplit.add(jp, BorderLayout.CENTER);
        jpLeftSplit.add(jpBooleanSentenceSearch, BorderLayout.NORTH);
        
        final JSplitPane jsplitLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, jpLeftSplit, jpReview);
        jpLeftSide.add(jsplitLeft, BorderLayout.CENTER);
        jpLeftSide.add(jspStatus, BorderLayout.SOUTH);
        
        this.jsplitMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, jpLeftSide, jpRightSide);
        this.jsplitMain.setOneTouchExpandable(true);
        this.frame.add(this.jsplitMain);
        
        final JPanel jpPage = new JPanel(new GridBagLayout());
        this.jbPageConfig.setToolTipText("edit page size");
        this.jtfPage.setEditable(true);
        this.jtfPage.setPreferredSize(new Dimension(50, 1));
        this.jtfPage.setHorizontalAlignment(SwingConstants.RIGHT);
        this.jtfPage.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        // Key presses in the page field are filtered, and Enter jumps to the typed page.
        this.jtfPage.addKeyListener((SimpleKeyPressedListener) e -> TokenPanel.this.actionKeyPressedInPageField(e));
        this.jlabMaxPage.setPreferredSize(new Dimension(50, 1));
        this.jlabMaxPage.setHorizontalAlignment(SwingConstants.CENTER);
        
        final JLabel jlabPageText = new JLabel("Page: ");
        // Paging bar: the row counter, the navigation buttons around the page field and page
        // count, a stretching spacer at column 8, then the page size setting and the sentence
        // export.
        LayoutUtils.addComponent(jpPage, this.jlabTableRows, 0, 0, 1, 1, 1, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, jlabPageText, 1, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPageFirst, 2, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPagePrev, 3, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jtfPage, 4, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jlabMaxPage, 5, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPageNext, 6, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, this.jbPageLast, 7, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 5));
        LayoutUtils.addComponent(jpPage, new JPanel(), 8, 0, 1, 1, 1, 0);
        LayoutUtils.addComponent(jpPage, this.jbPageConfig, 9, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 20));
        LayoutUtils.addComponent(jpPage, this.jbExportSentences, 10, 0, 1, 1, 0, 0, new Insets(0, 5, 0, 20));
        jp.add(jpPage, BorderLayout.SOUTH);
        
        createPopupMenu();
    }
    
    /**
     * Builds the review pane's right-click menu from two submenus, one with a checkbox per
     * sentiment source and one with a checkbox per sentiment type. Each checkbox starts from its
     * flag's current value. When toggled, it writes its state back to that flag and repaints the
     * review highlights.
     */
    private void createPopupMenu()
    {
        final JCheckBoxMenuItem jcbmiBigramUser = new JCheckBoxMenuItem("BiGram User", this.showSentimentBigramUser.get());
        final JCheckBoxMenuItem jcbmiBigramAuto = new JCheckBoxMenuItem("BiGram Auto", this.showSentimentBigramAuto.get());
        final JCheckBoxMenuItem jcbmiUnigramUser = new JCheckBoxMenuItem("UniGram User", this.showSentimentUnigramUser.get());
        final JCheckBoxMenuItem jcbmiUnigramZurich = new JCheckBoxMenuItem("UniGram ThirdParty",
                this.showSentimentUnigramThirdParty.get());
        final JCheckBoxMenuItem jcbmiUnigramAuto = new JCheckBoxMenuItem("UniGram Auto", this.showSentimentUnigramAuto.get());
        final JCheckBoxMenuItem jcbmiUnknown = new JCheckBoxMenuItem("Unknown", this.showSentimentUnknown.get());
        
        final JMenu jmSentimentSource = new JMenu("Sentiment Source");
        jmSentimentSource.add(jcbmiBigramUser);
        jmSentimentSource.add(jcbmiBigramAuto);
        jmSentimentSource.add(jcbmiUnigramUser);
        jmSentimentSource.add(jcbmiUnigramZurich);
        jmSentimentSource.add(jcbmiUnigramAuto);
        jmSentimentSource.add(jcbmiUnknown);
        
        final JCheckBoxMenuItem jcbmiSentimentPro = new JCheckBoxMenuItem("PRO", this.showSentimentPro.get());
        final JCheckBoxMenuItem jcbmiSentimentContra = new JCheckBoxMenuItem("CONTRA", this.showSentimentContra.get());
        final JCheckBoxMenuItem jcbmiSentimentNeutral = new JCheckBoxMenuItem("NEUTRAL", this.showSentimentNeutral.get());
        
        jcbmiBigramUser.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentBigramUser, jcbmiBigramUser));
        jcbmiBigramAuto.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentBigramAuto, jcbmiBigramAuto));
        jcbmiUnigramUser.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentUnigramUser, jcbmiUnigramUser));
        jcbmiUnigramZurich.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentUnigramThirdParty, jcbmiUnigramZurich));
        jcbmiUnigramAuto.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentUnigramAuto, jcbmiUnigramAuto));
        jcbmiUnknown.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentUnknown, jcbmiUnknown));
        
        jcbmiSentimentPro.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentPro, jcbmiSentimentPro));
        jcbmiSentimentContra.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentContra, jcbmiSentimentContra));
        jcbmiSentimentNeutral.addActionListener(e -> TokenPanel.this.actionToggleOption(TokenPanel.this.showSentimentNeutral, jcbmiSentimentNeutral));
        
        final JMenu jmSentimentType = new JMenu("Sentiment Type");
        jmSentimentType.add(jcbmiSentimentPro);
        jmSentimentType.add(jcbmiSentimentContra);
        jmSentimentType.add(jcbmiSentimentNeutral);
        
        this.jpmReview.add(jmSentimentSource);
        this.jpmReview.add(jmSentimentType);
    }
    
    /**
     * Opens the drivers for a token. The sign of its sentiment picks the type: below 0 is CONTRA,
     * above 0 is PRO and exactly 0 is NEUTRAL. The baseform is replaced by the concept name the
     * database maps it to, if there is one, so a token with sentiment -0.2 opens its mapped
     * concept name as CONTRA.
     */
    private void showConceptDriver(Token t, int minCount, boolean focus, boolean isDriver)
    {
        if (t == null) {
            return;
        }
        String nodeName = t.getBaseform();
        String nodeType = "NEUTRAL";
        if (t.getSentiment() < 0.0) {
            nodeType = "CONTRA";
        } else if (t.getSentiment() > 0.0) {
            nodeType = "PRO";
        }
        
        if ((nodeName == null) || (nodeType == null)) {
            return;
        }
        
        final String newName = TokenPanel.db.getTokenConceptName(nodeName, nodeType);
        if (newName != null) {
            nodeName = newName;
        }
        
        showConceptDriver(nodeName, nodeType, minCount, focus, isDriver);
    }
    
    /**
     * Fills the driver table for a node and shows this panel as a new tab. For a CLUSTER node,
     * compared ignoring case, the cluster and its member concepts become the main concepts.
     * Otherwise the concept of the given type comes first, followed by the same name under each
     * other type with a non-zero review degree. Driving concepts filtered by minCount are appended
     * after the main concepts. The state stored at the start is what updateDriverTable reuses.
     */
    public void showConceptDriver(String nodeName, String nodeType, int minCount, boolean focus, boolean isDriver)
    {
        this.isCluster = (nodeType == null) ? false : nodeType.equalsIgnoreCase("CLUSTER");
        this.nodeName = nodeName;
        this.nodeType = nodeType;
        this.minCount = minCount;
        this.isDriver = isDriver;
        final List<Concept> driver = new LinkedList<>();
        
        this.mainConcepts.clear();
        Concept c = null;
        
        if (this.isCluster) {
            c = TokenPanel.db.getCluster(nodeName, this.datasetJSON);
            final List<Concept> classConcepts = TokenPanel.db.getClusterConcepts(nodeName, -1, this.datasetJSON);
            this.mainConcepts.add(c);
            this.mainConcepts.addAll(classConcepts);
            driver.add(c);
            driver.addAll(classConcepts);
        } else {
            // The dataset falls back lazily to the complete review dataset. The result is kept for
            // later queries and for panels opened from this one.
            if (this.datasetJSON == null) {
                this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
            }
            c = TokenPanel.db.getConceptFromSentenceDataset(nodeName, nodeType, this.datasetJSON, isDriver);
            this.mainConcepts.add(c);
            driver.add(c);
            
            // Of PRO, CONTRA and NEUTRAL, the requested type is removed so that only the other two
            // are probed. A type outside these three removes nothing, and then all three are
            // probed.
            final List<String> types = new LinkedList<>();
            types.add("PRO");
            types.add("CONTRA");
            types.add("NEUTRAL");
            types.remove(nodeType);
            
            for (final String t : types) {
                if (this.datasetJSON == null) {
                    this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
                }
                c = TokenPanel.db.getConceptFromSentenceDataset(nodeName, t, this.datasetJSON, isDriver);
                // Other polarities are listed only when they occur in reviews, so a concept seen
                // only as PRO gets a single main row.
                if ((c != null) && (c.getReviewDegree() != 0)) {
                    this.mainConcepts.add(c);
                    driver.add(c);
                }
            }
        }
        
        List<Concept> liTemp = null;
        if (this.datasetJSON == null) {
            this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
        }
        
        if (this.isCluster) {
            liTemp = TokenPanel.db.getClusterDriver(nodeName, minCount, this.datasetJSON);
        } else {
            liTemp = TokenPanel.db.getDrivingConceptsFromDatasetByNodeName(nodeName, this.datasetJSON, minCount, isDriver);
        }
        
        driver.addAll(liTemp);
        liTemp = null;
        
        this.tmDriver.setData(driver);
        
        // The tab is appended at the end, so its index is count minus 1. When focus is true the
        // new tab is selected; otherwise the current tab stays in front.
        TokenPanel.mainTabs.addTab(nodeName, this.frame);
        final int count = TokenPanel.mainTabs.getTabCount();
        final int index = count - 1;
        TokenPanel.mainTabs.setTabComponentAt(index, new TabCloseButton(nodeName, TokenPanel.mainTabs));
        TokenPanel.mainWindow.setVisible(true);
        this.jsplitMain.setDividerLocation(0.7);
        if (focus) {
            TokenPanel.mainTabs.setSelectedIndex(index);
        }
    }
    
    /**
     * Remembers the concept to page and whether it is a main concept, then recounts the pages and
     * loads page 1.
     */
    private void showConceptSentences(Concept c)
    {
        if (c == null) {
            return;
        }
        this.currentConcept = c.getName();
        this.pageConcept = c;
        this.isMainConcept = this.mainConcepts.contains(this.pageConcept);
        updatePage(true);
    }
    
    private void updateTableRowCounter(int rows)
    {
        this.jlabTableRows.setText("<html><b>Sentences: " + rows + "</b></html>");
    }
    
    /**
     * Shows every token whose baseform matches the query, unpaged, in a new tab titled with the
     * query. The driver table is emptied and disabled because these rows do not come from a
     * concept.
     */
    private void showQuerySentences(String query, boolean focus)
    {
        if (query == null) {
            return;
        }
        this.tmDriver.setData(new LinkedList<>());
        this.jxtDriver.setEnabled(false);
        final List<Token> tokens = TokenPanel.db.getTokensFromBaseform(query);
        this.tmToken.setData(tokens);
        updateTableRowCounter(tokens.size());
        TokenPanel.mainTabs.addTab(query, this.frame);
        final int count = TokenPanel.mainTabs.getTabCount();
        final int index = count - 1;
        TokenPanel.mainTabs.setTabComponentAt(index, new TabCloseButton(query, TokenPanel.mainTabs));
        TokenPanel.mainWindow.setVisible(true);
        this.jsplitMain.setDividerLocation(0.9);
        autoRowHeight();
        if (focus) {
            TokenPanel.mainTabs.setSelectedIndex(index);
        }
    }
    
    /**
     * Shows the first token of each review matched by a boolean search, in a tab titled Search
     * Results. Search words are lower-cased and nulls dropped, so setReviewText can compare them
     * with lower-cased baseforms and token strings. When this panel has its own dataset, the
     * search dataset is intersected with it first, so only reviews in both are listed.
     */
    private void showSentences(JsonDataset searchDataset, String searchString, boolean focus)
    {
        if (searchDataset == null) {
            return;
        }
        
        this.jtfBooleanSearch.setText(searchString);
        this.searchWords = BooleanSentenceFinder.getSearchWords(searchString);
        if (this.searchWords != null) {
            final Set<String> newSet = new HashSet<>();
            for (final String searchWord : this.searchWords) {
                if (searchWord == null) {
                    continue;
                }
                newSet.add(searchWord.toLowerCase());
            }
            this.searchWords = newSet;
        }
        
        this.tmDriver.setData(new LinkedList<>());
        this.jxtDriver.setEnabled(false);
        List<Token> tokens = null;
        
        if (this.datasetJSON == null) {
            tokens = TokenPanel.db.getFirstTokensOfReviews(searchDataset);
        } else {
            final Dataset d = new IntersectionDataset(TokenPanel.db);
            d.addChild(searchDataset.createDataset(TokenPanel.db, null));
            d.addChild(this.datasetJSON.createDataset(TokenPanel.db, null));
            
            tokens = TokenPanel.db.getFirstTokensOfReviews(d.getJsonDataset());
        }
        
        this.tmToken.setData(tokens);
        updateTableRowCounter(tokens.size());
        TokenPanel.mainTabs.addTab("Search Results", this.frame);
        final int count = TokenPanel.mainTabs.getTabCount();
        final int index = count - 1;
        TokenPanel.mainTabs.setTabComponentAt(index, new TabCloseButton("Search Results", TokenPanel.mainTabs));
        TokenPanel.mainWindow.setVisible(true);
        this.jsplitMain.setDividerLocation(0.9);
        autoRowHeight();
        if (focus) {
            TokenPanel.mainTabs.setSelectedIndex(index);
        }
    }
    
    /**
     * Reacts only to the final selection event. Article state and token selection are cleared so
     * that clicks do not resolve against the previous article's tokens. The chosen driver's
     * sentences are then loaded, and the review pane stays empty until a token row is picked.
     */
    private void actionDriverSelectionChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting()) {
            return;
        }
        this.actualArticleID = -1;
        this.actualArticleToken = null;
        this.actualSelectedTokens.clear();
        Concept concept = null;
        int modelRow = -1;
        
        final int row = this.jxtDriver.getSelectedRow();
        // The view row is converted to a model row because the table can be sorted.
        if ((row >= 0) && ((modelRow = this.jxtDriver.convertRowIndexToModel(row)) >= 0)) {
            concept = this.tmDriver.getData(modelRow);
        }
        
        showConceptSentences(concept);
        this.jtpReview.setText("");
    }
    
    /**
     * A new token row rebuilds the review text from scratch (update false) after the article state
     * and selection are reset.
     */
    private void actionTokenSelectionChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting()) {
            return;
        }
        this.actualArticleID = -1;
        this.actualArticleToken = null;
        this.actualSelectedTokens.clear();
        setReviewText(false);
    }
    
    /**
     * Renders the selected token's article into the review pane. With update false the text is
     * rebuilt (title, optional PRO, CONTRA and NEUTRAL lines, optional date, url, a blank line,
     * then the content), and the view scrolls to the token's sentence. With update true the text
     * is kept and only the attributes are reset and redrawn. Highlights are laid on in this order:
     * headers, link, sentence polarity, the current sentence, then per token either selection,
     * search-word or sentiment colours.
     */
    private void setReviewText(boolean update)
    {
        final int idx = this.jxtToken.getSelectedRow();
        if (idx < 0) {
            return;
        }
        final Token t = this.tmToken.getData(this.jxtToken.convertRowIndexToModel(idx));
        
        final Article a = t.getParent(TokenPanel.db);
        if (a == null) {
            return;
        }
        final int reviewId = a.getDatabaseID();
        List<TokenSentence> sentences = null;
        // Sentence spans with their sentiment are read from the database. The review's analysis
        // graph is loaded for token colouring and token info.
        sentences = TokenPanel.db.getReviewSentences(reviewId);
        this.analysisGraph.loadAnalysisGraph(reviewId, TokenPanel.schema, TokenPanel.db);
        
        int iSentenceStart = -1;
        int iSentenceEnd = -1;
        // Only tokens with source 0 have indices in the content text, so only for them is the
        // enclosing sentence span located for highlighting and scrolling. For any other source,
        // both ends stay -1.
        if (t.getSource() == 0) {
            final int idxSentence = a.getSentence(t);
            if (a.getSentences() != null) {
                final List<Token> sentence = a.getSentences().get(idxSentence);
                if ((sentence != null) && (sentence.size() > 0)) {
                    iSentenceStart = sentence.get(0).getFirstIndex();
                    iSentenceEnd = sentence.get(sentence.size() - 1).getLastIndex();
                }
            }
        }
        
        final String content = a.getSourcetext();
        final String pro = a.getProText();
        final String contra = a.getContraText();
        final String neutral = a.getNeutralText();
        
        this.proLength = (pro != null) ? pro.length() : 0;
        this.contraLength = (contra != null) ? contra.length() : 0;
        this.neutralLength = (neutral != null) ? neutral.length() : 0;
        
        // The selection handlers reset actualArticleID to -1 before calling here, so the first
        // render of an article with content stores its ID and analysis tokens for click
        // resolution.
        if (content != null && content.trim().length() > 0 && ((a.getDatabaseID() != this.actualArticleID) || (this.actualArticleToken != null))) {
            this.actualArticleID = a.getDatabaseID();
            this.actualArticleToken = a.getAnalysisToken();
        }
        
        String text = "";
        
        // title
        text += "TITLE: " + a.getTitle() + "\n";
        // Every section offset starts at the end of the title line, so absent sections leave their
        // offsets there. For title Phone, the line TITLE: Phone plus its newline is 13 characters,
        // so all offsets start at 13.
        final int length = text.length();
        this.proOffset = length;
        this.contraOffset = length;
        this.neutralOffset = length;
        this.contentOffset = length;
        
        // pros
        if (pro != null && pro.trim().length() > 0) {
            // The offset is taken after the 5-character label, so proOffset points at the first
            // character of the PRO text. Later offsets then move past this line.
            text += "PRO: ";
            this.proOffset = text.length();
            text += pro + "\n";
            final int length1 = text.length();
            this.contraOffset = length1;
            this.neutralOffset = length1;
            this.contentOffset = length1;
        }
        
        // contras
        if (contra != null && contra.trim().length() > 0) {
            text += "CONTRA: ";
            this.contraOffset = text.length();
            text += contra + "\n";
            this.neutralOffset = text.length();
            this.contentOffset = this.neutralOffset;
        }
        
        // neutrals
        if (neutral != null && neutral.trim().length() > 0) {
            text += "NEUTRAL: ";
            this.neutralOffset = text.length();
            text += neutral + "\n";
        }
        
        final int dateOffset = text.length();
        if (a.getDate() != null) {
            text += "date: " + a.getDate() + "\n";
        }
        
        // urlOffset marks the first character of the url, right after the 5-character label.
        text += "url: ";
        final int urlOffset = text.length();
        text += a.getUrl() + "\n\n";
        final String url = a.getUrl();
        
        // text content
        this.contentOffset = text.length();
        text += content;
        
        try {
            if (!update) {
                // A full rebuild replaces the whole text with no character attributes, while the
                // logical paragraph style set in initUI still applies.
                this.doc.remove(0, this.doc.getLength());
                this.doc.insertString(0, text, null);
            } else {
                // On update the text is unchanged, so replacing all character attributes with the
                // main style clears the old highlights before they are redrawn.
                this.doc.setCharacterAttributes(0, this.doc.getLength(), TokenPanelStyles.styleMain, true);
            }
            
            // Header labels are styled by fixed lengths, and 6 covers TITLE:. Each section label
            // starts its label length plus one before the section offset: PRO: at proOffset minus
            // 5 for 4 characters, CONTRA: at contraOffset minus 8 for 7, and NEUTRAL: at
            // neutralOffset minus 9 for 8.
            this.doc.setCharacterAttributes(0, 6, TokenPanelStyles.styleHeader, false);
            if (pro != null && pro.trim().length() > 0) {
                this.doc.setCharacterAttributes(this.proOffset - 5, 4, TokenPanelStyles.styleHeader, false);
            }
            if (contra != null && contra.trim().length() > 0) {
                this.doc.setCharacterAttributes(this.contraOffset - 8, 7, TokenPanelStyles.styleHeader, false);
            }
            if (neutral != null && neutral.trim().length() > 0) {
                this.doc.setCharacterAttributes(this.neutralOffset - 9, 8, TokenPanelStyles.styleHeader, false);
            }
            if (a.getDate() != null) {
                this.doc.setCharacterAttributes(dateOffset, 5, TokenPanelStyles.styleHeader, false);
            }
            // The url gets an underline, the unvisited link colour and an HREF attribute.
            // actionMouseClickedOnReviewPane reads that attribute back to open the link.
            final SimpleAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setUnderline(attrs, true);
            StyleConstants.setForeground(attrs, TokenPanelStyles.colorUnvisited);
            attrs.addAttribute(HTML.Attribute.HREF, url);
            this.doc.setCharacterAttributes(urlOffset, url.length(), attrs, false);
            // The url label is found counting back from the content start: subtracting the two
            // newlines, the url length and the 5 characters of the label gives its start, and 4
            // characters cover url:. With urlOffset 40 and a 10-character url, contentOffset is
            // 52, and 52-2-5-10 = 35 is the label start.
            this.doc.setCharacterAttributes(
                    this.contentOffset - 2 - 5 - a.getUrl().length(),
                    4,
                    TokenPanelStyles.styleHeader,
                    false);
            
            // Each sentence is tinted by its normalized sentiment. idxStart and idxEnd are
            // inclusive and relative to the content, so a sentence from 0 to 9 colours 10
            // characters starting at contentOffset.
            if (sentences != null) {
                for (final TokenSentence tsen : sentences) {
                    if (tsen == null) {
                        continue;
                    }
                    final double sentiment = tsen.getSentiment();
                    Style style = TokenPanelStyles.styleSentence;
                    final int normalizedSentiment = SentenceSentiment.getNormalizedSentenceSentiment(sentiment);
                    if (normalizedSentiment > 0) {
                        style = TokenPanelStyles.styleSentencePro;
                    } else if (normalizedSentiment < 0) {
                        style = TokenPanelStyles.styleSentenceContra;
                    } else {
                        style = TokenPanelStyles.styleSentenceNeutral;
                    }
                    this.doc.setCharacterAttributes(this.contentOffset + tsen.getIdxStart(), tsen.getIdxEnd() - tsen.getIdxStart() + 1, style, false);
                }
            }
            // The sentence containing the selected table token is drawn on top of the polarity
            // tint. The check skips this when the token had no sentence span.
            if (iSentenceStart >= 0 && iSentenceEnd >= 0 && iSentenceEnd >= iSentenceStart) {
                this.doc.setCharacterAttributes(this.contentOffset + iSentenceStart, iSentenceEnd - iSentenceStart + 1,
                        TokenPanelStyles.styleSentence, false);
            }
            // Selected tokens are compared by database ID, so a token object resolved from another
            // list still matches.
            final Set<Integer> selectedTokenIDs = new HashSet<>();
            for (final Token tt : this.actualSelectedTokens) {
                if (tt == null) {
                    continue;
                }
                selectedTokenIDs.add(tt.getDbID());
            }
            
            for (final List<Token> sentence : a.getSentences()) {
                if ((sentence == null) || (sentence.size() == 0)) {
                    continue;
                }
                for (final Token token : sentence) {
                    // Only source 0 tokens are coloured, because only their indices are relative
                    // to contentOffset. Section tokens are never highlighted here.
                    if ((token == null) || (token.getSource() != 0)) {
                        continue;
                    }
                    boolean isSearchWord = false;
                    // A search word matches either the trimmed, lower-cased baseform or the
                    // trimmed, lower-cased original token string.
                    if (this.searchWords != null) {
                        String strBaseform = token.getBaseform();
                        String strToken = token.getTokenOrgString(TokenPanel.db);
                        
                        if (strBaseform != null) {
                            strBaseform = strBaseform.trim();
                        }
                        if (strToken != null) {
                            strToken = strToken.trim();
                        }
                        
                        if (strBaseform != null) {
                            strBaseform = strBaseform.toLowerCase();
                        }
                        if (strToken != null) {
                            strToken = strToken.toLowerCase();
                        }
                        
                        if ((strBaseform != null) && this.searchWords.contains(strBaseform)) {
                            isSearchWord = true;
                        } else if ((strToken != null) && this.searchWords.contains(strToken)) {
                            isSearchWord = true;
                        }
                    }
                    
                    // Tokens that are not in the analysis graph, not selected and not search words
                    // keep the plain style.
                    if (!this.analysisGraph.containsToken(token.getDbID())
                            && !selectedTokenIDs.contains(token.getDbID())
                            && !isSearchWord) {
                        continue;
                    }
                    
                    final int tokenID = token.getDbID();
                    // Selection wins over every other highlight. A search word that is also in the
                    // analysis graph shows its sentiment colours instead of the search colour.
                    if (selectedTokenIDs.contains(tokenID)) {
                        this.doc.setCharacterAttributes(this.contentOffset + token.getFirstIndex(), token.getLastIndex() - token.getFirstIndex() + 1,
                                TokenPanelStyles.styleSelected, false);
                        continue;
                    }
                    if (!this.analysisGraph.containsToken(token.getDbID())) {
                        if (isSearchWord) {
                            this.doc.setCharacterAttributes(this.contentOffset + token.getFirstIndex(),
                                    token.getLastIndex() - token.getFirstIndex() + 1, TokenPanelStyles.styleSearchWord,
                                    false);
                        }
                        
                        continue;
                    }
                    
                    // Each sentiment source of the token carries a source code and a polarity. The
                    // first switch drops sources filtered out in the popup menu, and the second
                    // records which polarities remain visible.
                    final Set<Sentiment<Integer>> sentiments = this.analysisGraph.getSentimentSources(tokenID);
                    if ((sentiments == null) || (sentiments.size() <= 0)) {
                        continue;
                    }
                    final List<Sentiment<Integer>> cTypes = new ArrayList<>(sentiments);
                    if ((cTypes == null) || (cTypes.size() <= 0)) {
                        continue;
                    }
                    boolean sPro = false; // 1
                    boolean sContra = false; // -1
                    boolean sNeutral = false; // 0
                    int cType;
                    int source;
                    for (final Sentiment<Integer> si : sentiments) {
                        if (si == null) {
                            continue;
                        }
                        cType = si.getSentiment();
                        source = si.getSource();
                        // skip sentiment sources hidden via the popup menu
                        switch (source) {
                            case 0:
                                if (!this.showSentimentBigramUser.get()) {
                                    continue;
                                }
                                break;
                            case 1:
                                if (!this.showSentimentBigramAuto.get()) {
                                    continue;
                                }
                                break;
                            case 2:
                                if (!this.showSentimentUnigramUser.get()) {
                                    continue;
                                }
                                break;
                            case 3:
                                if (!this.showSentimentUnigramThirdParty.get()) {
                                    continue;
                                }
                                break;
                            case 4:
                                if (!this.showSentimentUnigramAuto.get()) {
                                    continue;
                                }
                                break;
                            default:
                                if (!this.showSentimentUnknown.get()) {
                                    continue;
                                }
                                break;
                        }
                        
                        // Polarities other than -1, 0 and 1 match no case and leave all three
                        // flags unchanged.
                        switch (cType) {
                            case -1: {
                                if (!this.showSentimentContra.get()) {
                                    continue;
                                }
                                sContra = true;
                                break;
                            }
                            case 1: {
                                if (!this.showSentimentPro.get()) {
                                    continue;
                                }
                                sPro = true;
                                break;
                            }
                            case 0: {
                                if (!this.showSentimentNeutral.get()) {
                                    continue;
                                }
                                sNeutral = true;
                                break;
                            }
                        }
                    }
                    
                    // n counts the visible polarities, from 0 to 3. With none left, the token
                    // keeps whatever attributes were set earlier.
                    int n = 0;
                    if (sPro) {
                        n++;
                    }
                    if (sContra) {
                        n++;
                    }
                    if (sNeutral) {
                        n++;
                    }
                    
                    if (n <= 0) {
                        continue;
                    }
                    int i = 0;
                    final Style[] tStyle = new Style[n];
                    
                    // Styles are ordered PRO, CONTRA, NEUTRAL, and the segments below are painted
                    // in that order from the token's first character.
                    if (sPro) {
                        tStyle[i++] = TokenPanelStyles.stylePro;
                    }
                    if (sContra) {
                        tStyle[i++] = TokenPanelStyles.styleContra;
                    }
                    if (sNeutral) {
                        tStyle[i++] = TokenPanelStyles.styleNeutral;
                    }
                    
                    // split the token text into equal parts, one per sentiment
                    final int tl = token.getLastIndex() - token.getFirstIndex() + 1;
                    final int[] tln = new int[n];
                    // Every segment gets tl / n characters except the last, which takes the
                    // remainder. A 7-character token with 2 polarities is split 3 and 4, and with
                    // 3 polarities it is split 2, 2 and 3. The two explicit assignments cover n up
                    // to 3.
                    final int subTl = tl / n;
                    tln[n - 1] = tl - (n - 1) * subTl;
                    if (n > 1) {
                        tln[n - 2] = subTl;
                    }
                    if (n > 2) {
                        tln[n - 3] = subTl;
                    }
                    int offset = 0;
                    
                    for (i = 0; i < n; i++) {
                        this.doc.setCharacterAttributes(this.contentOffset + token.getFirstIndex() + offset, tln[i], tStyle[i], false);
                        offset += tln[i];
                    }
                }
            }
            
            // The view is scrolled only on a full rebuild. The caret is moved to the start and
            // then past the highlighted sentence, and the rectangle between the sentence's start
            // and end positions is scrolled into view.
            if (!update) {
                final int start = this.contentOffset + iSentenceStart;
                final int end = this.contentOffset + iSentenceEnd + 1;
                this.jtpReview.setCaretPosition(0);
                this.jtpReview.setCaretPosition(end);
                
                Rectangle2D rStart = this.jtpReview.modelToView2D(start);
                Rectangle2D rEnd = this.jtpReview.modelToView2D(end);
                int xStart;
                int xEnd;
                if (rStart.getX() < rEnd.getX()) {
                    xStart = (int) rStart.getX();
                    xEnd = (int) rEnd.getX();
                } else {
                    xStart = (int) rEnd.getX();
                    xEnd = (int) rStart.getX();
                }
                int yStart;
                int yEnd;
                if (rStart.getY() < rEnd.getY()) {
                    yStart = (int) rStart.getY();
                    yEnd = (int) rEnd.getY();
                } else {
                    yStart = (int) rEnd.getY();
                    yEnd = (int) rStart.getY();
                }
                // The rectangle is built from the smaller and larger x and y, so its size is never
                // negative even when the sentence wraps and ends to the left of where it started.
                rStart = new Rectangle(xStart, yStart, xEnd - xStart, yEnd - yStart);
                this.jtpReview.scrollRectToVisible(rStart.getBounds());
            }
        } catch (final BadLocationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets each row of the token table to the tallest preferred height among its rendered cells,
     * so wrapped sentences are shown in full. It runs after each data load and whenever a column
     * width changes.
     */
    private void autoRowHeight()
    {
        for (int row = 0; row < this.jxtToken.getRowCount(); row++) {
            int rowHeight = 0;
            for (int column = 0; column < this.jxtToken.getColumnCount(); column++) {
                final Component comp = this.jxtToken.prepareRenderer(this.jxtToken.getCellRenderer(row, column), row, column);
                rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
            }
            this.jxtToken.setRowHeight(row, rowHeight);
        }
    }
    
    /**
     * Maps a point in the review pane to a token of the selected row's article. The document
     * offset is tested against the PRO, CONTRA and NEUTRAL ranges (end inclusive), then the
     * content, and is rebased to that section; with proOffset 20 and proLength 15, a click at 27
     * uses the PRO tokens at index 7. Analysis tokens are searched first, then section tokens, and
     * the first token whose index range contains the position wins. Returns null when none does.
     */
    private Token getTokenUnderMouse(Point2D pt)
    {
        if (pt == null) {
            return null;
        }

        int pos = TokenPanel.this.jtpReview.viewToModel2D(pt);
        final int row = TokenPanel.this.jxtToken.getSelectedRow();
        if (row < 0) {
            return null;
        }
        final Token t = TokenPanel.this.tmToken.getData(TokenPanel.this.jxtToken.convertRowIndexToModel(row));
        if (t == null) {
            return null;
        }
        final Article a = t.getParent(TokenPanel.db);
        if (a == null) {
            return null;
        }
        
        final List<Token> tokens = new LinkedList<>();
        if ((pos >= this.proOffset) && (pos <= (this.proOffset + this.proLength))) {
            tokens.addAll(a.getProTokens());
            pos = pos - this.proOffset;
        } else if ((pos >= this.contraOffset) && (pos <= (this.contraOffset + this.contraLength))) {
            tokens.addAll(a.getContraTokens());
            pos = pos - this.contraOffset;
        } else if ((pos >= this.neutralOffset) && (pos <= (this.neutralOffset + this.neutralLength))) {
            tokens.addAll(a.getNeutralTokens());
            pos = pos - this.neutralOffset;
        } else if (pos >= this.contentOffset) {
            for (final List<Token> toks : a.getSentences()) {
                tokens.addAll(toks);
            }
            pos = pos - this.contentOffset;
        }
        
        if (this.actualArticleToken != null) {
            for (final Token token : this.actualArticleToken) {
                if ((token == null) || (token.getLastIndex() < pos) || (token.getFirstIndex() > pos)) {
                    continue;
                }
                return token;
            }
        }
        
        for (final Token token : tokens) {
            if ((token == null) || (token.getLastIndex() < pos) || (token.getFirstIndex() > pos)) {
                continue;
            }
            return token;
        }
        
        return null;
    }
    
    /**
     * Opens activated links in the system browser when browsing is supported. Events without a URL
     * are dropped.
     */
    private void actionHyperlinkUpdate(HyperlinkEvent e)
    {
        if (!BrowserUtils.isBrowsingSupported() || (e.getURL() == null)) {
            return;
        }
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            BrowserUtils.openUrlInBrowser(e.getURL());
        }
    }
    
    private void actionTableChanged(TableModelEvent e)
    {
        if (e.getColumn() != -1) {
            final int rowIdx = this.jxtDriver.getSelectedRow();
            if (rowIdx < 0) {
                return;
            }
        }
    }
    
    /**
     * Maps a float sentiment to its node category through AnalysisGraph.getNodeType and names it
     * as a one-element set.
     */
    private String getSentimentString(float sentiment)
    {
        return getSentimentString(AnalysisGraph.getNodeType(sentiment));
    }
    
    private String getSentimentString(int sentiment)
    {
        final Set<Integer> set = new HashSet<>();
        set.add(sentiment);
        return getSentimentListString(set);
    }
    
    /**
     * Joins the names of the given polarities with a comma and space, then cuts the trailing
     * separator. {1} gives PRO, and {1, -1} gives PRO, CONTRA in set iteration order. A value
     * other than -1, 0 or 1 adds an empty name but still a separator, and nulls are skipped.
     */
    private String getSentimentListString(Set<Integer> sentiments)
    {
        String strSents = "";
        for (final Integer si : sentiments) {
            if (si == null) {
                continue;
            }
            switch (si) {
                case 0:
                    strSents += "NEUTRAL";
                    break;
                case 1:
                    strSents += "PRO";
                    break;
                case -1:
                    strSents += "CONTRA";
                    break;
            }
            strSents += ", ";
        }
        if (strSents.length() > 0) {
            strSents = strSents.substring(0, strSents.length() - 2);
        }
        return strSents;
    }
    
    /**
     * Writes the clicked token's text, lemma and PoS tag. When the analysis graph gives the token
     * a sentiment, it adds its polarities, its direct sentiment if it is itself a sentiment token,
     * the drivers that pass sentiment to it, and its targets. Outside client mode the token ID
     * follows, plus the rule ID when one is recorded. A null token clears the field.
     */
    private void updateTokenInfo(Token t)
    {
        if (t == null) {
            this.jtaTokenInfo.setText("");
        } else {
            final int tid = t.getDbID();
            String text = "";
            text += "token: " + t.getTokenOrgString(TokenPanel.db) + "\n";
            text += "lemma: " + t.getBaseform() + "\n";
            text += "pos-tag: " + t.getOrgPosTag() + "\n";
            
            if (this.analysisGraph.hasSentiment(tid)) {
                final Set<Integer> sentiments = this.analysisGraph.getSentiments(tid);
                
                if (sentiments != null && sentiments.size() > 0) {
                    text += "sentiments: " + getSentimentListString(sentiments) + "\n";
                }
                
                final Set<Sentiment<Integer>> sentimentSources = this.analysisGraph.getSentimentSources(tid);
                int iCounter = 0;
                if (this.analysisGraph.isSentimentToken(tid)) {
                    text += "direct sentiment: " + getSentimentString((float) t.getSentiment()) + "\n";
                }
                // Sources whose token is the token itself are skipped, so only other tokens are
                // numbered as drivers. Each driver is shown with its own polarities and a readable
                // source name.
                for (final Sentiment<Integer> si : sentimentSources) {
                    if ((si == null) || (si.getTokenID() == tid)) {
                        continue;
                    }
                    final Token td = this.analysisGraph.getToken(si
                            .getTokenID());
                    if (td == null) {
                        continue;
                    }
                    iCounter++;
                    text += iCounter + ". driver: " + td.getBaseform() + " ("
                            + getSentimentListString(this.analysisGraph
                                    .getSentiments(si.getTokenID())) + ") ["
                            + TokenSentiment.getSentimentSourceString(si.getSource()) + "]\n";
                }
                final Set<Integer> targets = this.analysisGraph.getTargets(tid);
                if ((targets != null) && (targets.size() > 0)) {
                    text += "#targets: " + targets.size() + "\n";
                    iCounter = 0;
                    for (final Integer ti : targets) {
                        if (ti == null) {
                            continue;
                        }
                        final Token tt = this.analysisGraph.getToken(ti);
                        if (tt == null) {
                            continue;
                        }
                        iCounter++;
                        text += iCounter + ". target: " + tt.getBaseform()
                                + "\n";
                    }
                }
            }
            
            if (!Environment.isClient) {
                text += "tokenID: " + tid + "\n";
                // A negative rule ID means there is none, and it is not printed.
                final int ruleID = this.analysisGraph.getRuleID(tid);
                if (ruleID >= 0) {
                    text += "ruleID: " + ruleID;
                }
            }
            
            this.jtaTokenInfo.setText(text);
        }
    }
    
    /**
     * Takes the first selected token's trimmed baseform, or else the trimmed query field, and
     * opens a new panel tab listing the detected tokens of that name. Nothing happens when both
     * are blank. The new panel inherits this panel's dataset, which is defaulted here if still
     * unset.
     */
    private void findDetectedTokens()
    {
        Token token1 = null;
        if ((this.actualSelectedTokens != null) && (this.actualSelectedTokens.size() > 0)) {
            token1 = this.actualSelectedTokens.get(0);
        }
        String query = null;
        
        if ((token1 != null) && (token1.getBaseform() != null) && (token1.getBaseform().trim().length() > 0)) {
            query = token1.getBaseform().trim();
        } else {
            final String querytext = this.jtfQueryDataset.getText();
            if ((querytext != null) && (querytext.trim().length() > 0)) {
                query = querytext.trim();
            }
        }
        
        if (query != null) {
            TokenPanel tpNew = null;
            if (this.datasetJSON == null) {
                this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
            }
            
            tpNew = new TokenPanel(TokenPanel.db, TokenPanel.schema, this.datasetJSON);
            tpNew.showTokensByName(query, true);
        }
    }
    
    /**
     * Uses the same query resolution as findDetectedTokens, but the new tab lists the undetected
     * tokens.
     */
    private void findUndetectedTokens()
    {
        Token token1 = null;
        if ((this.actualSelectedTokens != null) && (this.actualSelectedTokens.size() > 0)) {
            token1 = this.actualSelectedTokens.get(0);
        }
        String query = null;
        
        if ((token1 != null) && (token1.getBaseform() != null) && (token1.getBaseform().trim().length() > 0)) {
            query = token1.getBaseform().trim();
        } else {
            final String querytext = this.jtfQueryDataset.getText();
            if ((querytext != null) && (querytext.trim().length() > 0)) {
                query = querytext.trim();
            }
        }
        
        if (query != null) {
            TokenPanel tpNew = null;
            if (this.datasetJSON == null) {
                this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
            }
            
            tpNew = new TokenPanel(TokenPanel.db, TokenPanel.schema, this.datasetJSON);
            tpNew.showTokensByName(query, false);
        }
    }
    
    /**
     * Uses the same query resolution, but the new tab lists all tokens with that baseform through
     * showQuerySentences and is not brought to the front.
     */
    private void findOccurrences()
    {
        Token token1 = null;
        if ((this.actualSelectedTokens != null) && (this.actualSelectedTokens.size() > 0)) {
            token1 = this.actualSelectedTokens.get(0);
        }
        String query = null;
        
        if ((token1 != null) && (token1.getBaseform() != null) && (token1.getBaseform().trim().length() > 0)) {
            query = token1.getBaseform().trim();
        } else {
            final String querytext = this.jtfQueryDataset.getText();
            if ((querytext != null) && (querytext.trim().length() > 0)) {
                query = querytext.trim();
            }
        }
        
        if (query != null) {
            TokenPanel tpNew = null;
            if (this.datasetJSON == null) {
                this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
            }
            
            tpNew = new TokenPanel(TokenPanel.db, TokenPanel.schema, this.datasetJSON);
            tpNew.showQuerySentences(query, false);
        }
    }
    
    /**
     * Uses the same query resolution, but the new tab lists the tokens of the concept name
     * including its aggregates.
     */
    private void findAllOccurrencesIncludingAggregates()
    {
        Token token1 = null;
        if ((this.actualSelectedTokens != null) && (this.actualSelectedTokens.size() > 0)) {
            token1 = this.actualSelectedTokens.get(0);
        }
        String query = null;
        
        if ((token1 != null) && (token1.getBaseform() != null) && (token1.getBaseform().trim().length() > 0)) {
            query = token1.getBaseform().trim();
        } else {
            final String querytext = this.jtfQueryDataset.getText();
            if ((querytext != null) && (querytext.trim().length() > 0)) {
                query = querytext.trim();
            }
        }
        
        if (query != null) {
            TokenPanel tpNew = null;
            if (this.datasetJSON == null) {
                this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
            }
            
            tpNew = new TokenPanel(TokenPanel.db, TokenPanel.schema, this.datasetJSON);
            tpNew.showAllTokensByName(query);
        }
    }
    
    /**
     * With a selected token, the new panel shows its drivers through the token overload, which
     * derives the type and concept name. Otherwise the query text is opened as a NEUTRAL concept.
     * In both cases the new tab is not focused and uses this panel's minCount.
     */
    private void findConcepts()
    {
        if ((this.actualSelectedTokens != null) && (this.actualSelectedTokens.size() > 0)) {
            final Token token1 = this.actualSelectedTokens.get(0);
            if (token1 != null) {
                TokenPanel tpNew = null;
                if (this.datasetJSON == null) {
                    this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
                }
                tpNew = new TokenPanel(TokenPanel.db, TokenPanel.schema, this.datasetJSON);
                tpNew.showConceptDriver(this.actualSelectedTokens.get(0), this.minCount, false, false);
                return;
            }
        }
        
        String querytext = this.jtfQueryDataset.getText();
        if ((querytext != null) && (querytext.trim().length() > 0)) {
            querytext = querytext.trim();
            TokenPanel tpNew = null;
            if (this.datasetJSON == null) {
                this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
            }
            tpNew = new TokenPanel(TokenPanel.db, TokenPanel.schema, this.datasetJSON);
            tpNew.showConceptDriver(querytext, "NEUTRAL", this.minCount, false, false);
        }
    }
    
    /**
     * Stores the token's lemma as an ignored unigram for the schema and the main analysis
     * language. It returns false and writes nothing when the token or its article is missing, when
     * the language metadata is absent or unknown, or when the lemma is blank.
     */
    @SuppressWarnings("boxing")
    private boolean ignoreGlobalSentiment(Token t)
    {
        if ((t == null) || (t.getParent(TokenPanel.db) == null)) {
            return false;
        }
        
        int langID = -1;
        final String langIso = TokenPanel.db.getMetadataByKey("ANALYSIS.MAIN_LANGUAGE");
        if (langIso != null) {
            langID = LanguageUtils.getLanguageID(langIso);
        }
        if (langID == -1) {
            return false;
        }
        
        final String lemma = t.getBaseform();
        if ((lemma == null) || (lemma.trim().length() == 0)) {
            return false;
        }
        
        TokenPanel.db.insertSentimentUnigramIgnored(lemma, TokenPanel.schema.toString(), langID);
        
        return true;
    }
    
    /**
     * Pair version that stores the driver and concept lemmas as an ignored bigram. The same
     * preconditions apply, checked for both tokens.
     */
    @SuppressWarnings("boxing")
    private boolean ignoreGlobalSentiment(Token tDriver, Token tConcept)
    {
        if ((tDriver == null) || (tConcept == null) || (tDriver.getParent(TokenPanel.db) == null) || (tConcept.getParent(TokenPanel.db) == null)) {
            return false;
        }
        
        int langID = -1;
        final String langIso = TokenPanel.db.getMetadataByKey("ANALYSIS.MAIN_LANGUAGE");
        if (langIso != null) {
            langID = LanguageUtils.getLanguageID(langIso);
        }
        if (langID == -1) {
            return false;
        }
        
        final String lemma1 = tDriver.getBaseform();
        final String lemma2 = tConcept.getBaseform();
        if ((lemma1 == null) || (lemma2 == null) || (lemma1.trim().length() == 0) || (lemma2.trim().length() == 0)) {
            return false;
        }
        
        TokenPanel.db.insertSentimentBigramIgnored(lemma1, lemma2, TokenPanel.schema.toString(), langID);
        
        return true;
    }
    
    /**
     * Stores a user unigram sentiment for the token's lemma. A new lemma is inserted directly; an
     * existing one with a different value is overwritten only after the user confirms, and an
     * equal value just reports that it is stored. Status texts name exactly 1.0 POSITIVE, exactly
     * -1.0 NEGATIVE and anything else NEUTRAL. Returns false for invalid input or a declined
     * overwrite, and true otherwise, even when the insert reports failure.
     */
    private boolean setGlobalSentiment(Token t, double sentiment)
    {
        if ((t == null) || (t.getParent(TokenPanel.db) == null)) {
            return false;
        }
        
        int langID = -1;
        final String langIso = TokenPanel.db.getMetadataByKey("ANALYSIS.MAIN_LANGUAGE");
        if (langIso != null) {
            langID = LanguageUtils.getLanguageID(langIso);
        }
        if (langID == -1) {
            return false;
        }
        
        final String lemma = t.getBaseform();
        if ((lemma == null) || (lemma.trim().length() == 0)) {
            return false;
        }
        
        boolean exists = TokenPanel.db.existsSentimentUnigramUser(lemma, langID);
        if (!exists) {
            if (TokenPanel.db.insertSentimentUnigramUser(lemma, sentiment, TokenPanel.schema.toString(), langID)) {
                String strSentiment = "NEUTRAL";
                if (sentiment == 1.0) {
                    strSentiment = "POSITIVE";
                } else if (sentiment == -1.0) {
                    strSentiment = "NEGATIVE";
                }
                setStatus("Set sentiment of '" + lemma + "' to " + strSentiment);
            } else {
                setStatus("ERROR. Cannot save sentiment of '" + lemma + "'");
            }
        } else {
            final double availableSentiment = TokenPanel.db.getSentimentUnigramUser(lemma, langID);
            if (availableSentiment != sentiment) {
                final String message = "A sentiment for the selected token '" + lemma + "' already exists.\n"
                        + "Do you want to overwrite the stored sentiment ?\n" + "old sentiment = " + availableSentiment + "\n"
                        + "new sentiment = " + sentiment;
                final int option = DialogUtils.showConfirmDialog(TokenPanel.mainWindow, message, "Overwrite sentiment",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option != JOptionPane.YES_OPTION) {
                    return false;
                }
                if (TokenPanel.db.insertSentimentUnigramUser(lemma, sentiment, TokenPanel.schema.toString(), langID)) {
                    String strSentiment = "NEUTRAL";
                    if (sentiment == 1.0) {
                        strSentiment = "POSITIVE";
                    } else if (sentiment == -1.0) {
                        strSentiment = "NEGATIVE";
                    }
                    setStatus("Set sentiment of '" + lemma + "' to " + strSentiment);
                } else {
                    setStatus("ERROR. Cannot save sentiment of '" + lemma + "'");
                }
            } else {
                String strSentiment = "NEUTRAL";
                if (sentiment == 1.0) {
                    strSentiment = "POSITIVE";
                } else if (sentiment == -1.0) {
                    strSentiment = "NEGATIVE";
                }
                setStatus("Sentiment of '" + lemma + "' already stored as " + strSentiment);
            }
        }
        
        return true;
    }
    
    /**
     * Returns the cached language ID, or looks it up from the analysis metadata without storing
     * it, so callers assign the result to langID themselves. Returns -1 when the metadata is
     * missing, and otherwise whatever LanguageUtils yields.
     */
    private int getLanguageID()
    {
        if (this.langID == -1) {
            final String langIso = TokenPanel.db.getMetadataByKey("ANALYSIS.MAIN_LANGUAGE");
            if (langIso != null) {
                return LanguageUtils.getLanguageID(langIso);
            }
        }
        return this.langID;
    }
    
    /**
     * Resolves and caches the language once, then stores a bigram sentiment for the two tokens'
     * lemmas. It stops silently when either token or its article is missing, or when no language
     * is known.
     */
    private void setGlobalSentiment(Token tDriver, Token tConcept, double sentiment)
    {
        if ((tDriver == null) || (tConcept == null) || (tDriver.getParent(TokenPanel.db) == null) || (tConcept.getParent(TokenPanel.db) == null)) {
            return;
        }
        
        if (this.langID == -1) {
            this.langID = getLanguageID();
            if (this.langID == -1) {
                return;
            }
        }
        
        final String lemma1 = tDriver.getBaseform();
        final String lemma2 = tConcept.getBaseform();
        setGlobalSentiment(lemma1, lemma2, sentiment, this.langID);
    }
    
    /**
     * Stores a user bigram sentiment for every pair of driver and concept aggregates of the sign's
     * type (negative is CONTRA, positive PRO, zero NEUTRAL). When either side has more than one
     * aggregate the user is asked, and only an explicit No limits the write to the two given
     * names. With 2 driver and 3 concept aggregates, 6 pairs are processed: new ones are inserted,
     * differing stored ones are overwritten after confirmation, and equal stored values are left
     * alone.
     */
    private void setGlobalSentiment(String driver, String concept, double sentiment, int langID)
    {
        if ((driver == null) || (concept == null)) {
            return;
        }
        
        String type = "NEUTRAL";
        if (sentiment < 0) {
            type = "CONTRA";
        } else if (sentiment > 0) {
            type = "PRO";
        }
        
        final Set<String> lemmata1 = new HashSet<>(TokenPanel.db.getConceptAggregates(driver, type));
        final Set<String> lemmata2 = new HashSet<>(TokenPanel.db.getConceptAggregates(concept, type));
        if ((lemmata1 == null) || (lemmata2 == null)) {
            return;
        }
        
        if ((lemmata1.size() > 1) || (lemmata2.size() > 1)) {
            final int option = DialogUtils.showConfirmDialog(TokenPanel.mainWindow,
                    "Do you want to save the sentiments for aggregations also?",
                    "Aggregation sentiments",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.NO_OPTION) {
                lemmata1.clear();
                lemmata2.clear();
                lemmata1.add(driver);
                lemmata2.add(concept);
            }
        }
        
        boolean ok = true;
        boolean exists = false;
        double storedSentiment;
        for (final String l1 : lemmata1) {
            if ((l1 == null) || (l1.trim().length() == 0)) {
                continue;
            }
            for (final String l2 : lemmata2) {
                if ((l2 == null) || (l2.trim().length() == 0)) {
                    continue;
                }
                exists = TokenPanel.db.existsSentimentBigramUser(l1, l2, langID);
                if (!exists) {
                    // Because of the && short-circuit, once one insert fails the remaining inserts
                    // in the loop are skipped and the status reports an error.
                    ok = ok && TokenPanel.db.insertSentimentBigramUser(l1, l2, sentiment, TokenPanel.schema.toString(), langID);
                } else {
                    storedSentiment = TokenPanel.db.getSentimentBigramUser(l1, l2, langID);
                    if (storedSentiment != sentiment) {
                        final String message = "A sentiment for the selected token '" + l1 + " " + l2 + "' already exists.\n"
                                + "Do you want to overwrite the stored sentiment ?\n" + "stored sentiment = " + storedSentiment + "\n"
                                + "new sentiment = " + sentiment;
                        final int option = DialogUtils.showConfirmDialog(TokenPanel.mainWindow, message, "Overwrite sentiment",
                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            ok = ok && TokenPanel.db.insertSentimentBigramUser(l1, l2, sentiment, TokenPanel.schema.toString(), langID);
                        }
                    }
                }
            }
        }
        if (ok) {
            String strSentiment = "NEUTRAL";
            if (sentiment == 1.0) {
                strSentiment = "POSITIVE";
            } else if (sentiment == -1.0) {
                strSentiment = "NEGATIVE";
            }
            setStatus("Set sentiment of '" + driver + ", " + concept + "' to " + strSentiment);
        } else {
            setStatus("ERROR. Cannot save sentiment of '" + driver + ", " + concept + "'");
        }
    }
    
    /**
     * Changes only this token's sentiment in the database, and nothing is redrawn.
     */
    private void setLocalTokenSentiment(Token t, double sentiment)
    {
        if (t == null) {
            return;
        }
        TokenPanel.db.setTokenSentiment(t, sentiment);
    }
    
    /**
     * Switches the panel cursor. The action handlers wrap longer database work between the true
     * and false calls.
     */
    private void setWaitingCursorVisible(boolean visible)
    {
        if (visible) {
            this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    private void actionFindConcepts()
    {
        setWaitingCursorVisible(true);
        findConcepts();
        setWaitingCursorVisible(false);
    }
    
    private void actionFindOccurrences(boolean includeAggregates)
    {
        setWaitingCursorVisible(true);
        if (includeAggregates) {
            findAllOccurrencesIncludingAggregates();
        } else {
            findOccurrences();
        }
        setWaitingCursorVisible(false);
    }
    
    /**
     * Applies a unigram sentiment to the first selected token, or asks for a selection when there
     * is none.
     */
    private void actionTokenSentimentGlobal(double sentimentValue)
    {
        if ((this.actualSelectedTokens == null) || this.actualSelectedTokens.isEmpty()) {
            DialogUtils.showMessageDialog(TokenPanel.mainWindow, "Please select a word !", "No word selected", JOptionPane.ERROR_MESSAGE);
        } else {
            setGlobalSentiment(this.actualSelectedTokens.get(0), sentimentValue);
        }
    }
    
    /**
     * Asks for confirmation, naming the token through its string form, before globally ignoring
     * the first selected token's lemma.
     */
    private void actionTokenIgnoreGlobal()
    {
        if ((this.actualSelectedTokens == null) || this.actualSelectedTokens.isEmpty()) {
            DialogUtils.showMessageDialog(TokenPanel.mainWindow, "Please select a word !", "No word selected", JOptionPane.ERROR_MESSAGE);
        } else {
            final int option = DialogUtils.showConfirmDialog(TokenPanel.mainWindow, "Do you really want to ignore the sentiment token '"
                    + this.actualSelectedTokens.get(0) + "' ?", "Ignore token", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                ignoreGlobalSentiment(this.actualSelectedTokens.get(0));
            }
        }
    }
    
    /**
     * Needs at least two selected tokens. The first two in text order, which Ctrl-clicks keep
     * sorted, become the driver and the concept of the bigram.
     */
    private void actionTokenPairSentimentGlobal(double sentimentValue)
    {
        if ((this.actualSelectedTokens == null) || (this.actualSelectedTokens.size() <= 1)) {
            DialogUtils.showMessageDialog(TokenPanel.mainWindow,
                    "Please select at least 2 words !", "No word selected", JOptionPane.ERROR_MESSAGE);
        } else {
            if ((this.actualSelectedTokens.get(0) == null) || (this.actualSelectedTokens.get(1) == null)) {
                return;
            }
            setGlobalSentiment(this.actualSelectedTokens.get(0), this.actualSelectedTokens.get(1), sentimentValue);
        }
    }
    
    /**
     * Confirms with both tokens named, then stores the first two selected tokens as an ignored
     * bigram.
     */
    private void actionTokenPairIgnoreGlobal()
    {
        if ((this.actualSelectedTokens == null) || (this.actualSelectedTokens.size() <= 1)) {
            DialogUtils.showMessageDialog(TokenPanel.mainWindow,
                    "Please select at least 2 words !", "No word selected", JOptionPane.ERROR_MESSAGE);
        } else {
            final int option = DialogUtils.showConfirmDialog(TokenPanel.mainWindow,
                    "Do you really want to ignore the sentiment token pair ('"
                            + this.actualSelectedTokens.get(0) + "', '" + this.actualSelectedTokens.get(1) + "') ?",
                    "Ignore token",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                ignoreGlobalSentiment(this.actualSelectedTokens.get(0), this.actualSelectedTokens.get(1));
            }
        }
    }
    
    /**
     * With at least two selected tokens, takes the first and last in text order. Every sentence
     * token between them, both included, is turned into a draft extraction rule.
     */
    private void actionCreateRule()
    {
        if ((this.actualSelectedTokens != null) && (this.actualSelectedTokens.size() > 1)) {
            final Token token1 = this.actualSelectedTokens.get(0);
            final Token token2 = this.actualSelectedTokens.get(this.actualSelectedTokens.size() - 1);
            final List<Token> phrase = getPhraseBetweenToken(token1, token2);
            createExtractionRule(phrase);
        }
    }
    
    /**
     * Prints the lemma's PoS tag table to standard output, then opens the modal correction dialog.
     * The wait cursor stays until the dialog closes, because showing a modal dialog blocks this
     * call.
     */
    private void actionCorrectPos()
    {
        if ((this.actualSelectedTokens == null) || this.actualSelectedTokens.isEmpty() || (this.actualSelectedTokens.get(0) == null)) {
            return;
        }
        
        setWaitingCursorVisible(true);
        System.out.println(TokenPanel.db.getPosTagTable(this.actualSelectedTokens.get(0).getBaseform()));
        tokenPosCorrectionDialog(this.actualSelectedTokens.get(0));
        setWaitingCursorVisible(false);
    }
    
    private void actionFindTokens(boolean detected)
    {
        setWaitingCursorVisible(true);
        
        if (detected) {
            findDetectedTokens();
        } else {
            findUndetectedTokens();
        }
        
        setWaitingCursorVisible(false);
    }
    
    /**
     * Exports the driver table to an Excel file. The suggested file name joins the schema, node
     * name and current date and is passed through StringUtils.cleanFilename. Nothing happens
     * without a selected, titled tab, or when the file chooser is cancelled.
     */
    private void actionExportDriver()
    {
        final int idx = TokenPanel.mainTabs.getSelectedIndex();
        if (idx < 0) {
            return;
        }
        final String title = TokenPanel.mainTabs.getTitleAt(idx);
        if ((title == null) || (title.trim().length() == 0)) {
            return;
        }
        
        final String filename = StringUtils.cleanFilename("driver_"
                + TokenPanel.schema + "_"
                + this.nodeName + "_"
                + DateUtils.dfYearMonthDay.format(new Date(System.currentTimeMillis())) + ".xlsx");
        final File f = SwingUiUtils.chooseFile(TokenPanel.mainWindow,
                2,
                Config.getLastOutputDirectory(),
                filename,
                "xlsx");
        if (f != null) {
            exportTable(this.jxtDriver, f, "driver");
        }
    }
    
    /**
     * Works like the driver export, but exports the token table and adds the current concept name
     * to the file name.
     */
    private void actionExportSentences()
    {
        final int idx = TokenPanel.mainTabs.getSelectedIndex();
        if (idx < 0) {
            return;
        }
        final String title = TokenPanel.mainTabs.getTitleAt(idx);
        if ((title == null) || (title.trim().length() == 0)) {
            return;
        }
        
        final String filename = StringUtils.cleanFilename("sentences_"
                + TokenPanel.schema + "_"
                + this.nodeName + "_"
                + this.currentConcept + "_"
                + DateUtils.dfYearMonthDay.format(new Date(System.currentTimeMillis())) + ".xlsx");
        final File f = SwingUiUtils.chooseFile(TokenPanel.mainWindow,
                2,
                Config.getLastOutputDirectory(),
                filename,
                "xlsx");
        if (f != null) {
            exportTable(this.jxtToken, f, "sentences");
        }
    }
    
    /**
     * Sets the local sentiment of the first selected token only, or asks for a selection when
     * there is none.
     */
    private void actionTokenSentiment(double sentimentValue)
    {
        if ((this.actualSelectedTokens == null) || this.actualSelectedTokens.isEmpty()) {
            DialogUtils.showMessageDialog(TokenPanel.mainWindow, "Please select a word !", "No word selected", JOptionPane.ERROR_MESSAGE);
        } else {
            setLocalTokenSentiment(this.actualSelectedTokens.get(0), sentimentValue);
        }
    }
    
    /**
     * Copies a checkbox state into its filter flag and repaints the review highlights without
     * rebuilding the text.
     */
    private void actionToggleOption(AtomicBoolean option, JCheckBoxMenuItem jcbmi)
    {
        if ((option == null) || (jcbmi == null)) {
            return;
        }
        option.set(jcbmi.isSelected());
        setReviewText(true);
    }
    
    /**
     * Deletes the concept of the first selected token's baseform. The token overload of
     * showConceptDriver splits at zero, but the type here uses the configured threshold, so a
     * sentiment between -Config.sentimentThreshold and +Config.sentimentThreshold, inclusive,
     * counts as NEUTRAL.
     */
    private void actionDeleteConcepts()
    {
        if ((this.actualSelectedTokens == null) || this.actualSelectedTokens.isEmpty()) {
            DialogUtils.showMessageDialog(TokenPanel.mainWindow, "Please select a word !", "No word selected", JOptionPane.ERROR_MESSAGE);
        } else {
            final Token t = this.actualSelectedTokens.get(0);
            if (t == null) {
                return;
            }
            String baseform = t.getBaseform();
            if (baseform == null) {
                return;
            }
            String type = "NEUTRAL";
            if (t.getSentiment() < -Config.sentimentThreshold) {
                type = "CONTRA";
            } else if (t.getSentiment() > Config.sentimentThreshold) {
                type = "PRO";
            }
            
            TokenPanel.db.deleteConcept(baseform, type, false);
        }
    }
    
    /**
     * Deletes the article of the selected table row after confirmation. The table itself is not
     * reloaded.
     */
    private void actionDeleteReview()
    {
        final int idx = this.jxtToken.getSelectedRow();
        if (idx < 0) {
            return;
        }
        final Token t = this.tmToken.getData(this.jxtToken.convertRowIndexToModel(idx));
        
        final Article a = t.getParent(TokenPanel.db);
        if (a == null) {
            return;
        }
        
        final List<Integer> ids = new ArrayList<>(1);
        ids.add(Integer.valueOf(a.getDatabaseID()));
        
        final int option = DialogUtils.showConfirmDialog(
                TokenPanel.mainWindow,
                "Do you really want to delete the review\n'" + a.getTitle() + "' ?",
                "Delete review " + a.getDatabaseID(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
            TokenPanel.db.removeReviewsByID(ids);
        }
    }
    
    /**
     * Moves to the first, previous, next or last page and reloads it. Steps are clamped to
     * 1..pageMax, so with 3 pages, next from page 3 stays on 3 and previous from page 1 stays on
     * 1. When pageMax is 0 nothing has been counted yet, and the page is reset to 0.
     */
    private void actionUpdatePage(boolean jumpToEnd, boolean directionToEnd)
    {
        if (this.pageMax == 0) {
            this.pageCurrent = 0;
        } else if (jumpToEnd) {
            if (directionToEnd) {
                this.pageCurrent = this.pageMax;
            } else {
                this.pageCurrent = Math.min(1, this.pageMax);
            }
        } else if (directionToEnd) {
            this.pageCurrent = Math.min(this.pageCurrent + 1, this.pageMax);
        } else {
            this.pageCurrent = Math.max(this.pageCurrent - 1, 1);
        }
        
        updatePage(false);
    }
    
    /**
     * Asks for a new page size. Only a positive number different from the current size is taken,
     * and it triggers a recount starting at page 1. A cancelled dialog or non-numeric text makes
     * parseInt throw, and that exception is ignored.
     */
    private void actionPageConfig()
    {
        final String newPageSize = DialogUtils.showInputDialog(TokenPanel.mainWindow, "Enter new page size:", Integer.valueOf(this.pageSize));
        try {
            final int iNewPageSize = Integer.parseInt(newPageSize);
            if ((iNewPageSize > 0) && (iNewPageSize != this.pageSize)) {
                this.pageSize = iNewPageSize;
                updatePage(true);
            }
        } catch (final Exception e) {
        }
    }
    
    private void actionKeyPressedInPageField(KeyEvent e)
    {
        final int kc = e.getKeyCode();
        // accept only digits, enter, delete, backspace and left/right arrows
        if (((kc < 48) || (kc > 57)) && (kc != 10) && (kc != 127) && (kc != 8) && (kc != 37) && (kc != 39)) {
            e.consume();
            return;
        }
        
        // Enter jumps to the typed page only when it lies within 1..pageMax and differs from the
        // current page. Invalid text keeps the current page, but the page is reloaded in either
        // case.
        if (kc == 10) {
            e.consume();
            final String text = this.jtfPage.getText();
            try {
                final int i = Integer.parseInt(text);
                if ((i > 0) && (i <= this.pageMax) && (i != this.pageCurrent)) {
                    this.pageCurrent = i;
                }
            } catch (final Exception e1) {
            }
            updatePage(false);
        }
    }
    
    /**
     * A right-click opens the filter menu. A left click first follows a link under the cursor,
     * then, on a single click, resolves the token under the mouse and updates the token info. A
     * Ctrl-click toggles that token in the selection, a plain click replaces the selection with
     * it, and the highlights are redrawn.
     */
    private void actionMouseClickedOnReviewPane(MouseEvent e)
    {
        if ((e.getButton() == MouseEvent.BUTTON3) || e.isPopupTrigger()) {
            this.jpmReview.show(this.jtpReview, e.getX(), e.getY());
            return;
        }
        
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        
        // The HREF attribute set on the url in setReviewText is read back from the clicked
        // character and fired as an ACTIVATED hyperlink event, which actionHyperlinkUpdate then
        // opens.
        if (!this.jtpReview.isEditable()) {
            final Point pt = new Point(e.getX(), e.getY());
            final int pos = this.jtpReview.viewToModel2D(pt);
            if (pos >= 0) {
                final Document doc = this.jtpReview.getDocument();
                if (doc instanceof DefaultStyledDocument) {
                    final DefaultStyledDocument hdoc = (DefaultStyledDocument) doc;
                    final Element ele = hdoc.getCharacterElement(pos);
                    final AttributeSet a = ele.getAttributes();
                    final String href = (String) a.getAttribute(HTML.Attribute.HREF);
                    if (href != null) {
                        try {
                            this.jtpReview.fireHyperlinkUpdate(new HyperlinkEvent(this.jtpReview, HyperlinkEvent.EventType.ACTIVATED, new URL(href)));
                        } catch (final MalformedURLException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        
        if (e.getClickCount() != 1) {
            return;
        }
        final int modifier = e.getModifiersEx();
        
        final Point pt = e.getPoint();
        final Token t = getTokenUnderMouse(pt);
        updateTokenInfo(t);
        
        if ((modifier & InputEvent.CTRL_DOWN_MASK) != 0) {
            if (t == null) {
                return;
            }
            // Toggling always changes the list size when t is not null, so every Ctrl-click on a
            // token meets the redraw condition.
            final int size = this.actualSelectedTokens.size();
            if (this.actualSelectedTokens.contains(t)) {
                this.actualSelectedTokens.remove(t);
            } else {
                this.actualSelectedTokens.add(t);
            }
            
            // The selection stays sorted by first index, so the pair and rule actions take tokens
            // in text order. The comparator treats null as equal to anything.
            Collections.sort(this.actualSelectedTokens, new Comparator<Token>() {
                
                @Override
                public int compare(Token o1, Token o2)
                {
                    if ((o1 == null) || (o2 == null)) {
                        return 0;
                    }
                    return Integer.valueOf(o1.getFirstIndex()).compareTo(Integer.valueOf(o2.getFirstIndex()));
                }
            });
            
            if (size != this.actualSelectedTokens.size()) {
                setReviewText(true);
            }
        } else {
            // A plain click that hits no token stores a single null, which the actions check
            // before use.
            this.actualSelectedTokens.clear();
            this.actualSelectedTokens.add(t);
            setReviewText(true);
        }
    }
    
    /**
     * Right-clicking a driver row opens the change-sentiment and delete menu. Cluster views and
     * main concept rows get no menu.
     */
    private void actionMouseClickedOnDriverList(MouseEvent e)
    {
        if (this.isCluster) {
            return;
        }
        
        final int rowIndex = this.jxtDriver.rowAtPoint(e.getPoint());
        if (rowIndex < 0) {
            return;
        }
        final int modelIndex = this.jxtDriver.convertRowIndexToModel(rowIndex);
        if (modelIndex < 0) {
            return;
        }
        
        final Concept cDriver = this.tmDriver.getData(modelIndex);
        if (this.mainConcepts.contains(cDriver)) {
            return;
        }
        
        if ((e.isPopupTrigger() || (e.getButton() == MouseEvent.BUTTON3)) && (e.getComponent() instanceof JXTable)) {
            final JPopupMenu popup = createDriverMenu(cDriver);
            if (popup != null) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
    /**
     * Saves two or more selected tokens as a global phrase with a PoS tag. Tokens are sorted by
     * database ID and must be consecutive, so IDs 41, 42, 43 pass while 41, 43 are rejected. Their
     * token strings form the phrase, and their PoS tags fill an editable combo box. A non-empty
     * chosen tag is saved under the main analysis language, and a false result from the database
     * is reported as an existing phrase.
     */
    private void actionSavePhrase()
    {
        if ((this.actualSelectedTokens == null) || (this.actualSelectedTokens.size() <= 1)) {
            DialogUtils.showMessageDialog(TokenPanel.mainWindow,
                    "Please select at least two consecutive words !", "No word selected", JOptionPane.ERROR_MESSAGE);
        } else {
            // sort the list of tokens ascending via their ID
            final List<Token> tokens = new ArrayList<>(this.actualSelectedTokens);
            Collections.sort(tokens, new Comparator<Token>() {
                
                @Override
                public int compare(Token o1, Token o2)
                {
                    if ((o1 == null) && (o2 == null)) {
                        return 0;
                    }
                    if (o1 == null) {
                        return -1;
                    }
                    if (o2 == null) {
                        return 1;
                    }
                    return Integer.compare(o1.getDbID(), o2.getDbID());
                }
            });
            
            // check that all selected tokens are consecutive tokens
            boolean consecutive = true;
            final Set<String> postags = new HashSet<>();
            Token lastToken, currentToken;
            List<String> phrase = new LinkedList<>();
            // The first token's string is added once, on the first pair, and each later token is
            // appended as its pair is checked.
            for (int i = 1; i < tokens.size(); i++) {
                lastToken = tokens.get(i - 1);
                currentToken = tokens.get(i);
                if ((lastToken == null) || (currentToken == null) || (currentToken.getDbID() != (lastToken.getDbID() + 1))) {
                    consecutive = false;
                    break;
                }
                postags.add(lastToken.getOrgPosTag());
                postags.add(currentToken.getOrgPosTag());
                
                if (i == 1) {
                    // add first token of phrase
                    phrase.add(lastToken.getTokenString(TokenPanel.db));
                }
                phrase.add(currentToken.getTokenString(TokenPanel.db));
            }
            
            if (consecutive) {
                String postag = null;
                final JComboBox<String> jcb = new JComboBox<>(postags.toArray(new String[0]));
                jcb.setEditable(true);
                DialogUtils.showMessageDialog(null,
                        jcb,
                        "Select a PoS tag for the selected phrase.\n" + phrase,
                        JOptionPane.QUESTION_MESSAGE);
                postag = (String) jcb.getSelectedItem();
                if ((postag != null) && (postag.length() > 0)) {
                    final Phrase p = new Phrase(-1, phrase, postag);
                    final String langIso = TokenPanel.db.getMetadataByKey("ANALYSIS.MAIN_LANGUAGE");
                    final int langID = LanguageUtils.getLanguageID(langIso);
                    if (TokenPanel.db.insertGlobalPhrase(p, langID)) {
                        DialogUtils.showMessageDialog(this.frame,
                                "The selected phrase was saved.", "Phrase saved", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        DialogUtils.showMessageDialog(this.frame,
                                "The selected phrase already exists.", "Phrase already exists", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else {
                DialogUtils.showMessageDialog(TokenPanel.mainWindow, "Please select at least two consecutive words !",
                        "No word selected", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Counts all sentences for the current page concept using the query that matches updatePage's
     * branch. For a main concept that is the cluster, a cluster member or the concept itself; for
     * a driver it is its cluster or its relation to nodeName. Cluster member and cluster driver
     * queries need a node ID, fetched once and stored on the concept when it is negative. Returns
     * 0 when the dataset or concept is missing. These branches mirror updatePage, so the page
     * count matches the pages fetched.
     */
    private int getNumberOfTokens()
    {
        if ((this.datasetJSON == null) || (this.pageMax < 0) || (this.pageConcept == null)) {
            return 0;
        }
        
        int number = 0;
        if (this.isMainConcept) {
            if (this.isCluster) {
                final boolean isClusterConcept = this.pageConcept.getType().equalsIgnoreCase("CLUSTER");
                
                if (isClusterConcept) {
                    number = TokenPanel.db.getNumberOfClusterTokenByName(this.pageConcept.getName(), this.datasetJSON);
                } else {
                    if (this.pageConcept.getId() < 0) {
                        this.pageConcept.setId(TokenPanel.db.getNodeId(this.pageConcept.getName(), this.pageConcept.getType()));
                    }
                    number = TokenPanel.db.getNumberOfClusterConceptToken(this.nodeName, this.pageConcept.getId(), this.datasetJSON);
                }
            } else {
                number = TokenPanel.db.getNumberOfConceptTokenByNameAndType(
                        this.pageConcept.getName(),
                        this.pageConcept.getType(),
                        false,
                        this.datasetJSON);
            }
        } else {
            if (this.isCluster) {
                if (this.pageConcept.getId() < 0) {
                    this.pageConcept.setId(TokenPanel.db.getNodeId(this.pageConcept.getName(), this.pageConcept.getType()));
                }
                number = TokenPanel.db.getNumberOfClusterDriverToken(this.nodeName, this.pageConcept.getId(), this.datasetJSON);
            } else {
                number = TokenPanel.db.getNumberOfRelationTokenByNameAndType(
                        this.nodeName,
                        this.pageConcept.getName(),
                        this.pageConcept.getType(),
                        Config.sentimentThreshold,
                        this.datasetJSON);
            }
        }
        return number;
    }
    
    /**
     * Loads the current page of tokens for pageConcept. When pageSizeChanged, the total is counted
     * first and pageMax becomes the total divided by the page size, rounded up, with a minimum of
     * 1; 250 rows at size 100 give 3 pages, while 0 or 50 rows give 1. The page then resets to 1.
     * Without a dataset or concept, paging is reset to 0 and nothing is fetched.
     */
    private void updatePage(boolean pageSizeChanged)
    {
        if ((this.datasetJSON == null) || (this.pageMax < 0) || (this.pageConcept == null)) {
            this.pageCurrent = 0;
            this.pageMax = 0;
            return;
        }
        
        this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        if (pageSizeChanged) {
            final int nbTokens = getNumberOfTokens();
            
            if (nbTokens >= 0) {
                this.pageMax = Math.max(1, nbTokens / this.pageSize);
                if (((nbTokens % this.pageSize) > 0) && (nbTokens > this.pageSize)) {
                    this.pageMax++;
                }
                this.pageCurrent = 1;
                this.jlabMaxPage.setText("of " + Integer.toString(this.pageMax));
                
                updateTableRowCounter(nbTokens);
            }
        }
        
        // The page is clamped into 1..pageMax before fetching, so a typed or earlier value never
        // addresses a page past the end.
        if (this.pageCurrent <= 0) {
            this.pageCurrent = 1;
        } else if (this.pageCurrent > this.pageMax) {
            this.pageCurrent = this.pageMax;
        }
        
        List<Token> temp = null;
        if (this.isMainConcept) {
            if (this.isCluster) {
                final boolean isClusterConcept = this.pageConcept.getType().equalsIgnoreCase("CLUSTER");
                
                if (isClusterConcept) {
                    temp = TokenPanel.db.getClusterTokenByName(this.pageConcept.getName(), this.datasetJSON, this.pageCurrent, this.pageSize);
                } else {
                    if (this.pageConcept.getId() < 0) {
                        this.pageConcept.setId(TokenPanel.db.getNodeId(this.pageConcept.getName(), this.pageConcept.getType()));
                    }
                    temp = TokenPanel.db.getClusterConceptToken(this.nodeName, this.pageConcept.getId(), this.datasetJSON, this.pageCurrent, this.pageSize);
                }
            } else {
                temp = TokenPanel.db.getConceptTokenByNameAndType(
                        this.pageConcept.getName(),
                        this.pageConcept.getType(),
                        false,
                        this.datasetJSON,
                        this.pageCurrent,
                        this.pageSize);
            }
        } else {
            if (this.isCluster) {
                if (this.pageConcept.getId() < 0) {
                    this.pageConcept.setId(TokenPanel.db.getNodeId(this.pageConcept.getName(), this.pageConcept.getType()));
                }
                temp = TokenPanel.db.getClusterDriverToken(this.nodeName, this.pageConcept.getId(), this.datasetJSON, this.pageCurrent, this.pageSize);
            } else {
                temp = TokenPanel.db.getRelationTokenByNameAndType(
                        this.nodeName,
                        this.pageConcept.getName(),
                        this.pageConcept.getType(),
                        this.datasetJSON,
                        this.pageCurrent,
                        this.pageSize);
            }
        }
        // A null result is shown as an empty table.
        if (temp == null) {
            temp = new ArrayList<>(0);
        }
        this.tmToken.setData(temp);
        
        autoRowHeight();
        this.jtfPage.setText(Integer.toString(this.pageCurrent));
        
        this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Validates the boolean search text, and blank text does nothing. Parse errors are listed in a
     * dialog. Otherwise the matching dataset is built and shown in a new panel tab, limited to
     * this panel's dataset.
     */
    private void applyBooleanSentenceFinder()
    {
        String searchQuery = this.jtfBooleanSearch.getText();
        if (searchQuery == null) {
            return;
        }
        searchQuery = searchQuery.trim();
        if (searchQuery.length() == 0) {
            return;
        }
        
        this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        // A null result means the string parsed without errors.
        final List<String> errors = BooleanSentenceFinder.checkSearchString(searchQuery);
        if (errors != null) {
            String msg = "Error during parsing of the search string: \n";
            for (final String error : errors) {
                msg += error + "\n";
            }
            DialogUtils.showMessageDialog(TokenPanel.mainWindow, msg, "Parser error", JOptionPane.ERROR_MESSAGE);
        } else {
            final int type = 0;
            final Dataset data = BooleanSentenceFinder.buildDataset(searchQuery, type, TokenPanel.db);
            if (data != null) {
                final JsonDataset json = data.getJsonDataset();
                if (json != null) {
                    TokenPanel tpNew = null;
                    if (this.datasetJSON == null) {
                        this.datasetJSON = new ReviewCompleteDataset(TokenPanel.db).getJsonDataset();
                    }
                    
                    tpNew = new TokenPanel(TokenPanel.db, TokenPanel.schema, this.datasetJSON);
                    tpNew.showSentences(json, searchQuery, false);
                }
            }
        }
        
        this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Builds a draft extraction rule from a phrase. The description is the literal prefix followed
     * by each original token string, and the rule is one group per token PoS tag, so tags NN and
     * VB give (NN\s)(VB\s). Both are printed to standard output and saved as a global draft.
     */
    private void createExtractionRule(List<Token> phrase)
    {
        String tokenstring = "TODO: ";
        String erRule = "";
        for (final Token t : phrase) {
            tokenstring += t.getTokenOrgString(TokenPanel.db) + " ";
        }
        
        for (final Token t : phrase) {
            erRule += "(" + t.getOrgPosTag() + "\\s)";
        }
        
        System.out.println(tokenstring.trim());
        System.out.println(erRule);
        TokenPanel.db.saveDraftExtractionRuleGlobal(erRule, tokenstring);
    }
    
    /**
     * Walks the sentence of the first token and collects the tokens from whichever endpoint comes
     * first up to the other, both included. If the second endpoint is not found, the phrase runs
     * to the end of the sentence.
     */
    private List<Token> getPhraseBetweenToken(Token token1, Token token2)
    {
        final List<Token> sentence = token1.getSentenceTokens(TokenPanel.db);
        final List<Token> phrase = new LinkedList<>();
        boolean started = false;
        
        for (final Token t : sentence) {
            if ((t.getDbID() == token1.getDbID()) || (t.getDbID() == token2.getDbID())) {
                if (started) {
                    phrase.add(t);
                    return phrase;
                }
                started = true;
            }
            
            if (!started) {
                continue;
            }
            
            phrase.add(t);
        }
        
        return phrase;
    }
    
    /**
     * Lists all tokens of the concept name, aggregates included, in a tab titled ALL followed by
     * the name. The tab is not selected.
     */
    private void showAllTokensByName(String name)
    {
        final List<Token> tokens = TokenPanel.db.getAllTokensFromConceptName(name);
        this.tmToken.setData(tokens);
        updateTableRowCounter(tokens.size());
        final String title = "ALL " + name;
        TokenPanel.mainTabs.addTab(title, this.frame);
        final int count = TokenPanel.mainTabs.getTabCount();
        final int index = count - 1;
        TokenPanel.mainTabs.setTabComponentAt(index, new TabCloseButton(title, TokenPanel.mainTabs));
        TokenPanel.mainWindow.setVisible(true);
        this.jsplitMain.setDividerLocation(0.7);
    }
    
    /**
     * Lists the detected or undetected tokens of the concept name in a tab titled to match. The
     * tab is not selected.
     */
    private void showTokensByName(String name, boolean detected)
    {
        final List<Token> tokens = TokenPanel.db.getTokensFromConceptName(name, detected);
        this.tmToken.setData(tokens);
        updateTableRowCounter(tokens.size());
        
        String title;
        if (detected) {
            title = "detected " + name;
        } else {
            title = "undetected " + name;
        }
        
        TokenPanel.mainTabs.addTab(title, this.frame);
        final int count = TokenPanel.mainTabs.getTabCount();
        final int index = count - 1;
        TokenPanel.mainTabs.setTabComponentAt(index, new TabCloseButton(title, TokenPanel.mainTabs));
        TokenPanel.mainWindow.setVisible(true);
        this.jsplitMain.setDividerLocation(0.7);
    }
    
    /**
     * Shows a modal dialog with the lemma's PoS tag counts and From and To fields. Apply rewrites
     * the tag globally and refreshes the counts, and Close hides the dialog.
     */
    private void tokenPosCorrectionDialog(Token t)
    {
        if (t == null) {
            return;
        }
        
        final Map<String, Integer> posTable = TokenPanel.db.getPosTagTable(t.getBaseform());
        final JDialog diag = new JDialog(TokenPanel.mainWindow);
        diag.getContentPane().setLayout(new BorderLayout());
        diag.setTitle("PoS Correction: " + t.getBaseform());
        diag.setSize(400, 400);
        final JPanel labHolder = new JPanel();
        labHolder.setLayout(new BoxLayout(labHolder, BoxLayout.Y_AXIS));
        final JPanel tableHolder = new JPanel();
        tableHolder.setLayout(new BoxLayout(tableHolder, BoxLayout.Y_AXIS));
        
        final JLabel jlFrom = new JLabel("From Tag:");
        final JLabel jlTo = new JLabel("To Tag:");
        final JTextField jtfFrom = new JTextField();
        final JTextField jtfTo = new JTextField();
        
        final LinkedList<JLabel> labels = new LinkedList<JLabel>();
        
        for (final String tag : posTable.keySet()) {
            labels.add(new JLabel(tag + " --> " + posTable.get(tag) + " "));
        }
        
        for (final JLabel l : labels) {
            tableHolder.add(l);
        }
        
        labHolder.add(tableHolder);
        labHolder.add(jlFrom);
        labHolder.add(jtfFrom);
        labHolder.add(jlTo);
        labHolder.add(jtfTo);
        final JButton button = new JButton("CLOSE");
        final JButton applyButton = new JButton("APPLY");
        final JPanel buttonHolder = new JPanel();
        buttonHolder.setLayout(new BoxLayout(buttonHolder, BoxLayout.Y_AXIS));
        
        buttonHolder.add(applyButton);
        buttonHolder.add(button);
        diag.getContentPane().add(buttonHolder, java.awt.BorderLayout.SOUTH);
        diag.getContentPane().add(labHolder, BorderLayout.NORTH);
        
        button.addActionListener(e -> diag.setVisible(false));
        applyButton.addActionListener(e -> {
            final String fromTag = jtfFrom.getText();
            final String toTag = jtfTo.getText();
            applyPosCorrection(t.getBaseform(), fromTag, toTag);
            jtfFrom.setText("");
            jtfTo.setText("");
            final Map<String, Integer> posAsgn = TokenPanel.db.getPosTagTable(t.getBaseform());
            // The refresh reuses the labels created when the dialog opened: each is cleared, then
            // filled from the new table in key order. A table with more tags than before therefore
            // shows only as many rows as there are labels.
            for (int i = 0; i < labels.size(); i++) {
                labels.get(i).setText("");
                if (i < posAsgn.keySet().size()) {
                    final String tag = (String) (posAsgn.keySet().toArray())[i];
                    labels.get(i).setText(tag + " --> " + posAsgn.get(tag));
                }
            }
        });
        diag.setModal(true);
        diag.setVisible(true);
    }
    
    /**
     * Writes the table to one sheet of an Excel file and reports the outcome in a dialog. The
     * second TableData argument tells whether more than one row is selected.
     */
    private void exportTable(JXTable table, File file, String sheetName)
    {
        if ((table == null) || (file == null)) {
            return;
        }
        final TableData td = new TableData(table, table.getSelectedRowCount() > 1);
        td.setName(sheetName);
        if (UiExportUtils.exportTableDataToExcelFile(TokenPanel.db, Collections.singletonList(td), file)) {
            DialogUtils.showMessageDialog(
                    TokenPanel.mainWindow,
                    "Export was successful.\nTable data stored to\n" + file.toString(),
                    "Export was successful",
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            DialogUtils.showMessageDialog(
                    TokenPanel.mainWindow,
                    "Sentences export was not successful !!!",
                    "Export was not successful",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Ignores blank tags. Both tags are trimmed and upper-cased before the global correction, so
     * nn and NN count as the same tag.
     */
    private void applyPosCorrection(String baseform, String fromTag, String toTag)
    {
        if ((fromTag == null) || (toTag == null) || fromTag.trim().equals("") || toTag.trim().equals("")) {
            return;
        }
        TokenPanel.db.correctPosTagGlobal(baseform, fromTag.trim().toUpperCase(), toTag.trim().toUpperCase(), true);
        setStatus("CHANGED POS");
    }
    
    /**
     * Appends a timestamped line to the status log. At 100 lines, the text up to the end of the
     * first line is cut before appending, which keeps the log near the limit. A newline separates
     * entries only when the log is not empty.
     */
    private void setStatus(String status)
    {
        final int LIMIT = 100;
        
        // drop the oldest line once the limit is reached
        if (this.jtaStatus.getLineCount() >= LIMIT) {
            try {
                this.jtaStatus.setText(this.jtaStatus.getText().substring(this.jtaStatus.getLineEndOffset(0)));
            } catch (final BadLocationException e) {
                e.printStackTrace();
            }
        }
        
        if (this.jtaStatus.getText().trim().length() > 0) {
            this.jtaStatus.append("\n");
        }
        this.jtaStatus.append(GenData.df_time.format(new Date(System.currentTimeMillis())) + ": " + status);
    }
    
    /**
     * Builds the popup for a driver row: one change-sentiment item for each of the two other
     * polarities and one delete item, all bound to the main concept that has the driver's type.
     * When no main concept has that type, the menu stays empty.
     */
    private JPopupMenu createDriverMenu(Concept cDriver)
    {
        if (cDriver == null) {
            return null;
        }
        
        final Set<String> types = new HashSet<>();
        types.add("CONTRA");
        types.add("NEUTRAL");
        types.add("PRO");
        types.remove(cDriver.getType());
        
        final JPopupMenu jpm = new JPopupMenu("Driver Popup Menu");
        Concept cConcept = null;
        for (final Concept c : this.mainConcepts) {
            if ((c != null) && c.getType().equals(cDriver.getType())) {
                cConcept = c;
                break;
            }
        }
        
        for (final String type : types) {
            if (cConcept == null) {
                continue;
            }
            final JMenuItem jmi = new JMenuItem(new ChangeSentimentAction(this, cDriver, cConcept, type, TokenPanel.db));
            jpm.add(jmi);
        }
        
        if (cConcept != null) {
            final JMenuItem jmi = new JMenuItem(new DeleteConceptDriverAction(this, cDriver, cConcept, TokenPanel.db));
            jpm.add(jmi);
        }
        
        return jpm;
    }
    
    /**
     * Rebuilds the driver table from the stored node, type, minCount and driver flag. Because this
     * panel is added to the tab pane again, its tab moves to the end without being selected.
     */
    private void updateDriverTable()
    {
        showConceptDriver(this.nodeName, this.nodeType, this.minCount, false, this.isDriver);
    }
    
    /**
     * Receives completion from the driver popup actions, where status 1 marks success. A sentiment
     * change rebuilds the driver table and stores the bigram sentiment globally: the target type
     * gives -1, 0 or 1, negated for a negated driver, so PRO on a negated driver stores -1. A
     * deletion rebuilds the table and marks the bigram as ignored locally. Both steps need a
     * resolved language ID and do nothing further without one.
     */
    @Override
    public void notifyThreadCaller(Object notifier, int status)
    {
        if (notifier == null) {
            return;
        }
        
        if (notifier instanceof ChangeSentimentAction) {
            final ChangeSentimentAction csa = (ChangeSentimentAction) notifier;
            if (status == 1) {
                updateDriverTable();
                if (this.langID == -1) {
                    this.langID = getLanguageID();
                }
                if (this.langID != -1) {
                    int iSentiment = 0;
                    if ("CONTRA".equals(csa.targetType)) {
                        iSentiment = -1;
                    } else if ("PRO".equals(csa.targetType)) {
                        iSentiment = 1;
                    }
                    if (csa.cDriver.isNegated()) {
                        iSentiment = -iSentiment;
                    }
                    setGlobalSentiment(csa.cDriver.getName(), csa.cConcept.getName(), iSentiment, this.langID);
                }
            }
        } else if (notifier instanceof DeleteConceptDriverAction) {
            final DeleteConceptDriverAction dcda = (DeleteConceptDriverAction) notifier;
            if (status == 1) {
                updateDriverTable();
                if (this.langID == -1) {
                    this.langID = getLanguageID();
                }
                if (this.langID != -1) {
                    TokenPanel.db.ignoreLocalSentimentBigram(dcda.cDriver.getName(), dcda.cConcept.getName(), this.langID);
                }
            }
        }
    }
}
