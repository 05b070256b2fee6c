/*
 * Turns a pasted list, one dataset per line, into regex-based dataset definitions through a modal
 * Swing dialog. Pressing Check runs parseInputList, which resets the shared state and feeds each
 * line through createRegexDatasetFromLine, splitStringWithSplitChars and
 * prepareAndCheckRegularExpression. Previews and error texts collect in parsedPreviews and
 * errorMessages, and updateUi shows the previews as a tree. OK is enabled only after a Check with
 * no errors, and edits to most inputs disable it again. OK converts the previews into DatasetInfo
 * objects held in result, and Cancel clears everything; callers read getResult after the modal
 * dialog closes.
 */
package datasets.utils;

import api.datasets.Dataset;
import api.datasets.DatasetInfo;

import datasets.operator.UnionDataset;
import datasets.review.ReviewRegexDataset;

import general.GenData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import utils.DialogUtils;
import utils.LayoutUtils;

/**
 * Listens to its own component events to keep the split pane divider centered.
 */
public class RegexListParserDialog extends JDialog implements ComponentListener
{
	private static final String TITLE = "RegEx List Dataset Parser";


	/**
	 * Default content of the split characters field: in phrase mode, commas and semicolons
	 * separate the phrases of one line.
	 */
	private static final String INITIAL_SPLIT_CHARS = ",;";
	/**
	 * The replaceAll prefixes each character of the set, the backslash included, with a backslash,
	 * so the string can sit inside a character class with every member literal.
	 */
	private static final String REGEX_META_CHARS
		= "<([{\\^-=$!|]})?*+.>".replaceAll(".",	"\\\\$0");
	/**
	 * Matches one regex metacharacter; escapeRegexMetaCharacters prefixes each match with a
	 * backslash so phrases match literally.
	 */
	private static final Pattern PATTERN_REGEX_META_CHARS
		= Pattern.compile("[" + REGEX_META_CHARS + "]", Pattern.UNICODE_CHARACTER_CLASS | Pattern.UNICODE_CASE);
	
	
	/**
	 * In phrase mode, prepareAndCheckRegularExpression replaces these characters with the wildcard
	 * '.', so any single character matches at their position.
	 */
	private static final String UNCOMMON_CHARS = "''`";
	private static final Pattern PATTERN_UNCOMMON_CHARS
		= Pattern.compile("[" + UNCOMMON_CHARS + "]", Pattern.UNICODE_CHARACTER_CLASS | Pattern.UNICODE_CASE);
	
	
	/**
	 * Runs of non-word characters; with UNICODE_CHARACTER_CLASS, letters and digits of any script
	 * count as word characters. Used to derive a readable name from the first phrase of a line.
	 */
	private static final Pattern PATTERN_NON_WORD_CHARS
		= Pattern.compile("\\W+", Pattern.UNICODE_CHARACTER_CLASS | Pattern.UNICODE_CASE);
	
	
	private final GenData db;
	
	
	private final JRadioButton radioModePhrase = new JRadioButton("Phrases", true);
	private final JRadioButton radioModeRegex = new JRadioButton("Regular Expressions", false);
	
	private final JCheckBox checkboxWhitespaces = new JCheckBox("Replace whitespaces with \\s+", true);
	private final JCheckBox checkboxWordBounds = new JCheckBox("Add word boundaries \\b", true);
	
	private final JTextArea textareaInput = new JTextArea();
	private final JTextField textfieldPrefix = new JTextField();
	private final JTextField textfieldNameDelimiter = new JTextField();
	private final JTextField textfieldSplitChars = new JTextField(INITIAL_SPLIT_CHARS);
	private final JLabel labelNumParsedDatasets = new JLabel();
	
	private final JSplitPane splitpaneMain = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
	private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("ROOT");
	private final JTree treePreview = new JTree(rootNode);
	private final JButton buttonCheck = new JButton("Check");
	private final JButton buttonOk = new JButton("OK");
	private final JButton buttonCancel = new JButton("Cancel");
	

	/**
	 * Previews from the last Check, sorted by name; they become the children of rootNode in the
	 * tree and are the input that OK converts.
	 */
	private final List<RegexDatasetPreview> parsedPreviews = new LinkedList<>();
	/**
	 * Messages from the last Check; OK is enabled only when this list is empty after parsing.
	 */
	private final List<String> errorMessages = new LinkedList<>();
	
	
	/**
	 * Names accepted during the current parse, used to flag duplicates within the list; cleared by
	 * reset.
	 */
	private final Set<String> datasetNames = new HashSet<>();
	
	
	/**
	 * Filled only by OK and cleared by Cancel; getResult returns this same list instance.
	 */
	private final List<DatasetInfo> result = new LinkedList<>(); 
	
	
	public RegexListParserDialog(GenData db, Window owner)
	{
		// Document modality blocks input to the owner's window hierarchy, and setVisible(true)
		// blocks the caller until dispose, after which getResult holds the outcome.
		super(owner, TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
		this.db = db;
		
		setBackground(Color.WHITE);
		
		initUi();
		// Sets the '#datasets: 0' label and an empty tree before the first Check.
		updateUi();
	}
	
	
	public List<DatasetInfo> getResult()
	{
		return this.result;
	}
	


	private GenData getDb()
	{
		return this.db;
	}
	
	
	private boolean isReplaceWhitespaces()
	{
		return this.checkboxWhitespaces.isSelected();
	}
	
	
	private boolean isAddWordBoundaries()
	{
		return this.checkboxWordBounds.isSelected();
	}
	
	
	/**
	 * Phrase mode always escapes metacharacters and replaces uncommon characters, because this
	 * method and the next return a fixed true; the dialog has no control for either setting.
	 */
	private boolean isEscapeMetaChars()
	{
		return true;
	}
	
	
	private boolean isReplaceUncommonChars()
	{
		return true;
	}
	
	
	private boolean isModePhrases()
	{
		return this.radioModePhrase.isSelected();
	}
	
	
	/**
	 * Returns the first character of the trimmed field, e.g. ' :: ' gives ':'; a blank field gives
	 * null, meaning lines are not split into name and content.
	 */
	private Character getNameDelimiter()
	{
		String delimiter = this.textfieldNameDelimiter.getText();
		if (delimiter == null || delimiter.isBlank())
		{
			return null;
		}
		else
		{
			return delimiter.trim().charAt(0);
		}
	}
	

	private void initUi()
	{
		ButtonGroup groupMode = new ButtonGroup();
		groupMode.add(this.radioModePhrase);
		groupMode.add(this.radioModeRegex);
		
		JPanel panelLeft = new JPanel(new GridBagLayout());
		JPanel panelRight = new JPanel(new GridBagLayout());
		JPanel panelButtons = new JPanel(new GridBagLayout());
		
		JLabel labelPrefix = new JLabel("Prefix: ");
		JLabel labelNameDelimiter = new JLabel("Name Delimiter: ");
		JLabel labelInputMode = new JLabel("Input Mode: ");
		JLabel labelSplitChars = new JLabel("Split Characters: ");
		JLabel labelInputList = new JLabel("Input List:");
		JLabel labelPreview = new JLabel("Preview Dataset Names:");
		
		JScrollPane scrollpaneInputList = new JScrollPane(this.textareaInput);
		JScrollPane scrollpanePreview = new JScrollPane(this.treePreview);
		
		LayoutUtils.addComponent(panelLeft, labelInputMode, 0, 0, 1, 1, 0.0, 0.0);
		LayoutUtils.addComponent(panelLeft, this.radioModePhrase, 1, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, this.radioModeRegex, 2, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, labelPrefix, 0, 1, 1, 1, 0.0, 0.0);
		LayoutUtils.addComponent(panelLeft, this.textfieldPrefix, 1, 1, 2, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, labelNameDelimiter, 0, 2, 1, 1, 0.0, 0.0);
		LayoutUtils.addComponent(panelLeft, this.textfieldNameDelimiter, 1, 2, 2, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, labelSplitChars, 0, 3, 1, 1, 0.0, 0.0);
		LayoutUtils.addComponent(panelLeft, this.textfieldSplitChars, 1, 3, 2, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, this.checkboxWhitespaces, 0, 4, 3, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, this.checkboxWordBounds, 0, 5, 3, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, labelInputList, 0, 6, 3, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelLeft, scrollpaneInputList, 0, 7, 3, 1, 1.0, 1.0);
		
		LayoutUtils.addComponent(panelRight, this.labelNumParsedDatasets, 0, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelRight, labelPreview, 0, 1, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelRight, scrollpanePreview, 0, 2, 1, 1, 1.0, 1.0);
		
		LayoutUtils.addComponent(panelButtons, this.buttonOk, 0, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelButtons, this.buttonCheck, 1, 0, 1, 1, 1.0, 0.0);
		LayoutUtils.addComponent(panelButtons, this.buttonCancel, 2, 0, 1, 1, 1.0, 0.0);
		
		this.splitpaneMain.setLeftComponent(panelLeft);
		this.splitpaneMain.setRightComponent(panelRight);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(this.splitpaneMain, BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		
		// event handling
		this.buttonOk.setEnabled(false);
		// Changing any of these inputs invalidates the last Check, so OK stays disabled until
		// Check runs again without errors.
		this.checkboxWhitespaces.addItemListener(e -> this.buttonOk.setEnabled(false));
		this.checkboxWordBounds.addItemListener(e -> this.buttonOk.setEnabled(false));
		this.textfieldSplitChars.getDocument().addDocumentListener((SimpleDocumentListener) e -> this.buttonOk.setEnabled(false));
		this.textfieldPrefix.getDocument().addDocumentListener((SimpleDocumentListener) e -> this.buttonOk.setEnabled(false));
		this.textareaInput.getDocument().addDocumentListener((SimpleDocumentListener) e -> this.buttonOk.setEnabled(false));
		
		this.treePreview.setRootVisible(false);
		this.treePreview.setShowsRootHandles(true);
		
		// Both radio buttons call actionSwitchMode, which enables the phrase-only options only in
		// phrase mode and disables OK.
		this.radioModePhrase.addActionListener(e -> actionSwitchMode());
		this.radioModeRegex.addActionListener(e -> actionSwitchMode());
		
		this.buttonOk.addActionListener(e -> actionButtonOk());
		this.buttonCancel.addActionListener(e -> actionButtonCancel());
		this.buttonCheck.addActionListener(e -> actionButtonCheck());
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		addComponentListener(this);
		
		setMinimumSize(new Dimension(800, 600));
		
		// Sets the enabled state of the phrase-only controls to match the initial Phrases
		// selection before the layout is packed.
		actionSwitchMode();
		
		pack();
		
		LayoutUtils.setCenteredLocation(this);
		
		requestFocus();
	}
	
	
	/**
	 * Builds one DatasetInfo per preview that has a name and at least one regex; null or nameless
	 * previews and those without expressions are skipped. A single non-blank regex becomes a
	 * ReviewRegexDataset directly; zero or several are added as children of a UnionDataset, and
	 * the JSON representation of that dataset is stored.
	 */
	private List<DatasetInfo> convertPreviewToDataset(List<RegexDatasetPreview> previews)
	{
		if (previews == null || previews.isEmpty())
		{
			return Collections.emptyList();
		}
		
		List<DatasetInfo> result = new LinkedList<>();
		for (RegexDatasetPreview preview : previews)
		{
			if (preview == null)
			{
				continue;
			}
			if (preview.getName() == null || preview.getName().isBlank())
			{
				continue;
			}
			if (preview.getRegularExpressions() == null || preview.getRegularExpressions().isEmpty())
			{
				continue;
			}
			
			List<Dataset> regexDatasets = new LinkedList<>();
			
			for (String regex : preview.getRegularExpressions())
			{
				if (regex == null || regex.isBlank())
				{
					continue;
				}
				regexDatasets.add(new ReviewRegexDataset(null, regex, false));
			}
			
			Dataset finalDataset = null;
			if (regexDatasets.size() == 1)
			{
				finalDataset = regexDatasets.get(0);
			}
			else
			{
				UnionDataset union = new UnionDataset(null);
				for (Dataset dataset : regexDatasets)
				{
					union.addChild(dataset);
				}
				finalDataset = union;
			}
			
			// Only the name and the JSON form of the dataset tree go into the DatasetInfo; the
			// other constructor arguments are null.
			result.add(new DatasetInfo(null, preview.getName(), null, finalDataset.getJsonRepresentation()));
		}
		
		return result;
	}
	
	
	private void actionSwitchMode()
	{
		boolean modePhrases = isModePhrases();
		
		this.textfieldSplitChars.setEnabled(modePhrases);
		this.checkboxWhitespaces.setEnabled(modePhrases);
		this.checkboxWordBounds.setEnabled(modePhrases);
		
		// A mode change alters how lines are parsed, so the previous Check no longer applies.
		this.buttonOk.setEnabled(false);
	}
	
	
	private void actionButtonOk()
	{
		// Clearing first makes the result hold only the conversion of the previews from the last
		// Check.
		getResult().clear();
		getResult().addAll(convertPreviewToDataset(this.parsedPreviews));
		
		dispose();
	}
	
	
	private void actionButtonCancel()
	{
		// reset clears result, so a caller reading getResult after Cancel gets an empty list.
		reset();
		dispose();
	}
	
	
	private void actionButtonCheck()
	{
		// parseInputList refills parsedPreviews and errorMessages, and updateUi then shows the
		// previews whether or not errors occurred, including the ERROR-prefixed placeholders for
		// failed lines.
		parseInputList();
		
		if (this.errorMessages.isEmpty())
		{
			this.buttonOk.setEnabled(true);
		}
		else
		{
			displayErrorMessages();
		}

		updateUi();
	}
	
	
	/**
	 * Joins all messages with newlines into one error dialog; syntax error messages already
	 * contain a newline before the exception text.
	 */
	private void displayErrorMessages()
	{
		StringBuilder sbErrors = new StringBuilder();
		for (String errorMessage : this.errorMessages)
		{
			if (sbErrors.length() > 0)
			{
				sbErrors.append('\n');
			}
			sbErrors.append(errorMessage);
		}
		DialogUtils.showMessageDialog(this, sbErrors.toString(), "Errors during parsing list", JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * Clears all per-parse state and the result; it runs at the start of every parse, so names
	 * from an earlier Check do not count as duplicates.
	 */
	private void reset()
	{
		this.errorMessages.clear();
		this.parsedPreviews.clear();
		this.datasetNames.clear();
		
		getResult().clear();
	}
	
	
	private String getPrefix()
	{
		return this.textfieldPrefix.getText();
	}

	
	/**
	 * Parses the whole text area with the current prefix. An empty outcome, such as blank input,
	 * yields a single error; otherwise the previews are sorted case-insensitively by name before
	 * they are stored.
	 */
	private void parseInputList()
	{
		reset();
		
		String inputText = this.textareaInput.getText();
		
		List<RegexDatasetPreview> result = parseRegexDatasetsFromString(inputText, getPrefix());
		if (result == null || result.isEmpty())
		{
			this.errorMessages.add("Error: Cannot create any dataset from the input list.");
		}
		else
		{
			// Names are never null here, because previews with a null name were renamed to 'ERROR:
			// null' during parsing.
			Collections.sort(result, (d1, d2) -> d1.getName().compareToIgnoreCase(d2.getName()));
			this.parsedPreviews.addAll(result);
		}
	}
	

	/**
	 * Reads the input line by line, skips blank lines and adds one preview for each remaining
	 * line. A line yields either a valid preview, or one renamed with an 'ERROR: ' prefix together
	 * with a message in errorMessages. Errors do not stop the loop, so every faulty line is
	 * reported at once.
	 */
	private List<RegexDatasetPreview> parseRegexDatasetsFromString(String input, String prefix)
	{
		if (input == null || input.isEmpty())
		{
			return Collections.emptyList();
		}
		
		List<RegexDatasetPreview> result = new LinkedList<>();
		try (
			BufferedReader reader = new BufferedReader(new StringReader(input));
		)
		{
			String inputLine = null;
			while((inputLine = reader.readLine()) != null)
			{
				if (inputLine.isBlank())
				{
					continue;
				}
				
				RegexDatasetPreview preview = null;
				
				// check whether pattern can be created successfully
				boolean patternError = false;
				String patternErrorMessage = null;
				try
				{
					// The settings are read from the controls again for each line; the caller
					// reads the prefix once.
					preview = createRegexDatasetFromLine(
						inputLine,
						prefix,
						getNameDelimiter(),
						isModePhrases(),
						getSplitChars(),
						isReplaceWhitespaces(),
						isAddWordBoundaries(),
						isEscapeMetaChars(),
						isReplaceUncommonChars());
				}
				catch (PatternSyntaxException pse)
				{
					// A phrase or regex that fails to compile produces a placeholder with no
					// expressions, so the line still appears in the preview.
					patternError = true;
					patternErrorMessage = pse.getLocalizedMessage();
					preview = null;
				}
				
				
				if (patternError)
				{
					this.errorMessages.add("Regex Error: Incorrect regex created from line '"
						+ inputLine + "'!\n" + patternErrorMessage);
					// create dummy
					preview = new RegexDatasetPreview(
						"ERROR: " + inputLine,
						Collections.emptyList());
					
					result.add(preview);
					continue;
				}
				
				
				// check whether a dataset from the input line could be created
				if (preview == null)
				{
					// A null preview means nothing usable was left, e.g. with ':' as delimiter the
					// line 'Animals:' leaves no content to turn into a phrase.
					this.errorMessages.add("Error: Cannot create regex dataset from line '"
						+ inputLine + "'!");
					// create dummy
					preview = new RegexDatasetPreview(
						"ERROR: " + inputLine,
						Collections.emptyList());
					result.add(preview);
					continue;
				}
				else
				{
					// A name is blank when a delimiter opens the line, e.g. ':cat' with no prefix;
					// with a non-blank prefix the name is just the prefix.
					if (preview.getName() == null || preview.getName().isBlank())
					{
						this.errorMessages.add("Error: Empty dataset name in line '" + inputLine + "' !");
						preview.setName("ERROR: " + preview.getName());
						result.add(preview);
						continue;
					}
					else if (this.datasetNames.contains(preview.getName()))
					{
						this.errorMessages.add("Error: Duplicate dataset name '" + preview.getName()
							+"' from line '" + inputLine + "' !");
						preview.setName("ERROR: " + preview.getName());
						result.add(preview);
						continue;
					}
					else if (existsDatasetNameInProject(preview.getName()))
					{
						// A name is also rejected when the project database already maps it to a
						// dataset.
						this.errorMessages.add("Error: A dataset with the name '" + preview.getName()
							+"' already exists in the project source line '" + inputLine + "' !");
						preview.setName("ERROR: " + preview.getName());
						result.add(preview);
						continue;
					}
					else
					{
						this.datasetNames.add(preview.getName());
						result.add(preview);
						continue;
					}
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Trims, then in this order escapes metacharacters, turns whitespace runs into \s+, wraps the
	 * text in \b and replaces uncommon characters with '.', and finally compiles the result to
	 * surface syntax errors. E.g. ' foo bar (x) ' becomes \bfoo\s+bar\s+\(x\)\b. Escaping must
	 * come first, or the backslashes added by the later steps would themselves be escaped. Blank
	 * input returns null.
	 */
	private static String prepareAndCheckRegularExpression(
		String expression,
		boolean replaceWhitespace,
		boolean addWordBounds,
		boolean escapeMetaChars,
		boolean replaceUncommonChars)
		throws PatternSyntaxException
	{
		if (expression == null || expression.trim().isEmpty())
		{
			return null;
		}
		else
		{
			expression = expression.trim();
		}
		
		if (escapeMetaChars)
		{
			expression = escapeRegexMetaCharacters(expression);
		}
		
		if (replaceWhitespace)
		{
			// Backslashes are special in replaceAll replacements, so this replacement string
			// yields the literal text \s+ in the expression.
			expression = expression.replaceAll("\\s+", "\\\\s\\+");
		}
		
		if (addWordBounds)
		{
			expression = "\\b" + expression + "\\b";
		}
		
		if (replaceUncommonChars)
		{
			expression = PATTERN_UNCOMMON_CHARS.matcher(expression).replaceAll(".");
		}
		
		
		// check whether the pattern can be created successfully
		Pattern.compile(expression, Pattern.UNICODE_CHARACTER_CLASS | Pattern.UNICODE_CASE);
		
		return expression;
	}
	
	
	/**
	 * Splits on runs of any split character and drops blank pieces; pieces keep their surrounding
	 * spaces, which prepareAndCheckRegularExpression trims later. E.g. 'cat,, dog;' with ',;'
	 * gives 'cat' and ' dog'. Blank input or empty split characters return the input as a
	 * one-element list.
	 */
	private static List<String> splitStringWithSplitChars(String input, String splitChars)
	{
		if (input == null
			|| input.isBlank()
			|| splitChars == null
			|| splitChars.length() == 0)
		{
			return Collections.singletonList(input);
		}
		
		
		char[] splits = splitChars.toCharArray();
		
		// build a regex string
		StringBuilder sbRegex = new StringBuilder();
		sbRegex.append('[');
		for (char cs : splits)
		{
			// Each split character gets a backslash so metacharacters such as ']' or '^' are
			// literal inside the class; ',;' yields [\,\;]+.
			sbRegex.append('\\').append(cs);
		}
		sbRegex.append("]+");
		
		
		String[] firstSplit = input.split(sbRegex.toString());
		
		List<String> result = new LinkedList<>();
		for (String split : firstSplit)
		{
			if (split == null || split.isBlank())
			{
				continue;
			}
			
			result.add(split);
		}
		
		return result;
	}
	
	
	private String getSplitChars()
	{
		return this.textfieldSplitChars.getText();
	}
	
	
	private boolean existsDatasetNameInProject(String datasetName)
	{
		// Without a database, as when started from main, no name counts as existing.
		if (getDb() == null)
		{
			return false;
		}
		String uuid_db = getDb().getUuidByDatasetName(datasetName);
		return uuid_db != null;
	}
	
	
	/**
	 * If the delimiter occurs, the text before its first occurrence is the name and the text after
	 * it is the content. Phrase mode splits the content and prepares each piece; regex mode only
	 * trims and compiles the whole content. Pieces that end up blank are dropped, and null is
	 * returned when none remain. The prefix is prepended in every case.
	 */
	private static RegexDatasetPreview createRegexDatasetFromLine(
		String line,
		String prefix,
		Character nameDelimiter,
		boolean isModePhrases,
		String splitChars,
		boolean replaceWhitespace,
		boolean addWordBounds,
		boolean escapeMetaChars,
		boolean replaceUncommonChars)
		throws PatternSyntaxException
	{
		if (line == null || line.isBlank())
		{
			return null;
		}
		
		String name = null;
		
		if (nameDelimiter != null && line.contains(nameDelimiter.toString()))
		{
			int indexDelimiter = line.indexOf(nameDelimiter.toString());
			name = line.substring(0, indexDelimiter).trim();
			line = line.substring(indexDelimiter+1).trim();
		}
		
		List<String> finalExpressions = new LinkedList<>();
		
		List<String> expressions = isModePhrases
			? splitStringWithSplitChars(line, splitChars)
			: Collections.singletonList(line)
		;
		
		if (expressions == null || expressions.isEmpty())
		{
			return null;
		}
		else
		{
			for (String expression : expressions)
			{
				if (isModePhrases)
				{
					expression = prepareAndCheckRegularExpression(
						expression,
						replaceWhitespace,
						addWordBounds,
						escapeMetaChars,
						replaceUncommonChars);
				}
				else
				{
					expression = prepareAndCheckRegularExpression(
						expression,
						false,
						false,
						false,
						false);
				}
				
				if (expression == null || expression.isBlank())
				{
					continue;
				}
				else
				{
					finalExpressions.add(expression);
				}
			}
			
			if (finalExpressions == null || finalExpressions.isEmpty())
			{
				return null;
			}
			else
			{
				if (name == null)
				{
					// remove all non-word chars from the name string
					name = PATTERN_NON_WORD_CHARS.matcher(expressions.get(0)).replaceAll(" ").trim();
				}
				
				StringBuilder nameBuilder = new StringBuilder();
				if (prefix != null && !prefix.isEmpty())
				{
					nameBuilder.append(prefix);
				}
				nameBuilder.append(name);
				
				return new RegexDatasetPreview(nameBuilder.toString(), finalExpressions);
			}
		}
	}
	
	
	/**
	 * In the replacement, \\$0 means a literal backslash followed by the whole match, so 'a.b'
	 * becomes a\.b.
	 */
	private static String escapeRegexMetaCharacters(String inputRegex)
	{
		return PATTERN_REGEX_META_CHARS.matcher(inputRegex).replaceAll("\\\\$0");
	}
	
	
	/**
	 * Rebuilds the preview tree from parsedPreviews, adding each preview itself as a tree node
	 * under rootNode. The root is hidden, so its path is expanded to show the previews.
	 */
	private void updateUi()
	{
		this.labelNumParsedDatasets.setText("#datasets: " + this.parsedPreviews.size());
		
		this.rootNode.removeAllChildren();
		for (RegexDatasetPreview prev : this.parsedPreviews)
		{
			this.rootNode.add(prev);
		}
		
		if (this.rootNode.getChildCount() > 0)
		{
			this.treePreview.expandPath(new TreePath(this.rootNode));
		}
		
		// The tree model is not told about the changed children, so repaint and updateUI refresh
		// the tree.
		this.treePreview.repaint();
		this.treePreview.updateUI();
		
		repaint();
	}
	
	
	@Override
	public void componentShown(ComponentEvent e)
	{
		// Centers the split pane divider whenever the dialog is shown, then brings the dialog
		// forward with focus.
		this.splitpaneMain.setDividerLocation(0.5);
		
		toFront();
		repaint();
		requestFocus();
	}


	@Override
	public void componentResized(ComponentEvent e)
	{
		// Keeps the divider at half the width after each resize.
		this.splitpaneMain.setDividerLocation(0.5);
	}


	@Override
	public void componentMoved(ComponentEvent e)
	{
		
	}


	@Override
	public void componentHidden(ComponentEvent e)
	{
		
	}

	
	public static void main(String[] args)
	{
		// Opens the dialog without a database or owner; project name checks are skipped and the
		// result is never read.
		RegexListParserDialog dialog = new RegexListParserDialog(null, null);
		dialog.setVisible(true);
	}
}
