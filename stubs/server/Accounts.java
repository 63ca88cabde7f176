// Part of the stand-in for the app's servers (see StubServer): a plain stand-in for the sign-in
// services. It keeps real accounts: registration, log-in with a fresh token each time, password
// reminder and change, and the nick name.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.json.JSONObject;

public class Accounts implements Service {

	public static class User {
		public final String email;
		String password;
		String nick = "";
		/** Realtime quotes are a paid service: only a test's own call grants them. */
		public boolean onlineAccess;
		boolean online;
		final Map<String, Object> state = new HashMap<String, Object>();

		User(String email, String password) {
			this.email = email;
			this.password = password;
		}

		/** What a service keeps for this user under a key, made by init the first time. */
		@SuppressWarnings("unchecked")
		public synchronized <T> T get(String key, Supplier<T> init) {
			return (T) state.computeIfAbsent(key, k -> init.get());
		}
	}

	private final Map<String, User> users = new ConcurrentHashMap<String, User>();
	private final Map<String, User> tokens = new ConcurrentHashMap<String, User>();

	public User byToken(String token) throws RpcError {
		User user = token == null ? null : tokens.get(token);
		if (user == null) {
			throw new RpcError(32002, "invalid user id");
		}
		return user;
	}

	public User byEmail(String email) {
		return users.get(email);
	}

	/** Forgets every token issued, as an expired session would. */
	public void expireTokens() {
		tokens.clear();
	}

	StubServer.Handler tokenHandler() {
		return (exchange, path) -> {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : StubServer.read(exchange.getRequestBody()).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			User user = users.get(String.valueOf(form.get("username")));
			JSONObject answer = new JSONObject();
			if (!"/token".equals(path) || !"password".equals(form.get("grant_type"))) {
				answer.put("error", "unsupported_grant_type");
			} else if (user == null || !user.password.equals(form.get("password"))) {
				answer.put("error", "invalid_owner_credentials");
			} else {
				String token = UUID.randomUUID().toString();
				tokens.put(token, user);
				answer.put("access_token", token);
			}
			// Every answer goes out with status 200, errors included, and a granted token carries
			// no token_type. An OAuth 2.0 password-grant token endpoint, whose form fields and
			// answer keys this handler uses, answers errors with status 400 and always names the
			// token_type.
			StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
		};
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		switch (method) {
			case "muo_registration_xml": {
				String email = params.optString("identity");
				String password = params.optString("password");
				if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					throw new RpcError(-40, "invalid e-mail");
				}
				if (!validPassword(password)) {
					throw new RpcError(-16, "bad password");
				}
				if (users.putIfAbsent(email, new User(email, password)) != null) {
					throw new RpcError(-41, "e-mail exists");
				}
				return new JSONObject().put("identity", email);
			}
			case "remind_password_by_email": {
				if (!users.containsKey(params.optString("identity"))) {
					throw new RpcError(-15, "unknown e-mail");
				}
				return new JSONObject().put("status", 1);
			}
			case "set_password": {
				String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
				User user = byToken(auth.startsWith("Bearer ") ? auth.substring(7) : null);
				if (!user.password.equals(params.optString("password")) || !validPassword(params.optString("password_new"))) {
					throw new RpcError(-16, "bad password");
				}
				user.password = params.getString("password_new");
				return new JSONObject().put("status", 1);
			}
			case "getUserNickName":
				return new JSONObject().put("data", new JSONObject().put("NickName", user(params).nick));
			case "setUserNickName": {
				User user = user(params);
				String nick = params.optString("nick");
				for (User other : users.values()) {
					if (other != user && other.nick.equalsIgnoreCase(nick)) {
						throw new RpcError(-32010, "nick name taken");
					}
				}
				user.nick = nick;
				return true;
			}
			default:
				throw StubServer.noMethod(method);
		}
	}

	private User user(JSONObject params) throws RpcError {
		return byToken(params.optString("uid", null));
	}

	/** 6 to 32 characters with a letter and a digit. */
	private static boolean validPassword(String password) {
		return password.length() >= 6 && password.length() <= 32 && password.matches(".*\\p{L}.*") && password.matches(".*\\d.*");
	}
}
