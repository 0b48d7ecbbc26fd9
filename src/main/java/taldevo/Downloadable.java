package taldevo;

/**
 * What the update check reports to.
 */
public interface Downloadable
{
	public String getVersion();

	public void setUpdating(boolean b);

	public void setSuccess(boolean b);
}
