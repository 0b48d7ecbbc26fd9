/*
 * Checks the system tray icon and its popup menu: hiding to the tray, notification balloons, the
 * pre-check switch, menu items that are turned off while busy, and the flashing icon during a
 * pause. Every test is skipped where no tray is supported. Menu items are reached through the tray
 * icon field of getSysTray and fired by sending an ActionEvent on the event thread, because AWT
 * menu items have no click method.
 */
package taldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class TrayTest extends GuiTest
{
	@Before
	public void trayIsThere()
	{
		assumeTrue("no system tray", SystemTray.isSupported());
	}

	private MenuItem item(String label)
	{
		PopupMenu menu = ((TrayIcon) field(gui.getSysTray(), "trayIcon")).getPopupMenu();
		for(int i = 0; i < menu.getItemCount(); i++)
			if(menu.getItem(i).getLabel().equals(label))
				return menu.getItem(i);
		// Fails with the missing label as the message.
		throw new AssertionError(label);
	}

	private void choose(String label) throws Exception
	{
		MenuItem item = item(label);
		onEdt(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
	}

	private static boolean balloonShowing()
	{
		// Balloon windows are recognised only by a class name ending in "Balloon" that is showing.
		for(Window w : Window.getWindows())
			if(w.getClass().getName().endsWith("Balloon") && w.isShowing())
				return true;
		return false;
	}

	@Test
	public void minimizeHidesToTheTrayAndRestoreBringsItBack() throws Exception
	{
		newGui();
		// One icon, since tearDown removed those of earlier tests.
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		// there is no window manager to tell the window that it was minimized
		onEdt(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_ICONIFIED)));
		waitFor("the window to hide", () -> !gui.isVisible());
		waitFor("the balloon", TrayTest::balloonShowing);
		choose("Restore");
		assertTrue(gui.isVisible());
	}

	@Test
	public void notificationsShowOnlyWhileChecked() throws Exception
	{
		File dir = tmp.newFolder("in");
		Rar.archive(new File(dir, "a.rar"), "a.txt", "a");
		newGui();
		((CheckboxMenuItem) item("Notifications")).setState(false);
		go(dir);
		assertTrue(new File(dir, "a.txt").exists());
		// Half a second gives a balloon time to appear before its absence is asserted.
		Thread.sleep(500);
		assertFalse(balloonShowing());
		((CheckboxMenuItem) item("Notifications")).setState(true);
		// A new archive so the second run has something to extract and report.
		Rar.archive(new File(dir, "b.rar"), "b.txt", "b");
		go(dir);
		waitFor("the balloon", TrayTest::balloonShowing);
	}

	@Test
	public void withoutPreChecksAnIncompleteSetIsAttempted() throws Exception
	{
		File dir = tmp.newFolder("in");
		// 20 bytes over 3 volumes, 7 per volume; removing part 2 leaves a gap.
		Rar.volumes(new File(dir, "gap"), 3, "gap.txt", "0123456789abcdefghij");
		new File(dir, "gap.part2.rar").delete();
		newGui();
		((CheckboxMenuItem) item("Pre-Extraction Checks")).setState(false);
		go(dir);
		// With checks off, part 1 is still tried and its failure is logged; the log text is the
		// failure message.
		assertTrue(log(), log().contains("Extraction failure:  " + new File(dir, "gap.part1.rar").getPath()));
		assertFalse(log().contains("Pre-Extraction Checks"));
	}

	@Test
	public void logUpdatesQuitAndLockFromTheMenu() throws Exception
	{
		File dir = tmp.newFolder("in");
		Rar.volumes(new File(dir, "a"), 2, "a.txt", "0123456789");
		newGui();
		// There is no extraction log before any run.
		assertFalse(item("Show Extraction Log").isEnabled());
		start(dir);
		// Checked right after start, while the run is still going.
		assertFalse(item("Check For Updates").isEnabled());
		waitFor("the run to end", () -> !gui.isRunning());
		ExtractionLog log = null;
		for(Frame f : Frame.getFrames())
			if(f instanceof ExtractionLog && f.isDisplayable())
				log = (ExtractionLog) f;
		// Hidden so that the menu item can be seen to show it again.
		log.setVisible(false);
		choose("Show Extraction Log");
		assertTrue(log.isVisible());
		File list = tmp.newFile();
		Files.write(list.toPath(), "v2.0\n".getBytes());
		System.setProperty("taldevo.updates", list.toURI().toString());
		assertTrue(item("Check For Updates").isEnabled());
		choose("Check For Updates");
		assertEquals("TaldeVo v2.0 is available.", TaldeVoGUI.log.getText());
		CountDownLatch release = new CountDownLatch(1);
		// invokeLater so the test thread can go on polling the menu while the panel waits on a
		// thread held by the latch.
		SwingUtilities.invokeLater(() -> new WaitPanel(gui, new Thread(() -> {
			try
			{
				release.await();
			}
			catch(InterruptedException e)
			{
			}
		})));
		waitFor("the lock", () -> !item("Quit").isEnabled() && !item("Restore").isEnabled());
		// Lets the held thread finish, which should enable the items again.
		release.countDown();
		waitFor("the unlock", () -> item("Quit").isEnabled() && item("Show Extraction Log").isEnabled());
		choose("Quit");
		assertEquals(Integer.valueOf(0), exitCode);
	}

	@Test
	public void pauseFlashesTheTrayIcon() throws Exception
	{
		File dir = tmp.newFolder("in");
		for(String name : new String[] { "a", "b" })
			Rar.volumes(new File(dir, name), 2, name + ".txt", "0123456789");
		newGui();
		TrayIcon icon = field(gui.getSysTray(), "trayIcon");
		start(dir);
		// A click on Go while the run is going pauses it, and the icon then differs from the usual
		// tray image.
		click("goButton");
		waitFor("the flash", () -> icon.getImage() != gui.getSysTray().icon);
		// Clicking Go once more lets the run go on to its end.
		click("goButton");
		waitFor("the run to end", () -> !gui.isRunning());
	}
}
