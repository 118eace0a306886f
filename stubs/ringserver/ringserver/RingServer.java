/*
 * Stand-in for the app's ring server. It serves the files of a folder (by default
 * stubs/ringserver/files beside it: index1.xml, a <category>.png icon per category and the
 * <category>/<file>.mp3 rings) over HTTP, answering GET and HEAD, with a single byte Range
 * ("bytes=a-b" or "bytes=a-") answered 206.
 *
 * From the command line: java -cp target/test-classes ringserver.RingServer <port> [folder]
 * (the port that res/values/servers.xml names); from tests: new RingServer(port, folder).start().
 */
package ringserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class RingServer implements HttpHandler {
	public static final File FILES = new File("stubs/ringserver/files");
	private final HttpServer server;
	private final File root;

	public RingServer(int port, File root) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public RingServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			long length = file.length(), from = 0, to = length - 1;
			int code = 200;
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				String[] parts = range.substring(6).split("-", 2);
				from = Long.parseLong(parts[0].trim());
				if (parts[1].trim().length() > 0) {
					to = Math.min(to, Long.parseLong(parts[1].trim()));
				}
				if (from > to) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				code = 206;
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + to + "/" + length);
			}
			String name = file.getName();
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
					: name.endsWith(".png") ? "image/png" : "text/xml; charset=utf-8");
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
				exchange.sendResponseHeaders(code, -1);
				return;
			}
			exchange.sendResponseHeaders(code, to - from + 1);
			RandomAccessFile in = new RandomAccessFile(file, "r");
			OutputStream out = exchange.getResponseBody();
			byte[] buffer = new byte[8192];
			in.seek(from);
			for (long left = to - from + 1; left > 0;) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				out.write(buffer, 0, n);
				left -= n;
			}
			in.close();
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File folder = args.length > 1 ? new File(args[1]) : FILES;
		new RingServer(port, folder).start();
		System.out.println("ring server on port " + port + " serving " + folder);
	}
}
