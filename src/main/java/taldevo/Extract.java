package taldevo;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one entry of arch under destination. Setting stop ends the entry being written at its
 * next write. Any failure, an entry cut short among them, sets Zombie.corrupt.
 */
public class Extract implements Runnable
{
	private Archive arch;
	public static volatile boolean stop = false;
	private FileHeader fh;
	private File destination;

	public Extract(FileHeader fh, long freeSpace, File destination, Archive arch)
	{
		this.fh = fh;
		this.destination = destination;
		this.arch = arch;
	}

	public void run()
	{
		File out = new File(destination, fh.getFileNameString().replace('\\', File.separatorChar));
		try
		{
			if(fh.isDirectory())
			{
				out.mkdirs();
				return;
			}
			out.getParentFile().mkdirs();
			final long[] written = { 0 };
			OutputStream os = new FilterOutputStream(new FileOutputStream(out)) {
				public void write(byte[] b, int off, int len) throws IOException
				{
					if(stop)
					{
						throw new IOException("Extraction stopped");
					}
					out.write(b, off, len);
					written[0] += len;
				}

				public void write(int b) throws IOException
				{
					if(stop)
					{
						throw new IOException("Extraction stopped");
					}
					out.write(b);
					written[0]++;
				}
			};
			try
			{
				arch.extractFile(fh, os);
			}
			finally
			{
				os.close();
			}
			// a volume that is missing ends the entry early without an error from the library
			if(written[0] != fh.getFullUnpackSize())
			{
				throw new IOException("Only " + written[0] + " of " + fh.getFullUnpackSize() + " bytes extracted");
			}
		}
		catch(Exception e)
		{
			Debug.println("Extraction of " + fh.getFileNameString() + " failed: " + e);
			Zombie.corrupt = true;
		}
	}
}
