/*
 * Logs the error through Debug, then shows a non-modal dialog with the message and the detail.
 * Both OK and the window's close box go through close(), which disposes the dialog and, when
 * asked, exits.
 */
package taldevo;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * An error dialog over the window. With exit true the program ends once it is closed.
 */
public class FatalError extends JDialog
{
	private static final long serialVersionUID = 1L;
	private boolean exit;

	public FatalError(String title, String message, String detail, boolean exit, TaldeVoGUI owner)
	{
		// Non-modal: the constructor returns without waiting for the user, so any exit happens
		// later, on close.
		super(owner, title, false);
		this.exit = exit;
		Debug.println(title + ": " + message + " " + detail);
		getContentPane().setLayout(null);
		JLabel messageLabel = new JLabel(message);
		messageLabel.setBounds(new Rectangle(10, 10, 470, 25));
		getContentPane().add(messageLabel);
		JLabel detailLabel = new JLabel(detail);
		detailLabel.setBounds(new Rectangle(10, 35, 470, 25));
		getContentPane().add(detailLabel);
		JButton ok = new JButton("OK");
		ok.setBounds(new Rectangle(200, 70, 80, 28));
		ok.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		getContentPane().add(ok);
		// The close box does nothing by itself, so the listener below can route it through close()
		// and the exit rule holds either way.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
		setSize(500, 140);
		setResizable(false);
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	private void close()
	{
		dispose();
		if(exit)
		{
			// The exit code of 1 sets this end apart from the normal exit(0) of a confirmed quit.
			System.exit(1);
		}
	}
}
