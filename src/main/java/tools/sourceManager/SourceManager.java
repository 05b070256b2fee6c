/*
 * Builds a Swing tool for browsing review sources from the selected dataset database, paging
 * through each source's reviews, reading one review at a time with regex highlighting, editing its
 * author and flagging sources as ignored hosts. Loading the sources list fills the left table;
 * selecting a source counts its reviews, computes the page count and loads one page into a title
 * table and a review table. Selection in these two tables is kept in step by review id: a header
 * selection selects the matching review, and a review selection shows its text and selects the
 * matching header. To stop the two from retriggering each other forever, listeners are detached
 * around programmatic selection changes. The delete flag on a source is mirrored into the
 * database's local ignored hosts, and a side-panel button deletes reviews from ignored hosts.
 */
package tools.sourceManager;

import api.Source;

import controller.MecemApp;

import general.Environment;
import general.GenData;
import general.Global;
import general.Review;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableRowSorter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import manualAnalysis.ReviewHeader;

import org.jdesktop.swingx.JXTable;

import tables.ReviewHeaderTableModel;
import tables.ReviewTableModel;

import utils.ConnectionUtils;
import utils.DialogUtils;
import utils.LayoutUtils;
import utils.ResourceUtils;

/**
 * Acts as its own listener for buttons, windows, table models, selections, keys and mice, so each
 * handler dispatches on the event source and compares it by identity against the fields below.
 */
public class SourceManager extends MecemApp implements ActionListener,
	WindowListener, TableModelListener, ListSelectionListener, KeyListener, MouseListener {

    /**
     * Data access object for the dataset, taken once when the instance is created; every query and
     * update below goes through it.
     */
    private GenData db = Global.dsDatabase.getGenData();

    private JPanel jpMain;
    private JPanel jpSidePanel;
    private JButton jbLoad;
    private JButton jbDelete;
    private JCheckBox jcbLoadAvgDocLength;

    private JSplitPane jsplitMain;
    private JSplitPane jsplitSub;
    private JSplitPane jsplitReviews;

    private JXTable jxtSources;
    private JXTable jxtReviewHeader;
    private JXTable jxtReviews;

    private JTextPane jtpReview;

    private JTextField jtfMarker;
    private JTextField jtfSourceFilter;

    private DefaultStyledDocument doc;

    private SourceTableModel tmSources;
    private ReviewHeaderTableModel tmReviewHeader;
    private ReviewTableModel tmReviews;

    private JScrollPane jscrollSources;
    private JScrollPane jscrollReviewHeader;
    private JScrollPane jscrollReview;
    private JScrollPane jscrollReviews;

    /**
     * Styles are static and shared by all instances, and initUI reassigns them each time an
     * instance is built.
     */
    private static final StyleContext sc = new StyleContext();
    private static Style styleMarker = null;
    private static Style styleMain = null;

    /**
     * Compiled review marker, or null when no marker is active; null makes updateReviewMarker do
     * nothing.
     */
    private Pattern pReviewRegex = null;
    /**
     * Row sorter of the sources table, which also carries the source name filter.
     */
    private TableRowSorter<SourceTableModel> sorter = null;

    private boolean connected = false;

    /**
     * Static, so a page size set in one instance applies to every instance.
     */
    private static int PAGE_SIZE = 1000;
    /**
     * One-based page number of the loaded source, or 0 when there are no pages.
     */
    private int page_current = 0;
    private int page_max = 0;

    private JButton jbPagePrev;
    private JButton jbPageNext;
    private JButton jbPageConfig;
    private JButton jbPageFirst;
    private JButton jbPageLast;

    private JTextField jtfPage;
    private JTextField jtfAuthor;
    private JLabel jlabMaxPage;

    /**
     * Parsed URL of the review shown in the text pane, or null; the text pane popup offers actions
     * only when it is set.
     */
    private URI selectedURI = null;
    /**
     * Name of the source whose reviews are paged; used to skip reloading when that source is
     * selected again.
     */
    private String pageSource = null;
    /**
     * Review shown in the text pane, and the target of author edits.
     */
    private Review currentReview = null;

    /**
     * Default constructor.
     */
    public SourceManager() {

	initUI();

    }

    @Override
    public void appActive() {

	Global.dsDatabase.setDatasetSelectorEnabled(true);

    }

    private void initUI() {

	// MarkerStyle derives from MainStyle, so a marker run differs from body text only by its green
	// background.
	Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
	styleMain = sc.addStyle("MainStyle", defaultStyle);
	styleMarker = sc.addStyle("MarkerStyle", styleMain);

	StyleConstants.setBackground(styleMarker, Color.GREEN.brighter());

	jpMain = new JPanel(new BorderLayout());
	jpSidePanel = new JPanel(new GridBagLayout());

	JPanel jpPage = new JPanel(new GridBagLayout());
	jbPageFirst = new JButton(" |< ");
	jbPagePrev = new JButton(" << ");
	jbPageNext = new JButton(" >> ");
	jbPageLast = new JButton(" >| ");
	jbPageConfig = new JButton();

	jbPageFirst.addActionListener(this);
	jbPagePrev.addActionListener(this);
	jbPageNext.addActionListener(this);
	jbPageLast.addActionListener(this);
	jbPageConfig.addActionListener(this);

	ImageIcon imSettings = new ImageIcon(ResourceUtils.getResourceURL("images/icons/icon_settings.png"));
	imSettings.setImage(imSettings.getImage().getScaledInstance(15, 15, java.awt.image.BufferedImage.SCALE_SMOOTH));
	jbPageConfig.setIcon(imSettings);
	jbPageConfig.setToolTipText("edit page size");

	jtfPage = new JTextField(page_current);
	jtfPage.setEditable(true);
	jtfPage.setPreferredSize(new Dimension(50, 1));
	jtfPage.setHorizontalAlignment(SwingConstants.RIGHT);
	jtfPage.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	jtfPage.addKeyListener(this);

	jlabMaxPage = new JLabel("of " + page_max);
	jlabMaxPage.setPreferredSize(new Dimension(50, 1));
	jlabMaxPage.setHorizontalAlignment(SwingConstants.CENTER);

	JLabel jlabPageText = new JLabel("Page: ");

	LayoutUtils.addComponent(jpPage, jlabPageText, 0, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));
	LayoutUtils.addComponent(jpPage, jbPageFirst, 1, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));
	LayoutUtils.addComponent(jpPage, jbPagePrev, 2, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));
	LayoutUtils.addComponent(jpPage, jtfPage, 3, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));
	LayoutUtils.addComponent(jpPage, jlabMaxPage, 4, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));
	LayoutUtils.addComponent(jpPage, jbPageNext, 5, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));
	LayoutUtils.addComponent(jpPage, jbPageLast, 6, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));
	LayoutUtils.addComponent(jpPage, jbPageConfig, 8, 0, 1, 1, 0, 0,
		new Insets(0, 2, 0, 2));

	jbLoad = new JButton("Load");
	jbLoad.addActionListener(this);

	jcbLoadAvgDocLength = new JCheckBox("Compute average document length", false);

	jbDelete = new JButton("Delete reviews");
	jbDelete.addActionListener(this);

	jtfMarker = new JTextField();
	jtfMarker.setBorder(BorderFactory.createTitledBorder("Review Marker"));
	jtfMarker.addKeyListener(this);

	jtfSourceFilter = new JTextField();
	jtfSourceFilter.setBorder(BorderFactory.createTitledBorder("Source Filter"));
	jtfSourceFilter.addKeyListener(this);

	tmSources = new SourceTableModel();
	tmSources.addTableModelListener(this);
	jxtSources = new JXTable(tmSources);
	jxtSources.addKeyListener(this);
	jxtSources.setColumnControlVisible(true);

	jxtSources.getColumnModel().getColumn(1).setMaxWidth(100);
	jxtSources.getColumnModel().getColumn(6).setMaxWidth(50);

	// Columns are hidden by model index converted to view index, because hiding a column shifts
	// the view positions of the columns after it.
	jxtSources.getColumnExt(jxtSources.convertColumnIndexToView(5)).setVisible(false);
	jxtSources.getColumnExt(jxtSources.convertColumnIndexToView(4)).setVisible(false);
	jxtSources.getColumnExt(jxtSources.convertColumnIndexToView(7)).setVisible(false);
	jxtSources.getColumnExt(jxtSources.convertColumnIndexToView(2)).setVisible(false);
	jxtSources.getColumnExt(jxtSources.convertColumnIndexToView(3)).setVisible(false);

	jxtSources.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	jxtSources.setGridColor(Color.BLACK);
	jxtSources.getSelectionModel().addListSelectionListener(this);

	sorter = new TableRowSorter<>(tmSources);
	jxtSources.setRowSorter(sorter);
	jxtSources.addMouseListener(this);

	tmReviewHeader = new ReviewHeaderTableModel();
	jxtReviewHeader = new JXTable(tmReviewHeader);
	jxtReviewHeader.setColumnControlVisible(true);

	jxtReviewHeader.getColumnExt(jxtReviewHeader.convertColumnIndexToView(5)).setVisible(false);
	jxtReviewHeader.getColumnExt(jxtReviewHeader.convertColumnIndexToView(4)).setVisible(false);
	jxtReviewHeader.getColumnExt(jxtReviewHeader.convertColumnIndexToView(3)).setVisible(false);
	// As for the sources table, model indexes are mapped to view indexes one at a time, since each
	// hidden column changes the view positions that follow.
	jxtReviewHeader.getColumnExt(jxtReviewHeader.convertColumnIndexToView(2)).setVisible(false);
	jxtReviewHeader.getColumnExt(jxtReviewHeader.convertColumnIndexToView(6)).setVisible(false);

	jxtReviewHeader.getColumnModel().getColumn(0).setMaxWidth(50);

	jxtReviewHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jxtReviewHeader.setGridColor(Color.BLACK);
	jxtReviewHeader.getSelectionModel().addListSelectionListener(this);
	jxtReviewHeader.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	tmReviews = new ReviewTableModel();
	jxtReviews = new JXTable(tmReviews);
	jxtReviews.setColumnControlVisible(true);

	// keep only columns 0 and 5 visible

	for (int i = 0; i < tmReviews.getColumnCount(); i++) {

	    // Column positions are looked up again on every pass, because each hidden column shifts
	    // the view index of the ones after it.
	    if (i != 0 && i != 5) {

		jxtReviews.getColumnExt(jxtReviews.convertColumnIndexToView(i)).setVisible(false);

	    }

	}

	jxtReviews.getColumnModel().getColumn(0).setMaxWidth(50);

	jxtReviews.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	jxtReviews.setGridColor(Color.BLACK);
	jxtReviews.getSelectionModel().addListSelectionListener(this);
	jxtReviews.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// Review cells are rendered over several lines.
	jxtReviews.setDefaultRenderer(String.class, new MultiLineTableCellRenderer(200));
	jxtReviews.addMouseListener(this);

	doc = new DefaultStyledDocument();
	jtpReview = new JTextPane(doc);
	jtpReview.addMouseListener(this);

	jscrollSources = new JScrollPane(jxtSources);
	jscrollSources.setBorder(BorderFactory.createTitledBorder("Sources"));

	jscrollReviewHeader = new JScrollPane(jxtReviewHeader);
	jscrollReviewHeader.setBorder(BorderFactory.createTitledBorder("Reviews"));

	jscrollReviews = new JScrollPane(jxtReviews);
	jscrollReviews.setBorder(BorderFactory.createTitledBorder("Reviews"));

	jscrollReview = new JScrollPane(jtpReview);
	jscrollReview.setBorder(BorderFactory.createTitledBorder("Review"));

	JPanel jpReviewPanel = new JPanel(new GridBagLayout());

	jtfAuthor = new JTextField();
	jtfAuthor.addKeyListener(this);
	JLabel jlabAuthor = new JLabel("author: ");

	LayoutUtils.addComponent(jpReviewPanel, jlabAuthor, 0, 0, 1, 1, 0, 0);
	LayoutUtils.addComponent(jpReviewPanel, jtfAuthor, 1, 0, 1, 1, 1, 0);
	LayoutUtils.addComponent(jpReviewPanel, jscrollReview, 0, 1, 2, 1, 1, 1);

	JPanel jpSources = new JPanel(new BorderLayout());
	jpSources.add(jscrollSources, BorderLayout.CENTER);
	jpSources.add(jtfSourceFilter, BorderLayout.NORTH);

	jsplitSub = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, jscrollReviewHeader,
		jpReviewPanel);
	jsplitReviews = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, jsplitSub, jscrollReviews);

	JPanel jpPagination = new JPanel(new BorderLayout());
	jpPagination.add(jpPage, BorderLayout.NORTH);
	jpPagination.add(jsplitReviews, BorderLayout.CENTER);

	jsplitMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, jpSources,
		jpPagination);

	jpMain.add(jsplitMain, BorderLayout.CENTER);

	LayoutUtils.addComponent(jpSidePanel, jbLoad, 0, 1, 1, 1, 1, 0);
	LayoutUtils.addComponent(jpSidePanel, jcbLoadAvgDocLength, 0, 2, 1, 1, 1, 0);
	LayoutUtils.addComponent(jpSidePanel, jtfMarker, 0, 3, 1, 1, 1, 0);
	// The delete button is added only when the environment is not a client.
	if (!Environment.isClient)
		LayoutUtils.addComponent(jpSidePanel, jbDelete, 0, 4, 1, 1, 1, 0);
	LayoutUtils.addComponent(jpSidePanel, new JPanel(), 0, 9, 1, 1, 1, 1);

    }

    /**
     * Counts the source's reviews, derives the page count and loads page 1; a null source, no
     * database, the source already loaded, a failed connection or a negative count all leave the
     * current pages as they are.
     */
    private void loadReviewsBySource(String source) {

	if (db == null || source == null) {

	    return;

	} else if (source.equals(pageSource)) {

	    return;

	}

	if (!ConnectionUtils.connectDatabase(db, Global.dsDatabase.getSelectedSchema())) {

	    return;

	} else {

	    connected = true;

	}

	if (db != null && connected) {

	    int nbReviews = db.getNumberOfUnfilteredReviewsFromSource(source);
	    if (nbReviews < 0) {

		// an error has occured

		return;

	    } else {

		pageSource = source;

		// Whole pages plus one for any remainder: 2500 reviews at size 1000 gives 2 + 1 = 3 pages,
		// 2000 gives exactly 2, and 0 gives 0.
		page_max = nbReviews / PAGE_SIZE;
		if (nbReviews % PAGE_SIZE > 0) {

		    page_max++;

		}

		page_current = 1;
		// pageSource and page_max must be set before this call, since updatePage reads both.
		updatePage(false);

		jlabMaxPage.setText("of " + Integer.toString(page_max));
		jscrollReviews.setBorder(BorderFactory.createTitledBorder("reviews: "
			+ nbReviews));
		jscrollReviewHeader.setBorder(BorderFactory.createTitledBorder("review title: "
			+ nbReviews));

	    }

	}

    }

    /**
     * Clamps page_current into 1..page_max and loads that page of titles and of reviews; with
     * pageSizeChanged it recounts first and goes back to page 1. With no pages it resets both
     * counters to 0 and loads nothing.
     */
    private void updatePage(boolean pageSizeChanged) {

	if (page_max <= 0) {

	    page_current = 0;
	    page_max = 0;
	    return;

	}

	// A new page size changes how many pages exist, so the count is fetched again; page 3 of 3 at
	// size 1000 becomes page 1 of 5 at size 500 for 2500 reviews.
	if (pageSizeChanged) {

	    int nbReviews = db.getNumberOfUnfilteredReviewsFromSource(pageSource);
	    if (nbReviews >= 0) {

		page_max = nbReviews / PAGE_SIZE;
		if (nbReviews % PAGE_SIZE > 0) {

		    page_max++;

		}

		page_current = 1;

		jlabMaxPage.setText("of " + Integer.toString(page_max));
		jscrollReviews.setBorder(BorderFactory.createTitledBorder("reviews: "
			+ nbReviews));
		jscrollReviewHeader.setBorder(BorderFactory.createTitledBorder("review title: "
			+ nbReviews));

	    }

	}

	// Page buttons may push page_current outside the valid range; for example page 4 with page_max
	// 3 is pulled back to 3.
	if (page_current <= 0) {

	    page_current = 1;

	} else if (page_current > page_max) {

	    page_current = page_max;

	}

	List<ReviewHeader> rh = db.getUnfilteredReviewHeaderBySourcePage(pageSource,
		page_current, PAGE_SIZE);
	if (rh == null) {

	    rh = new ArrayList<>(0);

	}

	jtfPage.setText(Integer.toString(page_current));

	// The listener is detached so that replacing the rows and selecting the first one raise no
	// selection event; the header is then handled once by the direct call below.
	jxtReviewHeader.getSelectionModel().removeListSelectionListener(this);
	tmReviewHeader.setData(rh);
	// Selects the first title row of the new page.
	jxtReviewHeader.setRowSelectionInterval(0, 0);
	jxtReviewHeader.getSelectionModel().addListSelectionListener(this);

	// This runs before the review table gets the new page, so the id lookup it triggers searches
	// the rows still held there.
	showSelectedReviewHeader();

	jscrollReviewHeader.getVerticalScrollBar().setValue(0);
	jscrollReviews.getVerticalScrollBar().setValue(0);

	// update reviews as well

	List<Review> r = db.getUnfilteredReviewBySourcePage(pageSource, page_current,
		PAGE_SIZE);
	// Only the row replacement is silent; the selection just after fires valueChanged, which shows
	// the first review and syncs the title table.
	jxtReviews.getSelectionModel().removeListSelectionListener(this);
	tmReviews.setData(r);
	jxtReviews.getSelectionModel().addListSelectionListener(this);

	// An empty page has no row 0, and the failed selection is ignored.
	try {

	    jxtReviews.setRowSelectionInterval(0, 0);

	} catch (Exception e) {

	    // pass

	}

    }

    private boolean connectToSelectedDatabase() {

	return ConnectionUtils.connectDatabase(db, Global.dsDatabase.getSelectedSchema());

    }

    /**
     * Resets all review text to the main style, then applies the marker style to each match of the
     * marker regex; does nothing when no marker is set or the pane is empty.
     */
    private void updateReviewMarker() {

	if (pReviewRegex == null) {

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
	// The replace flag strips any earlier highlighting before the new matches are marked.
	doc.setCharacterAttributes(0, content.length(), styleMain, true);

	// The pattern is already case-insensitive; matches are found on the lower-cased copy and their
	// offsets are applied to the document.
	Matcher m = pReviewRegex.matcher(content);

	while (m.find()) {

	    int start = m.start();
	    int end = m.end();
	    int length = end - start;

	    doc.setCharacterAttributes(start, length, styleMarker, true);

	}

    }

    private void loadSelectedDatabase() {

	if (connectToSelectedDatabase()) {
	    updateSources();
	}

    }

    /**
     * Reloads the sources list, with or without average document lengths depending on the
     * checkbox.
     */
    private void updateSources() {

	// get a fresh copy of sources from the database

	SourceManager sm = this;

	// update data for the source manager in EDT
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {

		List<Source> sources = db.getSourcesFromUnfilteredDocuments(jcbLoadAvgDocLength
			.isSelected());

		// Detaching the selection listener stops the row replacement from raising a selection
		// event that would load a source's reviews.
		jxtSources.getSelectionModel().removeListSelectionListener(sm);
		tmSources.setData(sources);
		jxtSources.getSelectionModel().addListSelectionListener(sm);
		// The title shows the number of sources loaded, or 0 when the query gave null.
		jscrollSources.setBorder(BorderFactory.createTitledBorder("sources: "
			+ (sources == null ? 0 : sources.size())));

	    }

	});

    }

    /**
     * Defers loading the selected source's reviews to a later turn of the event dispatch thread.
     */
    private void updateSourceReviews(final Source s) {

	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {

		loadReviewsBySource(s.getName());

	    }

	});

    }

    /**
     * Shows one review in the text pane under a header with its URL and title, fills the author
     * field, reapplies the marker and records it as currentReview; a null review or null content
     * clears the pane and currentReview.
     */
    private void showReview(Review r) {

	if (r == null || r.getContent() == null) {

	    try {

		doc.remove(0, doc.getLength());

	    } catch (BadLocationException e) {

		e.printStackTrace();

	    }

	    updateReviewMarker();

	    currentReview = null;

	    return;

	}

	currentReview = r;

	String content = r.getContent();
	String title = r.getTitle();
	String url = r.getUrl();
	String author = r.getAuthor();

	try {

	    // Reset first, so a URL that fails to parse leaves no stale link for the text pane popup.
	    selectedURI = null;

	    try {

		selectedURI = new URI(url);

	    } catch (URISyntaxException e) {

		e.printStackTrace();

	    }

	    String text = "URL: " + url + "\n" + "title: " + title + "\n\n" + content;
	    doc.remove(0, doc.getLength());
	    doc.insertString(0, text, styleMain);

	} catch (BadLocationException e) {

	    e.printStackTrace();

	}

	// Moves the caret and view back to the top, which would otherwise stay at the previous
	// review's position.
	jtpReview.setCaretPosition(0);
	jtpReview.scrollRectToVisible(new Rectangle(0, 0, 0, 0));

	jtfAuthor.setText(author);

	updateReviewMarker();

    }

    /**
     * Finds the title row whose id equals the given id and selects and scrolls to it; no match
     * leaves the selection unchanged.
     */
    private void setSelectedReviewHeaderByID(int id) {

	int row = -1;

	// The search runs over model rows and the match is then converted to a view row, since sorting
	// can reorder the view.
	for (int i = 0; i < tmReviewHeader.getRowCount(); i++) {

	    ReviewHeader rh = tmReviewHeader.getData(i);
	    if (rh == null) {

		continue;

	    }

	    if (rh.getId() == id) {

		row = i;
		break;

	    }

	}

	if (row < 0) {

	    return;

	}

	// Detached so this selection does not start showSelectedReviewHeader, which would select the
	// review again and loop between the tables.
	jxtReviewHeader.getSelectionModel().removeListSelectionListener(this);
	row = jxtReviewHeader.convertRowIndexToView(row);
	jxtReviewHeader.getSelectionModel().setSelectionInterval(row, row);
	jxtReviewHeader.getSelectionModel().addListSelectionListener(this);
	jxtReviewHeader.scrollRectToVisible(jxtReviewHeader.getCellRect(row, 0, true));

    }

    /**
     * Finds the review row with the given id and selects and scrolls to it; no match leaves the
     * selection unchanged.
     */
    private void setSelectedReviewByID(int id) {

	int row = -1;

	for (int i = 0; i < tmReviews.getRowCount(); i++) {

	    Review r = tmReviews.getData(i);
	    if (r == null) {

		continue;

	    }

	    if (r.getId() == id) {

		row = i;
		break;

	    }

	}

	if (row < 0) {

	    return;

	}

	// The listener stays attached here, so this selection raises valueChanged, which shows the
	// review and selects its title row.
	row = jxtReviews.convertRowIndexToView(row);
	jxtReviews.getSelectionModel().setSelectionInterval(row, row);
	jxtReviews.scrollRectToVisible(jxtReviews.getCellRect(row, 0, true));

    }

    /**
     * Maps the selected title row to its review id and selects that review; nothing happens when
     * no title is selected.
     */
    private void showSelectedReviewHeader() {

	int rowView = jxtReviewHeader.getSelectedRow();
	if (rowView < 0) {

	    return;

	}

	int rowModel = jxtReviewHeader.convertRowIndexToModel(rowView);
	if (rowModel < 0) {

	    return;

	}

	ReviewHeader rh = tmReviewHeader.getData(rowModel);
	if (rh == null) {

	    return;

	}

	setSelectedReviewByID(rh.getId());

    }

    /**
     * Dispatches the side panel and pagination buttons by comparing the event source against each
     * button.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

	Object src = e.getSource();

	if (src == jbLoad) {

	    loadSelectedDatabase();

	} else if (src == jbDelete) {

	    int option = DialogUtils.showConfirmDialog(Global.mainFrame,
	    	"Do you really want to delete all\n" + "reviews from ignored hosts?",
	    	"Delete reviews", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

	    if (option == JOptionPane.YES_OPTION) {

	    	// The wait cursor covers the blocking delete call and is put back before the sources
	    	// are reloaded.
	    	Cursor defCur = Global.mainFrame.getCursor();
	    	Global.mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	    	db.deleteReviewsFromIgnoredHosts();

	    	Global.mainFrame.setCursor(defCur);

	    	// reload data

	    	updateSources();

	    	DialogUtils.showMessageDialog(Global.mainFrame,
	    		"Reviews from ignored hosts deleted.", "Reviews deleted",
	    		JOptionPane.INFORMATION_MESSAGE);

	    }

	} else if (src == jbPageNext) {

	    // With no pages the current page stays 0; otherwise it moves up by one, stopping at the
	    // last page.
	    if (page_max == 0) {

		page_current = 0;

	    } else {

		page_current = Math.min(page_current + 1, page_max);

	    }

	    updatePage(false);

	} else if (src == jbPagePrev) {

	    if (page_max == 0) {

		page_current = 0;

	    } else {

		// Stops at page 1; updatePage then loads that page again.
		page_current = Math.max(page_current - 1, 1);

	    }

	    updatePage(false);

	} else if (src == jbPageFirst) {

	    // Gives 1 when pages exist and 0 when none do, so an empty source is not sent to page 1.
	    page_current = Math.min(1, page_max);

	    updatePage(false);

	} else if (src == jbPageLast) {

	    page_current = page_max;

	    updatePage(false);

	} else if (src == jbPageConfig) {

	    // Cancelling or entering text that is not a number fails the parse, and the exception is
	    // ignored, so the page size stays as it was.
	    String newPageSize = DialogUtils.showInputDialog(jpMain,
		    "Enter new page size:", Integer.valueOf(PAGE_SIZE));

	    try {

		int iNewPageSize = Integer.parseInt(newPageSize);

		// Zero, negative or unchanged sizes are ignored.
		if (iNewPageSize <= 0 || iNewPageSize == PAGE_SIZE) {

		    return;

		}

		PAGE_SIZE = iNewPageSize;
		// When no source is loaded page_max is 0, and updatePage returns at once, so the new size
		// applies only to the next source loaded.
		updatePage(true);

	    } catch (Exception ex) {

		// pass

	    }

	}

    }

    /**
     * Routes selection changes from the three tables, ignoring events that are still adjusting so
     * that a drag is handled once.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

	if (e.getValueIsAdjusting()) {

	    return;

	}

	Object src = e.getSource();

	if (src == jxtSources.getSelectionModel()) {

	    // With several rows selected this gives the first selected view row, so only that source's
	    // reviews are loaded.
	    int rowView = jxtSources.getSelectedRow();
	    if (rowView < 0) {

		return;

	    }

	    int rowModel = jxtSources.convertRowIndexToModel(rowView);
	    if (rowModel < 0) {

		return;

	    }

	    Source s = tmSources.getData(rowModel);
	    if (s == null) {

		return;

	    }

	    updateSourceReviews(s);

	} else if (src == jxtReviewHeader.getSelectionModel()) {

	    showSelectedReviewHeader();

	} else if (src == jxtReviews.getSelectionModel()) {

	    // A review selection shows that review and selects its title row; a null model row clears
	    // the text pane.
	    int rowView = jxtReviews.getSelectedRow();
	    if (rowView < 0) {

		return;

	    }

	    int rowModel = jxtReviews.convertRowIndexToModel(rowView);
	    if (rowModel < 0) {

		return;

	    }

	    Review r = tmReviews.getData(rowModel);
	    if (r == null) {

		showReview(null);

	    } else {

		showReview(r);

		setSelectedReviewHeaderByID(r.getId());

	    }

	}

    }

    /**
     * Compiles the marker field as a case-insensitive regex and reapplies highlighting; a blank
     * field removes the marker and a bad expression shows an error and removes it too.
     */
    private void createReviewMarker() {

	String marker = jtfMarker.getText();

	try {

	    if (marker == null || marker.trim().length() == 0) {

		pReviewRegex = null;

	    } else {

		pReviewRegex = Pattern.compile(marker, Pattern.CASE_INSENSITIVE
			| Pattern.UNICODE_CASE);

	    }

	} catch (Exception e) {

	    DialogUtils.showMessageDialog(
		    jpMain,
		    "The regular expression cannot be compiled. "
			    + "Please check the expression:\n" + marker,
		    "Regular Expression Error", JOptionPane.ERROR_MESSAGE);

	    pReviewRegex = null;

	}

	if (pReviewRegex != null) {

	    // The field is cleared only after a successful compile, so a bad expression stays in the
	    // field for editing.
	    jtfMarker.setText("");

	}

	updateReviewMarker();

    }

    /**
     * Applies the filter field as a regex on the source name column; a bad expression shows an
     * error and leaves the current filter in place.
     */
    private void createSourceFilter() {

	String filter = jtfSourceFilter.getText();

	try {

	    // This compile only checks the syntax; the compiled pattern is not kept.
	    Pattern.compile(filter, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

	} catch (Exception e) {

	    DialogUtils.showMessageDialog(
		    jpMain,
		    "The regular expression cannot be compiled. "
			    + "Please check the expression:\n" + filter,
		    "Regular Expression Error", JOptionPane.ERROR_MESSAGE);
	    return;

	}

	// filter column 0 with the lower-cased expression
	sorter.setRowFilter(RowFilter.regexFilter(filter.trim().toLowerCase(), 0));

	// The field is emptied after a filter is applied; entering an empty field applies an empty
	// pattern, which matches every row.
	jtfSourceFilter.setText("");

    }

    /**
     * Reacts to single-row edits of column 6 in the sources model by adding or removing that
     * source as a local ignored host.
     */
    @Override
    public void tableChanged(TableModelEvent e) {

	Object src = e.getSource();

	// Only single-row events are considered, so whole-table reloads from setData do not touch the
	// ignored hosts.
	if (src == tmSources && e.getFirstRow() == e.getLastRow()) {

	    if (e.getColumn() == 6) {

		// keep the local ignored hosts in sync with the delete flag

		Source s = tmSources.getData(e.getFirstRow());
		if (s.isDelete()) {

		    db.addLocalIgnoredHost(s.getName());
		} else {

		    db.removeLocalIgnoredHost(s.getName());
		}

	    }

	}

    }

    /**
     * Divider positions are set as fractions once the window is shown, because proportional
     * locations need the split panes to have a size.
     */
    @Override
    public void windowOpened(WindowEvent e) {

	// set divider locations

	jsplitMain.setDividerLocation(0.3f);
	jsplitSub.setDividerLocation(0.6f);
	jsplitReviews.setDividerLocation(0.45f);

    }

    /**
     * Stores the edited author for currentReview and updates the in-memory review only when the
     * store call returns true; an unchanged author is not written.
     */
    private void storeNewAuthor() {

	if (currentReview == null) {

	    return;

	}

	String newAuthor = jtfAuthor.getText();
	if (newAuthor == null) {

	    newAuthor = "";

	}

	String oldAuthor = currentReview.getAuthor();
	// The comparison uses the untrimmed text, so text that differs only by surrounding spaces is
	// still written, in trimmed form.
	if (newAuthor.equals(oldAuthor)) {

	    return;

	} else {

	    int reviewID = currentReview.getId();

	    newAuthor = newAuthor.trim();

	    if ( db.storeAuthorByReviewID(reviewID, newAuthor) ) {

		currentReview.setAuthor(newAuthor);

	    }

	}

    }

    /**
     * Enter applies the marker, the source filter or the author in whichever field has focus;
     * Space in the sources table toggles the delete flag of the first selected source.
     */
    @Override
    public void keyPressed(KeyEvent e) {

	Object src = e.getSource();
	int code = e.getKeyCode();

	if (src == jtfMarker) {

	    switch (code) {
	    case KeyEvent.VK_ENTER:
		createReviewMarker();
		break;
	    }

	} else if (src == jxtSources) {

	    switch (code) {
	    case KeyEvent.VK_SPACE:

		int viewRow = jxtSources.getSelectedRow();

		if (viewRow < 0) {

		    return;

		}

		int modelRow = jxtSources.convertRowIndexToModel(viewRow);

		if (modelRow < 0) {

		    return;

		}

		Source s = tmSources.getData(modelRow);
		// Space flips the delete flag in place and updates the ignored hosts directly; this path
		// does not rely on tableChanged.
		s.setDelete(!s.isDelete());

		// update the local ignored hosts as well

		if (s.isDelete()) {

		    db.addLocalIgnoredHost(s.getName());
		} else {

		    db.removeLocalIgnoredHost(s.getName());
		}

		// Repaints the table so the flipped flag shows.
		jxtSources.updateUI();

		break;
	    }

	} else if (src == jtfSourceFilter) {

	    switch (code) {
	    case KeyEvent.VK_ENTER:
		createSourceFilter();
		break;
	    }

	} else if (src == jtfAuthor) {

	    switch (code) {
	    case KeyEvent.VK_ENTER:
		storeNewAuthor();
		break;
	    }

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

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * A right button press or a popup trigger on a table row opens a context menu for that row's
     * source or review; in the text pane it opens one only when the shown review has a parsed URL.
     */
    @Override
    public void mousePressed(MouseEvent e) {

	if (e.getSource() == jxtSources) {

	    // Rows are taken from the point under the mouse, not from the selection, so the menu
	    // refers to the row that was clicked.
	    int rowIndex = jxtSources.rowAtPoint(e.getPoint());

	    if (rowIndex < 0) {

		return;

	    }

	    int modelIndex = jxtSources.convertRowIndexToModel(rowIndex);

	    if (modelIndex < 0) {

		return;

	    }

	    Source source = tmSources.getData(modelIndex);

	    if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

		if (e.getComponent() instanceof JXTable) {

		    JPopupMenu popup = createSourceMenu(source);

		    if (popup != null) {

			popup.show(e.getComponent(), e.getX(), e.getY());

		    }

		}

	    }

	} else if (e.getSource() == jxtReviews) {

	    int rowIndex = jxtReviews.rowAtPoint(e.getPoint());

	    if (rowIndex < 0) {

		return;

	    }

	    int modelIndex = jxtReviews.convertRowIndexToModel(rowIndex);

	    if (modelIndex < 0) {

		return;

	    }

	    Review r = tmReviews.getData(modelIndex);

	    if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

		if (e.getComponent() instanceof JXTable) {

		    JPopupMenu popup = createReviewMenu(r);

		    if (popup != null) {

			popup.show(e.getComponent(), e.getX(), e.getY());

		    }

		}

	    }

	} else if (e.getSource() == jtpReview) {

	    if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {

		if (e.getComponent() instanceof JTextPane) {

		    JPopupMenu jpm = new JPopupMenu("Review Popup Menu");

		    if (selectedURI != null) {

			JMenuItem jmi = new JMenuItem(new CopyStringAction(
				"Copy URL to clipboard", selectedURI.toString()));

			jpm.add(jmi);

			jmi = new JMenuItem(new OpenUrlInBrowserAction(selectedURI));
			jpm.add(jmi);

			jpm.show(e.getComponent(), e.getX(), e.getY());

		    }

		}

	    }

	}

    }

    /**
     * Builds a menu that copies the source name and, when it forms a valid URI, opens it in a
     * browser; a null source gives no menu.
     */
    private JPopupMenu createSourceMenu(Source source) {

	if (source == null) {

	    return null;

	}

	JPopupMenu jpm = new JPopupMenu("Source Popup Menu");

	JMenuItem jmi = new JMenuItem(new CopyStringAction("Copy URL to clipboard",
		source.getName()));

	jpm.add(jmi);

	URI u = null;
	String surl = "http://";
	String scheck = "http";
	String uri = null;

	if (source.getName() != null) {

	    if (source.getName().toLowerCase().startsWith(scheck)) {

		uri = source.getName();

	    } else {

		uri = surl + source.getName();

	    }

	}

	// A name that still fails to parse as a URI only drops the open-in-browser item; the copy item
	// stays.
	try {

	    if (uri != null)
		u = new URI(uri);

	} catch (URISyntaxException e) {

	    u = null;

	}

	if (u != null) {

	    jmi = new JMenuItem(new OpenUrlInBrowserAction(u));
	    jpm.add(jmi);

	}

	return jpm;

    }

    /**
     * Builds a menu that copies the review URL and, when the URL parses, opens it in a browser; a
     * null review gives no menu.
     */
    private JPopupMenu createReviewMenu(Review r) {

	if (r == null) {

	    return null;

	}

	JPopupMenu jpm = new JPopupMenu("Review Popup Menu");

	JMenuItem jmi = new JMenuItem(new CopyStringAction("Copy URL to clipboard",
		r.getUrl()));

	jpm.add(jmi);

	URI u = null;

	try {

	    u = new URI(r.getUrl());

	} catch (URISyntaxException e) {

	    u = null;

	}

	if (u != null) {

	    jmi = new JMenuItem(new OpenUrlInBrowserAction(u));
	    jpm.add(jmi);

	}

	return jpm;

    }

    @Override
    public JPanel getSidePanel() {

	return jpSidePanel;

    }

    @Override
    public String getSidePanelName() {

	// Interned, so every call returns the same String instance.
	return "SourceManager".intern();

    }

    @Override
    public int getViewMode() {

	return 2;

    }

    @Override
    public JPanel getMainPanel() {

	return jpMain;

    }

}
