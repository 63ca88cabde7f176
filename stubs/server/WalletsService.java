// Part of the stand-in for the app's servers (see StubServer): wallets.misc, as far as the game
// screens ask it: the exchange session status (sessionGPW) that getWalletsList carries, from the
// server's clock (a session runs on weekdays from 9:00 to 17:30).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletsService implements Service {
	private final StubServer server;

	WalletsService(StubServer server) {
		this.server = server;
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		server.user(params);
		switch (method) {
			case "getWalletsList": {
				Calendar now = Calendar.getInstance();
				int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
				int day = now.get(Calendar.DAY_OF_WEEK);
				boolean open = day != Calendar.SATURDAY && day != Calendar.SUNDAY && minute >= 9 * 60 && minute < 17 * 60 + 30;
				JSONObject session = new JSONObject().put("status", open ? 1 : 0)
						.put("lastDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime()));
				return new JSONObject().put("data", new JSONArray()).put("sessionGPW", session);
			}
			default:
				throw StubServer.noMethod(method);
		}
	}
}
