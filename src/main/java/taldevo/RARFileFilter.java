package taldevo;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the first volume of each archive: *.rar, except *.partN.rar where N is not 1, and *.000
 * and *.001.
 */
public class RARFileFilter implements FileFilter
{
	public boolean accept(File f)
	{
		if(f.isDirectory())
		{
			return false;
		}
		String name = f.getName().toLowerCase();
		if(name.matches(".*\\.part[0-9]+\\.rar"))
		{
			return name.matches(".*\\.part0*1\\.rar");
		}
		return name.endsWith(".rar") || name.endsWith(".000") || name.endsWith(".001");
	}
}
