// Part of the stand-in for the app's servers (see StubServer): ratings.public, a quote's details,
// order book, company news and its ESPI and EBI reports.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingsPublicService implements Service {
	private final Quotes quotes;

	RatingsPublicService(StubServer server) {
		this.quotes = new Quotes(server);
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		JSONObject quote = quotes.quote(params.get("companyType"), params.has("companyIds") ? params.get("companyIds") : params.get("companyId"));
		switch (method) {
			case "getRating":
				return new JSONObject().put("precision", quote.getInt("precision")).put("data", new JSONArray().put(quotes.full(quote)));
			case "getOffer": {
				JSONObject book = new JSONObject();
				for (String side : new String[]{"buy", "sell"}) {
					JSONArray offers = new JSONArray();
					JSONArray rows = quote.has("offers") ? quote.getJSONObject("offers").getJSONArray(side) : new JSONArray();
					for (int i = 0; i < rows.length(); i++) {
						// A price that is not a number is an order without a limit (PKC, type 3).
						Object price = rows.getJSONArray(i).get(0);
						offers.put(new JSONObject().put("price", price.toString()).put("type", price instanceof Number ? 0 : 3)
								.put("volume", rows.getJSONArray(i).getInt(1)).put("orderCount", rows.getJSONArray(i).getInt(2)));
					}
					book.put(side, offers);
				}
				return new JSONObject().put("data", new JSONArray().put(book));
			}
			case "getEspiList":
			case "getEbiList":
			case "getNewsList": {
				String key = method.substring(3, method.length() - 4).toLowerCase();
				JSONArray items = quote.optJSONArray(key) == null ? new JSONArray() : quote.getJSONArray(key);
				JSONArray list = new JSONArray();
				int offset = Integer.parseInt(params.get("offset").toString());
				for (int i = offset; i < Math.min(items.length(), offset + Integer.parseInt(params.get("limit").toString())); i++) {
					list.put(item(items.getJSONObject(i), false));
				}
				return new JSONObject().put("data", new JSONObject().put(key, list));
			}
			case "getEspi":
			case "getEbi":
			case "getNews": {
				String key = method.substring(3).toLowerCase();
				JSONArray items = quote.optJSONArray(key) == null ? new JSONArray() : quote.getJSONArray(key);
				for (int i = 0; i < items.length(); i++) {
					if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(params.get("id").toString())) {
						if ("news".equals(key)) {
							return new JSONObject().put("data", new JSONObject().put(key, item(items.getJSONObject(i), false).put("content", items.getJSONObject(i).getString("content"))));
						}
						// The reports come with the quote's header, their time in milliseconds.
						JSONObject header = quotes.header(quote);
						return new JSONObject().put("data", new JSONObject().put("id", quote.getInt("id")).put("name", quote.getString("name"))
								.put("unit", quote.getString("unit")).put("currentValue", header.get("currentValue"))
								.put("changePoint", header.get("changePoint")).put("changePercent", header.get("changePercent"))
								.put("currentValueTko", JSONObject.NULL).put(key, item(items.getJSONObject(i), true).put("content", items.getJSONObject(i).getString("content"))));
					}
				}
				throw new RpcError(-32602, "no " + key + " " + params.get("id"));
			}
			default:
				throw StubServer.noMethod(method);
		}
	}

	/** A list entry: id, title, lead (news) and time, in seconds or milliseconds. */
	private static JSONObject item(JSONObject item, boolean millis) throws Exception {
		long ts = LocalDateTime.parse(item.getString("date"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(ZoneId.systemDefault()).toEpochSecond();
		JSONObject entry = new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title")).put("ts", millis ? ts * 1000 : ts);
		return item.has("lead") ? entry.put("lead", item.getString("lead")) : entry;
	}
}
