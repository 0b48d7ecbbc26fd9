package taldevo;

/**
 * Starts TaldeVo. With -autogo on the command line, a run with the loaded profile starts at once.
 */
public class Launch
{
	public static boolean autoGo = false;

	public static void main(String[] args)
	{
		for(int i = 0; i < args.length; i++)
		{
			if(args[i].equals("-autogo"))
			{
				autoGo = true;
			}
		}
		TaldeVoGUI gui = new TaldeVoGUI();
		gui.checkAndAutoGo();
	}
}
