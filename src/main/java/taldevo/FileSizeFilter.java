package taldevo;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts a file of at least minBytes and, when maxMB is not null, of at most maxMB megabytes.
 */
public class FileSizeFilter implements FileFilter
{
	private long minBytes;
	private Long maxMB;

	public FileSizeFilter(long minBytes, Long maxMB)
	{
		this.minBytes = minBytes;
		this.maxMB = maxMB;
	}

	public boolean accept(File f)
	{
		if(f.length() < minBytes)
		{
			return false;
		}
		return maxMB == null || f.length() <= maxMB.longValue() * 1024L * 1024L;
	}
}
