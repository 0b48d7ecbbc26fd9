/*
 * A fixed-size window whose read-only text pane shows a document the caller passes in, so text
 * added to that document elsewhere appears here. Its progress bar is published through a static
 * field for other code to drive. The constructor registers the window with the GUI before showing
 * it.
 */
package taldevo;

import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

/**
 * Shows the log of a run, with the progress of the pre-extraction checks under it.
 */
public class ExtractionLog extends JFrame
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static and replaced by each new window, so it points at the newest log's bar. It is null
	 * until a window is built.
	 */
	public static JProgressBar progress = null;

	public ExtractionLog(TaldeVoGUI gui, Document doc, boolean show)
	{
		setTitle("TaldeVo Extraction Log");
		setIconImage(gui.getIconImage());
		JPanel pane = new JPanel();
		pane.setLayout(null);
		// The cast requires doc to be a StyledDocument; any other Document throws
		// ClassCastException.
		JTextPane text = new JTextPane((StyledDocument) doc);
		text.setEditable(false);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setBounds(new Rectangle(5, 5, 680, 400));
		pane.add(scroll);
		progress = new JProgressBar(0, 100);
		progress.setBounds(new Rectangle(5, 410, 680, 20));
		pane.add(progress);
		setContentPane(pane);
		setSize(700, 470);
		setResizable(false);
		// Closing only hides the window, so it can be shown again later.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		gui.updateExtractionLog(this);
		setVisible(show);
	}
}
