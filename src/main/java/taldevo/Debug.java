package taldevo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Prints to standard output and keeps the text, which upload() sends by HTTP POST to the address
 * in the system property taldevo.debug.
 */
public class Debug
{
	private static StringBuffer text = new StringBuffer();

	public static void print(String s)
	{
		System.out.print(s);
		text.append(s);
	}

	public static void println(String s)
	{
		print(s + "\n");
	}

	/**
	 * With no address set nothing is sent. A failed upload is printed, never thrown. The kept text
	 * is dropped either way.
	 */
	public static void upload()
	{
		String address = System.getProperty("taldevo.debug");
		byte[] data = text.toString().getBytes();
		text = new StringBuffer();
		if(address == null || address.equals(""))
		{
			return;
		}
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/plain");
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.close();
			System.out.println("Debug upload: " + con.getResponseCode());
			con.disconnect();
		}
		catch(IOException e)
		{
			System.out.println("Debug upload failed: " + e);
		}
	}
}
