/*
 * Stand-in for the maker's update and debug server, which can't be had here. It is not part of
 * TaldeVo: a small server on 127.0.0.1 that serves the update list (updates.txt beside this file,
 * one version a line, newest first) at /updates.txt and takes the debug uploads that TaldeVo POSTs
 * to /debug, printing each and appending it to debug.log in the working folder.
 * Start, from the project folder: java stubs/UpdateServer.java [port]   (port 8642 when none is given)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer
{
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		final File list = new File("stubs/updates.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/updates.txt", (HttpExchange ex) -> {
			byte[] body = Files.readAllBytes(list.toPath());
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/debug", (HttpExchange ex) -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			System.out.println("--- debug upload, " + body.length + " bytes ---");
			System.out.println(new String(body));
			OutputStream log = new FileOutputStream("debug.log", true);
			log.write(body);
			log.close();
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		System.out.println("Update and debug stand-in on http://127.0.0.1:" + port + "/");
	}
}
