/*
 * Collects written bytes in a buffer and, on flush, decodes them as UTF-8 and inserts the text
 * into a Swing text component's document with one fixed foreground colour. In append mode the text
 * goes at the end and the caret follows it; otherwise it goes at the top and the caret moves to
 * the start. If an original stream was given, the same text is printed to it too. Every shorter
 * constructor delegates to the four-argument one, which defaults to black text, append mode and no
 * echo stream.
 */
package controller;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class JTextComponentOutputStream extends OutputStream {
	private JTextComponent textComp;
	private Document doc = null;
	private SimpleAttributeSet attributes;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private PrintStream originalOut = null;

	private boolean isAppend = false;	// true -> append, false -> insertAtTop
	
	private DocumentListener limitLinesListener;
	
	public JTextComponentOutputStream(JTextComponent textComp) {
		this(textComp, null, Color.BLACK, true);
	}
	
	public JTextComponentOutputStream(JTextComponent textComp, Color textColor) {
		this(textComp, null, textColor, true);
	}
	
	public JTextComponentOutputStream(JTextComponent textComp, boolean isAppend) {
		this(textComp, null, Color.BLACK, isAppend);
	}
	
	public JTextComponentOutputStream(JTextComponent textComp, PrintStream originalOut) {
		this(textComp, originalOut, Color.BLACK, true);
	}
	public JTextComponentOutputStream(JTextComponent textComp, PrintStream originalOut, Color textColor) {
		this(textComp, originalOut, textColor, true);
	}
	
	public JTextComponentOutputStream(JTextComponent textComp, PrintStream originalOut, boolean isAppend) {
		this(textComp, originalOut, Color.BLACK, isAppend);
	}
	
	public JTextComponentOutputStream(JTextComponent textComp, Color textColor, boolean isAppend) {
		this(textComp, null, textColor, isAppend);
	}
	
	/**
	 * Replaces any earlier line-limit listener, so only one limit is active; it uses doc, which is
	 * set only when a component was passed in.
	 */
	public void setMessageLines(int lines) {
	    if(limitLinesListener != null) {
	      doc.removeDocumentListener(limitLinesListener);
	    }
	    limitLinesListener = new LimitLinesDocumentListener(lines, isAppend);
	    doc.addDocumentListener(limitLinesListener);
	}
	
	public JTextComponentOutputStream(JTextComponent textComp, PrintStream originalOut, Color textColor, boolean isAppend) {
		this.textComp = textComp;
	    
		// Set up the attributes with the default style
		attributes = new SimpleAttributeSet();
		StyleConstants.setForeground(attributes, textColor);
		this.originalOut = originalOut;
		this.isAppend = isAppend;

		if (textComp != null) this.doc = textComp.getDocument();
	}

	@Override
	public void flush() {
		try {
			// Decoding the whole buffer at once keeps multi-byte characters intact: bytes 0xC3 and
			// 0xA9 written one by one form a single character here.
			String text = buffer.toString("utf-8");
			if (isAppend) {
				int offset = doc.getLength();
				doc.insertString(offset, text, attributes);
				textComp.setCaretPosition(doc.getLength());
			} else {
				doc.insertString(0, text, attributes);
				textComp.setCaretPosition(0);
			}
			if (originalOut != null) originalOut.print(text);
			// Reset happens only after a successful insert, so after a BadLocationException the
			// text stays buffered and is retried on the next flush.
			buffer.reset();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void write(int b) {
		// Only buffers; nothing reaches the component until flush.
		buffer.write(b);
	}
}
