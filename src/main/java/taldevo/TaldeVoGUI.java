/*
 * Builds a fixed-layout Swing window for configuring and running archive extraction, and copies
 * most of its options into static fields on Zombie, which the rest of the program shares. The
 * boolean firstRun marks the idle state. doRun clears it and starts a ZombieThread, either
 * directly or behind a FolderThread, and resetRunStatus sets it back. Most control handlers check
 * it, so options change only while idle and otherwise snap back. Named profiles are kept in
 * settings.zom in the working directory: loadSettingsFile fills the profile combo box and restores
 * one profile, and the save and delete buttons rewrite that file from the in-memory settings list.
 * Tray, notification and lock calls are passed to a Tray only when the platform supports a system
 * tray; otherwise they do nothing.
 */
package taldevo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

/**
 * Serves as the Downloadable and TrayLockable target for the rest of the program. All state
 * changes made through its public setters are expected to happen while no run is active, and the
 * setters update both the widget and the matching flag.
 */
public class TaldeVoGUI extends JFrame implements Downloadable, TrayLockable{
	
	private JPanel jContentPane = null;
	/**
	 * Set to true the first time Go starts a run from idle and never cleared in this class.
	 */
	public static boolean everRan = false;
	/**
	 * Set to true by checkForUpdates and cleared through setUpdating; initialize shows the window
	 * only if this is false once checkForUpdates returns.
	 */
	public boolean updating = false;
	public boolean monitoringMessageShown = false;
	private String loadedProfile = "Default Profile";
	private boolean searchMoreFolders = false;
	private boolean maxSize = false;
	/**
	 * True means idle, with no extraction run in progress. doRun sets it to false, and
	 * resetRunStatus or a failed doRun sets it back to true.
	 */
	public boolean firstRun = true;
	public boolean monitor = false;
	public boolean isMonitoring = false;
	public boolean isExtracting = false;
	/**
	 * Replaced with a fresh empty list each time resetRunStatus returns the window to idle.
	 */
	public ArrayList<String> banlist = new ArrayList<String>();
	/**
	 * Holds the three companion extensions (.sfv, .par, .par2) that restoreDefaultTypesToAdd
	 * copies into Zombie.typesToAdd.
	 */
	private ArrayList<String> defaultTypesToAdd = new ArrayList<String>();
	/**
	 * Filled once by setDefaultTypesToAdd with the RAR, continuation and split-file suffixes; Add
	 * Extension refuses any extension found here.
	 */
	private ArrayList<String> rarTypes = new ArrayList<String>();
	/**
	 * Holds the parent of the last folder picked in Add Folders; both folder choosers open there,
	 * or in user.dir while it is still null.
	 */
	private File lastChosen = null;
	private ZombieThread zthread;
	/**
	 * Holds one Settings per profile, in file order. Save and delete rewrite settings.zom by
	 * exporting index 0 with false and each later entry with true.
	 */
	private ArrayList<Settings> settings = new ArrayList<Settings>();
	/**
	 * Backs the extensions JList. Every add or remove here is paired with the same change to
	 * Zombie.typesToAdd so the display and the list stay in step.
	 */
	private DefaultListModel typeList;
	
	private static final long serialVersionUID = 1L;
	
	private JList jList = null;
	private JButton goButton = null;
	private JButton addFoldersButton = null;
	private JTextField minSize = null;
	private JLabel minFileSizeLabel = null;
	private JLabel bytesLabel = null;
	private JCheckBox deleteOnExtract = null;
	private JLabel deleteLabel = null;
	private JCheckBox extractSubFoldersCheckBox = null;
	private JLabel subfoldersLabel = null;
	private JList extensionsList = null;
	private JButton addExtensions = null;
	private JTextField extensionAddField = null;
	private JButton removeArchive = null;
	private JButton removeExtension = null;
	private JButton quit = null;
	/**
	 * Static status line shared by every instance; getLog creates it only when it is still null.
	 */
	public static JLabel log = null;
	private JCheckBox foldersFromFolder = null;
	private JLabel searchMoreFoldersLabel = null;
	private JCheckBox maxSizeCheck = null;
	private JLabel maxSizeLabel = null;
	private JTextField maxSizeField = null;
	private JLabel bytesLabel1 = null;
	private JCheckBox multiArchiveSub = null;
	private JLabel onlyIf2Plus = null;
	private JButton customExtractToFolder = null;
	private JScrollPane folderScrollPane = null;
	private JScrollPane extensionsPane = null;
	private JLabel maxDepthLabel = null;
	private JTextField jDepth = null;
	private JComboBox jSettings = null;
	private JButton saveSettings = null;
	private JButton deleteProfile = null;
	private JCheckBox overWriteCheckBox = null;
	private JLabel overWriteLabel = null;
	private JCheckBox Monitor = null;
	private JLabel monitorLabel = null;
	String myVer = "v0.9u2";
	/**
	 * Stays null when SystemTray is unsupported, which is why every tray-facing method checks it
	 * before delegating.
	 */
	private Tray sysTray = null;
	public TrayFlash trayFlasher = null;
	private boolean success;
	/**
	 * Appended to the window title after the version and "Beta".
	 */
	private String special = "";
	/**
	 * Replaced by a new empty document each time Go starts a run, and that new document is handed
	 * to a fresh ExtractionLog.
	 */
	public Document fullLog = new DefaultStyledDocument();
	private JButton scanButton = null;
	
	private JLabel helpBar = null;
	
	public TaldeVoGUI(){
		initialize();
	}
	
	/**
	 * Same as the no-argument constructor, except that the given text is stored first so
	 * initialize can add it to the title.
	 */
	public TaldeVoGUI(String special){
		this.special = special;
		initialize();
	}
	
	public String getVersion(){
		return myVer;
	}
	
	/**
	 * Forwards to the tray when there is one; with no tray the call is silently dropped, as in the
	 * other tray setters below.
	 */
	public void setNotificationState(boolean b){
		if(sysTray != null){
			sysTray.setNotificationState(b);
		}
	}
	
	public void setPrechecksState(boolean b){
		if(sysTray != null){
			sysTray.setPrechecksState(b);
		}
	}
	
	/**
	 * Reports true when no tray exists, so callers such as Save Settings store notifications as
	 * enabled in that case.
	 */
	public boolean getNotificationState(){
		if(sysTray != null){
			return sysTray.getNotificationState();
		}
		return true;
	}
	
	public void updateExtractionLog(ExtractionLog l){
		if(sysTray != null){
			Debug.println("Updating reference to ExtractionLog.");
			sysTray.updateExtractionLog(l);
		}
		else{
			Debug.println("Can't Update reference to ExtractionLog, sysTray is null");
		}
	}
	
	public void setRestoreMessage(){
		if(sysTray != null){
			sysTray.setRestoreMessage();
		}
	}
	
	/**
	 * Passing true calls lockAll and false calls unlockAll; setExtractLogLock below does the same
	 * for the extraction log alone.
	 */
	public void setTrayLock(boolean b){
		if(sysTray != null){
			if(b) sysTray.lockAll();
			else sysTray.unlockAll();
		}
	}
	
	public void setExtractLogLock(boolean b){
		if(sysTray != null){
			if(b) sysTray.lockExtractLog();
			else sysTray.unlockExtractLog();
		}
	}
	
	/**
	 * Sizes and centres the frame, sets up the optional tray, builds the content, checks for
	 * updates and then shows the frame. The content must exist before setContentPane, and the
	 * update check must run before the visibility decision.
	 */
	private void initialize() {
		Toolkit toolkit =  Toolkit.getDefaultToolkit();       
		Dimension scrnsize = toolkit.getScreenSize(); 
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("taldevo.gif")));
		setSize(1040,635);
		// Centres the 1040x635 frame using integer division; on a 1920x1080 screen this gives x =
		// 960 - 520 = 440 and y = 540 - 317 = 223.
		setLocation((int)scrnsize.getWidth()/2-getWidth()/2,(int)scrnsize.getHeight()/2-getHeight()/2);
		setResizable(false);
		// The tray is also registered as a window listener, and trayFlasher is created only in
		// this branch, so it stays null without tray support.
		if(SystemTray.isSupported()){
			Debug.println("SYSTEM TRAY ENABLED");
			sysTray = new Tray(this);
			addWindowListener(sysTray);
			trayFlasher = new TrayFlash(sysTray);
		}
		// Calls the overridden getContentPane for its side effect of building jContentPane, which
		// would otherwise still be null when passed to setContentPane on the next line.
		this.getContentPane();
		this.setContentPane(jContentPane);
		this.setTitle("TaldeVo "+myVer+" Beta "+special);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The update thread is passed to a WaitPanel; the updating flag it leaves behind decides
		// whether the frame is shown below.
		checkForUpdates();
		if(!updating) {
			this.setVisible(true);
			System.out.println("HEELLLLO");
		}
		
		//Track window size changes
		addComponentListener(new SizeComponentListener(this.getWidth(), this.getHeight() ) );
	}
	
	/**
	 * Sends an empty bold part and a non-error flag; as with the other overloads, nothing happens
	 * without a tray.
	 */
	public void showNotification(String msg){
		if(sysTray != null){
			sysTray.showNotification("", msg, false);
		}
	}
	
	public void showNotification(String bold, String msg){
		if(sysTray != null){
			sysTray.showNotification(bold, msg, false);
		}
	}
	
	public void showNotification(String bold, String msg, boolean error){
		if(sysTray != null){
			sysTray.showNotification(bold, msg, error);
		}
	}
	
	/**
	 * Overrides JFrame's getter and lazily builds the whole window on the first call, then returns
	 * the same panel on later calls. Order matters inside: the extensions pane creates typeList
	 * before restoreDefaultTypesToAdd uses it, the folder pane creates Zombie.folderList, and the
	 * combo box is added before loadSettingsFile fills and restores it.
	 */
	public JPanel getContentPane() {
		if (jContentPane == null) {
			// Shows hover help; every label and control below adds a mouse listener that writes
			// its text here on enter and clears it on exit.
			helpBar = new JLabel();
			helpBar.setBounds(new Rectangle(10, 582, 1017, 25));
			helpBar.setText("");
			monitorLabel = new JLabel();
			monitorLabel.setBounds(new Rectangle(230, 230, 56, 24));
			monitorLabel.setText("Monitor");
			monitorLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Occasionally check the added directories for new archives and extract them");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			overWriteLabel = new JLabel();
			overWriteLabel.setBounds(new Rectangle(103, 233, 100, 22));
			overWriteLabel.setText("Overwrite Files");
			overWriteLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When enabled, all files on disk with the same name as those in archive will be overwritten. When disabled, they will not be extracted.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			maxDepthLabel = new JLabel();
			maxDepthLabel.setBounds(new Rectangle(724, 8, 120, 29));
			maxDepthLabel.setText("Search Depth");
			maxDepthLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Specify the maximum 'depth' into which subfolders will be searched, blank is unlimited");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane = new JPanel();
			jContentPane.setSize(new Dimension(1040, 595));
			// Uses a null layout, so every component is placed only by its setBounds rectangle,
			// and the frame is made non-resizable to match.
			jContentPane.setLayout(null);
			jContentPane.add(getAddExtensions());
			jContentPane.add(getGoButton());
			jContentPane.add(getAddFoldersButton());
			jContentPane.add(getMinSize());
			jContentPane.add(getDeleteOnExtract());
			jContentPane.add(getExtractSubFoldersCheckBox());
			jContentPane.add(getAddExtensions());
			jContentPane.add(getExtensionAddField());
			jContentPane.add(getRemoveArchive());
			jContentPane.add(getRemoveExtension());
			jContentPane.add(getQuit());
			jContentPane.add(getLog());
			jContentPane.add(getFoldersFromFolder());
			jContentPane.add(getMaxSizeCheck());
			jContentPane.add(getMaxSizeField());
			jContentPane.add(getMultiArchiveSub());
			onlyIf2Plus = new JLabel();
			onlyIf2Plus.setBounds(new Rectangle(103, 140, 202, 26));
			onlyIf2Plus.setText("Only If 2+ Archives In Folder");
			onlyIf2Plus.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When enabled, archives will only be extracted to seperate folders if there are multiple archives in a folder");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(onlyIf2Plus);
			bytesLabel1 = new JLabel();
			bytesLabel1.setBounds(new Rectangle(218, 203, 51, 19));
			bytesLabel1.setText("MB");
			bytesLabel1.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("No archives larger than the entered amount will be extracted (Leave blank extract all sizes)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(bytesLabel1);
			maxSizeLabel = new JLabel();
			maxSizeLabel.setBounds(new Rectangle(102, 201, 57, 23));
			maxSizeLabel.setText("Max. Size");
			maxSizeLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("No archives larger than the entered amount will be extracted (Leave blank extract all sizes)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(maxSizeLabel);
			searchMoreFoldersLabel = new JLabel();
			searchMoreFoldersLabel.setBounds(new Rectangle(589, 9, 93, 26));
			searchMoreFoldersLabel.setText("Search Subdirs");
			searchMoreFoldersLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When selected, subfolders of the folders added below will be scanned for archives to extract.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(searchMoreFoldersLabel);
			subfoldersLabel = new JLabel();
			subfoldersLabel.setBounds(new Rectangle(101, 112, 130, 29));
			subfoldersLabel.setText("Extract to Sub-Folders");
			subfoldersLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Enable to extract each archive to a seperate folder");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(subfoldersLabel);
			deleteLabel = new JLabel();
			deleteLabel.setBounds(new Rectangle(108, 72, 180, 37));
			deleteLabel.setText("Delete after extract success");
			deleteLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When enabled, archive files will be deleted after their files are extracted.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(deleteLabel);
			bytesLabel = new JLabel();
			bytesLabel.setBounds(new Rectangle(256, 175, 48, 22));
			bytesLabel.setText("MB");
			bytesLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("No archives smaller than the entered amount will be extracted (Leave blank extract all sizes)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(bytesLabel);
			minFileSizeLabel = new JLabel();
			minFileSizeLabel.setBounds(new Rectangle(76, 169, 140, 27));
			minFileSizeLabel.setText("Min. File Size To Extract");
			minFileSizeLabel.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("No archives smaller than the entered amount will be extracted (Leave blank extract all sizes)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
			jContentPane.add(minFileSizeLabel);
			jContentPane.add(getCustomExtractToFolder(), null);
			jContentPane.add(getFolderScrollPane(), null);
			// Creating this pane also creates typeList, which restoreDefaultTypesToAdd needs a few
			// lines below.
			jContentPane.add(getExtensionsPane(), null);
			jContentPane.add(maxDepthLabel, null);
			jContentPane.add(getJDepth(), null);
			jContentPane.add(getSaveSettings(), null);
			// Selecting the box fires its item listener, which toggles Zombie.deleteFiles while
			// idle; the next line then pins the flag to true whatever the toggle produced.
			deleteOnExtract.setSelected(true);
			Zombie.deleteFiles = true;
			setDefaultTypesToAdd();
			// Fills the displayed extension list and Zombie.typesToAdd with the three default
			// companion extensions before any profile is loaded.
			restoreDefaultTypesToAdd();
			// The combo box must be on the panel and non-null before loadSettingsFile adds profile
			// names to it.
			jContentPane.add(getJSettings());
			jContentPane.add(getDeleteProfile(), null);
			jContentPane.add(getOverWriteCheckBox(), null);
			// This checkbox uses an ActionListener, which setSelected does not trigger, so the
			// next line has to set Zombie.overwrite itself.
			overWriteCheckBox.setSelected(true);
			Zombie.overwrite = true;
			jContentPane.add(overWriteLabel, null);
			jContentPane.add(getMonitor(), null);
			jContentPane.add(monitorLabel, null);
			jContentPane.add(getScanButton(), null);
			jContentPane.add(helpBar, null);
			// Runs last so that every widget and flag a profile restore touches already exists.
			loadSettingsFile();
		}
		return jContentPane;
	}
	
	/**
	 * Returns the window to idle: it re-enables tray update checks, clears the ban list, restores
	 * the Go label and makes the size and depth fields editable again.
	 */
	public void resetRunStatus(){
		// Only when a run was actually active does it post the finished message and call
		// Debug.upload; a failed doRun sets firstRun to true first, so it skips both.
		if(!firstRun){
			log.setText("All operations finished");
			Debug.upload();
		}
		if(sysTray != null){
			sysTray.setCheckForUpdates(true);
		}
		// Called after text changes on several buttons in this class so the panel repaints with
		// the new labels.
		jContentPane.updateUI();
		firstRun = true;
		banlist = new ArrayList<String>();
		goButton.setText("Go");
		maxSizeField.setEditable(true);
		minSize.setEditable(true);
		jDepth.setEditable(true);
	}
	
	/**
	 * The inverse of the idle flag, so it reports true from the moment doRun starts until
	 * resetRunStatus.
	 */
	public boolean isRunning(){
		return !firstRun;
	}
	
	/**
	 * Reads profile names from lines starting with "profile=", using the text after the first '=',
	 * then builds a Settings per name from the same file. The path is joined with the platform separator. A
	 * missing file is only logged and other read errors are ignored. Either way a "Default
	 * Profile" is always selected and restored.
	 */
	private void loadSettingsFile(){
		String userDir = System.getProperty("user.dir");
		File sfile = new File(userDir+File.separator+"settings.zom");
		//Load profile names then settings
		ArrayList<String> profiles = new ArrayList<String>();
		try{
			BufferedReader br = new BufferedReader(new FileReader(sfile));
			String s = br.readLine();
			while(s != null){
				// An index of 0 means the line starts with the key; for example "profile=Work"
				// yields "Work", and "profile=a=b" yields "a=b".
				if(s.indexOf("profile=") == 0){
					s = s.substring(s.indexOf("=")+1);
					profiles.add(s);
					// The settings list is still empty at this point in both callers, so any
					// selection event the combo box fires while names are added finds no profile
					// and restores nothing.
					jSettings.addItem(s);
				}
				s = br.readLine();
			}
			br.close();
		}catch(FileNotFoundException e){Debug.println("Settings file not present.");}
		catch(IOException e){}

		// Each Settings is built from the same file plus one profile name, so a name listed twice
		// produces two entries.
		for(int i=0; i<profiles.size(); i++){
			settings.add(new Settings(this, sfile, profiles.get(i)));
		}
			boolean founddefault = false;
		// Restores only the first profile named "Default Profile" and selects it in the combo box;
		// other profiles load only when picked.
		for(int i=0;i<settings.size(); i++){
			if(settings.get(i).getProfileName().equals("Default Profile")){
				founddefault = true;
				Debug.println("Loading Settings from "+settings.get(i).getProfileName());
				jSettings.setSelectedItem("Default Profile");
				loadedProfile = "Default Profile";
				settings.get(i).restoreSettings();
				break;
			}
		}
		// Without a saved default, it creates one in memory only; it is not written to
		// settings.zom until Save Settings runs.
		if(!founddefault){
			//Default settings
			jSettings.addItem("Default Profile");
			restoreDefaultTypesToAdd();
			// Following the argument order used by Save Settings, these are: no subfolder search,
			// delete on, subfolders off, max size off, 2+ off, no custom path, no folders, default
			// types, min "10", max "25", blank depth, overwrite on, monitor off, notifications on,
			// prechecks on.
			Settings defaults = new Settings(this, "Default Profile", false, true, false, false, false, "", new ArrayList<File>(), Zombie.typesToAdd, "10", "25", "", true, false, true, true);
			settings.add(defaults);
			jSettings.setSelectedItem("Default Profile");
			loadedProfile = "Default Profile";
			Debug.println("Loading Default Settings");
			defaults.restoreSettings();
		}
	}
	
	/**
	 * setSelected fires the checkbox listener, which may toggle searchMoreFolders while idle; the
	 * assignment after it then pins the flag to b.
	 */
	public void setSearchMoreFolders(boolean b){
		foldersFromFolder.setSelected(b);
		searchMoreFolders = b;
	}
	
	/**
	 * The Monitor listener toggles monitor when the selection changes; the following assignment
	 * pins it to b regardless.
	 */
	public void setMonitor(boolean b){
		Monitor.setSelected(b);
		monitor = b;
	}
	
	/**
	 * The overwrite checkbox reacts only to action events, so the flag must be assigned here;
	 * setSelected alone would not change it.
	 */
	public void setOverwrite(boolean b){
		overWriteCheckBox.setSelected(b);
		Zombie.overwrite = b;
	}
	
	public void setDeleteFiles(boolean b){
		deleteOnExtract.setSelected(b);
		Zombie.deleteFiles = b;
	}
	
	public void setMinimized(boolean b){
		if(sysTray != null){
			sysTray.setMinimized(b);
		}
	}
	
	/**
	 * Sets Zombie.subFolders before touching the second checkbox, because that checkbox's listener
	 * reads Zombie.subFolders when deciding whether to toggle.
	 */
	public void setSubFolders(boolean subf, boolean twoormr){
		extractSubFoldersCheckBox.setSelected(subf);
		Zombie.subFolders = subf;
		multiArchiveSub.setSelected(twoormr);
		Zombie.twoOrMore = twoormr;
	}
	
	/**
	 * Also replaces the max-size text, which doRun and the scan button later parse as a number of
	 * megabytes.
	 */
	public void setMaxSize(boolean b, String field){
		maxSizeCheck.setSelected(b);
		maxSize = b;
		maxSizeField.setText(field);
	}

	public void setMinSize(String field){
		minSize.setText(field);
	}
	
	/**
	 * A non-empty path that does not exist opens a FatalError and leaves the current custom path
	 * and button label unchanged; an empty path clears the custom path.
	 */
	public void setCustomPath(String path){
		File f = new File(path);
		if(!path.equals("") && !f.exists()){
			new FatalError("Error Loading Custom Path", "The custom extract path specified in the chosen settings does not exist.", "Custom extract path could not be loaded.", false, this);
		}
		else{
			Zombie.customPath = path;
			if(path.equals("")){
				customExtractToFolder.setText("Set Custom Extract Path");
			}
			else{
				customExtractToFolder.setText("Remove Custom Path");
			}
			jContentPane.updateUI();
		}
	}
	
	/**
	 * Copies the given folders into a new Zombie.foldersToExtract and rebuilds the display model
	 * from their paths, so both lists hold the same entries in the same order.
	 */
	public void setFoldersToExtract(ArrayList<File> folders){
		Zombie.foldersToExtract= new ArrayList<File>();
		Zombie.foldersToExtract.addAll(folders);
		Zombie.folderList.removeAllElements();
		for(int i=0;i<Zombie.foldersToExtract.size(); i++){
			Zombie.folderList.addElement(Zombie.foldersToExtract.get(i).getPath());
		}
	}
	
	/**
	 * Starts again from the three defaults and then appends each new, distinct type; for example
	 * [".nfo", ".sfv", ".nfo"] gives .sfv, .par, .par2, .nfo.
	 */
	public void setTypesToAdd(ArrayList<String> types){
		restoreDefaultTypesToAdd();
		for(int i=0; i<types.size(); i++){
			if(!Zombie.typesToAdd.contains(types.get(i))){
				Zombie.typesToAdd.add(types.get(i));
				typeList.addElement(types.get(i));
			}
		}
	}
	
	public void setJDepth(String j){
		jDepth.setText(j);
	}
	
	/**
	 * Creates the shared Zombie.folderList model on first use, so anything that adds folders
	 * depends on this having run; getFolderScrollPane calls it while the window is built.
	 */
	private JList getJList() {
		if(jList == null) {
			Zombie.folderList = new DefaultListModel();
			jList = new JList(Zombie.folderList);
			jList.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("The list of folders that will be extracted");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return jList;
	}
	
	/**
	 * Treats the displayed model as the source of truth and brings Zombie.foldersToExtract into
	 * line with it. For example, with a file list of [A, B] and a display of [B, C], the first
	 * pass leaves [B] and the second adds C, giving [B, C].
	 */
	public void cleanUpFolderList(){
		//Get rid of deleted
		for(int i=Zombie.foldersToExtract.size()-1; i>=0; i--){
			if(!Zombie.folderList.contains(Zombie.foldersToExtract.get(i).getPath())){
				Zombie.foldersToExtract.remove(i);
			}
		}
		//Get list of folder paths
		ArrayList<String> folders = new ArrayList<String>();
		for(int i=0; i<Zombie.foldersToExtract.size(); i++){
			// Compares trimmed paths, and the add step below trims display entries too, so stray
			// spaces in a display entry do not cause a duplicate.
			folders.add(Zombie.foldersToExtract.get(i).getPath().trim());
		}
		//Add new
		for(int i=0; i<Zombie.folderList.size(); i++){
			// Any display entry not yet present is added as a new File built from its trimmed
			// text.
			if(!folders.contains(Zombie.folderList.get(i))){
				Zombie.foldersToExtract.add(new File(((String)Zombie.folderList.get(i)).trim()));
			}
		}
	}

	/**
	 * Acts as both start and pause. From idle it starts a run; during a run it asks the
	 * ZombieThread to pause or resume and labels itself by the returned state.
	 */
	private JButton getGoButton() {
		if(goButton == null) {
			goButton = new JButton();
			goButton.setBounds(new Rectangle(7, 390, 292, 162));
			goButton.setText("Go");
			goButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Each run from idle gets a new log document and ExtractionLog before doRun
					// starts the threads.
					if(firstRun){
						everRan = true;
						monitoringMessageShown = false;
						fullLog = new DefaultStyledDocument();
						new ExtractionLog(TaldeVoGUI.this, fullLog, true);	
						doRun();
					}
					else{
						// A true result means the worker is now paused, so the button offers
						// Resume; false means it is running again.
						boolean p = zthread.pauseZombie();
						if(p){
							goButton.setText("Resume");
							jContentPane.updateUI();
						}
						else{
							goButton.setText("Pause After File");
							jContentPane.updateUI();
						}
					}
				}
			});
		}
		goButton.addMouseListener(new java.awt.event.MouseListener() {
			public void mouseClicked(MouseEvent event) {}
			public void mousePressed(MouseEvent event) {}
			public void mouseReleased(MouseEvent event) {}
			public void mouseEntered(MouseEvent event) {
				helpBar.setText("Begin/Pause extraction");
			}
			public void mouseExited(MouseEvent event) {helpBar.setText("");}
		});
		return goButton;
	}
	
	/**
	 * Clears Launch.autoGo before clicking so the automatic start fires only once; doClick runs
	 * the Go handler on the calling thread.
	 */
	public void checkAndAutoGo(){
		if(Launch.autoGo){
			Launch.autoGo = false;
			getGoButton().doClick();
		}
	}
	
	/**
	 * Switches to the running state, turns the size and depth fields into run parameters, and
	 * starts the worker threads. Any non-numeric field aborts through the catch block before a
	 * thread starts and returns the window to idle.
	 */
	public void doRun(){
		try{
			// Cleared first so the option handlers start reverting user changes while the run is
			// being set up.
			firstRun = false;
			maxSizeField.setEditable(false);
			minSize.setEditable(false);
			jDepth.setEditable(false);
			if(sysTray != null){
				// Tray update checks stay off until resetRunStatus turns them back on.
				sysTray.setCheckForUpdates(false);
			}
			// Reconciles the file list with the displayed folders before the list is copied and
			// handed to the worker threads.
			cleanUpFolderList();
			log.setText("Warming Up...");
			// A blank minimum is rewritten as "0", so it parses to no lower limit instead of
			// failing.
			if(minSize.getText().trim().equals("")){
				minSize.setText("0");
			}
			// Converts megabytes to bytes; for example "10" becomes 10 * 1024 * 1024 = 10485760.
			Zombie.minSize = Long.parseLong(minSize.getText())*1024L*1024L;
			Zombie.myMax = null;
			// A blank maximum field turns the maximum limit off and unchecks its box, so
			// Zombie.myMax stays null.
			if(maxSizeField.getText().trim().equals("")){
				maxSize = false;
				maxSizeCheck.setSelected(false);
			}
			if(maxSize){
				// Stores the number from the field as a Long; a non-numeric entry throws
				// NumberFormatException, which the catch below handles.
				Zombie.myMax = new Long(maxSizeField.getText());
			}
			//Remember manually added folders
			Zombie.manuallyAdded = new ArrayList<File>(Zombie.foldersToExtract);
			zthread = new ZombieThread(this);
			// Zombie.manuallyAdded was copied just above, before a FolderThread can extend
			// foldersToExtract with the subfolders it finds.
			if(searchMoreFolders){
				int myDepth;
				// A blank depth becomes -1, which the field's help text describes as unlimited.
				if(jDepth.getText().equals("")){
					myDepth = -1;
				}
				else{
					 myDepth = Integer.parseInt(jDepth.getText());
					 // A negative depth is made positive and written back; for example "-3"
					 // becomes 3.
					 if(myDepth < 0){
						 myDepth = -myDepth;
						 jDepth.setText(Integer.toString(myDepth));
					}
				}
				Debug.println("Calling");
				// The FolderThread receives the ZombieThread rather than it being started here,
				// and the true flag differs from the scan button's false.
				Thread t = new Thread(new FolderThread(this, Zombie.foldersToExtract, myDepth, zthread, true), "taldevo");
				t.start();
			}
			else{
				Debug.println("Calling");
				// Without subfolder search, the ZombieThread is started directly on a thread named
				// "taldevo".
				Thread t = new Thread(zthread, "taldevo");
				t.start();
			}
			Debug.println("Startext");
			goButton.setText("Pause After File");
			jContentPane.updateUI();
		}
		catch(NumberFormatException e1){
			// Setting firstRun to true before resetRunStatus keeps that method from overwriting
			// this error with the finished message or calling Debug.upload.
			log.setText("Error: Size/Depth fields must be numerical values");
			firstRun = true;
			resetRunStatus();
		}
	}
	
	/**
	 * Opens a multi-select directory chooser and appends each chosen folder not already listed to
	 * both Zombie.foldersToExtract and the display model. It does nothing during a run.
	 */
	private JButton getAddFoldersButton() {
		if(addFoldersButton == null) {
			addFoldersButton = new JButton();
			addFoldersButton.setBounds(new Rectangle(315, 7, 114, 30));
			addFoldersButton.setText("Add Folders");
			addFoldersButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						JFileChooser fc;
						// The chooser opens in the working directory the first time and at the
						// last chosen folder's parent after that.
						if(lastChosen == null){
							fc = new JFileChooser(new File(System.getProperty("user.dir")));
						}
						else{
							fc = new JFileChooser(lastChosen);
						}
						fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						fc.setMultiSelectionEnabled(true);
						int returnVal = fc.showOpenDialog(TaldeVoGUI.this);
						if(returnVal == JFileChooser.APPROVE_OPTION){
							// The file list is synced with the display first, so the duplicate
							// check below compares against what the user sees.
							cleanUpFolderList();
							File[] file = fc.getSelectedFiles();
							// Remembers the parent of the last selected folder; an approved
							// selection contains at least one folder here.
							lastChosen = file[file.length-1].getParentFile();
							for(int i=0; i<file.length; i++){
								if(file[i].isDirectory()){
									boolean exist = false;
									// Duplicates are found by exact path string, so a selected
									// folder already in the list is skipped.
									for(int j=0; j<Zombie.foldersToExtract.size(); j++){
										if(Zombie.foldersToExtract.get(j).getPath().equals(file[i].getPath())){
											exist = true;
										}
									}
									if(!exist){
										Zombie.foldersToExtract.add(file[i]);
										Zombie.folderList.addElement(file[i].getPath());
									}
								}
							}
						}
					}
				}
			});
			addFoldersButton.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Select and add folders to be scanned for archives to extract");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return addFoldersButton;
	}
	
	/**
	 * Starts at "10", read as megabytes by doRun and the scan button.
	 */
	private JTextField getMinSize() {
		if(minSize == null) {
			minSize = new JTextField();
			minSize.setBounds(new Rectangle(209, 172, 47, 25));
			minSize.setText("10");
			minSize.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("No archives smaller than the entered amount will be extracted (Leave blank extract all sizes)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return minSize;
	}
	
	/**
	 * Item listener pattern shared by several checkboxes: while idle a click toggles the flag, and
	 * during a run the box is reset to the flag's value. That reset fires one more event, which
	 * takes the same branch and changes nothing.
	 */
	private JCheckBox getDeleteOnExtract() {
		if(deleteOnExtract == null) {
			deleteOnExtract = new JCheckBox();
			deleteOnExtract.setBounds(new Rectangle(81, 77, 21, 19));
			deleteOnExtract.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(firstRun){
						Zombie.deleteFiles = !Zombie.deleteFiles;
					}
					else{
						deleteOnExtract.setSelected(Zombie.deleteFiles);
					}
				}
			});
			deleteOnExtract.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When enabled, archive files will be deleted after their files are extracted.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return deleteOnExtract;
	}
	
	private JCheckBox getExtractSubFoldersCheckBox() {
		if(extractSubFoldersCheckBox == null) {
			extractSubFoldersCheckBox = new JCheckBox();
			extractSubFoldersCheckBox.setBounds(new Rectangle(81, 114, 19, 22));
			extractSubFoldersCheckBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(firstRun){
						// Turning subfolder extraction off also unchecks and clears the 2+ option,
						// since that option has effect only with subfolders.
						if(Zombie.subFolders){
							multiArchiveSub.setSelected(false);
							Zombie.twoOrMore = false;
						}
						Zombie.subFolders = !Zombie.subFolders;
					}
					else{
						extractSubFoldersCheckBox.setSelected(Zombie.subFolders);
					}
				}
			});
			extractSubFoldersCheckBox.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Enable to extract each archive to a seperate folder");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return extractSubFoldersCheckBox;
	}
	
	/**
	 * Creates typeList, the model that restoreDefaultTypesToAdd, setTypesToAdd and the extension
	 * buttons all change.
	 */
	private JList getExtensionsList() {
		if(extensionsList == null) {
			typeList = new DefaultListModel();
			extensionsList = new JList(typeList);
			// Single selection matters because Remove Extension works on only one selected value.
			extensionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			extensionsList.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("If delete is enabled, files with same name as the archive and these extensions will also be deleted in addition to the archive.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return extensionsList;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getDefaultTypesToAdd(){
		return defaultTypesToAdd;
	}
	/**
	 * Builds the defaults and the blocked suffixes. For each i from 0 to 99 it adds the .r, .s and
	 * .0 forms; i = 5 gives .r05, .s05 and .005, and i = 42 gives .r42, .s42 and .042. Together
	 * with .rar, rarTypes ends up with 301 entries. It appends to rarTypes rather than replacing
	 * it, and it is called once, from getContentPane.
	 */
	private void setDefaultTypesToAdd(){
		defaultTypesToAdd = new ArrayList<String>();
		defaultTypesToAdd.add(".sfv");
		defaultTypesToAdd.add(".par");
		defaultTypesToAdd.add(".par2");
		
		rarTypes.add(".rar");
		
		for(int i=0; i<100; i++){
			if(i<10){
				rarTypes.add(".r0"+i);
				rarTypes.add(".s0"+i);	//RAR continuation can be also be .s's
				rarTypes.add(".00"+i);	//HJSplit
			}
			else{
				rarTypes.add(".r"+i);
				rarTypes.add(".s"+i);
				rarTypes.add(".0"+i);
			}
		}
	}
	
	/**
	 * The display and Zombie.typesToAdd are both reset, one with literal strings and the other by
	 * copying defaultTypesToAdd; both hold the same three extensions. typeList must already exist.
	 */
	private void restoreDefaultTypesToAdd(){
		Debug.println("Resetting types list");
		typeList.removeAllElements();
		typeList.addElement(".sfv");
		typeList.addElement(".par");
		typeList.addElement(".par2");
		Zombie.typesToAdd = new ArrayList<String>();
		Zombie.typesToAdd.addAll(defaultTypesToAdd);
	}
	
	public Tray getSysTray(){
		return sysTray;
	}
	
	public boolean getPrechecksState(){
		if(sysTray != null){
			return sysTray.getPrechecksState();
		}
		return true;
	}
	
	/**
	 * Adds the typed extension to both lists while idle, adding a leading dot if missing; for
	 * example "nfo" becomes ".nfo".
	 */
	private JButton getAddExtensions() {
		if(addExtensions == null) {
			addExtensions = new JButton();
			addExtensions.setBounds(new Rectangle(140, 9, 163, 23));
			addExtensions.setText("Add Extension");
			addExtensions.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						String toAdd = extensionAddField.getText().trim();
						// An empty field makes charAt(0) throw StringIndexOutOfBoundsException,
						// which the catch turns into a no-op.
						try{
							if(toAdd.charAt(0) != '.'){
								toAdd = "."+toAdd;
							}
							//See if it already exists, if not add
							boolean exist = false;
							// An extension is refused if it is already listed or is one of the
							// archive suffixes; for example ".r05" is never added. The field is
							// cleared only when something is added.
							if(Zombie.typesToAdd.contains(toAdd) || rarTypes.contains(toAdd)){exist = true;}
							if(exist==false){
								Zombie.typesToAdd.add(toAdd);
								typeList.addElement(toAdd);
								extensionAddField.setText("");
							}
						}
						catch(StringIndexOutOfBoundsException e1){}
					}
				}
			});
			addExtensions.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("If delete is enabled, files with same name as the archive and these extensions will also be deleted in addition to the archive.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return addExtensions;
	}
	
	private JTextField getExtensionAddField() {
		if(extensionAddField == null) {
			extensionAddField = new JTextField();
			extensionAddField.setBounds(new Rectangle(78, 8, 58, 23));
			extensionAddField.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("If delete is enabled, files with same name as the archive and these extensions will also be deleted in addition to the archive.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return extensionAddField;
	}
	
	/**
	 * While idle, removes every selected folder from both the file list and the display model.
	 */
	private JButton getRemoveArchive() {
		if(removeArchive == null) {
			removeArchive = new JButton();
			removeArchive.setBounds(new Rectangle(433, 7, 127, 31));
			removeArchive.setText("Remove Folder");
			removeArchive.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						// Removing the selected element from the model changes the selection, so
						// the loop runs until nothing is selected.
						while(getJList().getSelectedValue() != null){
							for(int i=0; i<Zombie.foldersToExtract.size(); i++){
								if(Zombie.foldersToExtract.get(i).getPath().equals(getJList().getSelectedValue())){
									Zombie.foldersToExtract.remove(i);
								}
							}
							Zombie.folderList.removeElement(getJList().getSelectedValue());
						}
					}
				}
			});
			removeArchive.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Remove the folder (selected below) from the list to be extracted/searched for archives.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return removeArchive;
	}
	
	/**
	 * While idle, removes the single selected extension from Zombie.typesToAdd and from the
	 * display model.
	 */
	private JButton getRemoveExtension() {
		if(removeExtension == null) {
			removeExtension = new JButton();
			removeExtension.setBounds(new Rectangle(81, 39, 219, 29));
			removeExtension.setText("Remove Extension");
			removeExtension.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						if(getExtensionsList().getSelectedValue() != null){
							for(int i=0; i<Zombie.typesToAdd.size(); i++){
								if(Zombie.typesToAdd.get(i).equals(getExtensionsList().getSelectedValue())){
									Zombie.typesToAdd.remove(i);
								}
							}
						}
						typeList.removeElement(getExtensionsList().getSelectedValue());
					}
				}
			});
			removeExtension.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("If delete is enabled, files with same name as the archive and these extensions will also be deleted in addition to the archive.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return removeExtension;
	}
	
	/**
	 * Package-visible, so other classes in the package can reach the quit button.
	 */
	JButton getQuit() {
		if(quit == null) {
			quit = new JButton();
			quit.setBounds(new Rectangle(967, 4, 60, 36));
			quit.setText("Quit");
			quit.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// During an extraction, quitting goes through a ConfirmQuitPanel; otherwise
					// the JVM exits at once.
					if(isExtracting){
						new ConfirmQuitPanel(TaldeVoGUI.this);
					}
					else{
						System.exit(0);
					}
				}
			});
			quit.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Close TaldeVo");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return quit;
	}
	
	/**
	 * Because log is static, a second window reuses the same label created here.
	 */
	private JLabel getLog() {
		if(log == null) { 
			log = new JLabel();
			log.setBounds(new Rectangle(8, 555, 1020, 25));
			log.setText("");
		}
		return log;
	}
	
	/**
	 * Uses the same toggle-or-revert pattern, backing the flag that decides in doRun whether a
	 * FolderThread scans subfolders first.
	 */
	private JCheckBox getFoldersFromFolder() {
		if(foldersFromFolder == null) {
			foldersFromFolder = new JCheckBox();
			foldersFromFolder.setBounds(new Rectangle(567, 11, 22, 22));
			foldersFromFolder.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(firstRun){
						searchMoreFolders = !searchMoreFolders;
					}
					else{
						foldersFromFolder.setSelected(searchMoreFolders);
					}
				}
			});
			foldersFromFolder.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When selected, subfolders of the folders added below will be scanned for archives to extract.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return foldersFromFolder;
	}
	
	/**
	 * Uses the same toggle-or-revert pattern for maxSize; doRun also clears it when the field is
	 * blank.
	 */
	private JCheckBox getMaxSizeCheck() {
		if(maxSizeCheck == null) {
			maxSizeCheck = new JCheckBox();
			maxSizeCheck.setBounds(new Rectangle(80, 203, 22, 17));
			maxSizeCheck.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(firstRun){
						maxSize = !maxSize;
					}
					else{
						maxSizeCheck.setSelected(maxSize);
					}
				}
			});
			maxSizeCheck.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("No archives larger than the entered amount will be extracted (Leave blank extract all sizes)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return maxSizeCheck;
	}
	
	private JTextField getMaxSizeField() {
		if(maxSizeField == null) {
			maxSizeField = new JTextField();
			maxSizeField.setBounds(new Rectangle(159, 202, 56, 21));
			maxSizeField.setText("25");
			maxSizeField.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("No archives larger than the entered amount will be extracted (Leave blank extract all sizes)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return maxSizeField;
	}
	
	/**
	 * Unlike the other checkboxes, this listener always resyncs the box to Zombie.twoOrMore after
	 * the click.
	 */
	private JCheckBox getMultiArchiveSub() {
		if(multiArchiveSub == null) {
			multiArchiveSub = new JCheckBox();
			multiArchiveSub.setBounds(new Rectangle(82, 144, 19, 19));
			multiArchiveSub.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Toggles only while idle and with subfolder extraction on; for example, with
					// subFolders false a click leaves twoOrMore unchanged and the next line
					// unchecks the box again.
					if(firstRun && Zombie.subFolders){
						Zombie.twoOrMore= !Zombie.twoOrMore;
					}
					multiArchiveSub.setSelected(Zombie.twoOrMore);
				}
			});
			multiArchiveSub.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When enabled, archives will only be extracted to seperate folders if there are multiple archives in a folder");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return multiArchiveSub;
	}
	/**
	 * Does nothing when idle.
	 */
	public void stopZombie(){
		if(!firstRun){
			// Unchecking Monitor runs its listener, which may call resetRunStatus if no extraction
			// is in progress; the next line then pins monitor to false before the worker is told
			// to stop.
			Monitor.setSelected(false);
			monitor = false;
			zthread.stopZombie();
		}
	}

	/**
	 * One button toggles the custom path: with none set it picks a folder, and with one set it
	 * clears it, relabelling itself each time. It does nothing during a run.
	 */
	private JButton getCustomExtractToFolder() {
		if(customExtractToFolder == null) {
			customExtractToFolder = new JButton();
			customExtractToFolder.setBounds(new Rectangle(79, 260, 227, 28));
			customExtractToFolder.setText("Set Custom Extract Path");
			customExtractToFolder.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						if(Zombie.customPath.equals("")){
							JFileChooser fc;
							if(lastChosen == null){
								fc = new JFileChooser(new File(System.getProperty("user.dir")));
							}
							else{
								fc = new JFileChooser(lastChosen);
							}
							fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							fc.setMultiSelectionEnabled(true);
							int returnVal = fc.showOpenDialog(TaldeVoGUI.this);
							if(returnVal == JFileChooser.APPROVE_OPTION){
								// Multi-select is enabled, but only getSelectedFile is read, so
								// one folder is used.
								File selected = fc.getSelectedFile();
								if(!selected.exists()){
									new FatalError("Invalid Path Specified", "The path you selected does not exist.", "Custom extract path was not set.", false, TaldeVoGUI.this);
								}
								else{
									Zombie.customPath = fc.getSelectedFile().getPath();
									log.setText("Custom Path Set To: "+Zombie.customPath);
									//Rename to remove custom
									customExtractToFolder.setText("Remove Custom Path");
									jContentPane.updateUI();
								}
							}
						}
						else{
							Zombie.customPath = "";
							customExtractToFolder.setText("Set Custom Extract Path");
							log.setText("Custom Path Removed.");
							jContentPane.updateUI();
						}
					}
				}
			});
			customExtractToFolder.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("By default, archives will extract to the directory they exist in. Using this button, you may define a common directory to extract all archives.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return customExtractToFolder;
	}
	
	/**
	 * Creates the folder JList and its shared model the first time it is called.
	 */
	private JScrollPane getFolderScrollPane() {
		if(folderScrollPane == null) {
			folderScrollPane = new JScrollPane();
			folderScrollPane.setBounds(new Rectangle(317, 44, 708, 507));
			folderScrollPane.setViewportView(getJList());
		}
		return folderScrollPane;
	}
	
	/**
	 * Calling this is what creates typeList, through getExtensionsList.
	 */
	private JScrollPane getExtensionsPane() {
		if(extensionsPane == null) {
			extensionsPane = new JScrollPane();
			extensionsPane.setBounds(new Rectangle(7, 6, 67, 378));
			extensionsPane.setViewportView(getExtensionsList());
		}
		return extensionsPane;
	}
	
	/**
	 * Starts blank, which doRun and the scan button read as -1 for unlimited depth.
	 */
	private JTextField getJDepth() {
		if(jDepth == null) {
			jDepth = new JTextField();
			jDepth.setBounds(new Rectangle(682, 11, 41, 21));
			jDepth.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Specify the maximum 'depth' into which subfolders will be searched, blank is unlimited");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return jDepth;
	}
	
	/**
	 * The editable combo box both selects stored profiles and names new ones, because a typed name
	 * becomes the selected item.
	 */
	private JComboBox getJSettings() {
		if(jSettings == null) {
			jSettings = new JComboBox();
			jSettings.setBounds(new Rectangle(80, 291, 221, 21));
			jSettings.setEditable(true);
			jSettings.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if(firstRun){
						// A typed name with no stored profile still becomes loadedProfile without
						// restoring anything, which lets Save Settings create a profile under that
						// name.
						if(!jSettings.getSelectedItem().equals(loadedProfile)){
							loadedProfile = (String) jSettings.getSelectedItem();
							Debug.println("Profile Changed To: "+loadedProfile);
							for(int i=0; i<settings.size(); i++){
								if(settings.get(i).getProfileName().equals(loadedProfile)){
									settings.get(i).restoreSettings();
									return;
								}
							}
						}
					}
					else{
						// During a run the selection snaps back to the loaded profile; while
						// loadedProfile is null, as during Delete Profile, the listener changes
						// nothing.
						if(loadedProfile != null){
							jSettings.setSelectedItem(loadedProfile);
						}
					}
				}
			});
			jSettings.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Use the drop-down menu to load a previously saved profile / Type a desired name here and press Save to save a new profile");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return jSettings;
	}
	
	/**
	 * While idle, builds a Settings snapshot from the current flags and fields under the loaded
	 * profile name. It either replaces the stored profile with that name or adds a new one.
	 */
	private JButton getSaveSettings() {
		if(saveSettings == null) {
			saveSettings = new JButton();
			saveSettings.setBounds(new Rectangle(79, 315, 114, 28));
			saveSettings.setText("Save Settings");
			saveSettings.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						boolean saved = false;
						String userDir = System.getProperty("user.dir");
						File sfile = new File(userDir+File.separator+"settings.zom");
						for(int i=0; i<settings.size(); i++){
							// Matching is by name; the replacement is appended to the end of the
							// list, so a saved profile moves to the last position.
							if(loadedProfile.equals(settings.get(i).getProfileName())){
								saved = true;
								settings.remove(i);
								settings.add(new Settings(TaldeVoGUI.this, loadedProfile, searchMoreFolders, Zombie.deleteFiles, Zombie.subFolders, maxSize, Zombie.twoOrMore, Zombie.customPath, Zombie.foldersToExtract, Zombie.typesToAdd, minSize.getText(), maxSizeField.getText(), jDepth.getText(), Zombie.overwrite, monitor, getNotificationState(), getPrechecksState()));
								//Write
								settings.get(0).exportSettings(sfile, false);
								// After a replacement, the whole file is rewritten from the list:
								// index 0 is exported with false and every later entry with true.
								for(int j=1; j<settings.size(); j++){
									settings.get(j).exportSettings(sfile, true);
								}
							}
						}
						//Add
						if(!saved){
							// A new profile is appended to the list and exported with true by
							// itself, and its name is added to the combo box.
							settings.add(new Settings(TaldeVoGUI.this, loadedProfile, searchMoreFolders, Zombie.deleteFiles, Zombie.subFolders, maxSize, Zombie.twoOrMore, Zombie.customPath, Zombie.foldersToExtract, Zombie.typesToAdd, minSize.getText(), maxSizeField.getText(), jDepth.getText(), Zombie.overwrite, monitor, getNotificationState(), getPrechecksState()));
							settings.get(settings.size()-1).exportSettings(sfile, true);
							jSettings.addItem(loadedProfile);
						}
					}
				}
			});
			saveSettings.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Type a desired name above (or select existing profile to overwrite) and press save to save settings to a profile.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return saveSettings;
	}
	
	/**
	 * Removes the selected profile, rewrites settings.zom from what remains, and then reloads the
	 * combo box and settings from the file.
	 */
	private JButton getDeleteProfile() {
		if(deleteProfile == null) {
			deleteProfile = new JButton();
			deleteProfile.setBounds(new Rectangle(198, 315, 112, 28));
			deleteProfile.setText("Delete Profile");
			deleteProfile.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						// Setting firstRun to false makes the combo listener take its revert
						// branch while items are cleared; with loadedProfile set to null, that
						// branch does nothing.
						firstRun = false;
						String userDir = System.getProperty("user.dir");
						File sfile = new File(userDir+File.separator+"settings.zom");
						String selected = (String) jSettings.getSelectedItem();
						Debug.println("Attempting to remove: "+selected);
						for(int i=0; i<settings.size(); i++){
							// Every stored profile with the selected name is removed from the
							// list.
							if(selected.equals(settings.get(i).getProfileName())){
								settings.remove(i);
								Debug.println("Removed from settings list.");
							}
						}
						//If empty restore default
						if(settings.isEmpty()){
							// If no profiles remain, the built-in default profile is created and
							// restored, so the file is never rewritten from an empty list.
							restoreDefaultTypesToAdd();
							Settings defaults = new Settings(TaldeVoGUI.this, "Default Profile", false, true, false, false, false, "", new ArrayList<File>(), Zombie.typesToAdd, "10", "25", "", true, false, true, true);
							settings.add(defaults);
							defaults.restoreSettings();
						}
						//Write
						settings.get(0).exportSettings(sfile, false);
						// Index 0 is exported with false and each later profile with true, as in
						// Save Settings.
						for(int j=1; j<settings.size(); j++){
							settings.get(j).exportSettings(sfile, true);
						}
						loadedProfile = null;
						//Remove from drop down menu
						jSettings.removeAllItems();
						// The list is emptied and firstRun restored before the reload, so
						// loadSettingsFile rebuilds everything from the file and its combo events
						// find no stale profile.
						settings = new ArrayList<Settings>();
						firstRun = true;
						loadSettingsFile();
					}
				}
			});
			deleteProfile.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Select a profile above and click here to delete the profile.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return deleteProfile;
	}
	
	/**
	 * This box uses an ActionListener, so it reacts to clicks but not to setSelected; that is why
	 * setOverwrite and getContentPane set Zombie.overwrite directly.
	 */
	private JCheckBox getOverWriteCheckBox() {
		if(overWriteCheckBox == null) {
			overWriteCheckBox = new JCheckBox();
			overWriteCheckBox.setBounds(new Rectangle(80, 233, 17, 19));
			overWriteCheckBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(firstRun){
						Zombie.overwrite = !Zombie.overwrite;
					}
					else{
						overWriteCheckBox.setSelected(Zombie.overwrite);
					}
				}
			});
			overWriteCheckBox.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("When enabled, all files on disk with the same name as those in archive will be overwritten. When disabled, they will not be extracted.");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return overWriteCheckBox;
	}
	
	/**
	 * Unlike the other options, Monitor can change during a run because its listener does not
	 * check firstRun.
	 */
	private JCheckBox getMonitor() {
		if(Monitor == null) {
			Monitor = new JCheckBox();
			Monitor.setBounds(new Rectangle(207, 233, 19, 18));
			Monitor.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Toggles the flag on every selection change and then syncs the box to it.
					monitor = !monitor;
					Monitor.setSelected(monitor);
					// Unchecking it while a run is active but nothing is being extracted ends the
					// run through resetRunStatus.
					if(!monitor && !firstRun && !isExtracting){
						resetRunStatus();
					}
				}
			});
			Monitor.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Occasionally check the added directories for new archives and extract them");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return Monitor;
	}
	
	/**
	 * Marks the window as updating, creates the update thread and hands it to a WaitPanel instead
	 * of starting it here. It returns the toReturn list from the CheckForUpdatesThread at the
	 * moment this method returns.
	 */
	public ArrayList<String> checkForUpdates(){
		updating = true;
		CheckForUpdatesThread cfut = new CheckForUpdatesThread(this);
		Thread theThread = new Thread(cfut, "taldevo-getupdates");
		new WaitPanel(this, theThread);
		
		return cfut.toReturn;
	}
	
	public void setUpdating(boolean b){
		updating = b;
	}
	
	public boolean success(){
		return success;
	}
	
	/**
	 * A false result disposes the window and opens a FatalError, the only failure path here for a
	 * download that is required.
	 */
	public void setSuccess(boolean b){
		success = b;
		if(!b){
			dispose();
			new FatalError("Fatal Error", "TaldeVo was unable to download a needed library and must now close.", "Servers may be down, please try again later.", true, this);
		}
	}

	/**
	 * Scans subfolders for review without starting extraction, using the same depth rules as
	 * doRun. It runs in a WaitPanel with no ZombieThread and the false flag.
	 */
	private JButton getScanButton() {
		if (scanButton == null) {
			scanButton = new JButton();
			scanButton.setBounds(new Rectangle(843, 7, 116, 29));
			scanButton.setText("Scan Subdirs");
			scanButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Megabytes are converted to bytes as in doRun, but a blank field is not first
					// rewritten as "0" here.
					Zombie.minSize = Long.parseLong(minSize.getText())*1024L*1024L;
					if(maxSize){
						Zombie.myMax = new Long(maxSizeField.getText());
					}
					int myDepth;
					if(jDepth.getText().equals("")){
						myDepth = -1;
					}
					else{
						 myDepth = Integer.parseInt(jDepth.getText());
						 if(myDepth < 0){
							 myDepth = -myDepth;
							 jDepth.setText(Integer.toString(myDepth));
						}
					}
					// Passes null for the ZombieThread, so the FolderThread here is not handed any
					// extraction worker.
					new WaitPanel(TaldeVoGUI.this, new Thread(new FolderThread(TaldeVoGUI.this, Zombie.foldersToExtract, myDepth, null, false), "taldevo"));
				}
			});
			scanButton.addMouseListener(new java.awt.event.MouseListener() {
				public void mouseClicked(MouseEvent event) {}
				public void mousePressed(MouseEvent event) {}
				public void mouseReleased(MouseEvent event) {}
				public void mouseEntered(MouseEvent event) {
					helpBar.setText("Click to scan subdirs and add folders to the list to allow you to review contents. (Done automatically when clicking Go)");
				}
				public void mouseExited(MouseEvent event) {helpBar.setText("");}
			});
		}
		return scanButton;
	}
}
