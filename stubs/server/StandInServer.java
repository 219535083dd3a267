package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's API, crash report and download servers, which can't be had here: an HTTP
 * server on a free loopback port.
 * - GET /files/NAME serves the file NAME of the folder it was given.
 * - POST /api/ACTION answers {ACTION: {results: ...}}, the results being the object posted under
 *   ACTION; a body without it gets 400.
 * - POST /crash keeps the report posted, in crashReports.
 * Anything else gets 404. Each request's URI and body are kept in requests.
 */
public class StandInServer {
	private final HttpServer server;
	private final File files;
	public final List<String> crashReports = new CopyOnWriteArrayList<String>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public StandInServer(File files) throws IOException {
		this.files = files;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (Exception e) {
					reply(exchange, 500, e.toString().getBytes("UTF-8"));
				}
			}
		});
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		requests.add(exchange.getRequestURI() + " " + body);
		if (path.startsWith("/files/")) {
			File file = new File(files, path.substring("/files/".length()));
			if (file.isFile()) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
				return;
			}
		} else if (path.startsWith("/api/")) {
			String action = path.substring("/api/".length());
			JSONObject posted = new JSONObject(body).optJSONObject(action);
			if (posted == null) {
				reply(exchange, 400, "no such action in the body".getBytes("UTF-8"));
				return;
			}
			JSONObject result = new JSONObject().put(action, new JSONObject().put("results", posted));
			reply(exchange, 200, result.toString().getBytes("UTF-8"));
			return;
		} else if (path.equals("/crash")) {
			crashReports.add(body);
			reply(exchange, 200, "{}".getBytes("UTF-8"));
			return;
		}
		reply(exchange, 404, "not found".getBytes("UTF-8"));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
