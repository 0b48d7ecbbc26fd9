/*
 * Checks start-up and the main window's own controls: the update check against a local list, the
 * default profile values, the -autogo launch, folder and extension lists, the custom extract path,
 * Quit, and the debug upload to a local HTTP server. The update and debug addresses are given
 * through system properties, which setUp clears before each test. Dialogs that block are opened
 * with clickLater and answered with the choose and showing helpers of GuiTest.
 */
package taldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class StartTest extends GuiTest
{
	private void updateList(String text) throws Exception
	{
		File list = tmp.newFile();
		Files.write(list.toPath(), text.getBytes());
		// The window reads the update list from this file: URI instead of a remote address.
		System.setProperty("taldevo.updates", list.toURI().toString());
	}

	@Test
	public void opensWithDefaultProfileAndTellsOfANewerVersion() throws Exception
	{
		// A list holding a newer entry first; the window names v1.0 in the log.
		updateList("v1.0\nv0.9u2\n");
		newGui();
		assertTrue(gui.isVisible());
		assertEquals("TaldeVo v1.0 is available.", TaldeVoGUI.log.getText());
		assertEquals("10", ((JTextField) field(gui, "minSize")).getText());
		assertEquals("25", ((JTextField) field(gui, "maxSizeField")).getText());
		assertTrue(((JCheckBox) field(gui, "deleteOnExtract")).isSelected() && Zombie.deleteFiles);
		assertTrue(((JCheckBox) field(gui, "overWriteCheckBox")).isSelected() && Zombie.overwrite);
		assertEquals(Arrays.asList(".sfv", ".par", ".par2"), Zombie.typesToAdd);
		assertEquals("Default Profile", ((JComboBox) field(gui, "jSettings")).getSelectedItem());
		gui.dispose();
		// The log is static and survives dispose, so it is emptied before the second window is
		// opened.
		TaldeVoGUI.log.setText("");
		// With only v0.9u2 listed, the second window writes nothing to the log.
		updateList("v0.9u2\n");
		newGui();
		assertEquals("", TaldeVoGUI.log.getText());
	}

	@Test
	public void unreadableUpdateListShowsTheErrorAndCloses() throws Exception
	{
		System.setProperty("taldevo.updates", new File(tmp.getRoot(), "missing.txt").toURI().toString());
		newGui();
		// A failed update check keeps the window hidden and shows the error instead.
		assertFalse(gui.isVisible());
		FatalError error = showing(FatalError.class, "Fatal Error");
		pressInDialog(error, "OK");
		// Pressing OK on the fatal error exits with code 1.
		assertEquals(Integer.valueOf(1), exitCode);
	}

	@Test
	public void autogoExtractsWithTheDefaultProfile() throws Exception
	{
		File dir = tmp.newFolder("in");
		Rar.archive(new File(dir, "a.rar"), "a.txt", "auto");
		Files.write(new File(tmp.getRoot(), "settings.zom").toPath(), ("profile=Default Profile\nminSize=0\n"
				+ "folder=" + dir.getPath() + "\n").getBytes());
		// The window is made by Launch here, not newGui, so gui is found afterwards among the open
		// frames.
		Launch.main(new String[] { "-autogo" });
		// The flag is read back as false once the launch has used it.
		assertFalse(Launch.autoGo);
		for(Frame f : Frame.getFrames())
			if(f instanceof TaldeVoGUI && f.isDisplayable())
				gui = (TaldeVoGUI) f;
		// everRan stops the wait from ending before the run has even started, when isRunning is
		// still false.
		waitFor("the run to end", () -> TaldeVoGUI.everRan && !gui.isRunning());
		assertEquals("auto", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
	}

	@Test
	public void addAndRemoveFolders() throws Exception
	{
		File a = tmp.newFolder("a"), b = tmp.newFolder("b");
		newGui();
		clickLater("addFoldersButton");
		choose(a, b);
		waitFor("two folders", () -> Zombie.folderList.size() == 2);
		clickLater("addFoldersButton");
		// Adding a folder that is already listed leaves the list at two.
		choose(a);
		assertEquals(2, Zombie.foldersToExtract.size());
		JList list = field(gui, "jList");
		onEdt(() -> list.setSelectedValue(a.getPath(), false));
		click("removeArchive");
		assertEquals(Collections.singletonList(b), Zombie.foldersToExtract);
		// Removal updates both the File list and the displayed path list.
		assertEquals(Collections.singletonList(b.getPath()), Collections.list(Zombie.folderList.elements()));
	}

	@Test
	public void addAndRemoveExtensions() throws Exception
	{
		newGui();
		// Of these five inputs only .nfo is added: nfo gains its dot, the repeat and the empty
		// input are ignored, and .r05 and .rar are refused.
		for(String ext : new String[] { "nfo", ".nfo", "", ".r05", ".rar" })
		{
			type("extensionAddField", ext);
			click("addExtensions");
		}
		List<String> expected = Arrays.asList(".sfv", ".par", ".par2", ".nfo");
		assertEquals(expected, Zombie.typesToAdd);
		// The refused text stays in the field.
		assertEquals(".rar", ((JTextField) field(gui, "extensionAddField")).getText());
		JList list = field(gui, "extensionsList");
		assertEquals(expected, Collections.list(((javax.swing.DefaultListModel) list.getModel()).elements()));
		onEdt(() -> list.setSelectedValue(".nfo", false));
		click("removeExtension");
		assertEquals(expected.subList(0, 3), Zombie.typesToAdd);
		assertEquals(3, list.getModel().getSize());
	}

	@Test
	public void quitWhileIdleExits() throws Exception
	{
		newGui();
		click("quit");
		assertEquals(Integer.valueOf(0), exitCode);
	}

	@Test
	public void setAndRemoveCustomPath() throws Exception
	{
		File out = tmp.newFolder("out");
		newGui();
		JButton button = field(gui, "customExtractToFolder");
		clickLater("customExtractToFolder");
		choose(out);
		assertEquals(out.getPath(), Zombie.customPath);
		assertEquals("Remove Custom Path", button.getText());
		// A second click on the same button removes the path and sets the label back, without
		// opening a chooser.
		click("customExtractToFolder");
		assertEquals("", Zombie.customPath);
		assertEquals("Set Custom Extract Path", button.getText());
		clickLater("customExtractToFolder");
		choose(new File(tmp.getRoot(), "nowhere"));
		// A folder that does not exist is refused with an error, and the path stays empty.
		showing(FatalError.class, "Invalid Path Specified");
		assertEquals("", Zombie.customPath);
	}

	@Test
	public void debugTextReachesTheServerAfterARun() throws Exception
	{
		// StringBuffer because the server thread appends while the test thread reads.
		StringBuffer received = new StringBuffer();
		// Port 0 asks for any free port, read back below to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/debug", ex -> {
			received.append(new String(ex.getRequestBody().readAllBytes()));
			// Length -1 sends the 200 status with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try
		{
			System.setProperty("taldevo.debug", "http://127.0.0.1:" + server.getAddress().getPort() + "/debug");
			newGui();
			go(tmp.newFolder("empty"));
			// The debug text goes out only after a run, so a run over an empty folder is enough.
			waitFor("the upload", () -> received.indexOf("Startext") >= 0);
		}
		finally
		{
			// Stopped in finally so the port and server thread are released even when the wait
			// fails.
			server.stop(0);
		}
	}
}
