// Part of the stand-in for the app's servers (see StubServer): the current quotes, from the
// "ratings" block of server-data.json, an array of {id, type, name, currentValue, datumValue}
// (type is the quote's category, datumValue the reference price of the day). The one place where
// the game looks up prices; as ratings.public it answers getRating, the quote the order form shows.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quotes implements Service {
	private final StubServer server;

	Quotes(StubServer server) {
		this.server = server;
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		switch (method) {
			case "getRating": {
				JSONObject quote = get(server.data, params.optInt("companyType"), params.optInt("companyIds"));
				if (quote == null) {
					throw new RpcError(-203, "no such quote");
				}
				double current = quote.getDouble("currentValue"), datum = quote.optDouble("datumValue", current);
				String name = quote.getString("name");
				return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", quote.getInt("id"))
						.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("name", name).put("shortName", name)
						.put("longName", name).put("sector", "").put("segment", "").put("kind", "").put("market", "").put("unit", "PLN")
						.put("currentValue", current).put("datumValue", datum).put("changePoint", current - datum)
						.put("changePercent", (current - datum) / datum * 100)));
			}
			default:
				throw StubServer.noMethod(method);
		}
	}

	/** The quote with this category and id, or null. */
	public static JSONObject get(JSONObject data, int type, int id) {
		JSONArray quotes = data.optJSONArray("ratings");
		for (int i = 0; quotes != null && i < quotes.length(); i++) {
			JSONObject quote = quotes.optJSONObject(i);
			if (quote != null && quote.optInt("type") == type && quote.optInt("id") == id) {
				return quote;
			}
		}
		return null;
	}

	/** Moves a quote's current price, as the market does (tests call this). */
	public static void setPrice(JSONObject data, int type, int id, double price) throws Exception {
		get(data, type, id).put("currentValue", price);
	}
}
