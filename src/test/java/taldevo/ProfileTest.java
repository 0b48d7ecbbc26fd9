/*
 * Checks that settings profiles are saved, chosen, replaced, deleted and reloaded, through the
 * profile combo box and the Save and Delete buttons. Profiles live in settings.zom in the
 * temporary working folder, as "profile=" lines each followed by key=value lines; tests either
 * write that file first or read it back after saving. Loaded values are checked both on the screen
 * controls and in the static fields of Zombie, which must agree.
 */
package taldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class ProfileTest extends GuiTest
{
	private File settingsFile()
	{
		return new File(tmp.getRoot(), "settings.zom");
	}

	private void choose(String profile) throws Exception
	{
		// Setting the selected item is what loads a profile; selecting a name not in the list
		// gives a new profile to save under.
		JComboBox box = field(gui, "jSettings");
		onEdt(() -> box.setSelectedItem(profile));
	}

	private String text(String field)
	{
		return ((JTextField) field(gui, field)).getText();
	}

	private boolean ticked(String box)
	{
		return ((JCheckBox) field(gui, box)).isSelected();
	}

	@Test
	public void theDefaultProfileComesFromTheFile() throws Exception
	{
		// The type line adds .nfo after the three built-in types instead of replacing them.
		Files.write(settingsFile().toPath(), "profile=Default Profile\nminSize=3\ntype=.nfo\n".getBytes());
		newGui();
		assertEquals("3", text("minSize"));
		assertEquals(Arrays.asList(".sfv", ".par", ".par2", ".nfo"), Zombie.typesToAdd);
	}

	@Test
	public void aSavedProfileComesBackWhenChosenAndAfterARestart() throws Exception
	{
		File folder = tmp.newFolder("in"), out = tmp.newFolder("out");
		newGui();
		onEdt(() -> {
			gui.setFoldersToExtract(new ArrayList<File>(Collections.singletonList(folder)));
			gui.setSearchMoreFolders(true);
			gui.setDeleteFiles(false);
			gui.setSubFolders(true, true);
			gui.setMaxSize(true, "7");
			gui.setMinSize("5");
			gui.setCustomPath(out.getPath());
			gui.setJDepth("4");
			gui.setOverwrite(false);
			gui.setMonitor(true);
			gui.setNotificationState(false);
			gui.setPrechecksState(false);
		});
		type("extensionAddField", "nfo");
		click("addExtensions");
		// Settings are changed first and the name chosen after, so selecting "Work" must not reset
		// the controls before the save.
		choose("Work");
		click("saveSettings");
		// Switching back to the default proves the load really changes the window: minSize returns
		// to 10.
		choose("Default Profile");
		assertEquals("10", text("minSize"));
		// The first pass checks loading in the same window; dispose and newGui make the second
		// pass check loading from the file after a restart.
		for(int restart = 0; restart < 2; restart++)
		{
			choose("Work");
			assertEquals(Collections.singletonList(folder), Zombie.foldersToExtract);
			assertEquals(Arrays.asList(".sfv", ".par", ".par2", ".nfo"), Zombie.typesToAdd);
			assertEquals(Arrays.asList("5", "7", "4"), Arrays.asList(text("minSize"), text("maxSizeField"), text("jDepth")));
			assertEquals(out.getPath(), Zombie.customPath);
			assertTrue(ticked("foldersFromFolder") && ticked("extractSubFoldersCheckBox") && ticked("multiArchiveSub")
					&& ticked("maxSizeCheck") && ticked("Monitor"));
			assertFalse(ticked("deleteOnExtract") || Zombie.deleteFiles || ticked("overWriteCheckBox") || Zombie.overwrite);
			// Notification and pre-check states only exist with a system tray, so they are checked
			// only then.
			if(SystemTray.isSupported())
				assertFalse(gui.getNotificationState() || gui.getPrechecksState());
			gui.dispose();
			newGui();
		}
	}

	@Test
	public void savingOverAProfileReplacesIt() throws Exception
	{
		newGui();
		choose("Work");
		click("saveSettings");
		onEdt(() -> gui.setMinSize("6"));
		click("saveSettings");
		String file = new String(Files.readAllBytes(settingsFile().toPath()));
		// indexOf equals lastIndexOf only if "profile=Work" occurs exactly once; the file text is
		// the failure message.
		assertEquals(file, file.indexOf("profile=Work"), file.lastIndexOf("profile=Work"));
		assertTrue(file, file.contains("profile=Work\n") && file.contains("minSize=6\n"));
	}

	@Test
	public void deleteProfileRemovesItAndTheLastLeavesTheDefault() throws Exception
	{
		newGui();
		choose("Work");
		click("saveSettings");
		click("deleteProfile");
		JComboBox box = field(gui, "jSettings");
		// After deleting Work, only the built-in default is left and selected.
		assertEquals(1, box.getItemCount());
		assertEquals("Default Profile", box.getSelectedItem());
		assertFalse(new String(Files.readAllBytes(settingsFile().toPath())).contains("profile=Work"));
		// Deleting when only the default is left keeps it, still with its minimum size of 10.
		click("deleteProfile");
		assertEquals("Default Profile", box.getItemAt(0));
		assertEquals("10", text("minSize"));
	}

	@Test
	public void aMissingCustomPathIsReportedAndTheRestRestored() throws Exception
	{
		// The custom path names a folder that is never made.
		Files.write(settingsFile().toPath(), ("profile=Gone\nminSize=4\ncustomPath="
				+ new File(tmp.getRoot(), "gone").getPath() + "\n").getBytes());
		newGui();
		choose("Gone");
		showing(FatalError.class, "Error Loading Custom Path");
		// The error is shown, yet the other values of the profile still load; the custom path
		// alone falls back to empty.
		assertEquals("4", text("minSize"));
		assertEquals("", Zombie.customPath);
	}
}
