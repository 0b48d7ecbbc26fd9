package taldevo;

/**
 * Runs one Zombie over the folder list. While Monitor is ticked and the run was not stopped, it
 * waits after each pass and passes over the folders again.
 */
public class ZombieThread implements Runnable
{
	// how long to wait between monitoring passes
	public static long MONITOR_INTERVAL = 30000L;
	// set by FolderThread when Search Subdirs is on, so that each monitoring pass scans again
	public Integer searchDepth = null;
	private TaldeVoGUI gui;
	private Zombie zombie;

	public ZombieThread(TaldeVoGUI gui)
	{
		this.gui = gui;
		zombie = new Zombie(gui);
	}

	public void run()
	{
		while(true)
		{
			gui.isExtracting = true;
			zombie.extractFolderList();
			gui.isExtracting = false;
			if(!gui.monitor)
			{
				break;
			}
			gui.isMonitoring = true;
			if(!gui.monitoringMessageShown)
			{
				gui.monitoringMessageShown = true;
				TaldeVoGUI.log.setText("Monitoring the folders for new archives...");
				gui.showNotification("Monitoring", "Monitoring the folders for new archives");
			}
			long end = System.currentTimeMillis() + MONITOR_INTERVAL;
			while(gui.monitor && System.currentTimeMillis() < end)
			{
				try
				{
					Thread.sleep(200);
				}
				catch(InterruptedException e)
				{
					break;
				}
			}
			gui.isMonitoring = false;
			if(!gui.monitor)
			{
				break;
			}
			if(searchDepth != null)
			{
				new FolderThread(gui, Zombie.manuallyAdded, searchDepth.intValue(), null, false).run();
			}
		}
		// Unticking Monitor while idle has already reset the run.
		if(gui.isRunning())
		{
			gui.resetRunStatus();
		}
	}

	public boolean pauseZombie()
	{
		return zombie.pauseZombie();
	}

	public void stopZombie()
	{
		zombie.stopZombie();
	}
}
