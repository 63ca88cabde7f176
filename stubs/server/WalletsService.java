// Part of the stand-in for the app's servers (see StubServer): wallets.misc, the wallets of each
// user and their buy transactions. Holdings and statistics are computed from the transactions and
// the current quotes (StubServer.quote); the exchange session status comes from the server's clock.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletsService implements Service {
	private static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final LocalTime OPEN = LocalTime.of(9, 0), CLOSE = LocalTime.of(17, 5);

	static class Wallet {
		final int id;
		String name;
		final String creationDate = ZonedDateTime.now().format(API_DATE);
		final List<Trade> trades = new ArrayList<Trade>();

		Wallet(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A buy transaction; a holding sums those of one instrument. */
	static class Trade {
		int id, item, type, count;
		double purchase, commission;
		String date;
	}

	private final StubServer server;
	private final AtomicInteger ids = new AtomicInteger();

	WalletsService(StubServer server) {
		this.server = server;
	}

	@Override
	public Object call(String method, JSONObject params, HttpExchange exchange) throws Exception {
		Map<Integer, Wallet> wallets = server.user(params).get("wallets", LinkedHashMap::new);
		switch (method) {
			case "getWalletsList": {
				JSONArray data = new JSONArray();
				// The server keeps no price history: the year's change is the whole period's.
				for (Wallet wallet : wallets.values()) {
					JSONObject stats = statistic(wallet);
					data.put(new JSONObject().put("currency", "PLN").put("creationDate", wallet.creationDate)
							.put("statistic", new JSONObject().put("walletOID", wallet.id).put("walletName", wallet.name)
									.put("totalValue", stats.get("totalValue")).put("lossOrProfitValue", stats.get("lossOrProfitValue"))
									.put("returnOfInvestment", stats.get("returnOfInvestment")).put("allPeriodChangePercent", stats.get("returnOfInvestment"))
									.put("yearChangePercent", stats.get("returnOfInvestment"))
									.put("dailyChangePercent", stats.get("dailyChangePercent"))));
				}
				return new JSONObject().put("data", data).put("sessionGPW", session());
			}
			case "createNewWallet": {
				Wallet wallet = new Wallet(ids.incrementAndGet(), params.getString("name"));
				wallets.put(wallet.id, wallet);
				return wallet.id;
			}
			case "editWalletName":
				wallet(wallets, params).name = params.getString("name");
				return true;
			case "deleteWallet":
				wallets.remove(wallet(wallets, params).id);
				return true;
			case "getWalletStatistic":
				return statistic(wallet(wallets, params));
			case "getWalletAllSecurities": {
				JSONArray data = new JSONArray();
				for (Trade holding : holdings(wallet(wallets, params))) {
					data.put(holding(holding));
				}
				return new JSONObject().put("data", data);
			}
			case "getWalletTransactions": {
				JSONArray data = new JSONArray();
				for (Trade t : wallet(wallets, params).trades) {
					if (!params.has("value_id") || (t.item == params.getInt("value_id") && t.type == params.getInt("value_type_id"))) {
						double profit = t.count * price(server.quote(t.item, t.type)) - t.purchase - t.commission;
						data.put(new JSONObject().put("OID", t.id).put("NumberOfValues", t.count).put("UnitPrice", t.purchase / t.count)
								.put("Commission", t.commission).put("sumValue", t.purchase).put("TransactionDate", t.date)
								.put("lossOrProfitValue", profit).put("returnOfInvestment", percent(profit, t.purchase + t.commission)));
					}
				}
				return new JSONObject().put("data", data);
			}
			case "newWalletBuyTransaction": {
				Wallet wallet = wallet(wallets, params);
				Trade t = new Trade();
				t.item = params.getInt("item_OID");
				t.type = params.getInt("item_type_OID");
				t.count = params.getInt("number_of_values");
				t.purchase = t.count * params.getDouble("unit_price");
				t.commission = params.getDouble("commision");
				t.date = params.optString("transaction_date");
				if (t.count <= 0 || t.purchase <= 0 || t.commission < 0) {
					throw new RpcError(-305, "invalid transaction");
				}
				if (server.quote(t.item, t.type) == null) {
					throw new RpcError(-303, "no such quote");
				}
				try {
					if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.date).after(new Date())) {
						throw new RpcError(-135, "transaction date in the future");
					}
				} catch (ParseException e) {
					throw new RpcError(-135, "invalid transaction date");
				}
				t.id = ids.incrementAndGet();
				wallet.trades.add(t);
				return t.id;
			}
			case "deleteWalletTransaction":
				if (!wallet(wallets, params).trades.removeIf(t -> t.id == params.optInt("transaction_id"))) {
					throw new RpcError(-302, "no such transaction");
				}
				return true;
			case "deleteSecurities":
				wallet(wallets, params).trades.removeIf(t -> t.item == params.optInt("value_id") && t.type == params.optInt("value_type_id"));
				return true;
			default:
				throw StubServer.noMethod(method);
		}
	}

	private static Wallet wallet(Map<Integer, Wallet> wallets, JSONObject params) throws RpcError {
		Wallet wallet = wallets.get(params.optInt("wallet_id"));
		if (wallet == null) {
			throw new RpcError(-301, "no such wallet");
		}
		return wallet;
	}

	private static double price(JSONObject quote) throws JSONException {
		return quote.isNull("currentValue") ? quote.getDouble("datumValue") : quote.getDouble("currentValue");
	}

	private static double percent(double part, double whole) {
		return whole == 0 ? 0 : part * 100 / whole;
	}

	/** The holdings of a wallet, one per instrument in the order first bought, as sums of its trades. */
	private static List<Trade> holdings(Wallet wallet) {
		Map<String, Trade> holdings = new LinkedHashMap<String, Trade>();
		for (Trade t : wallet.trades) {
			Trade h = holdings.computeIfAbsent(t.item + "/" + t.type, k -> new Trade());
			h.item = t.item;
			h.type = t.type;
			h.count += t.count;
			h.purchase += t.purchase;
			h.commission += t.commission;
		}
		return new ArrayList<Trade>(holdings.values());
	}

	/** A holding valued at the current quote; its change counts the commissions as costs. */
	private JSONObject holding(Trade h) throws JSONException {
		JSONObject quote = server.quote(h.item, h.type);
		double current = price(quote), datum = quote.getDouble("datumValue");
		double value = h.count * current, cost = h.purchase + h.commission;
		return new JSONObject().put("id", h.item).put("type", h.type).put("name", quote.getString("shortName"))
				.put("allSecuritiesCount", h.count).put("currentValue", current).put("datumValue", datum)
				.put("currentChangeValue", current - datum).put("currentChangePercent", percent(current - datum, datum))
				.put("allSecuritiesDailyChangeValue", h.count * (current - datum)).put("allSecuritiesAverageBuyPrice", h.purchase / h.count)
				.put("allSecuritiesValue", value).put("allSecuritiesChangeValue", value - cost).put("allSecuritiesChangePercent", percent(value - cost, cost));
	}

	/** The wallet's statistics: value, purchase value (cashValue), costs with commissions, profit or loss, return, daily change, best and worst holding. */
	private JSONObject statistic(Wallet wallet) throws JSONException {
		double value = 0, cost = 0, commission = 0, daily = 0;
		JSONObject best = null, worst = null;
		for (Trade t : holdings(wallet)) {
			JSONObject h = holding(t);
			value += h.getDouble("allSecuritiesValue");
			cost += t.purchase + t.commission;
			commission += t.commission;
			daily += h.getDouble("allSecuritiesDailyChangeValue");
			if (best == null || h.getDouble("allSecuritiesChangePercent") > best.getDouble("allSecuritiesChangePercent")) {
				best = h;
			}
			if (worst == null || h.getDouble("allSecuritiesChangePercent") < worst.getDouble("allSecuritiesChangePercent")) {
				worst = h;
			}
		}
		JSONObject stats = new JSONObject().put("walletOID", wallet.id).put("name", wallet.name).put("currency", "PLN")
				.put("creationDate", wallet.creationDate).put("totalValue", value).put("allSecuritiesValue", value)
				.put("cashValue", cost - commission).put("costsOfBuying", cost).put("lossOrProfitValue", value - cost).put("returnOfInvestment", percent(value - cost, cost))
				.put("dailyChangeValue", daily).put("dailyChangePercent", percent(daily, value - daily))
				.put("allBuyTransactionsCommission", commission).put("allSellTransactionsCommission", 0);
		if (best != null) {
			stats.put("bestSecuritiesResult", new JSONObject().put("name", best.get("name")).put("currentChangePercent", best.get("allSecuritiesChangePercent")));
			stats.put("worstSecuritiesResult", new JSONObject().put("name", worst.get("name")).put("currentChangePercent", worst.get("allSecuritiesChangePercent")));
		}
		return stats;
	}

	/** The exchange session (Monday to Friday, 9:00 to 17:05 in the machine's zone, as the quotes' hours): open now, or the end of the last one. */
	static JSONObject session() throws JSONException {
		ZonedDateTime now = ZonedDateTime.now(), last = now;
		boolean weekday = now.getDayOfWeek() != DayOfWeek.SATURDAY && now.getDayOfWeek() != DayOfWeek.SUNDAY;
		boolean open = weekday && !now.toLocalTime().isBefore(OPEN) && now.toLocalTime().isBefore(CLOSE);
		if (!open) {
			last = now.toLocalTime().isBefore(CLOSE) ? now.minusDays(1) : now;
			while (last.getDayOfWeek() == DayOfWeek.SATURDAY || last.getDayOfWeek() == DayOfWeek.SUNDAY) {
				last = last.minusDays(1);
			}
			last = last.with(CLOSE).withSecond(0).withNano(0);
		}
		return new JSONObject().put("status", open ? 1 : 0).put("lastDate", last.format(API_DATE));
	}
}
