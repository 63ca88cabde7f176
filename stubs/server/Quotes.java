// Part of the stand-in for the app's servers (see StubServer): the current quotes, from the
// "ratings" block of server-data.json, objects {id, type, name, currentValue, datumValue} (type is
// the quote's category, datumValue the reference price of the day) wherever the block holds them.
// The one place where the game looks up prices; as ratings.public it answers getRating, the quote
// the order form shows.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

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

	/** The quote with this category and id: the first object in the "ratings" block that has both. */
	public static JSONObject get(JSONObject data, int type, int id) {
		List<Object> queue = new ArrayList<Object>();
		queue.add(data.opt("ratings"));
		while (!queue.isEmpty()) {
			Object next = queue.remove(0);
			if (next instanceof JSONObject) {
				JSONObject object = (JSONObject) next;
				if (object.optInt("type", -1) == type && object.optInt("id", -1) == id) {
					return object;
				}
				for (Iterator<String> keys = object.keys(); keys.hasNext();) {
					queue.add(object.opt(keys.next()));
				}
			} else if (next instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) next).length(); i++) {
					queue.add(((JSONArray) next).opt(i));
				}
			}
		}
		return null;
	}

	/** Moves a quote's current price, as the market does (tests call this). */
	public static void setPrice(JSONObject data, int type, int id, double price) throws Exception {
		get(data, type, id).put("currentValue", price);
	}
}
