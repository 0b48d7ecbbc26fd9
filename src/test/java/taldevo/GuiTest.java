/*
 * Sets up the shared harness for the window tests: every test gets a fresh temporary working
 * folder, and System.exit is trapped so that exit codes can be asserted. Helpers reach private
 * Swing fields by reflection and click, type and pick in file choosers on the event thread, then
 * poll for results with waitFor. onEdt swallows the SecurityException that a trapped exit throws,
 * so a click that exits returns normally and the test reads exitCode. tearDown stops the worker
 * and removes every window and tray icon, so each test starts with an empty screen and tray.
 */
package taldevo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Opens the window in a temporary working folder and drives it as a user would. System.exit is
 * caught and recorded in exitCode.
 */
public abstract class GuiTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Volatile because the exit can be trapped on the event thread or a worker thread while the
	 * test thread reads it.
	 */
	static volatile Integer exitCode;
	TaldeVoGUI gui;

	@BeforeClass
	public static void trapExit()
	{
		System.setSecurityManager(new SecurityManager() {
			// Left empty so every other permission is granted; only exit is intercepted.
			public void checkPermission(Permission p)
			{
			}

			public void checkExit(int status)
			{
				// JFrame asks too when EXIT_ON_CLOSE is set
				for(StackTraceElement e : Thread.currentThread().getStackTrace())
					if(e.getMethodName().equals("setDefaultCloseOperation"))
						return;
				// Record the code before throwing, since the throw unwinds the caller and the code
				// is lost otherwise.
				exitCode = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void releaseExit()
	{
		// Removes the trap once a test class is done, so later classes can exit normally.
		System.setSecurityManager(null);
	}

	@Before
	public void setUp()
	{
		exitCode = null;
		// Points the working folder at the temporary root; ProfileTest expects settings.zom to be
		// there.
		System.setProperty("user.dir", tmp.getRoot().getPath());
		// System properties outlive a test, so update and debug addresses set by one test are
		// cleared before the next.
		System.clearProperty("taldevo.updates");
		System.clearProperty("taldevo.debug");
		// Puts back the one-second interval that FolderTest raises to ten minutes.
		ZombieThread.MONITOR_INTERVAL = 1000L;
	}

	@After
	public void tearDown() throws Exception
	{
		// Null when a test failed before newGui, or got its window through Launch without setting
		// gui first.
		if(gui != null)
			gui.stopZombie();
		onEdt(() -> {
			for(Window w : Window.getWindows())
				w.dispose();
			if(SystemTray.isSupported())
				for(TrayIcon t : SystemTray.getSystemTray().getTrayIcons())
					SystemTray.getSystemTray().remove(t);
		});
	}

	TaldeVoGUI newGui()
	{
		gui = new TaldeVoGUI();
		return gui;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name)
	{
		try
		{
			// Looks only at fields declared on the runtime class itself, not inherited ones; a
			// missing name fails the test as an AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static void onEdt(Runnable r) throws Exception
	{
		try
		{
			SwingUtilities.invokeAndWait(r);
		}
		catch(InvocationTargetException e)
		{
			// Only a trapped exit is swallowed; any other failure inside the runnable is rethrown
			// to the test.
			if(!(e.getCause() instanceof SecurityException))
				throw e;
		}
	}

	/** Clicks on the event thread without waiting, for buttons that open a modal dialog. */
	void clickLater(String button)
	{
		AbstractButton b = field(gui, button);
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	void click(String button) throws Exception
	{
		AbstractButton b = field(gui, button);
		onEdt(() -> b.doClick());
	}

	void type(String textField, String text) throws Exception
	{
		JTextField f = field(gui, textField);
		onEdt(() -> f.setText(text));
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		// 300 polls of 100 ms give each condition about 30 seconds before the test fails.
		for(int i = 0; i < 300; i++)
		{
			if(condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	String log()
	{
		try
		{
			return gui.fullLog.getText(0, gui.fullLog.getLength());
		}
		catch(Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Runs Go on these folders, with no minimum size, and waits for the run to end. */
	void go(File... folders) throws Exception
	{
		start(folders);
		waitFor("the run to end", () -> !gui.isRunning());
	}

	void start(File... folders) throws Exception
	{
		onEdt(() -> gui.setFoldersToExtract(new ArrayList<File>(Arrays.asList(folders))));
		// Clears only the default of 10, so a minimum size a test has typed itself is kept.
		if(((JTextField) field(gui, "minSize")).getText().equals("10"))
			type("minSize", "");
		click("goButton");
	}

	static <T extends Window> T showing(Class<T> type, String title) throws InterruptedException
	{
		Window[] found = new Window[1];
		// Scans every window on each poll; when several match, the last one found is kept.
		waitFor(type.getSimpleName() + " " + title, () -> {
			for(Window w : Window.getWindows())
				if(type.isInstance(w) && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle())))
					found[0] = w;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for(Component child : c.getComponents())
		{
			// Depth-first search; the text check casts to AbstractButton, so text may only be
			// given for button types.
			if(type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if(child instanceof Container)
			{
				T t = find((Container) child, type, text);
				if(t != null)
					return t;
			}
		}
		return null;
	}

	/** Picks these folders in the file chooser that a click opened. */
	static void choose(File... files) throws Exception
	{
		JDialog d = showing(JDialog.class, null);
		JFileChooser fc = find(d, JFileChooser.class, null);
		assertTrue(fc != null);
		onEdt(() -> {
			fc.setSelectedFiles(files);
			fc.approveSelection();
		});
		// the click's handler goes on once the chooser has closed: return when it has ended
		onEdt(() -> {
		});
	}

	static void pressInDialog(Window w, String button) throws Exception
	{
		// If no button has that text, b is null and the click inside onEdt fails with an exception
		// that is rethrown.
		AbstractButton b = find(w, AbstractButton.class, button);
		onEdt(() -> b.doClick());
	}
}
