/*
 * Stand-in for the app's data server (mobileplans-co.example), which can't be had here.
 * It answers GET /apps/mobile/NAME.php with the file NAME.json of the folder it is given
 * (ver, bsnljson, bsnl2json, bsnl3json), and 404 for anything else.
 * Run by itself: java stubs/server/dataserver/DataServer.java PORT FOLDER
 * The app reaches it through the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package dataserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DataServer {

	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apps/mobile/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/apps/mobile/".length());
			Path file = folder.resolve(name.replaceAll("\\.php$", ".json"));
			byte[] body = name.matches("\\w+\\.php") && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Data server on 127.0.0.1:" + args[0] + ", serving " + args[1]);
	}
}
