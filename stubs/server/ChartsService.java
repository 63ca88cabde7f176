// Part of the stand-in for the app's servers (see StubServer): charts.public, the periods a quote
// has charts of and each chart's values and profile, computed by Quotes.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartsService implements Service {
	private final Quotes quotes;

	ChartsService(StubServer server) {
		this.quotes = new Quotes(server);
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		// chartId names the quote's category, companies the quote.
		JSONObject quote = quotes.quote(params.get("chartId"), params.get("companies"));
		List<String> kinds = quotes.kinds(quote);
		switch (method) {
			case "getChartKinds":
				return new JSONObject().put("data", new JSONArray(kinds));
			case "getValues": {
				String kind = params.getString("kindId");
				if (!kinds.contains(kind)) {
					throw new RpcError(-32602, "no chart " + kind);
				}
				JSONArray all = quotes.values(quote, kind);
				// At most pointsLimit values: every n-th one, the last always kept.
				int limit = Math.max(2, params.optInt("pointsLimit", all.length()));
				int step = (all.length() + limit - 1) / limit;
				JSONArray values = new JSONArray();
				for (int i = (all.length() - 1) % step; i < all.length(); i += step) {
					values.put(all.get(i));
				}
				return new JSONObject().put("data", new JSONObject().put("chartId", quote.getInt("id")).put("inKindId", kind)
						.put("unit", quote.getString("unit")).put("precision", quote.getInt("precision")).put("values", values)
						.put("profiles", new JSONArray().put(quotes.profile(quote, kind, values))));
			}
			default:
				throw StubServer.noMethod(method);
		}
	}
}
