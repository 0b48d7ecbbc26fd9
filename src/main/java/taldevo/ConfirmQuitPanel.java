/*
 * A non-modal dialog over the main window. Yes disposes the dialog, asks the window to stop the
 * running extraction and then ends the JVM with status 0. No only disposes the dialog.
 */
package taldevo;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Asks whether to quit during an extraction. Yes stops the run and exits, No leaves it running.
 */
public class ConfirmQuitPanel extends JDialog
{
	private static final long serialVersionUID = 1L;

	public ConfirmQuitPanel(final TaldeVoGUI gui)
	{
		// Not modal, so the constructor returns at once and the run keeps going while the question
		// is up.
		super(gui, "Quit TaldeVo?", false);
		// Null layout: each component sits at the absolute bounds set for it below.
		getContentPane().setLayout(null);
		JLabel question = new JLabel("An extraction is in progress. Stop it and quit?");
		question.setBounds(new Rectangle(10, 10, 330, 25));
		getContentPane().add(question);
		JButton yes = new JButton("Yes");
		yes.setBounds(new Rectangle(80, 45, 80, 28));
		yes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
				// The stop is asked for before exit(0), while the JVM is still up. No statement
				// after System.exit runs.
				gui.stopZombie();
				System.exit(0);
			}
		});
		getContentPane().add(yes);
		JButton no = new JButton("No");
		no.setBounds(new Rectangle(180, 45, 80, 28));
		no.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		getContentPane().add(no);
		setSize(360, 115);
		setResizable(false);
		setLocationRelativeTo(gui);
		// Shown from the constructor itself, so creating the object is enough to ask the question.
		setVisible(true);
	}
}
