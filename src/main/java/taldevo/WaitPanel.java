package taldevo;

import java.awt.Rectangle;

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
	private volatile boolean closed = false;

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
		thread.start();
		// The dialog is closed until it is seen closed, so a thread that ends before or while the
		// dialog is being shown closes it all the same.
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					thread.join();
					while(!closed)
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								dispose();
							}
						});
						Thread.sleep(100);
					}
				}
				catch(InterruptedException e)
				{
				}
			}
		}, "taldevo-wait").start();
		setVisible(true);
		closed = true;
		gui.setTrayLock(false);
	}
}
