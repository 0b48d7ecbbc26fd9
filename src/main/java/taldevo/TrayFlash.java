/*
 * On a background thread, the tray icon switches between a fully transparent 16x16 image and the
 * normal icon six times. Each phase lasts 400 ms, about 4.8 seconds in all.
 */
package taldevo;

import java.awt.image.BufferedImage;

/**
 * Flashes the tray icon for a few seconds.
 */
public class TrayFlash
{
	private static final int FLASHES = 6;
	private Tray tray;
	private Thread flasher = null;

	public TrayFlash(Tray tray)
	{
		this.tray = tray;
	}

	public void startFlash()
	{
		// A call while a flash is still running is ignored, so two flashes never overlap.
		if(flasher != null && flasher.isAlive())
		{
			return;
		}
		flasher = new Thread(new Runnable() {
			public void run()
			{
				BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
				try
				{
					for(int i = 0; i < FLASHES; i++)
					{
						tray.trayIcon.setImage(blank);
						Thread.sleep(400);
						tray.trayIcon.setImage(tray.icon);
						Thread.sleep(400);
					}
				}
				catch(InterruptedException e)
				{
					// An interrupt mid-flash puts the normal icon back so it is not left blank.
					tray.trayIcon.setImage(tray.icon);
				}
			}
		}, "taldevo-flash");
		flasher.start();
	}
}
