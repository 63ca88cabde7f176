// Part of the stand-in for the app's servers (see StubServer): ratings.public, a quote's details
// from the quotes in server-data.json ("ratings").
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingsPublicService implements Service {
	private final StubServer server;

	RatingsPublicService(StubServer server) {
		this.server = server;
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		switch (method) {
			case "getRating": {
				JSONObject quote = server.quote(params.getInt("companyIds"), params.getInt("companyType"));
				return new JSONObject().put("data", quote == null ? new JSONArray() : new JSONArray().put(quote));
			}
			default:
				throw StubServer.noMethod(method);
		}
	}
}
