// Part of the stand-in for the app's servers (see StubServer): news.mobile, the news lists and
// articles of the "news" block of server-data.json; its categories field answers categories.misc,
// the news categories each user keeps (enabled ones, in order); its images field serves the
// articles' images, solid PNGs of the colour their path names (/RRGGBB.png).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsService implements Service {
	private final StubServer server;
	private final JSONArray allCategories;
	private final JSONArray articles;
	private final String logo;

	NewsService(StubServer server) {
		this.server = server;
		this.allCategories = server.data.optJSONObject("news").optJSONArray("categories");
		this.articles = server.data.optJSONObject("news").optJSONArray("articles");
		this.logo = server.data.optJSONObject("news").optString("logo");
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		switch (method) {
			case "getNewsList": {
				// The category's articles newest first, from index "from" up to "to".
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < articles.length(); i++) {
					if (articles.getJSONObject(i).getString("category").equals(params.optString("id"))) {
						list.add(articles.getJSONObject(i));
					}
				}
				list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
				JSONArray answer = new JSONArray();
				for (int i = Math.max(params.optInt("from"), 0); i < Math.min(params.optInt("to"), list.size()); i++) {
					JSONObject article = list.get(i);
					answer.put(new JSONObject().put("date", article.getString("date"))
							.put("servicePaths", new JSONArray().put("biznes/" + article.getString("category")))
							.put("title", article.getString("title")).put("lead", article.getString("lead"))
							.put("type", article.getString("type")).put("uuid", article.getString("uuid"))
							.put("url", article.getString("url")).put("image", new JSONObject().put("url", absolute(article.getString("image")))));
				}
				return answer;
			}
			case "getDetail": {
				for (int i = 0; i < articles.length(); i++) {
					JSONObject article = articles.getJSONObject(i);
					if (params.optString("id").equals("PULS_CMS-" + article.getString("type") + "-" + article.getString("uuid"))) {
						return detail(article);
					}
				}
				throw new RpcError(-303, "no such article");
			}
			default:
				throw StubServer.noMethod(method);
		}
	}

	/** The article as getDetail gives it: meta, then one manifest entry per part of its text. */
	private JSONObject detail(JSONObject article) throws JSONException {
		JSONObject meta = new JSONObject().put("title", article.getString("title"))
				.put("dateCreated", article.getString("date") + "+01:00")
				.put("contentSources", new JSONArray().put(new JSONObject().put("name", article.getString("source"))))
				.put("provenance", new JSONObject().put("origin", new JSONObject().put("id", article.getString("uuid"))
						.put("urls", new JSONArray().put(new JSONObject().put("url", article.getString("url")).put("type", "standard")))))
				.put("copyright", new JSONObject().put("note", article.getString("source")).put("link", article.getString("url")).put("uuid", "copyright")
						.put("image", new JSONObject().put("url", absolute(logo)).put("uuid", "logo").put("note", article.getString("source"))))
				.put("canonicalUrls", new JSONObject().put("onet", article.getString("url")).put("mobile", article.getString("url")))
				.put("image", new JSONObject().put("url", absolute(article.getString("image"))).put("uuid", article.getString("uuid"))
						.put("size", new JSONObject().put("width", 120).put("height", 80)));
		JSONArray spine = new JSONArray();
		JSONObject manifest = new JSONObject();
		JSONArray parts = article.getJSONArray("parts");
		for (int i = 0; i < parts.length(); i++) {
			JSONArray blocks = new JSONArray(parts.getJSONArray(i).toString());
			for (int j = 0; j < blocks.length(); j++) {
				JSONObject data = blocks.getJSONObject(j).optJSONObject("data");
				if (data != null && data.has("url")) {
					data.put("url", absolute(data.getString("url")));
				}
				if (data != null && data.has("image")) {
					data.getJSONObject("image").put("url", absolute(data.getJSONObject("image").getString("url")));
				}
			}
			spine.put(new JSONObject().put("idref", "part" + i));
			manifest.put("part" + i, new JSONObject().put("type", "text").put("id", "part" + i)
					.put("content", new JSONObject().put("blocks", blocks)));
		}
		return new JSONObject().put("meta", meta).put("spine", spine).put("manifest", manifest);
	}

	private String absolute(String path) {
		return server.url("news.images.example", path);
	}

	/** categories.misc: NC answers, {Count, Data: {"0": {OID, Name, EPub}, ...}}. */
	final Service categories = this::callCategories;

	private Object callCategories(String method, JSONObject params, HttpExchange exchange) throws Exception {
		List<Integer> enabled = server.user(params).get("newsCategories", () -> {
			List<Integer> defaults = new ArrayList<Integer>();
			for (int i = 0; i < allCategories.length(); i++) {
				if (allCategories.optJSONObject(i).optBoolean("default")) {
					defaults.add(allCategories.optJSONObject(i).optInt("OID"));
				}
			}
			return defaults;
		});
		switch (method) {
			case "getUserCategories":
				return categoriesAnswer(enabled);
			case "getAllCategories":
				return categoriesAnswer(null);
			case "editUserCategories": {
				List<Integer> chosen = new ArrayList<Integer>();
				for (String oid : params.optString("categories").split(",")) {
					if (category(Integer.parseInt(oid.trim())) == null) {
						throw new RpcError(-32602, "no such category " + oid);
					}
					chosen.add(Integer.parseInt(oid.trim()));
				}
				synchronized (enabled) {
					enabled.clear();
					enabled.addAll(chosen);
				}
				return true;
			}
			default:
				throw StubServer.noMethod(method);
		}
	}

	/** The given categories in their order, or all when oids is null. */
	private JSONObject categoriesAnswer(List<Integer> oids) throws JSONException {
		JSONObject data = new JSONObject();
		for (int i = 0; oids == null ? i < allCategories.length() : i < oids.size(); i++) {
			JSONObject category = oids == null ? allCategories.getJSONObject(i) : category(oids.get(i));
			data.put(String.valueOf(data.length()), new JSONObject().put("OID", category.getInt("OID"))
					.put("Name", category.getString("Name")).put("EPub", category.getString("EPub")));
		}
		return new JSONObject().put("Count", data.length()).put("Data", data);
	}

	private JSONObject category(int oid) {
		for (int i = 0; i < allCategories.length(); i++) {
			if (allCategories.optJSONObject(i).optInt("OID") == oid) {
				return allCategories.optJSONObject(i);
			}
		}
		return null;
	}

	final StubServer.Handler images = (exchange, path) -> {
		if (!path.matches("/[0-9A-Fa-f]{6}\\.png")) {
			StubServer.send(exchange, 404, "text/plain", "no such image " + path);
			return;
		}
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 80; y++) {
				image.setRGB(x, y, Integer.parseInt(path.substring(1, 7), 16));
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		StubServer.send(exchange, 200, "image/png", png.toByteArray());
	};
}
