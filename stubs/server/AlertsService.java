// Part of the stand-in for the app's servers (see StubServer): alerts.misc, the alerts and the
// push options of each user.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AlertsService implements Service {
	/** The four push options, in the order the app reads and writes them. */
	private static final List<String> PUSH_OPTIONS = Arrays.asList("AletrsNotifications", "AletrsEmail", "BreakingNewsNotifications", "BreakingNewsEmail");

	private final StubServer server;

	AlertsService(StubServer server) {
		this.server = server;
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		Accounts.User user = server.user(params);
		int[] push = user.get("push", () -> new int[4]);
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
			default:
				throw StubServer.noMethod(method);
		}
	}
}
