// Stand-in for the app's anthem download server: serves the placeholder anthem files over HTTP on this machine.
package anthemserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AnthemServer {

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/anthems/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/anthems/".length());
			File file = new File(folder, name);
			boolean ok = "GET".equals(exchange.getRequestMethod()) && !name.isEmpty()
					&& !name.contains("/") && !name.contains("..") && file.isFile();
			byte[] body = ok ? Files.readAllBytes(file.toPath()) : "Not found\n".getBytes("UTF-8");
			send(exchange, ok ? 200 : 404, body);
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File folder = new File(args.length > 1 ? args[1] : "stubs/anthems");
		start(port, folder);
		System.out.println("Anthem server listening on http://127.0.0.1:" + port + "/anthems/ serving " + folder.getAbsolutePath());
	}
}
