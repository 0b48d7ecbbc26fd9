/*
 * End-to-end tests that build archives in temporary folders, run the GUI on them and check the
 * extracted files, the log text and the folder list afterwards. One further test checks the three
 * file filters directly. Each GUI test starts with newGui, and settings are changed through onEdt
 * or through typed fields before the run.
 */
package taldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class ExtractTest extends GuiTest
{
	/**
	 * Decodes with the platform charset; the compared contents are plain ASCII, so the choice
	 * doesn't matter.
	 */
	static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void goExtractsArchivesAndVolumeSets() throws Exception
	{
		File dir = tmp.newFolder("in");
		// The entry name holds a backslash. Extract turns it into the local separator, which the
		// check on sub/inner.txt relies on.
		Rar.archive(new File(dir, "one.rar"), "hello.txt", "hello", "sub\\inner.txt", "inner");
		Rar.volumes(new File(dir, "movie"), 2, "film.txt", "0123456789abcdefghij");
		newGui();
		go(dir);
		assertEquals("hello", read(new File(dir, "hello.txt")));
		assertEquals("inner", read(new File(dir, "sub/inner.txt")));
		assertEquals("0123456789abcdefghij", read(new File(dir, "film.txt")));
		String log = log();
		// A volume set is reported under its first volume, movie.part1.rar.
		assertTrue(log, log.contains("Extraction Success: " + new File(dir, "movie.part1.rar").getPath()));
		// Reads the text colour at the success message's position in the styled log; success lines
		// must be green.
		Color colour = StyleConstants.getForeground(((StyledDocument) gui.fullLog).getCharacterElement(
				log.indexOf("Extraction Success")).getAttributes());
		assertEquals(Color.GREEN, colour);
		assertEquals("All operations finished", TaldeVoGUI.log.getText());
		// After a run where everything succeeded the folder list is empty. The failing tests below
		// expect their folders to stay.
		assertEquals(0, Zombie.folderList.size());
	}

	@Test
	public void deleteAfterExtractTakesTheSetWithItsCompanionsOnly() throws Exception
	{
		File dir = tmp.newFolder("in");
		Rar.volumes(new File(dir, "movie"), 2, "film.txt", "0123456789abcdefghij");
		// With no type added, movie.sfv and movie.par2 must still go with the set, and movie.nfo
		// only once nfo is added below. movie.txt and movies.sfv, which has another set name, must
		// stay.
		for(String name : new String[] { "movie.sfv", "movie.par2", "movie.nfo", "movie.txt", "movies.sfv" })
			new File(dir, name).createNewFile();
		newGui();
		type("extensionAddField", "nfo");
		click("addExtensions");
		go(dir);
		String[] left = dir.list();
		Arrays.sort(left);
		assertEquals(Arrays.asList("film.txt", "movie.txt", "movies.sfv"), Arrays.asList(left));
	}

	@Test
	public void subFoldersOnlyIfTwoOrMoreAndCustomPath() throws Exception
	{
		File two = tmp.newFolder("two"), single = tmp.newFolder("single"), out = tmp.newFolder("out");
		Rar.archive(new File(two, "a.rar"), "a.txt", "a");
		Rar.archive(new File(two, "b.rar"), "b.txt", "b");
		Rar.archive(new File(single, "c.rar"), "c.txt", "c");
		newGui();
		// With the second flag on, only a folder holding two or more archives gets a subfolder per
		// archive. So two/ gets a/ and b/, while c.txt lands beside its archive.
		onEdt(() -> gui.setSubFolders(true, true));
		go(two, single);
		assertTrue(new File(two, "a/a.txt").exists() && new File(two, "b/b.txt").exists());
		assertTrue(new File(single, "c.txt").exists());
		// d.rar appears after the first run; with subfolders off and a custom path, the second run
		// must write d.txt into out/.
		Rar.archive(new File(single, "d.rar"), "d.txt", "d");
		onEdt(() -> {
			gui.setSubFolders(false, false);
			gui.setCustomPath(out.getPath());
		});
		go(single);
		assertTrue(new File(out, "d.txt").exists());
	}

	@Test
	public void overwriteOffLeavesFilesAlone() throws Exception
	{
		File dir = tmp.newFolder("in");
		Rar.archive(new File(dir, "one.rar"), "old.txt", "new", "fresh.txt", "fresh");
		// old.txt already exists with other content. With overwrite off it must keep "old", while
		// fresh.txt, absent before, is still written.
		Files.write(new File(dir, "old.txt").toPath(), "old".getBytes());
		newGui();
		onEdt(() -> gui.setOverwrite(false));
		go(dir);
		assertEquals("old", read(new File(dir, "old.txt")));
		assertEquals("fresh", read(new File(dir, "fresh.txt")));
	}

	@Test
	public void sizeLimitsAndSizeErrors() throws Exception
	{
		File dir = tmp.newFolder("in");
		// The test relies on big.rar ending up over 1 MB, which is 1 × 1024 × 1024 = 1048576
		// bytes, so that the limit set below leaves it out.
		char[] big = new char[1200 * 1024];
		Arrays.fill(big, 'x');
		Rar.archive(new File(dir, "big.rar"), "big.txt", new String(big));
		Rar.archive(new File(dir, "small.rar"), "small.txt", "small");
		newGui();
		// A non-numeric size makes Go fail with an error message, leaving the field editable and
		// nothing running.
		type("minSize", "x");
		click("goButton");
		assertEquals("Error: Size/Depth fields must be numerical values", TaldeVoGUI.log.getText());
		assertTrue(((JTextField) field(gui, "minSize")).isEditable() && !gui.isRunning());
		type("minSize", "");
		onEdt(() -> gui.setMaxSize(true, "1"));
		go(dir);
		assertTrue(new File(dir, "small.txt").exists());
		assertFalse(new File(dir, "big.txt").exists());
		// A minimum of 1 with no maximum lets big.rar through on the next run.
		type("minSize", "1");
		onEdt(() -> gui.setMaxSize(false, ""));
		go(dir);
		assertTrue(new File(dir, "big.txt").exists());
	}

	@Test
	public void encryptedOutsideAndBrokenArchives() throws Exception
	{
		File dir = tmp.newFolder("in"), broken = tmp.newFolder("broken"), gone = tmp.newFolder("gone");
		// one.rar mixes three entries: one the log must report as encrypted, one whose name climbs
		// out of dir through ..\, and a plain one. Only plain.txt may be written.
		File one = Rar.archive(new File(dir, "one.rar"), "!secret.txt", "s", "..\\evil.txt", "e", "plain.txt", "p");
		Files.write(new File(broken, "fake.rar").toPath(), "not a rar".getBytes());
		// A symbolic link to a path that was never created, so moved.rar is listed in its folder
		// but cannot be opened.
		Files.createSymbolicLink(new File(gone, "moved.rar").toPath(), new File(tmp.getRoot(), "moved").toPath());
		newGui();
		go(dir, broken, gone);
		String log = log();
		assertTrue(log, log.contains("contains encrypted file secret.txt and cannot be extracted (skipping file)"));
		assertTrue(log, log.contains("contains file ..\\evil.txt which lies outside the destination folder"));
		assertTrue(log, log.contains("TaldeVo can not extract this file due to it's format."));
		assertEquals("p", read(new File(dir, "plain.txt")));
		assertFalse(new File(dir, "secret.txt").exists() || new File(tmp.getRoot(), "evil.txt").exists());
		// The bad entries make the archive count as failed, and a failed archive is left in place.
		assertTrue(log, log.contains("Extraction failure:  " + one.getPath()) && one.exists());
		// All three folders stay listed, since each of them held a failure.
		assertEquals(Arrays.asList(dir.getPath(), broken.getPath(), gone.getPath()),
				Arrays.asList(Zombie.folderList.toArray()));
	}

	@Test
	public void preChecksStopIncompleteAndGrowingSets() throws Exception
	{
		File dir = tmp.newFolder("in");
		String text = "0123456789abcdefghij";
		// Gap loses its middle volume, Odd gets one extra byte on its middle volume, and Grow
		// keeps growing on its last volume. Whole stays intact and is the only set that may be
		// extracted.
		Rar.volumes(new File(dir, "Gap"), 3, "gap.txt", text);
		new File(dir, "Gap.part2.rar").delete();
		Rar.volumes(new File(dir, "Odd"), 3, "odd.txt", text);
		new FileOutputStream(new File(dir, "Odd.part2.rar"), true).write(1);
		Rar.volumes(new File(dir, "Grow"), 3, "grow.txt", text);
		Rar.volumes(new File(dir, "Whole"), 3, "whole.txt", text);
		newGui();
		// Appends a byte every 50 ms until interrupted, so Grow.part3.rar keeps changing length
		// throughout the run.
		Thread grower = new Thread(() -> {
			try(FileOutputStream f = new FileOutputStream(new File(dir, "Grow.part3.rar"), true))
			{
				while(true)
				{
					f.write(0);
					Thread.sleep(50);
				}
			}
			catch(Exception e)
			{
			}
		});
		grower.start();
		try
		{
			go(dir);
		}
		finally
		{
			// Interrupted in finally so a failing run does not leave the writer going.
			grower.interrupt();
		}
		String log = log();
		assertTrue(log, log.contains("Pre-Extraction Checks: Gap.part2.rar does not exist!"));
		assertTrue(log, log.contains("Pre-Extraction Checks: Odd.part2.rar has a malformed length."));
		assertTrue(log, log.contains("Pre-Extraction Checks: Grow.part3.rar appears to be changing"));
		assertFalse(new File(dir, "gap.txt").exists() || new File(dir, "odd.txt").exists()
				|| new File(dir, "grow.txt").exists());
		assertEquals(text, read(new File(dir, "whole.txt")));
	}

	@Test
	public void pauseHoldsTheRunUntilResumed() throws Exception
	{
		File dir = tmp.newFolder("in");
		// Three sets, so the pause can fall with work still left.
		for(String name : new String[] { "a", "b", "c" })
			Rar.volumes(new File(dir, name), 2, name + ".txt", "0123456789");
		newGui();
		start(dir);
		waitFor("the first archive", () -> log().contains("Opening:"));
		// Clicking Go during a run pauses it, and the button then reads Resume.
		click("goButton");
		assertEquals("Resume", ((javax.swing.JButton) field(gui, "goButton")).getText());
		waitFor("the pause", () -> log().contains("TaldeVo was paused"));
		Thread.sleep(1500);
		// After the pause, 1.5 s pass and exactly one success may be logged. split(...).length - 1
		// counts occurrences only while the log does not end with the phrase, since split drops
		// trailing empty strings.
		assertEquals(log(), 1, log().split("Extraction Success").length - 1);
		click("goButton");
		waitFor("the run to end", () -> !gui.isRunning());
		assertEquals(3, log().split("Extraction Success").length - 1);
	}

	@Test
	public void quitDuringARunAsksThenStops() throws Exception
	{
		File dir = tmp.newFolder("in");
		// Eight sets, so the run is still going when Quit is clicked.
		for(String name : new String[] { "a", "b", "c", "d", "e", "f", "g", "h" })
			Rar.volumes(new File(dir, name), 2, name + ".txt", "0123456789");
		newGui();
		start(dir);
		waitFor("the extraction", () -> gui.isExtracting);
		click("quit");
		pressInDialog(showing(ConfirmQuitPanel.class, "Quit TaldeVo?"), "No");
		// After No the run goes on and no exit has been recorded.
		assertTrue(gui.isRunning() && exitCode == null);
		click("quit");
		pressInDialog(showing(ConfirmQuitPanel.class, "Quit TaldeVo?"), "Yes");
		assertEquals(Integer.valueOf(0), exitCode);
		waitFor("the stop", () -> log().contains("Stopped successfully."));
		// Fewer than eight Opening lines shows the stop cut the run short.
		assertTrue(log(), log().split("Opening:").length - 1 < 8);
		// The folder stays listed because its run did not finish.
		assertEquals(Arrays.asList(dir.getPath()), Arrays.asList(Zombie.folderList.toArray()));
	}

	@Test
	public void stopCutsOffTheEntryAndRemovesTheHalfWrittenFile() throws Exception
	{
		File dir = tmp.newFolder("in");
		File archive = Rar.archive(new File(dir, "one.rar"), "a.txt", "aaaa");
		File half = new File(dir, "a.txt");
		// a.txt is seeded with two bytes as a half-written result; extractAttempted names it for
		// stopZombie to remove.
		Files.write(half.toPath(), "aa".getBytes());
		newGui();
		Zombie zombie = new Zombie(gui);
		zombie.extractAttempted = half.getPath();
		// Stopping sets the static Extract.stop, which the Extract below meets at its first write.
		zombie.stopZombie();
		assertTrue(Extract.stop);
		de.innosystec.unrar.Archive arch = new de.innosystec.unrar.Archive(archive);
		// Reset first, so the assert below reflects only this Extract.
		Zombie.corrupt = false;
		// Writes into a separate out folder, so the seeded a.txt is left to the delete. Extract
		// catches the stopped write and records it in Zombie.corrupt instead of throwing.
		new Extract(arch.nextFileHeader(), Long.MAX_VALUE, tmp.newFolder("out"), arch).run();
		arch.close();
		assertTrue(Zombie.corrupt);
		// The delete runs apart from this thread and retries, so the test waits for it instead of
		// asserting at once.
		waitFor("the delete", () -> !half.exists());
	}

	@Test
	public void volumeSizeAndSetRules()
	{
		RARFileFilter first = new RARFileFilter();
		// part0*1 allows any number of leading zeros, and the name is lower-cased first, so
		// A.PART01.RAR counts as a first volume.
		for(String name : new String[] { "a.rar", "a.part1.rar", "A.PART01.RAR", "a.part001.rar", "a.000", "a.001" })
			assertTrue(name, first.accept(new File(name)));
		// a.r00 is rejected because only .rar, .000 and .001 open a set here.
		for(String name : new String[] { "a.part2.rar", "a.part10.rar", "a.r00", "a.002", "a.sfv" })
			assertFalse(name, first.accept(new File(name)));
		// A 0 MB maximum rejects any nonempty file. Before it is written, five does not exist, so
		// its length() of 0 already fails the 5-byte minimum.
		FileSizeFilter size = new FileSizeFilter(5, 0L);
		File five = new File(tmp.getRoot(), "five");
		assertFalse(size.accept(five));
		try
		{
			Files.write(five.toPath(), "12345".getBytes());
		}
		catch(Exception e)
		{
			throw new AssertionError(e);
		}
		assertFalse(size.accept(five));
		// With a 1 MB maximum or none at all, the 5-byte file passes.
		assertTrue(new FileSizeFilter(5, 1L).accept(five) && new FileSizeFilter(5, null).accept(five));
		for(String name : new String[] { "movie.part01.rar", "movie.rar", "movie.r00", "movie.001" })
			assertEquals("movie", new PartOfArchiveFilter(name).filename);
		PartOfArchiveFilter set = new PartOfArchiveFilter("movie.part1.rar", new ArrayList<>(Arrays.asList(".sfv")));
		for(String name : new String[] { "movie.rar", "movie.part2.rar", "movie.r05", "movie.s01", "movie.003", "movie.sfv" })
			assertTrue(name, set.accept(new File(name)));
		// movies.rar starts with movie, but the rest, s.rar, is no volume suffix. movie.2.rar and
		// movie.nfo are neither volumes nor listed types.
		for(String name : new String[] { "movie.nfo", "movies.rar", "movie.2.rar", "other.part1.rar" })
			assertFalse(name, set.accept(new File(name)));
	}
}
