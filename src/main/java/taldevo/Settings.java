/*
 * Holds one profile's options, built either from values the GUI supplies or by scanning a settings
 * file for that profile's block. restoreSettings pushes the held values into the GUI's controls.
 * exportSettings writes them as key=value lines that the reading constructor parses back. Blocks
 * of other profiles in the same file are skipped, so one file can hold several profiles.
 */
package taldevo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * One profile. In settings.zom a profile is a block that begins with the line profile=NAME, then a
 * key=value line per value, one folder= line per folder and one type= line per type.
 */
public class Settings
{
	private TaldeVoGUI gui;
	private String profileName;
	/**
	 * These defaults stand for any key missing from the block: notifications and prechecks start
	 * true, the rest false or empty.
	 */
	private boolean searchMoreFolders = false;
	private boolean deleteFiles = false;
	private boolean subFolders = false;
	private boolean maxSize = false;
	private boolean twoOrMore = false;
	private String customPath = "";
	/**
	 * The lists belong to this object; the first constructor copies the caller's elements in, so
	 * later changes to the caller's lists don't reach here.
	 */
	private ArrayList<File> folders = new ArrayList<File>();
	private ArrayList<String> types = new ArrayList<String>();
	/**
	 * Sizes and depth are kept as the raw text of their fields; nothing here checks that they are
	 * numbers.
	 */
	private String minSize = "";
	private String maxSizeField = "";
	private String depth = "";
	private boolean overwrite = false;
	private boolean monitor = false;
	private boolean notifications = true;
	private boolean prechecks = true;

	public Settings(TaldeVoGUI gui, String profileName, boolean searchMoreFolders, boolean deleteFiles,
			boolean subFolders, boolean maxSize, boolean twoOrMore, String customPath, ArrayList<File> folders,
			ArrayList<String> types, String minSize, String maxSizeField, String depth, boolean overwrite,
			boolean monitor, boolean notifications, boolean prechecks)
	{
		this.gui = gui;
		this.profileName = profileName;
		this.searchMoreFolders = searchMoreFolders;
		this.deleteFiles = deleteFiles;
		this.subFolders = subFolders;
		this.maxSize = maxSize;
		this.twoOrMore = twoOrMore;
		this.customPath = customPath;
		this.folders.addAll(folders);
		this.types.addAll(types);
		this.minSize = minSize;
		this.maxSizeField = maxSizeField;
		this.depth = depth;
		this.overwrite = overwrite;
		this.monitor = monitor;
		this.notifications = notifications;
		this.prechecks = prechecks;
	}

	/**
	 * Reads the block of profileName from settingsFile.
	 */
	public Settings(TaldeVoGUI gui, File settingsFile, String profileName)
	{
		this.gui = gui;
		this.profileName = profileName;
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(settingsFile));
			// True only between a profile= line naming this profile and the next profile= line;
			// every line outside that span is ignored.
			boolean inBlock = false;
			String s = br.readLine();
			while(s != null)
			{
				// Splits at the first '=', so a value may itself hold '='. For example,
				// customPath=C:\a=b keeps C:\a=b. eq > 0 also skips lines that have no key.
				int eq = s.indexOf("=");
				if(eq > 0)
				{
					String key = s.substring(0, eq);
					String value = s.substring(eq + 1);
					if(key.equals("profile"))
					{
						// A second block with the same name switches reading back on: its folders
						// and types are added to the earlier ones, and its other values override
						// them.
						inBlock = value.equals(profileName);
					}
					else if(inBlock)
					{
						setValue(key, value);
					}
				}
				s = br.readLine();
			}
			br.close();
		}
		catch(IOException e)
		{
			// A missing or unreadable file is logged, not thrown, leaving the defaults for every
			// value not yet read.
			Debug.println("Could not read profile " + profileName + ": " + e);
		}
	}

	private void setValue(String key, String value)
	{
		// For the boolean keys any value other than exactly true, such as True or yes, reads as
		// false. An unknown key falls through every branch and is dropped.
		boolean b = value.equals("true");
		if(key.equals("searchMoreFolders"))
			searchMoreFolders = b;
		else if(key.equals("deleteFiles"))
			deleteFiles = b;
		else if(key.equals("subFolders"))
			subFolders = b;
		else if(key.equals("maxSize"))
			maxSize = b;
		else if(key.equals("twoOrMore"))
			twoOrMore = b;
		else if(key.equals("customPath"))
			customPath = value;
		else if(key.equals("folder"))
			folders.add(new File(value));
		else if(key.equals("type"))
			types.add(value);
		else if(key.equals("minSize"))
			minSize = value;
		else if(key.equals("maxSizeField"))
			maxSizeField = value;
		else if(key.equals("depth"))
			depth = value;
		else if(key.equals("overwrite"))
			overwrite = b;
		else if(key.equals("monitor"))
			monitor = b;
		else if(key.equals("notifications"))
			notifications = b;
		else if(key.equals("prechecks"))
			prechecks = b;
	}

	public String getProfileName()
	{
		return profileName;
	}

	/**
	 * Each value goes to its own GUI setter; subFolders travels together with twoOrMore, and
	 * maxSize with its size text.
	 */
	public void restoreSettings()
	{
		gui.setSearchMoreFolders(searchMoreFolders);
		gui.setDeleteFiles(deleteFiles);
		gui.setSubFolders(subFolders, twoOrMore);
		gui.setMaxSize(maxSize, maxSizeField);
		gui.setMinSize(minSize);
		gui.setCustomPath(customPath);
		gui.setFoldersToExtract(folders);
		gui.setTypesToAdd(types);
		gui.setJDepth(depth);
		gui.setOverwrite(overwrite);
		gui.setMonitor(monitor);
		gui.setNotificationState(notifications);
		gui.setPrechecksState(prechecks);
	}

	/**
	 * Writes this profile's block; append false starts the file anew.
	 */
	public void exportSettings(File settingsFile, boolean append)
	{
		try
		{
			// With append false the file is truncated first, so each profile after the first must
			// be written with append true to keep the earlier blocks.
			PrintWriter pw = new PrintWriter(new FileWriter(settingsFile, append));
			pw.println("profile=" + profileName);
			pw.println("searchMoreFolders=" + searchMoreFolders);
			pw.println("deleteFiles=" + deleteFiles);
			pw.println("subFolders=" + subFolders);
			pw.println("maxSize=" + maxSize);
			pw.println("twoOrMore=" + twoOrMore);
			pw.println("customPath=" + customPath);
			pw.println("minSize=" + minSize);
			pw.println("maxSizeField=" + maxSizeField);
			pw.println("depth=" + depth);
			pw.println("overwrite=" + overwrite);
			pw.println("monitor=" + monitor);
			pw.println("notifications=" + notifications);
			pw.println("prechecks=" + prechecks);
			// One line per folder and per type, because setValue appends on each folder= and type=
			// line; reading rebuilds the lists in the same order.
			for(int i = 0; i < folders.size(); i++)
			{
				pw.println("folder=" + folders.get(i).getPath());
			}
			for(int i = 0; i < types.size(); i++)
			{
				pw.println("type=" + types.get(i));
			}
			pw.close();
		}
		catch(IOException e)
		{
			// A write failure is logged, not thrown.
			Debug.println("Could not save profile " + profileName + ": " + e);
		}
	}
}
