package ralviria;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

/**
 * Shows a message's HTML with Swing's own HTML support, in a pane that cannot be edited.
 */
public class BrowserCanvas extends JScrollPane {
	private final JEditorPane editor = new JEditorPane();

	/**
	 * Sets the pane up; the inbox window calls it once it is visible.
	 */
	public void initBrowser() {
		editor.setEditable(false);
		editor.setContentType("text/html");
		setViewportView(editor);
	}

	/**
	 * Shows the HTML in a new document, which ignores the charset that a mail's meta tag names:
	 * the text is already decoded.
	 */
	void setText(String html) {
		Document document = editor.getEditorKit().createDefaultDocument();
		document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		editor.setDocument(document);
		editor.setText(html);
		editor.setCaretPosition(0);
	}

	public void shutdown() {
		editor.setDocument(editor.getEditorKit().createDefaultDocument());
	}
}
