// Part of the stand-in for the app's servers (see StubServer): ratings.misc, the quote headers,
// the watchlists and the realtime mode of each user.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RatingsMiscService implements Service {
	private final StubServer server;
	private final Quotes quotes;
	private final AtomicInteger nextOid = new AtomicInteger(1000);

	/** A user's category: a system one (a companyType of the data) or a watchlist of quotes "type:id". */
	static class Category {
		int oid;
		String name;
		Integer companyType;
		boolean enabled = true;
		List<String> ratings = new ArrayList<String>();
	}

	RatingsMiscService(StubServer server) {
		this.server = server;
		this.quotes = new Quotes(server);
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
		}
		List<Category> categories = user.get("ratingsCategories", this::systemCategories);
		synchronized (categories) {
			switch (method) {
				case "getRatingHeader": {
					int type = Integer.parseInt(params.get("companyType").toString());
					List<JSONObject> list = quotes.inCategory(type);
					JSONObject answer = quotes.headers(list, params.optInt("page", 0), params.optInt("limit", Math.max(1, list.size())));
					String genDate = "";
					for (JSONObject quote : list) {
						genDate = quotes.date(quote).compareTo(genDate) > 0 ? quotes.date(quote) : genDate;
					}
					return answer.put("genDate", genDate);
				}
				case "getMobileUserCategory": {
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (String rating : watchlist(categories, params.getInt("oid")).ratings) {
						list.add(quotes.quote(rating.split(":")[0], rating.split(":")[1]));
					}
					return quotes.headers(list, 0, Math.max(1, list.size()));
				}
				case "getUserCategories":
				case "getUserCategoriesForEdit": {
					JSONArray answer = new JSONArray();
					for (Category category : categories) {
						if (category.enabled || method.endsWith("ForEdit")) {
							JSONObject item = new JSONObject().put("OID", category.oid).put("Name", category.name)
									.put("companyType", category.companyType == null ? JSONObject.NULL : category.companyType);
							if (method.endsWith("ForEdit")) {
								item.put("Enabled", category.enabled ? 1 : 0).put("System", category.companyType == null ? 0 : 1);
							}
							answer.put(item);
						}
					}
					return answer;
				}
				case "setRatingCategories": {
					String name = params.optString("name").trim();
					if (name.isEmpty()) {
						throw new RpcError(-32602, "a watchlist needs a name");
					}
					List<String> ratings = new ArrayList<String>();
					for (String rating : params.optString("ratings").split(",")) {
						if (!rating.isEmpty()) {
							quotes.quote(rating.split(":")[0], rating.split(":")[1]);
							ratings.add(rating);
						}
					}
					Category category;
					if (params.has("oid")) {
						category = watchlist(categories, params.getInt("oid"));
					} else {
						category = new Category();
						category.oid = nextOid.incrementAndGet();
						categories.add(category);
					}
					category.name = name;
					category.ratings = ratings;
					return category.oid;
				}
				case "editUserCategories": {
					// The listed categories come first, in that order, and are shown; the system ones
					// not listed are hidden, the watchlists not listed removed.
					List<Category> ordered = new ArrayList<Category>();
					for (String oid : params.optString("categories").split(",")) {
						if (!oid.isEmpty()) {
							Category category = find(categories, Integer.parseInt(oid));
							category.enabled = true;
							ordered.add(category);
						}
					}
					for (Category category : categories) {
						if (!ordered.contains(category) && category.companyType != null) {
							category.enabled = false;
							ordered.add(category);
						}
					}
					categories.clear();
					categories.addAll(ordered);
					return true;
				}
				default:
					throw StubServer.noMethod(method);
			}
		}
	}

	/** At first a user sees every system category of the data, in its order. */
	private List<Category> systemCategories() {
		List<Category> list = new ArrayList<Category>();
		try {
			for (int i = 0; i < quotes.categories().length(); i++) {
				Category category = new Category();
				category.oid = quotes.categories().getJSONObject(i).getInt("oid");
				category.name = quotes.categories().getJSONObject(i).getString("name");
				category.companyType = quotes.categories().getJSONObject(i).getInt("companyType");
				list.add(category);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	private static Category find(List<Category> categories, int oid) throws RpcError {
		for (Category category : categories) {
			if (category.oid == oid) {
				return category;
			}
		}
		throw new RpcError(-32602, "unknown category " + oid);
	}

	private static Category watchlist(List<Category> categories, int oid) throws RpcError {
		Category category = find(categories, oid);
		if (category.companyType != null) {
			throw new RpcError(-32602, "not a watchlist " + oid);
		}
		return category;
	}
}
