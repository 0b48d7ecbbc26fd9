/*
 * Finds RAR archives in a queue of folders, extracts them and reports each step to the GUI's log.
 * extractFolderList walks the static foldersToExtract list and hands each existing folder that is
 * not banlisted to extractFolder. extractFolder picks archives through getFiles and passes each
 * one to unrar. unrar runs the archivesMissing pre-checks, then unpacks entry by entry on a joined
 * Extract thread. All archives of a folder share folderSuccess: if it stays true the folder leaves
 * folderList, otherwise it goes on the banlist. pauseZombie and stopZombie flip volatile flags
 * that the extraction loop polls, so they must be called from a thread other than the one
 * extracting.
 */
package taldevo;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.awt.Color;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class Zombie
{
	/**
	 * Holds the thread running the current entry's Extract. It is replaced for every entry and
	 * joined before the next one starts.
	 */
	private Thread extractThread = null;

	/**
	 * Reset to false per archive in unrar and checked after each entry's thread is joined. A true
	 * value ends that archive's entry loop and makes it count as a failure.
	 */
	public static boolean corrupt = false;
	/**
	 * Set to true when a folder with archives begins, and cleared by any failing unrar call or by
	 * a stop. It then decides between removing the folder from the list and banning it.
	 */
	private boolean folderSuccess;
	/**
	 * Flipped by pauseZombie and spun on by extractFolder. It is volatile so the spinning thread
	 * sees the change.
	 */
	private volatile boolean paused;
	/**
	 * Set by stopZombie and not cleared anywhere in this class, so a stopped instance stays
	 * stopped.
	 */
	private volatile boolean stopReq;
	/**
	 * Set whenever unrar is entered, even if the pre-checks then block extraction.
	 * extractFolderList resets it per pass and uses it to decide whether to announce completion.
	 */
	public boolean extractedSomething = false;
	public static ArrayList<File> foldersToExtract = new ArrayList(); //basically our queue
	/**
	 * Together with myMax, forms the size bounds that getFiles passes to FileSizeFilter. myMax may
	 * be null.
	 */
	public static long minSize = 0L;
	public static Long myMax = null;
	public static boolean deleteFiles = true;
	public static boolean subFolders = false;
	/**
	 * When true, it overrides subFolders: a folder's archives go into subfolders only if getFiles
	 * returned two or more of them.
	 */
	public static boolean twoOrMore = false;
	/**
	 * Extensions, dot included and compared against lowercase names. archivesMissing skips parts
	 * with these extensions, and deleteFiles passes the list to PartOfArchiveFilter.
	 */
	public static ArrayList<String> typesToAdd = new ArrayList();
	public static DefaultListModel folderList;
	/**
	 * Folders listed here stay in folderList even when they hold no archives. The list starts null
	 * and must be assigned before extractFolder runs.
	 */
	public static ArrayList<File> manuallyAdded;
	/**
	 * An empty string means extract next to the archive. Any other value sends every archive to
	 * this path.
	 */
	public static String customPath = "";
	/**
	 * When false, entries whose target already exists are skipped without marking the archive
	 * failed.
	 */
	public static boolean overwrite = true;
	/**
	 * Rebuilt by unrar for each archive before it calls archivesMissing, which lists sibling parts
	 * with it. That makes the order of those two calls matter.
	 */
	private PartOfArchiveFilter myFilter = null;
	private SimpleAttributeSet blackText = new SimpleAttributeSet();
	private SimpleAttributeSet redText = new SimpleAttributeSet();
	private SimpleAttributeSet greenText = new SimpleAttributeSet();
	/**
	 * Set true in the constructor and never changed in this class. It enables the part-size
	 * comparison and the still-downloading check.
	 */
	private boolean checkFishy;
	/**
	 * Full path of the entry being unpacked right now, or null between entries. stopZombie uses it
	 * to find the partial file to delete.
	 */
	public String extractAttempted = null;
	//the GUI is given so it can update the log
	private TaldeVoGUI gui;

	/**
	 * Builds the three text colours used for log lines and starts unpaused, not stopped, with
	 * pre-check size tests enabled.
	 */
	public Zombie(TaldeVoGUI gui)
	{
		this.gui = gui;
		blackText.addAttribute(StyleConstants.ColorConstants.Foreground, Color.BLACK);
		redText.addAttribute(StyleConstants.ColorConstants.Foreground, Color.RED);
		greenText.addAttribute(StyleConstants.ColorConstants.Foreground, Color.GREEN);
		paused = false;
		stopReq = false;
		checkFishy = true;
	}

	/**
	 * Toggles the pause state and returns the new value: the first call pauses, the second
	 * resumes.
	 */
	public boolean pauseZombie()
	{
		paused = !paused;
		Debug.println("i tried paused: " + paused);
		return paused;
	}

	/**
	 * Only the direct subdirectories of dir are returned, with no recursion. A dir that is not a
	 * directory, or that cannot be read, gives an empty list.
	 */
	public static ArrayList<File> getFoldersFromFolder(File dir)
	{
		ArrayList<File> folders = new ArrayList();
		Debug.println("**** LISTING : " + dir.getPath());
		if(dir.isDirectory())
		{
			File[] allDirs = dir.listFiles();
			for(int i = 0; allDirs != null && i < allDirs.length; i++)
			{
				Debug.println(allDirs[i].getPath());
				if(allDirs[i].isDirectory())
				{
					folders.add(allDirs[i]);
				}
			}
		}
		return folders;
	}

	/**
	 * Processes the queue by index without removing entries. Folders that no longer exist are
	 * logged in red, and banlisted paths are passed over without any message.
	 */
	public void extractFolderList()
	{
		extractedSomething = false;
		// stopReq is tested before each folder, so a stop raised mid-folder takes effect once
		// extractFolder returns.
		for(int i = 0; i < foldersToExtract.size() && !stopReq; i++)
		{
			if(!foldersToExtract.get(i).exists())
			{
				try
				{
					gui.fullLog.insertString(gui.fullLog.getLength(), foldersToExtract.get(i).getPath()
							+ " does not exist, therefore can not be indexed or extracted.\n", redText);
				}
				catch(BadLocationException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if(!gui.banlist.contains(foldersToExtract.get(i).getPath()))
				{
					extractFolder(i, foldersToExtract.get(i));
					gui.getContentPane().updateUI();
				}
			}
		}
		// In monitor mode, a pass that found nothing to extract stays silent. Without monitoring,
		// the finished message is always shown.
		if(extractedSomething || !gui.monitor)
		{
			gui.monitoringMessageShown = false;
			gui.showNotification("Finished", "All operations finished");
			TaldeVoGUI.log.setText("All operations finished");
			try
			{
				gui.fullLog.insertString(gui.fullLog.getLength(), "All operations finished\n", blackText);
			}
			catch(BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		// A stop also switches monitoring off, so the GUI does not start another pass.
		if(stopReq)
		{
			gui.monitor = false;
			try
			{
				gui.fullLog.insertString(gui.fullLog.getLength(), "Stopped successfully.\n", blackText);
			}
			catch(BadLocationException e)
			{
				e.printStackTrace();
			}
			TaldeVoGUI.log.setText("Stopped successfully.");
		}

	}

	/**
	 * Collects the folder's archives with getFiles. A folder with none is dropped from folderList
	 * unless it was added by hand. Otherwise each archive is unpacked in turn, and the shared
	 * folderSuccess decides the folder's fate afterwards.
	 */
	public void extractFolder(int folderNum, File myDir)
	{

		ArrayList<File> toEx = getFiles(myDir);

		if(toEx.size() == 0 && !manuallyAdded.contains(myDir))
		{
			try
			{
				folderList.removeElement(myDir.getPath());
			}
			catch(ArrayIndexOutOfBoundsException e4)
			{
				//no entry existed so it doesn't matter
			}
		}
		else
		{
			// A manually added folder with no archives reaches here and is left untouched, so it
			// stays listed.
			if(toEx.size() > 0)
			{
				folderSuccess = true;
				boolean pauseMessage = false;
				for(int i = 0; i < toEx.size(); i++)
				{

					// While paused this loop spins in place, and it turns once more after a resume to
					// announce it. A stop request during the pause marks the folder failed, so it ends
					// up in the banlist.
					while(paused || pauseMessage)
					{
						if(stopReq)
						{
							folderSuccess = false;
							break;
						}

						if(!pauseMessage)
						{
							pauseMessage = true;
							TaldeVoGUI.log.setText("TaldeVo Was Paused");
							gui.showNotification("TaldeVo Was Paused");
							try
							{
								gui.fullLog.insertString(gui.fullLog.getLength(), "TaldeVo was paused\n", blackText);
							}
							catch(BadLocationException e)
							{
								e.printStackTrace();
							}
							if(gui.trayFlasher != null)
								gui.trayFlasher.startFlash();
						}
						if(!paused)
						{
							pauseMessage = false;
							TaldeVoGUI.log.setText("TaldeVo was Resumed");
							gui.showNotification("TaldeVo was Resumed");
							try
							{
								gui.fullLog.insertString(gui.fullLog.getLength(), "TaldeVo was resumed\n", blackText);
							}
							catch(BadLocationException e1)
							{
								e1.printStackTrace();
							}
						}
					}
					// A stop, paused or not, leaves the rest of the folder unextracted and failed.
					if(stopReq)
					{
						folderSuccess = false;
						break;
					}
					pauseMessage = false;
					try
					{
						gui.fullLog.insertString(gui.fullLog.getLength(),
								"Opening: " + toEx.get(i).getAbsolutePath() + "\n", blackText);
					}
					catch(BadLocationException e)
					{
						e.printStackTrace();
					}
					TaldeVoGUI.log.setText("Opening: " + toEx.get(i).getAbsolutePath());
					// Example: with twoOrMore on, a folder holding one archive extracts straight
					// into the folder. A folder holding three archives gives each its own
					// subfolder named after the filter's filename. The count is taken after
					// getFiles' filtering.
					if(twoOrMore)
					{
						if(toEx.size() >= 2)
						{
							unrar(toEx.get(i).getAbsolutePath(), myDir.getAbsolutePath(), true);
						}
						else
						{
							unrar(toEx.get(i).getAbsolutePath(), myDir.getAbsolutePath(), false);
						}
					}
					else
					{
						unrar(toEx.get(i).getAbsolutePath(), myDir.getAbsolutePath(), subFolders);
					}
				}
				// A single failing archive bans the whole folder, even though earlier archives in
				// it may already have been extracted and deleted.
				if(folderSuccess)
				{
					folderList.removeElement(myDir.getPath());
				}
				else
				{
					gui.banlist.add(myDir.getPath());
				}
			}

		}
	}

	// deletes every part of the archive that base belongs to
	private void deleteFiles(File base)
	{
		File dir = base.getParentFile();
		File[] myFiles = dir.listFiles(new PartOfArchiveFilter(base.getName(), typesToAdd));

		for(int i = 0; i < myFiles.length; i++)
		{
			try
			{
				int fullLen = gui.fullLog.getLength();
				Debug.println(fullLen + "");
				String fname = myFiles[i].getName();
				Debug.println(fname);
				gui.fullLog.insertString(fullLen, fname + " was deleted.\n", blackText);

			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
				System.err.println("* * * * * * * * *\nCaught the above exception.\n* * * * * * * * *");
			}
			catch(BadLocationException e)
			{
				e.printStackTrace();
			}
			TaldeVoGUI.log.setText(myFiles[i].getName() + " was deleted.");
			myFiles[i].delete();
		}
	}

	/**
	 * Returns true when a part appears absent, mis-sized or still growing, which blocks
	 * extraction. Returns false at once when the GUI's pre-checks are off. For every sibling part
	 * except the base and typesToAdd types, it derives the previous part's name and checks that
	 * file. A missing predecessor replaces the current slot and i steps back, so the search walks
	 * on down the chain. Example: part03 present and part02 missing logs part02, then tests
	 * part01.
	 */
	private boolean archivesMissing(File base)
	{
		if(!gui.getPrechecksState())
			return false;
		Debug.println("Searching for missing archives of base: " + base.getName());
		boolean missing = false;
		long baseSize = base.length();
		File dir = base.getParentFile();
		File[] myFiles = dir.listFiles(myFilter);
		// fileStrings starts as every listed path. Each predecessor found is removed by exact
		// string match, so what remains is the files no other part points back to: the final parts
		// plus the skipped ones.
		ArrayList<File> theFiles = new ArrayList(Arrays.asList(myFiles));
		ArrayList<String> fileStrings = new ArrayList();
		DecimalFormat d3 = new DecimalFormat("000");
		DecimalFormat d2 = new DecimalFormat("00");
		for(int i = 0; i < theFiles.size(); i++)
		{
			fileStrings.add(theFiles.get(i).getPath());
		}

		for(int i = 0; i < theFiles.size(); i++)
		{
			String name = theFiles.get(i).getName();
			// Lowercased extension with its dot, e.g. ".rar", ".r05" or ".001".
			String ext = name.substring(name.lastIndexOf(".")).toLowerCase();
			if(!typesToAdd.contains(ext) && !base.getName().equals(theFiles.get(i).getName()))
			{
				if(ext.equals(".rar"))
				{
					String temp = name.substring(0, name.lastIndexOf(".")); //for .part/.rar
					if(temp.contains(".part"))
					{
						try
						{
							// Example: "movie.part03.rar" gives num "03" and x 3, and temp becomes
							// "movie.part". A two-digit num uses d2, so the expected predecessor
							// is "movie.part02.rar". A three-digit num would give "part002", and a
							// single digit uses y as is.
							String num = temp.substring(temp.lastIndexOf(".part") + 5);
							int x = Integer.valueOf(num); // current
							temp = temp.substring(0, temp.lastIndexOf(".part") + 5); //base
							int y = x - 1;
							String tempFileString = "";
							if(num.length() == 3)
								tempFileString = theFiles.get(i).getParent() + File.separator + temp + d3.format(y)
										+ ".rar";
							else if(num.length() == 2)
								tempFileString = theFiles.get(i).getParent() + File.separator + temp + d2.format(y)
										+ ".rar";
							else
								tempFileString = theFiles.get(i).getParent() + File.separator + temp + y + ".rar";
							Debug.println("Searching for: " + tempFileString);
							File tempFile = new File(tempFileString);
							if(tempFile.exists())
							{
								Debug.println(tempFile.getName() + " exists.");
								fileStrings.remove(tempFileString);
								if(checkFishy)
								{
									// Every existing predecessor must be as long as the base.
									// Example: a 100 MB base and a 95 MB part02 flag part02 as
									// malformed.
									if(tempFile.length() != baseSize)
									{
										Debug.println("Size " + tempFile.length() + " does not match base size "
												+ baseSize);
										try
										{
											missing = true;
											gui.fullLog.insertString(gui.fullLog.getLength(),
													"Pre-Extraction Checks: " + tempFile.getName()
															+ " has a malformed length.\n",
													redText);

										}
										catch(BadLocationException e)
										{
											e.printStackTrace();
										}
									}
								}
							}
							else
							{
								try
								{
									gui.fullLog.insertString(gui.fullLog.getLength(),
											"Pre-Extraction Checks: " + tempFile.getName()
													+ " does not exist!\n",
											redText);

								}
								catch(BadLocationException e)
								{
									e.printStackTrace();
								}
								Debug.println(tempFile.getName() + " does not exist!");
								theFiles.set(i, tempFile);
								i--;
								missing = true;
							}
						}
						catch(NumberFormatException e)
						{
							Debug.println(name + " in numberformatexception shouldnt happen.");
						}
					}

				}
				else if(ext.contains(".r") || ext.contains(".s")) //rar
				{

					//rar but ends in number format
					String add = "";
					if(ext.contains(".r"))
					{
						add = ".r";
					}
					if(ext.contains(".s"))
					{
						add = ".s";
					}
					String temp = name.substring(0, name.lastIndexOf("."));
					int x = Integer.valueOf(ext.substring(2));
					String tempFileString = "";
					// ".r00" points back to the ".rar" base. Example: "movie.r00" expects
					// "movie.rar", and "movie.r05" expects "movie.r04" through d2.
					if(x == 0)
					{ // check .rar
						tempFileString = theFiles.get(i).getParent() + File.separator + temp + ".rar";
					}
					else
					{
						int y = x - 1;
						tempFileString = theFiles.get(i).getParent() + File.separator + temp + add + d2.format(y);
					}

					File tempFile = new File(tempFileString);
					if(tempFile.exists())
					{
						Debug.println(tempFile.getName() + " exists.");
						fileStrings.remove(tempFileString);
						if(checkFishy)
						{
							if(tempFile.length() != baseSize)
							{
								Debug.println("Size " + tempFile.length() + " does not match base size " + baseSize);
								try
								{
									missing = true;
									gui.fullLog.insertString(gui.fullLog.getLength(),
											"Pre-Extraction Checks: " + tempFile.getName()
													+ " has a malformed length.\n",
											redText);

								}
								catch(BadLocationException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					else
					{
						try
						{
							gui.fullLog.insertString(gui.fullLog.getLength(),
									"Pre-Extraction Checks: " + tempFile.getName() + " does not exist!\n", redText);

						}
						catch(BadLocationException e)
						{
							e.printStackTrace();
						}
						Debug.println(tempFile.getName() + " does not exist!");
						theFiles.set(i, tempFile);
						i--;
						missing = true;
					}

				}
				else
				{

					//numbered parts: .000, .001, ...
					int x = Integer.valueOf(ext.substring(1));
					String temp = name.substring(0, name.lastIndexOf("."));
					String tempFileString = "";
					int y = x - 1;
					tempFileString = theFiles.get(i).getParent() + File.separator + temp + "." + d3.format(y);

					File tempFile = new File(tempFileString);
					if(tempFile.exists())
					{
						Debug.println(tempFile.getName() + " exists.");
						fileStrings.remove(tempFileString);
						if(checkFishy)
						{
							if(tempFile.length() != baseSize)
							{
								Debug.println("Size " + tempFile.length() + " does not match base size " + baseSize);
								try
								{
									missing = true;
									gui.fullLog.insertString(gui.fullLog.getLength(),
											"Pre-Extraction Checks: " + tempFile.getName()
													+ " has a malformed length.\n",
											redText);
									return true;
								}
								catch(BadLocationException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					else
					{
						try
						{
							gui.fullLog.insertString(gui.fullLog.getLength(),
									"Pre-Extraction Checks: " + tempFile.getName() + " does not exist!\n", redText);

						}
						catch(BadLocationException e)
						{
							e.printStackTrace();
						}
						Debug.println(tempFile.getName() + " does not exist!");
						theFiles.set(i, tempFile);
						i--;
						missing = true;
					}
				}
			}
		}

		// Each remaining final part is sampled twice, 500 ms apart. Any change in length is taken
		// as a file still being written and stops the checks with true. The progress bar shows i *
		// 100 / count, e.g. 50 for the second of four.
		if(checkFishy)
		{
			ExtractionLog.progress.setValue(0);
			for(int i = 0; i < fileStrings.size(); i++)
			{
				ExtractionLog.progress.setValue(i * 100 / fileStrings.size());
				Debug.println("Checking: " + fileStrings.get(i));
				File lastFile = new File(fileStrings.get(i));
				long fileSize = lastFile.length();
				try
				{
					Thread.sleep(500);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				if(fileSize != lastFile.length())
				{
					Debug.println("Size changed over course of 1 second!");
					try
					{
						missing = true;
						gui.fullLog.insertString(gui.fullLog.getLength(),
								"Pre-Extraction Checks: " + lastFile.getName()
										+ " appears to be changing (downloading?)\n", redText);
						return true;
					}
					catch(BadLocationException e)
					{
						e.printStackTrace();
					}

				}
			}
			ExtractionLog.progress.setValue(100);
		}

		Debug.println("archivesMissing(__) " + missing);
		return missing;
	}

	//returns files in a directory subject to user-defined file size filter
	public static ArrayList<File> getFiles(File directory)
	{
		ArrayList<File> toExtract = new ArrayList();
		if(directory.isDirectory())
		{
			FileFilter rarFilter = new RARFileFilter();
			File[] myFiles = directory.listFiles(rarFilter);
			ArrayList<String> stringFiles = new ArrayList(); //for disregarding .001 parts when .000 exists
			FileFilter sizeFilter = new FileSizeFilter(minSize, myMax);
			Debug.println("Get files from: " + directory.getPath());
			try
			{
				for(int i = 0; i < myFiles.length; i++)
				{
					if(sizeFilter.accept(myFiles[i]))
					{
						toExtract.add(myFiles[i]);
						stringFiles.add(myFiles[i].getName().toLowerCase());
					}
				}
				ArrayList<File> toRemove = new ArrayList();
				for(int i = 0; i < toExtract.size(); i++)
				{
					String name = toExtract.get(i).getName().toLowerCase();
					if(name.endsWith("001")
							&& stringFiles.contains(name.substring(0, name.length() - 3) + "000"))
					{
						toRemove.add(toExtract.get(i));
					}
				}

				for(int i = 0; i < toRemove.size(); i++)
				{
					toExtract.remove(toRemove.get(i));
				}
			}
			catch(NullPointerException e)
			{
				Debug.println("Prevented Access to: " + directory.getPath());
			}
		}
		return toExtract;

	}

	/**
	 * Unpacks one archive into customPath or the archive's own folder, optionally into a subfolder
	 * named by the filter. It returns after logging success or failure and clears folderSuccess on
	 * any failure. Parts are deleted only on full success.
	 */
	private void unrar(String file, String path, boolean subfolders)
	{
		extractedSomething = true;
		File base = new File(file);
		// Must be set before archivesMissing runs, since that method lists the sibling parts
		// through this filter.
		myFilter = new PartOfArchiveFilter(base.getName());
		String filename = myFilter.filename;
		Debug.println("TEST: " + filename);
		String myPath;

		if(customPath.equals(""))
			myPath = path;
		else
			myPath = customPath;

		// Blocked pre-checks skip the whole archive and fail the folder, as handled in the final
		// else branch.
		if(!archivesMissing(base))
		{
			if(subfolders)
			{
				if(myPath.endsWith(File.separator))
				{
					myPath = myPath + filename;
				}
				else
				{
					myPath = myPath + File.separator + filename;
				}
			}

			gui.showNotification("Extracting ", base.getName() + " to: " + myPath);
			try
			{
				gui.fullLog.insertString(gui.fullLog.getLength(), "Extracting to: " + myPath + "\n", blackText);
			}
			catch(BadLocationException e2)
			{
				e2.printStackTrace();
			}
			TaldeVoGUI.log.setText("Extracting " + base.getName() + " to: " + myPath);

			// The mkdirs result is only logged, because an existing directory also returns false.
			File destination = new File(myPath);
			Debug.println("Directory creation attempt: " + destination.getPath() + " = "
					+ destination.mkdirs());

			// If the archive cannot be opened, arch stays null. The folder is marked failed and
			// the method falls through to its end with no further log line.
			Archive arch = null;
			try
			{
				arch = new Archive(base);
			}
			catch(RarException e)
			{
				e.printStackTrace();
				folderSuccess = false;
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
				folderSuccess = false;
			}
			if(arch != null)
			{
				try
				{
					// A wholly encrypted archive is closed and abandoned before any entry is read.
					if(arch.isEncrypted())
					{
						Debug.println(base.getName() + " is encrypted and cannot extract.");
						gui.fullLog
								.insertString(gui.fullLog.getLength(),
										base.getName() + " is encrypted and cannot extract.\n", redText);
						TaldeVoGUI.log.setText(base.getName() + " is encrypted and cannot extract.");
						folderSuccess = false;
						arch.close();
						return;
					}
				}
				catch(NullPointerException e)
				{
					Debug.println(base.getName() + " - null pointer, cant extract this archive.");
					try
					{
						gui.fullLog.insertString(gui.fullLog.getLength(),
								"TaldeVo can not extract this file due to it's format.\n", redText);
						TaldeVoGUI.log.setText("TaldeVo can not extact this file due to it's format.");
					}
					catch(BadLocationException ex)
					{
						Logger.getLogger(Zombie.class.getName()).log(Level.SEVERE, null, ex);
					}
					folderSuccess = false;
					try
					{
						arch.close();
					}
					catch(IOException ex)
					{
						Logger.getLogger(Zombie.class.getName()).log(Level.SEVERE, null, ex);
					}
					return;
				}

				catch(BadLocationException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					Debug.println("error closing archive");
					e.printStackTrace();
				}
				FileHeader fh = null;
				// This is reset for each archive. Its value after the loop, with skipped, decides
				// between success, which deletes the parts, and failure, which bans the folder.
				corrupt = false;
				boolean skipped = false;
				while(true)
				{
					fh = arch.nextFileHeader();
					if(fh == null)
					{
						break;
					}
					// Encrypted entries are skipped one by one, and the rest of the archive is
					// still extracted. The archive then counts as a failure and is kept.
					if(fh.isEncrypted())
					{
						skipped = true;
						Debug.println(base.getName() + " contains encrypted file "
								+ fh.getFileNameString() + " which cannot be extracted (skipping file).");
						try
						{
							gui.fullLog.insertString(gui.fullLog.getLength(), base.getName()
									+ " contains encrypted file " + fh.getFileNameString()
									+ " and cannot be extracted (skipping file).\n", redText);
							gui.showNotification(base.getName() + " contains encrypted file", fh
									.getFileNameString() + " cannot be extracted (skipping file)", true);

						}
						catch(BadLocationException e)
						{
							e.printStackTrace();
						}
						TaldeVoGUI.log.setText(base.getName() + " contains encrypted file "
								+ fh.getFileNameString() + " and cannot be extracted (skipping file).");
						continue;
					}
					File test = null;
					if(destination.getPath().endsWith(File.separator))
					{
						// Entry names are stored with backslashes. They are converted to the
						// platform separator before being joined onto the destination.
						test = new File(destination.getPath() + fh.getFileNameString().replace('\\', File.separatorChar));
					}
					else
					{
						test = new File(destination.getPath() + File.separator + fh.getFileNameString().replace('\\', File.separatorChar));
					}
					// Entry names are joined onto destination and compared by canonical path. A
					// name such as "..\\x" that resolves outside the destination is skipped and
					// never extracted, and the archive counts as a failure.
					if(!isInsideDirectory(destination, test))
					{
						skipped = true;
						Debug.println(base.getName() + " contains file " + fh.getFileNameString()
								+ " which lies outside the destination folder (skipping file).");
						try
						{
							gui.fullLog.insertString(gui.fullLog.getLength(), base.getName()
									+ " contains file " + fh.getFileNameString()
									+ " which lies outside the destination folder (skipping file).\n", redText);
						}
						catch(BadLocationException e)
						{
							e.printStackTrace();
						}
						continue;
					}

					// Free space is measured again for every entry, so entries extracted earlier
					// are accounted for.
					long freeSpace = destination.getFreeSpace();
					if(test.isDirectory())
					{
						if(!test.exists())
						{
							Debug.println("Creating directory for " + myPath + fh.getFileNameString());
							try
							{
								gui.fullLog.insertString(gui.fullLog.getLength(), "Creating Directory: "
										+ myPath + fh.getFileNameString() + "\n", blackText);
							}
							catch(BadLocationException e1)
							{
								e1.printStackTrace();
							}
							TaldeVoGUI.log.setText("Creating Directory: " + myPath + fh.getFileNameString());
							test.mkdirs();
						}
					}
					else if(!overwrite && test.exists())
					{
						Debug.println("i won't extract that (file exists)! : " + fh.getFileNameString());
						gui.showNotification("File exists on disk ", fh.getFileNameString()
								+ " will not be extracted.", false);
						try
						{
							gui.fullLog.insertString(gui.fullLog.getLength(), "File exists on disk. "
									+ fh.getFileNameString() + " will not be extracted.\n", blackText);

						}
						catch(BadLocationException e)
						{
							e.printStackTrace();
						}
						continue;
					}
					else if(freeSpace < fh.getFullUnpackSize())
					{
						Debug.println("Not enough free space (" + freeSpace + ") to extract "
								+ fh.getFileNameString() + " (" + fh.getFullUnpackSize() + ")");
						gui.showNotification("Not enough free space to extract " + fh.getFileNameString(),
								base.getName(), true);
						try
						{
							gui.fullLog.insertString(gui.fullLog.getLength(),
									"Not enough free space to extract " + fh.getFileNameString() + ".\n",
									redText);
							corrupt = true;
							continue;
						}
						catch(BadLocationException e)
						{
							e.printStackTrace();
						}
						continue;
					}
					else
					{
						if(myPath.endsWith(File.separator))
						{
							try
							{
								gui.fullLog.insertString(gui.fullLog.getLength(), "Extracting: " + myPath
										+ fh.getFileNameString() + "\n", blackText);
							}
							catch(BadLocationException e1)
							{
								e1.printStackTrace();
							}
							TaldeVoGUI.log.setText("Extracting: " + myPath + fh.getFileNameString());
						}
						else
						{
							try
							{
								gui.fullLog.insertString(gui.fullLog.getLength(), "Extracting: " + myPath + File.separator
										+ fh.getFileNameString() + "\n", blackText);
							}
							catch(BadLocationException e1)
							{
								e1.printStackTrace();
							}
							TaldeVoGUI.log.setText("Extracting: " + myPath + File.separator + fh.getFileNameString());
						}
						// Recorded before the thread starts so that stopZombie, running on another
						// thread, can find the partial file. It is cleared once the thread has
						// been joined.
						if(myPath.endsWith(File.separator))
						{
							extractAttempted = myPath + fh.getFileNameString().replace('\\', File.separatorChar);
						}
						else
						{
							extractAttempted = myPath + File.separator + fh.getFileNameString().replace('\\', File.separatorChar);
						}
						// Cleared before each entry so that an earlier stop does not cancel this
						// one. The calling thread then blocks in join until the entry is done.
						Extract.stop = false;
						Extract extract = new Extract(fh, freeSpace, destination, arch);
						extractThread = new Thread(extract);
						extractThread.start();
						Debug.println("Waiting for extraction to complete");
						try
						{
							extractThread.join();
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
						extractAttempted = null;
						if(corrupt)
						{
							break;
						}
					}
				}
				try
				{
					arch.close();
				}
				catch(IOException e)
				{
					Debug.println("Error closing archive...");
					e.printStackTrace();
				}
				// Success requires that no entry set corrupt and none was skipped for encryption
				// or for lying outside the destination.
				if(!corrupt && !skipped)
				{
					try
					{
						gui.fullLog.insertString(gui.fullLog.getLength(), "Extraction Success: " + file + "\n",
								greenText);
					}
					catch(BadLocationException e1)
					{
						e1.printStackTrace();
					}
					TaldeVoGUI.log.setText("Extracting complete.");
					// Parts are deleted only after an extraction that ended without corrupt being
					// set or an entry being skipped.
					if(deleteFiles)
					{
						deleteFiles(new File(file));
					}
					return;
				}
				else
				{
					// mark the folder as failed so it is banned instead of removed from the list
					folderSuccess = false;
					gui.showNotification("Extraction failure", file, true);
					try
					{
						gui.fullLog.insertString(gui.fullLog.getLength(), "Extraction failure:  " + file
								+ "\n", redText);
					}
					catch(BadLocationException e1)
					{
						e1.printStackTrace();
					}
					TaldeVoGUI.log.setText("Extraction failure:  " + file);
					return;
				}
			}
		}
		else
		{
			gui.showNotification("Extraction Not Attempted", "Archives appear to be missing/invalid from:  "
					+ file, true);
			try
			{
				gui.fullLog
						.insertString(gui.fullLog.getLength(),
								"Archives appear to be missing or invalid from:  " + file
										+ "; Extraction Not Attempted.\n", redText);
			}
			catch(BadLocationException e)
			{
				e.printStackTrace();
			}
			TaldeVoGUI.log.setText("Archives appear to be missing or invalid from:  " + file
					+ "; Extraction Not Attempted.");
			folderSuccess = false;
			return;
		}

	}

	/**
	 * Compares canonical paths, so "..", "." and links are resolved first. The target counts as
	 * inside if it equals dir or starts with dir plus a separator. Example: "/a/bc" is not inside
	 * "/a/b". Any IOException is treated as outside.
	 */
	private static boolean isInsideDirectory(File dir, File f)
	{
		try
		{
			String basePath = dir.getCanonicalPath();
			String target = f.getCanonicalPath();
			if(target.equals(basePath))
				return true;
			if(!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			return target.startsWith(basePath);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * Raises the stop flag read by the folder and pause loops. If an entry is mid-extraction, it
	 * also sets Extract.stop and starts a second JVM on the same class path to run Delete on the
	 * partial file.
	 */
	public void stopZombie()
	{
		stopReq = true;
		if(extractAttempted != null)
		{
			Debug.println("Cancelling Extraction");
			File partial = new File(extractAttempted);
			// The running unpack is stopped first. The partial file is then deleted by a
			// separate JVM running Delete.
			Extract.stop = true;
			Debug.print(partial.getPath());
			// This joined string only appears in the debug line. The array below is what actually
			// runs.
			String command = "java -cp \"" + System.getProperty("java.class.path") + "\" "
					+ Delete.class.getCanonicalName() + " \"" + partial.getPath() + "\"";
			// arguments passed separately so paths with spaces stay whole
			String[] commandArgs = { "java", "-cp", System.getProperty("java.class.path"),
					Delete.class.getCanonicalName(), partial.getPath() };
			Debug.println("exec: " + command);
			try
			{
				Runtime.getRuntime().exec(commandArgs);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
