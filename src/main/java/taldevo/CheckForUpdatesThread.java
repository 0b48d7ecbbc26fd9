package taldevo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the update list, one version a line with the newest first, from the address in the
 * system property taldevo.updates. With no address set there is nothing to ask.
 */
public class CheckForUpdatesThread implements Runnable
{
	public ArrayList<String> toReturn = new ArrayList<String>();
	private Downloadable owner;

	public CheckForUpdatesThread(Downloadable owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		String address = System.getProperty("taldevo.updates");
		if(address != null && !address.equals(""))
		{
			try
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(new URL(address).openStream()));
				String s = br.readLine();
				while(s != null)
				{
					if(!s.trim().equals(""))
					{
						toReturn.add(s.trim());
					}
					s = br.readLine();
				}
				br.close();
			}
			catch(IOException e)
			{
				Debug.println("Update check failed: " + e);
				owner.setSuccess(false);
				return;
			}
			if(!toReturn.isEmpty() && !toReturn.get(0).equals(owner.getVersion()))
			{
				TaldeVoGUI.log.setText("TaldeVo " + toReturn.get(0) + " is available.");
			}
		}
		owner.setUpdating(false);
	}
}
