package taldevo;

import java.io.File;
import java.util.ArrayList;

/**
 * Adds the subfolders of the given folders, down to depth levels (-1: no limit), that hold
 * archives within the size limits to the folder list, then, when extract is true, starts zthread.
 */
public class FolderThread implements Runnable
{
	private TaldeVoGUI gui;
	private ArrayList<File> folders;
	private int depth;
	private ZombieThread zthread;
	private boolean extract;

	public FolderThread(TaldeVoGUI gui, ArrayList<File> folders, int depth, ZombieThread zthread, boolean extract)
	{
		this.gui = gui;
		// a copy, since the list handed in is the one that grows
		this.folders = new ArrayList<File>(folders);
		this.depth = depth;
		this.zthread = zthread;
		this.extract = extract;
	}

	public void run()
	{
		for(int i = 0; i < folders.size(); i++)
		{
			search(folders.get(i), depth);
		}
		if(extract)
		{
			zthread.searchDepth = depth;
			new Thread(zthread, "taldevo").start();
		}
	}

	private void search(File dir, int levels)
	{
		if(levels == 0)
		{
			return;
		}
		ArrayList<File> subs = Zombie.getFoldersFromFolder(dir);
		for(int i = 0; i < subs.size(); i++)
		{
			File sub = subs.get(i);
			if(!Zombie.foldersToExtract.contains(sub) && Zombie.getFiles(sub).size() > 0)
			{
				Debug.println("Found archives in: " + sub.getPath());
				Zombie.foldersToExtract.add(sub);
				Zombie.folderList.addElement(sub.getPath());
			}
			search(sub, levels - 1);
		}
	}
}
