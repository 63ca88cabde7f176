// Part of the stand-in for the app's servers (see StubServer): a plain stand-in for the wallet
// game's server (game.misc). Game wallets start with the cash the data file names ("game");
// market (PKC) orders execute at the quote's current price; price-limit orders wait until the
// quote reaches the limit, or are rejected once their expiry day has passed. Holdings, cash,
// statistics and the rank among all game wallets are computed from the orders and current quotes.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameService implements Service {
	static final int DONE = 1, PENDING = 2, REJECTED = 3;

	static class Order {
		int id, type, valueId, count, status;
		boolean buy;
		/** The limit of a price-limit order (0 for PKC) and the price it executed at. */
		double limit, price;
		/** When it executed; the expiry day of a limit order. */
		Date date, expiry;
		String name;
	}

	static class Wallet {
		int id;
		Accounts.User owner;
		String name;
		Date created;
		double startCash;
		final List<Order> orders = new ArrayList<Order>();
	}

	/** A holding, from the done orders of one quote. */
	static class Holding {
		int type, id, count;
		String name;
		/** What the units held cost (average cost after a sale). */
		double cost;
	}

	private final StubServer server;
	private final List<Wallet> wallets = new ArrayList<Wallet>();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int lastId;
	/** Moves the game's clock ahead (tests let orders expire with it). */
	public long clockShift;

	GameService(StubServer server) {
		this.server = server;
	}

	@Override
	public synchronized Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		Accounts.User user = server.user(params);
		settle();
		switch (method) {
			case "getGameWalletsList": {
				JSONArray data = new JSONArray();
				for (Wallet wallet : wallets) {
					if (wallet.owner == user) {
						JSONObject stats = statistic(wallet);
						data.put(new JSONObject().put("currency", stats.get("currency")).put("creationDate", stats.get("creationDate"))
								.put("statistic", stats.put("walletName", wallet.name)));
					}
				}
				return new JSONObject().put("data", page(data, params));
			}
			case "getGameWalletStatistic":
				return statistic(wallet(user, params));
			case "getGameWalletAllSecurities": {
				JSONArray data = new JSONArray();
				for (Holding holding : holdings(wallet(user, params)).values()) {
					data.put(security(holding));
				}
				return new JSONObject().put("data", page(data, params));
			}
			case "getGameWalletTransactions": {
				JSONArray data = new JSONArray();
				for (Order order : wallet(user, params).orders) {
					if (order.status == params.optInt("transaction_status")
							&& (!params.has("value_id") || order.valueId == params.optInt("value_id") && order.type == params.optInt("value_type_id"))) {
						double price = order.status == DONE ? order.price : order.limit;
						data.put(new JSONObject().put("OID", order.id).put("TransactionDate", dateFormat.format(order.status == DONE ? order.date : order.expiry))
								.put("NumberOfValues", order.count).put("UnitPrice", order.buy ? price : -price).put("sumValue", order.count * price)
								.put("Item_OID", order.valueId).put("ItemName", order.name).put("ItemType_OID", order.type));
					}
				}
				return new JSONObject().put("data", page(data, params));
			}
			case "createNewGameWallet": {
				Wallet wallet = new Wallet();
				wallet.id = ++lastId;
				wallet.owner = user;
				wallet.name = name(params);
				wallet.created = now();
				wallet.startCash = server.data.getJSONObject("game").getDouble("startingCash");
				wallets.add(wallet);
				return wallet.id;
			}
			case "editGameWalletName":
				wallet(user, params).name = name(params);
				return true;
			case "deleteGameWallet":
				return wallets.remove(wallet(user, params));
			case "newGameWalletPKCBuyTransaction":
			case "newGameWalletPKCSellTransaction":
			case "newGameWalletPriceLimitBuyTransaction":
			case "newGameWalletPriceLimitSellTransaction":
				return order(wallet(user, params), method.contains("Buy"), method.contains("PriceLimit"), params);
			case "deleteGameWalletWaitingTransaction": {
				Wallet wallet = wallet(user, params);
				for (Order order : wallet.orders) {
					if (order.id == params.optInt("transaction_id") && order.status == PENDING) {
						return wallet.orders.remove(order);
					}
				}
				throw new RpcError(-202, "no such pending transaction");
			}
			default:
				throw StubServer.noMethod(method);
		}
	}

	private Date now() {
		return new Date(System.currentTimeMillis() + clockShift);
	}

	private Wallet wallet(Accounts.User user, JSONObject params) throws RpcError {
		for (Wallet wallet : wallets) {
			if (wallet.owner == user && wallet.id == params.optInt("game_wallet_id")) {
				return wallet;
			}
		}
		throw new RpcError(-201, "no such game wallet");
	}

	private static String name(JSONObject params) throws RpcError {
		String name = params.optString("game_wallet_name").trim();
		if (name.isEmpty()) {
			throw new RpcError(-203, "no name");
		}
		return name;
	}

	private static JSONArray page(JSONArray all, JSONObject params) {
		int limit = params.optInt("limit", all.length()), from = params.optInt("page") * limit;
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(all.length(), from + limit); i++) {
			page.put(all.opt(i));
		}
		return page;
	}

	/** The day after the given one, at midnight: when an order with that expiry day lapses. */
	private static Date dayAfter(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DATE, 1);
		return day.getTime();
	}

	/** Places an order; a refused one is error -203 to -207 as the app reads them. */
	private JSONObject order(Wallet wallet, boolean buy, boolean limited, JSONObject params) throws Exception {
		Order order = new Order();
		order.buy = buy;
		order.type = params.optInt("value_type_id");
		order.valueId = params.optInt("value_id");
		order.count = params.optInt("unit_number");
		JSONObject quote = Quotes.get(server.data, order.type, order.valueId);
		if (quote == null) {
			throw new RpcError(-203, "no such quote");
		}
		order.name = quote.optString("name");
		if (order.count <= 0) {
			throw new RpcError(-207, "invalid count");
		}
		double price = quote.optDouble("currentValue");
		if (limited) {
			order.limit = params.optDouble("price_limit");
			if (!(order.limit > 0)) {
				throw new RpcError(-207, "invalid price limit");
			}
			try {
				order.expiry = dateFormat.parse(params.optString("expiry_date"));
			} catch (ParseException e) {
				throw new RpcError(-206, "invalid expiry date");
			}
			if (!now().before(dayAfter(order.expiry))) {
				throw new RpcError(-206, "expiry date passed");
			}
		}
		// A buy needs the cash at the limit (at the current price for PKC), beyond the cash that
		// pending buys hold; a sale needs the units held beyond those pending sales hold.
		double cash = cash(wallet);
		int held = 0;
		Holding holding = holdings(wallet).get(order.type + ":" + order.valueId);
		if (holding != null) {
			held = holding.count;
		}
		for (Order other : wallet.orders) {
			if (other.status == PENDING && other.buy) {
				cash -= other.count * other.limit;
			} else if (other.status == PENDING && other.type == order.type && other.valueId == order.valueId) {
				held -= other.count;
			}
		}
		if (buy && cash < order.count * (limited ? order.limit : price)) {
			throw new RpcError(-204, "not enough cash");
		}
		if (!buy && held < order.count) {
			throw new RpcError(-205, "not enough securities");
		}
		order.id = ++lastId;
		order.status = PENDING;
		wallet.orders.add(order);
		if (!limited) {
			execute(order, price);
		}
		settle();
		return new JSONObject().put("OID", order.id).put("status", order.status);
	}

	private void execute(Order order, double price) {
		order.status = DONE;
		order.price = price;
		order.date = now();
	}

	/** Executes the pending limit orders whose quote has reached the limit; rejects lapsed ones. */
	private void settle() {
		for (Wallet wallet : wallets) {
			for (Order order : wallet.orders) {
				if (order.status == PENDING) {
					JSONObject quote = Quotes.get(server.data, order.type, order.valueId);
					double price = quote == null ? Double.NaN : quote.optDouble("currentValue");
					if (!now().before(dayAfter(order.expiry))) {
						order.status = REJECTED;
					} else if (order.buy ? price <= order.limit : price >= order.limit) {
						execute(order, price);
					}
				}
			}
		}
	}

	private static double cash(Wallet wallet) {
		double cash = wallet.startCash;
		for (Order order : wallet.orders) {
			if (order.status == DONE) {
				cash += (order.buy ? -1 : 1) * order.count * order.price;
			}
		}
		return cash;
	}

	private static Map<String, Holding> holdings(Wallet wallet) {
		Map<String, Holding> holdings = new LinkedHashMap<String, Holding>();
		for (Order order : wallet.orders) {
			if (order.status == DONE) {
				String key = order.type + ":" + order.valueId;
				Holding holding = holdings.get(key);
				if (holding == null) {
					holding = new Holding();
					holding.type = order.type;
					holding.id = order.valueId;
					holding.name = order.name;
					holdings.put(key, holding);
				}
				if (order.buy) {
					holding.cost += order.count * order.price;
				} else {
					holding.cost -= holding.cost / holding.count * order.count;
				}
				holding.count += order.buy ? order.count : -order.count;
				if (holding.count == 0) {
					holdings.remove(key);
				}
			}
		}
		return holdings;
	}

	private JSONObject security(Holding holding) throws Exception {
		JSONObject quote = Quotes.get(server.data, holding.type, holding.id);
		double current = quote.optDouble("currentValue"), datum = quote.optDouble("datumValue", current);
		double value = holding.count * current, average = holding.cost / holding.count;
		return new JSONObject().put("id", holding.id).put("name", holding.name).put("type", holding.type).put("allSecuritiesCount", holding.count)
				.put("currentValue", current).put("datumValue", datum).put("currentChangeValue", current - datum)
				.put("currentChangePercent", (current - datum) / datum * 100).put("allSecuritiesValue", value)
				.put("allSecuritiesDailyChangeValue", holding.count * (current - datum)).put("allSecuritiesAverageBuyPrice", average)
				.put("allSecuritiesChangeValue", value - holding.cost).put("allSecuritiesChangePercent", (value - holding.cost) / holding.cost * 100);
	}

	private double returnOf(Wallet wallet) throws Exception {
		double value = cash(wallet);
		for (Holding holding : holdings(wallet).values()) {
			value += holding.count * Quotes.get(server.data, holding.type, holding.id).optDouble("currentValue");
		}
		return (value - wallet.startCash) / wallet.startCash * 100;
	}

	private JSONObject statistic(Wallet wallet) throws Exception {
		double securities = 0, costs = 0, daily = 0, cash = cash(wallet);
		JSONObject best = null, worst = null;
		for (Holding holding : holdings(wallet).values()) {
			JSONObject security = security(holding);
			securities += security.getDouble("allSecuritiesValue");
			costs += holding.cost;
			daily += security.getDouble("allSecuritiesDailyChangeValue");
			JSONObject result = new JSONObject().put("name", holding.name).put("currentChangePercent", security.getDouble("allSecuritiesChangePercent"));
			if (best == null || result.getDouble("currentChangePercent") > best.getDouble("currentChangePercent")) {
				best = result;
			}
			if (worst == null || result.getDouble("currentChangePercent") < worst.getDouble("currentChangePercent")) {
				worst = result;
			}
		}
		double total = cash + securities, returnOfInvestment = returnOf(wallet);
		int rank = 1;
		for (Wallet other : wallets) {
			if (returnOf(other) > returnOfInvestment) {
				rank++;
			}
		}
		// Every wallet here is younger than a year, so its year change is its whole return.
		return new JSONObject().put("walletOID", wallet.id).put("name", wallet.name).put("currency", server.data.getJSONObject("game").getString("currency"))
				.put("creationDate", dateFormat.format(wallet.created)).put("cashValue", cash).put("allSecuritiesValue", securities)
				.put("costsOfBuying", costs).put("totalValue", total).put("lossOrProfitValue", total - wallet.startCash)
				.put("returnOfInvestment", returnOfInvestment).put("allPeriodChangePercent", returnOfInvestment).put("yearChangePercent", returnOfInvestment)
				.put("dailyChangeValue", daily).put("dailyChangePercent", daily / (total - daily) * 100).put("positionInRank", rank)
				.put("bestSecuritiesResult", best).put("worstSecuritiesResult", worst);
	}
}
