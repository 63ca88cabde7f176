// Part of the stand-in for the app's servers (see StubServer): ratings.misc, the quote headers,
// the watchlists and the realtime mode of each user.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

public class RatingsMiscService implements Service {
	private final StubServer server;

	RatingsMiscService(StubServer server) {
		this.server = server;
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		Accounts.User user = server.user(params);
		switch (method) {
			case "checkOnline":
				return new JSONObject().put("onlineAccess", user.onlineAccess).put("online", user.online);
			case "setRatingsMode":
				user.online = user.onlineAccess && params.optInt("mode") == 1;
				return user.online == (params.optInt("mode") == 1);
			default:
				throw StubServer.noMethod(method);
		}
	}
}
