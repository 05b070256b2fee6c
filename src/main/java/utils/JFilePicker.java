/*
 * Panel with a label, a read-only text field and a button. Clicking the button opens an open or
 * save chooser, depending on the mode, and shows the chosen file's absolute path in the field. The
 * last approved file stays available through getSelectedFile.
 */
package utils;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A file picker component.<br>
 *
 */
public class JFilePicker extends JPanel implements ActionListener {
	
	
	public static final int MODE_OPEN = 1;
	public static final int MODE_SAVE = 2;
	
	private final JLabel jlabLabel;
	private final JTextField jtfFile = new JTextField(30);
	private final JButton jbSelectFile;
	private final JFileChooser jfcChooser = new JFileChooser();
	
	/**
	 * Modes other than MODE_SAVE, including unknown values, fall through to the open dialog.
	 */
	private int fileMode = MODE_OPEN;
	
	private File selectedFile = null;
	
	public JFilePicker(String textFieldLabel, String buttonLabel) {
		
        jlabLabel = new JLabel(textFieldLabel);
        jbSelectFile = new JButton(buttonLabel);
        
        setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // The field is read-only, so the chooser button is the only way to set the file.
        jtfFile.setEditable(false);
        jbSelectFile.addActionListener(this);
        add(jlabLabel);
        add(jtfFile);
        add(jbSelectFile);
	}
	
	/**
	 * Adds a filter for selectable file types. 
	 * @param extension The file extension (without .)
	 * @param description A human readable description, e.g., Text files (*.html)
	 */
	public void addFileTypeFilter(String extension, String description) {
		// The new filter becomes the chooser's current filter.
		FileTypeFilter filter = new FileTypeFilter(extension, description);
		jfcChooser.setFileFilter(filter);
	}
	
	public void setMode(int mode) {
		fileMode = mode;
	}
	
	
	public File getSelectedFile() {
		return selectedFile;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		switch(fileMode) {
			case MODE_OPEN:
			default:
				if (jfcChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					selectedFile = jfcChooser.getSelectedFile(); 
				}
				break;
				
			case MODE_SAVE:
				if(jfcChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					selectedFile = jfcChooser.getSelectedFile();
				}
				break;
		}
        
        
        // A cancelled dialog leaves selectedFile as it was, so the field redisplays the previous
        // choice, or stays empty if none was made.
        jtfFile.setText(selectedFile == null ? "" : selectedFile.getAbsolutePath());
	}
        
}
