/*
 * Stand-in for the game's file server and the SDK's update server, which can't be had here.
 * Run: java stubs/StubServer.java PORT FOLDER
 * - serves the files under FOLDER, answering a Range request (bytes=N-M) with 206 and the rest of the file;
 * - answers GET /service/version/get_info?client_id=ID from FOLDER/ID: the highest <version>.apk there
 *   (versions compared as strings), forceUpdate "1" when FOLDER/ID/force exists;
 *   a client with no APK gets versionCode "0".
 */
package stubs;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {

	public static void main(String[] args) throws IOException {
		HttpContext context = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stand-in serving " + args[1] + " on 127.0.0.1:" + context.getServer().getAddress().getPort());
	}

	/** Starts the stand-in on 127.0.0.1 (port 0: any free port); its context takes the caller's filters. */
	public static HttpContext start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		HttpContext context = server.createContext("/", exchange -> {
			try {
				if (exchange.getRequestURI().getPath().equals("/service/version/get_info")) {
					versionInfo(exchange, folder);
				} else {
					serveFile(exchange, new File(folder, exchange.getRequestURI().getPath()));
				}
			} finally {
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return context;
	}

	private static void versionInfo(HttpExchange exchange, File folder) throws IOException {
		String clientId = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("client_id=")) {
				clientId = URLDecoder.decode(pair.substring("client_id=".length()), StandardCharsets.UTF_8);
			}
		}
		File client = new File(folder, clientId);
		String version = "0";
		String[] apks = client.list((dir, name) -> name.endsWith(".apk"));
		for (String apk : apks == null ? new String[0] : apks) {
			String candidate = apk.substring(0, apk.length() - ".apk".length());
			if (version.equals("0") || candidate.compareTo(version) > 0) {
				version = candidate;
			}
		}
		String downloadUrl = version.equals("0") ? ""
				: "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + clientId + "/" + version + ".apk";
		String forceUpdate = new File(client, "force").exists() ? "1" : "0";
		byte[] body = String.format("{\"versionCode\":\"%s\",\"downloadUrl\":\"%s\",\"forceUpdate\":\"%s\"}",
				version, downloadUrl, forceUpdate).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void serveFile(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		if (partial) {
			// Only N is parsed and M is ignored, so the reply always runs from N to the end of the
			// file, whereas HTTP range rules end it at byte M.
			start = Long.parseLong(range.substring("bytes=".length(), range.indexOf('-')));
			if (start >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		}
		exchange.sendResponseHeaders(partial ? 206 : 200, length - start == 0 ? -1 : length - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(start);
			OutputStream out = exchange.getResponseBody();
			byte[] buf = new byte[64 * 1024];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		}
	}
}
