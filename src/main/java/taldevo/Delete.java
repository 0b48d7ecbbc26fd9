package taldevo;

import java.io.File;

/**
 * Run in its own JVM by Zombie.stopZombie: deletes the half-written file named by its argument,
 * retrying while it is still held.
 */
public class Delete
{
	public static void main(String[] args)
	{
		File f = new File(args[0]);
		for(int i = 0; i < 20 && f.exists(); i++)
		{
			if(!f.delete())
			{
				try
				{
					Thread.sleep(500);
				}
				catch(InterruptedException e)
				{
					return;
				}
			}
		}
	}
}
