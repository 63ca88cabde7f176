// Part of the stand-in for the app's servers (see StubServer): alerts.misc, the alerts, the phones
// and the push options of each user. An alert whose condition the current quote meets gets its
// AlarmDate and LastValue (it is then archived) and is pushed to the user's phones (see C2dmDevice).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsService implements Service {
	/** The four push options, in the order the app reads and writes them. */
	private static final List<String> PUSH_OPTIONS = Arrays.asList("AletrsNotifications", "AletrsEmail", "BreakingNewsNotifications", "BreakingNewsEmail");
	private static final List<String> TYPES = Arrays.asList("ValueAbove", "ValueBelow", "ChangeAbove", "ChangeBelow", "ESPI", "EBI");

	private final StubServer server;
	private int lastId;
	/** Push messages sent to each registration id, until its device takes them. */
	private final Map<String, List<JSONObject>> pushes = new ConcurrentHashMap<String, List<JSONObject>>();

	AlertsService(StubServer server) {
		this.server = server;
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		Accounts.User user = server.user(params);
		int[] push = user.get("push", () -> new int[4]);
		List<JSONObject> alerts = user.get("alerts", ArrayList::new);
		List<String> phones = user.get("phones", ArrayList::new);
		synchronized (user) {
			switch (method) {
				case "checkAletrsNotificationsStatus":
				case "checkAletrsEmail":
				case "checkBreakingNewsNotificationsStatus":
				case "checkBreakingNewsEmailStatus":
					return push[PUSH_OPTIONS.indexOf(method.substring(5).replaceAll("Status$", ""))];
				case "enableAletrsNotifications":
				case "enableAletrsEmail":
				case "enableBreakingNewsNotifications":
				case "enableBreakingNewsEmail":
					push[PUSH_OPTIONS.indexOf(method.substring(6))] = "1".equals(params.optString("status")) ? 1 : 0;
					return true;
				case "getAlerts": {
					JSONArray data = new JSONArray();
					for (JSONObject alert : alerts) {
						data.put(check(alert, push[0] == 1 ? phones : new ArrayList<String>()));
					}
					return new JSONObject().put("data", data);
				}
				case "addAlert": {
					JSONObject quote = quote(params.optInt("itemTypeOID"), params.optInt("itemOID"));
					if (quote == null) {
						throw new RpcError(-32602, "unknown item");
					}
					JSONObject item = new JSONObject().put("id", params.optInt("itemOID")).put("type", params.optInt("itemTypeOID"));
					for (String key : new String[] { "name", "shortName", "unit", "precision" }) {
						item.putOpt(key, quote.opt(key));
					}
					JSONObject alert = new JSONObject().put("OID", ++lastId).put("Item", item).put("LastValue", value(quote)).put("AlarmDate", JSONObject.NULL);
					alerts.add(set(alert, params));
					return lastId;
				}
				case "editAlert":
					set(find(alerts, params.optInt("alertId")), params);
					return true;
				case "removeAlert":
					return alerts.remove(find(alerts, params.optInt("alertId")));
				case "addPhone":
					if (!phones.contains(params.getString("token"))) {
						phones.add(params.getString("token"));
					}
					return phones.size();
				case "addTestPush":
					send(params.getString("phoneToken"), params.optString("eventMsg", "Test"), null);
					return 1;
				default:
					throw StubServer.noMethod(method);
			}
		}
	}

	/** Takes the push messages sent to a registration id. */
	public List<JSONObject> takePushes(String registrationId) {
		List<JSONObject> sent = registrationId == null ? null : pushes.remove(registrationId);
		return sent == null ? new ArrayList<JSONObject>() : sent;
	}

	private void send(String registrationId, String message, JSONObject params) throws Exception {
		pushes.computeIfAbsent(registrationId, k -> new ArrayList<JSONObject>()).add(new JSONObject().put("message", message).putOpt("params", params));
	}

	/** Sets what addAlert and editAlert send, keeping the stored item. */
	private static JSONObject set(JSONObject alert, JSONObject params) throws Exception {
		String type = params.optString("eventType");
		JSONObject values = new JSONObject(params.optString("alertParams", "{}"));
		boolean change = type.startsWith("Change");
		if (!TYPES.contains(type) || (TYPES.indexOf(type) < 4 && !values.has("value")) || (change && !values.has("baseValue"))) {
			throw new RpcError(-32602, "invalid alert");
		}
		JSONObject item = alert.getJSONObject("Item");
		item.remove("value");
		item.remove("baseValue");
		if (TYPES.indexOf(type) < 4) {
			item.put("value", values.getDouble("value"));
		}
		if (change) {
			item.put("baseValue", values.getDouble("baseValue"));
		}
		return alert.put("Type", new JSONObject().put("SysName", type)).put("EmailAlert", params.optBoolean("emailAlert") ? 1 : 0)
				.put("Description", params.isNull("description") ? "" : params.getString("description"));
	}

	private static JSONObject find(List<JSONObject> alerts, int id) throws Exception {
		for (JSONObject alert : alerts) {
			if (alert.getInt("OID") == id) {
				return alert;
			}
		}
		throw new RpcError(-32602, "no such alert");
	}

	/**
	 * Brings an active alert up to the current quote: its LastValue, and when the quote meets its
	 * condition its AlarmDate and a push to the phones given.
	 */
	private JSONObject check(JSONObject alert, List<String> phones) throws Exception {
		JSONObject item = alert.getJSONObject("Item");
		JSONObject quote = quote(item.getInt("type"), item.getInt("id"));
		if (!alert.isNull("AlarmDate") || quote == null) {
			return alert;
		}
		double current = value(quote);
		item.put("currentValue", current);
		alert.put("LastValue", current);
		String type = alert.getJSONObject("Type").getString("SysName");
		double value = item.optDouble("value");
		double base = item.optDouble("baseValue");
		boolean met = type.equals("ValueAbove") ? current >= value
				: type.equals("ValueBelow") ? current <= value
				: type.equals("ChangeAbove") ? current >= base * (1 + value / 100)
				: type.equals("ChangeBelow") && current <= base * (1 - value / 100);
		if (met) {
			alert.put("AlarmDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			for (String phone : phones) {
				send(phone, item.optString("shortName") + ": " + current, new JSONObject().put("LastValue", current));
			}
		}
		return alert;
	}

	private static double value(JSONObject quote) {
		return quote.isNull("currentValue") ? quote.optDouble("datumValue") : quote.optDouble("currentValue");
	}

	/** The quote of an item, or null when there is none. */
	private JSONObject quote(int type, int id) throws Exception {
		return server.quote(id, type);
	}
}
