package taldevo;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal "Please wait" dialog: starts the thread, closes when it ends and returns only then. The
 * tray is locked while it is up.
 */
public class WaitPanel extends JDialog
{
	private static final long serialVersionUID = 1L;

	public WaitPanel(TaldeVoGUI gui, final Thread thread)
	{
		super(gui, "TaldeVo", true);
		gui.setTrayLock(true);
		getContentPane().setLayout(null);
		JLabel wait = new JLabel("Please wait...");
		wait.setBounds(new Rectangle(20, 10, 160, 25));
		getContentPane().add(wait);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setSize(200, 80);
		setResizable(false);
		setLocationRelativeTo(gui);
		// A thread that ends before the dialog is shown closes it as soon as it opens.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e)
			{
				if(!thread.isAlive())
				{
					dispose();
				}
			}
		});
		thread.start();
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					thread.join();
				}
				catch(InterruptedException e)
				{
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						dispose();
					}
				});
			}
		}, "taldevo-wait").start();
		setVisible(true);
		gui.setTrayLock(false);
	}
}
