/*
 * Builds the tray icon and its popup menu, whose items call back into the GUI. It also listens to
 * the window, so iconifying hides the window and shows a balloon. The GUI drives which items are
 * enabled through the lock and unlock methods, and hands over the extraction log once one exists.
 * The two checkbox items hold the notification and pre-check choices that the GUI reads back.
 */
package taldevo;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The tray icon and its menu. Minimizing the window hides it to the tray.
 */
public class Tray extends WindowAdapter
{
	private TaldeVoGUI gui;
	/**
	 * Null until updateExtractionLog is called; Show Extraction Log stays disabled meanwhile
	 * because its action uses this field directly.
	 */
	private ExtractionLog extractionLog = null;
	/**
	 * Package-visible so TrayFlash can swap the image and put it back.
	 */
	Image icon;
	TrayIcon trayIcon;
	private PopupMenu menu = new PopupMenu();
	private MenuItem restore = new MenuItem("Restore");
	private MenuItem showLog = new MenuItem("Show Extraction Log");
	private CheckboxMenuItem notifications = new CheckboxMenuItem("Notifications", true);
	private CheckboxMenuItem prechecks = new CheckboxMenuItem("Pre-Extraction Checks", true);
	private MenuItem checkForUpdates = new MenuItem("Check For Updates");
	private MenuItem quit = new MenuItem("Quit");

	public Tray(TaldeVoGUI gui)
	{
		this.gui = gui;
		icon = gui.getIconImage();
		// The popup menu is attached here and filled further down.
		trayIcon = new TrayIcon(icon, "TaldeVo " + gui.getVersion(), menu);
		trayIcon.setImageAutoSize(true);
		restore.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Tray.this.gui.setMinimized(false);
			}
		});
		showLog.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				extractionLog.setVisible(true);
				extractionLog.toFront();
			}
		});
		checkForUpdates.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Tray.this.gui.checkForUpdates();
			}
		});
		quit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// the same as the window's Quit button
				Tray.this.gui.getQuit().doClick();
			}
		});
		// Disabled until a log window is handed over.
		showLog.setEnabled(false);
		menu.add(restore);
		menu.add(showLog);
		menu.addSeparator();
		menu.add(notifications);
		menu.add(prechecks);
		menu.add(checkForUpdates);
		menu.addSeparator();
		menu.add(quit);
		try
		{
			// Failure to add the icon is only logged; the menu and its state are still kept here.
			SystemTray.getSystemTray().add(trayIcon);
		}
		catch(AWTException e)
		{
			Debug.println("Could not add the tray icon: " + e);
		}
	}

	public void windowIconified(WindowEvent e)
	{
		gui.setMinimized(true);
		gui.setRestoreMessage();
	}

	/**
	 * Hiding makes the window invisible. Restoring also resets the state to NORMAL, so a window
	 * shown again is not still iconified.
	 */
	public void setMinimized(boolean b)
	{
		gui.setVisible(!b);
		if(!b)
		{
			gui.setExtendedState(Frame.NORMAL);
			gui.toFront();
		}
	}

	public void setRestoreMessage()
	{
		trayIcon.displayMessage("TaldeVo is still running",
				"TaldeVo was minimized to the tray. Choose Restore in the tray menu to bring it back.",
				TrayIcon.MessageType.INFO);
	}

	public void showNotification(String caption, String text, boolean error)
	{
		// Balloons follow the Notifications checkbox; the restore message above ignores it.
		if(notifications.getState())
		{
			trayIcon.displayMessage(caption, text, error ? TrayIcon.MessageType.ERROR : TrayIcon.MessageType.INFO);
		}
	}

	public void setNotificationState(boolean b)
	{
		notifications.setState(b);
	}

	public boolean getNotificationState()
	{
		return notifications.getState();
	}

	public void setPrechecksState(boolean b)
	{
		prechecks.setState(b);
	}

	public boolean getPrechecksState()
	{
		return prechecks.getState();
	}

	public void updateExtractionLog(ExtractionLog l)
	{
		extractionLog = l;
		showLog.setEnabled(true);
	}

	public void setCheckForUpdates(boolean b)
	{
		checkForUpdates.setEnabled(b);
	}

	public void lockAll()
	{
		// Disables every item, the checkboxes included.
		for(int i = 0; i < menu.getItemCount(); i++)
		{
			menu.getItem(i).setEnabled(false);
		}
	}

	public void unlockAll()
	{
		for(int i = 0; i < menu.getItemCount(); i++)
		{
			menu.getItem(i).setEnabled(true);
		}
		// Enables everything, then takes back the two items with conditions of their own. The log
		// item needs a window, and update checks stay off while a run is going.
		unlockExtractLog();
		checkForUpdates.setEnabled(!gui.isRunning());
	}

	public void lockExtractLog()
	{
		showLog.setEnabled(false);
	}

	public void unlockExtractLog()
	{
		showLog.setEnabled(extractionLog != null);
	}
}
