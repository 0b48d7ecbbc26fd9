package taldevo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Accepts the files of one archive set: filename is the set's name without its volume suffix, and
 * the files are filename plus .rar, .partN.rar, .rNN, .sNN or .NNN, and, given types, filename
 * plus each of those extensions.
 */
public class PartOfArchiveFilter implements FileFilter
{
	private static final String VOLUME = "(?i)\\.(part[0-9]+\\.rar|rar|[rs][0-9]{2}|[0-9]{3})";
	public String filename;
	private ArrayList<String> types;

	public PartOfArchiveFilter(String name)
	{
		this(name, null);
	}

	public PartOfArchiveFilter(String name, ArrayList<String> types)
	{
		this.types = types;
		filename = name.replaceFirst(VOLUME + "$", "");
		if(filename.equals(name) && name.lastIndexOf(".") > 0)
		{
			filename = name.substring(0, name.lastIndexOf("."));
		}
	}

	public boolean accept(File f)
	{
		String name = f.getName();
		if(f.isDirectory() || !name.startsWith(filename))
		{
			return false;
		}
		String rest = name.substring(filename.length());
		if(rest.matches(VOLUME))
		{
			return true;
		}
		if(types != null)
		{
			for(int i = 0; i < types.size(); i++)
			{
				if(rest.equalsIgnoreCase(types.get(i)))
				{
					return true;
				}
			}
		}
		return false;
	}
}
