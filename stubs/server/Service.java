// Part of the stand-in for the app's servers (see StubServer): one JSON-RPC endpoint.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

public interface Service {
	/** Answers one call; the result is put in the response as it is. */
	Object call(String method, JSONObject params, HttpExchange exchange) throws Exception;
}
