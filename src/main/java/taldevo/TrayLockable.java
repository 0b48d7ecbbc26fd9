/*
 * Declares lock switches for the tray menu and its extraction log item.
 */
package taldevo;

public interface TrayLockable
{
	public void setTrayLock(boolean b);

	public void setExtractLogLock(boolean b);
}
