// Stand-in for the app's servers (the hosts under api.example and service.example, ads and
// statistics), for tests and the start command. It listens on a free port of 127.0.0.1 and routes
// each request by the host the app addressed (its Host header): JSON-RPC endpoints by method, the
// others by path. Its data is read from stubs/server-data.json; what users do is kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	/** The system property that points the app at a server (read by HttpsClient). */
	public static final String SETTING = "evsavia.server";

	public final JSONObject data;
	public final Accounts accounts = new Accounts();
	public final AdsAndStats adsAndStats = new AdsAndStats(this);
	public final VideoService video = new VideoService(this);
	public final AlertsService alerts = new AlertsService(this);
	public final GameService game = new GameService(this);
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final HttpServer http;

	/** A plain HTTP endpoint. */
	public interface Handler {
		void handle(HttpExchange exchange, String path) throws Exception;
	}

	public StubServer() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server-data.json").toPath()), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		handlers.put("auth.service.example", accounts.tokenHandler());
		handlers.put("ads.example", adsAndStats::ad);
		handlers.put("stats.example", adsAndStats::stat);
		services.put("muoedit.auth.api.example", accounts);
		services.put("muoregistration.auth.api.example", accounts);
		services.put("users.misc.api.example", accounts);
		services.put("alerts.misc.api.example", alerts);
		services.put("ratings.misc.api.example", new RatingsMiscService(this));
		services.put("ratings.public.api.example", new RatingsPublicService(this));
		services.put("charts.public.api.example", new ChartsService(this));
		handlers.put("media.example", video::media);
		handlers.put("video.ads.example", video::ads);
		handlers.put("speedtest.example", video::speedTest);
		NewsService news = new NewsService(this);
		services.put("categories.misc.api.example", news.categories);
		services.put("news.mobile.api.example", news);
		handlers.put("news.images.example", news.images);
		services.put("wallets.misc.api.example", new WalletsService(this));
		services.put("game.misc.api.example", game);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
	}

	/** Starts a server and points the app at it. */
	public static StubServer start() throws IOException {
		StubServer server = new StubServer();
		server.http.start();
		System.setProperty(SETTING, server.getUrl());
		return server;
	}

	public void stop() {
		System.clearProperty(SETTING);
		http.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** This server's address for a path of a host's handler, for files such as images that the app fetches directly. */
	public String url(String host, String path) {
		return getUrl() + "/" + host + path;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		if (host.equals("127.0.0.1")) {
			// An address made by url(host, path): the host is the path's first segment.
			host = path.replaceAll("^/([^/]*).*", "$1");
			path = path.substring(host.length() + 1);
		}
		try {
			Handler handler = handlers.get(host);
			Service service = services.get(host);
			if (handler != null) {
				handler.handle(exchange, path);
			} else if (service != null) {
				String body = read(exchange.getRequestBody());
				// A body that is not valid JSON throws here, and the catch below sends HTTP 500 as
				// plain text, unlike JSON-RPC 2.0, which answers with an error object of code
				// -32700.
				Object request = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body);
				if (request instanceof JSONArray) {
					JSONArray answers = new JSONArray();
					// An empty batch gets an empty array back, unlike JSON-RPC 2.0, which answers
					// it with a single Invalid Request error.
					for (int i = 0; i < ((JSONArray) request).length(); i++) {
						answers.put(answer(service, ((JSONArray) request).getJSONObject(i), exchange));
					}
					send(exchange, 200, "application/json; charset=utf-8", answers.toString());
				} else {
					send(exchange, 200, "application/json; charset=utf-8", answer(service, (JSONObject) request, exchange).toString());
				}
			} else {
				send(exchange, 404, "text/plain", "no such host " + host);
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private JSONObject answer(Service service, JSONObject request, HttpExchange exchange) throws Exception {
		// Every call is answered, even one without an id, unlike JSON-RPC 2.0, where such a
		// notification gets no response.
		JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
		// Params given as an array are not an object, so the call gets empty params; JSON-RPC 2.0
		// also allows positional arrays.
		JSONObject params = request.optJSONObject("params");
		try {
			// A request without a method throws JSONException and fails the whole HTTP request
			// with 500, unlike JSON-RPC 2.0's error -32600.
			Object result = service.call(request.getString("method"), params == null ? new JSONObject() : params, exchange);
			return answer.put("result", result == null ? JSONObject.NULL : result);
		} catch (RpcError e) {
			return answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
		}
	}

	/** The user whose token the call carries (param uid); an unknown token is error 32002. */
	public Accounts.User user(JSONObject params) throws RpcError {
		return accounts.byToken(params.optString("uid", null));
	}

	/** The current quote of an instrument (id, type) from the quotes in the data ("ratings"), or null. */
	public JSONObject quote(int id, int type) {
		return Quotes.get(data, type, id);
	}

	public static RpcError noMethod(String method) {
		return new RpcError(-32601, "Method not found: " + method);
	}

	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
