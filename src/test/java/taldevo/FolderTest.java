/*
 * Checks how folders are searched, scanned and watched, by building real folder trees with small
 * archives and driving the window through the helpers of GuiTest. Each test either runs a full
 * pass with go and then checks which text files exist, or polls shared Zombie state while a
 * background run is going. The monitor test changes ZombieThread.MONITOR_INTERVAL in the middle of
 * a run, and setUp puts it back to one second before the next test.
 */
package taldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTextField;

import org.junit.Test;

public class FolderTest extends GuiTest
{
	@Test
	public void searchSubdirsDownToTheDepth() throws Exception
	{
		File root = tmp.newFolder("root");
		// A chain three levels deep below root, root/a/b/c, with one archive on each level, so a
		// depth limit of 2 can be told apart from no limit.
		File one = new File(root, "a"), two = new File(one, "b"), three = new File(two, "c");
		three.mkdirs();
		Rar.archive(new File(one, "one.rar"), "one.txt", "1");
		Rar.archive(new File(two, "two.rar"), "two.txt", "2");
		Rar.archive(new File(three, "three.rar"), "three.txt", "3");
		newGui();
		onEdt(() -> gui.setSearchMoreFolders(true));
		// A negative depth is typed on purpose: the run turns -2 into 2, as the assertion after go
		// shows.
		type("jDepth", "-2");
		// With depth 2, a and a/b are searched but a/b/c is not, so a folder's depth counts its
		// levels below root.
		go(root);
		assertEquals("2", ((JTextField) field(gui, "jDepth")).getText());
		assertTrue(new File(one, "one.txt").exists() && new File(two, "two.txt").exists());
		assertFalse(new File(three, "three.txt").exists());
		// An empty depth field means no limit, so the second run also reaches a/b/c.
		type("jDepth", "");
		go(root);
		assertTrue(new File(three, "three.txt").exists());
		// listFiles gives null for a folder that can't be read
		assertEquals(0, Zombie.getFoldersFromFolder(new File(root.getPath()) {
			public File[] listFiles()
			{
				return null;
			}
		}).size());
	}

	@Test
	public void scanSubdirsListsTheFoldersWithArchives() throws Exception
	{
		File root = tmp.newFolder("root");
		File with = new File(root, "with"), without = new File(root, "without");
		with.mkdirs();
		without.mkdirs();
		Rar.archive(new File(with, "one.rar"), "one.txt", "1");
		newGui();
		// Minimum size 0, so the tiny test archive is not filtered out by size.
		type("minSize", "0");
		onEdt(() -> gui.setFoldersToExtract(new java.util.ArrayList<File>(Collections.singletonList(root))));
		// Scan opens a modal dialog, so the click must not hold the test thread on the event
		// thread.
		clickLater("scanButton");
		waitFor("the scan", () -> Zombie.folderList.size() == 2);
		// Root is listed first and only folders that hold an archive follow, so "without" is left
		// out.
		assertEquals(Arrays.asList(root.getPath(), with.getPath()), Collections.list(Zombie.folderList.elements()));
		// Scanning only lists the folders; it extracts nothing.
		assertFalse(new File(with, "one.txt").exists());
	}

	@Test
	public void monitorExtractsArchivesThatComeLater() throws Exception
	{
		File root = tmp.newFolder("root");
		File first = new File(root, "first"), later = new File(root, "later");
		first.mkdirs();
		Rar.archive(new File(first, "one.rar"), "one.txt", "1");
		newGui();
		onEdt(() -> {
			gui.setSearchMoreFolders(true);
			gui.setMonitor(true);
		});
		// start and not go, because a monitoring run does not end on its own.
		start(root);
		waitFor("the first pass", () -> new File(first, "one.txt").exists());
		later.mkdirs();
		Rar.archive(new File(later, "two.rar"), "two.txt", "2");
		// The archive in later is made after the first pass, so only a repeated pass, one second
		// apart from setUp's interval, can extract it.
		waitFor("the next pass", () -> new File(later, "two.txt").exists());
		// Quit must come while the run waits, not in a pass: let a short wait that has begun run
		// out, so that the run next waits for ten minutes
		ZombieThread.MONITOR_INTERVAL = 600000L;
		// Two seconds lets the one-second wait that has already begun run out.
		Thread.sleep(2000);
		waitFor("the wait", () -> gui.isMonitoring);
		click("quit");
		// Quit reaches System.exit while monitoring; the trap records 0 and the run keeps going.
		assertEquals(Integer.valueOf(0), exitCode);
		// Unticking Monitor is what lets the run end after the trapped exit.
		click("Monitor");
		waitFor("the end of the run", () -> !gui.isRunning());
		assertEquals("All operations finished", TaldeVoGUI.log.getText());
	}
}
