// Part of the stand-in for the app's servers (see StubServer): the quotes of server-data.json
// ("ratings") and what is computed from them: changes, headers, full details, and the chart series
// of each period, drawn between the few history points a quote has.
package server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quotes {
	/** Chart periods and the days they reach back; 1D and 5D are drawn within the sessions. */
	static final List<String> KINDS = Arrays.asList("1D", "5D", "1M", "3M", "6M", "1R", "2L");
	private static final int[] KIND_DAYS = {1, 7, 30, 91, 182, 365, 730};
	private static final int CURRENCIES_FIXING = 12;
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final StubServer server;

	Quotes(StubServer server) {
		this.server = server;
	}

	JSONObject data() throws Exception {
		return server.data.getJSONObject("ratings");
	}

	JSONArray categories() throws Exception {
		return data().getJSONArray("categories");
	}

	JSONObject category(int companyType) throws Exception {
		for (int i = 0; i < categories().length(); i++) {
			if (categories().getJSONObject(i).getInt("companyType") == companyType) {
				return categories().getJSONObject(i);
			}
		}
		throw new RpcError(-32602, "unknown category " + companyType);
	}

	List<JSONObject> inCategory(int companyType) throws Exception {
		category(companyType);
		List<JSONObject> quotes = new ArrayList<JSONObject>();
		for (int i = 0; i < data().getJSONArray("quotes").length(); i++) {
			JSONObject quote = data().getJSONArray("quotes").getJSONObject(i);
			if (quote.getInt("type") == companyType) {
				quotes.add(quote);
			}
		}
		return quotes;
	}

	JSONObject quote(Object companyType, Object companyId) throws Exception {
		for (JSONObject quote : inCategory(Integer.parseInt(String.valueOf(companyType)))) {
			if (String.valueOf(quote.getInt("id")).equals(String.valueOf(companyId))) {
				return quote;
			}
		}
		throw new RpcError(-32602, "unknown quote " + companyType + ":" + companyId);
	}

	/** The day of the quotes: the last weekday whose session has opened. */
	LocalDate today(JSONObject quote) throws Exception {
		LocalDateTime now = LocalDateTime.now();
		LocalDate day = now.toLocalTime().isBefore(session(quote, 0)) ? now.toLocalDate().minusDays(1) : now.toLocalDate();
		while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
			day = day.minusDays(1);
		}
		return day;
	}

	private LocalTime session(JSONObject quote, int end) throws Exception {
		return LocalTime.parse(category(quote.getInt("type")).getJSONArray("session").getString(end));
	}

	/** The end of a day's quotes: its close, or now while its session lasts. */
	private LocalDateTime end(JSONObject quote, LocalDate day) throws Exception {
		LocalDateTime close = day.atTime(session(quote, 1)), now = LocalDateTime.now();
		return close.isAfter(now) ? now : close;
	}

	/** The time of the quotes: the end of their day. */
	String date(JSONObject quote) throws Exception {
		return end(quote, today(quote)).format(DATE);
	}

	static double round(double value) {
		return Math.round(value * 10000) / 10000.0;
	}

	/** A quote's list entry: value, reference value and the changes between them. */
	JSONObject header(JSONObject quote) throws Exception {
		double value = quote.getDouble("currentValue");
		double datum = quote.getDouble("datumValue");
		return new JSONObject().put("id", quote.getInt("id")).put("name", quote.getString("name"))
				.put("shortName", quote.getString("shortName")).put("unit", quote.getString("unit"))
				.put("ClassificationType", quote.getInt("ClassificationType")).put("date", date(quote))
				.put("currentValue", value).put("datumValue", datum).put("changePoint", round(value - datum))
				.put("changePercent", round(100 * (value - datum) / datum)).put("precision", quote.getInt("precision"))
				.put("type", quote.getInt("type"));
	}

	/** Headers of the quotes as an answer: {data: [...]}, the page of the given size. */
	JSONObject headers(List<JSONObject> quotes, int page, int limit) throws Exception {
		JSONArray data = new JSONArray();
		for (int i = page * limit; i < Math.min(quotes.size(), (page + 1) * limit); i++) {
			data.put(header(quotes.get(i)));
		}
		return new JSONObject().put("data", data);
	}

	/** The full details: the day's open, low, high, volume and turnover, and the year's range. */
	JSONObject full(JSONObject quote) throws Exception {
		JSONObject full = header(quote);
		for (String key : new String[]{"longName", "market", "segment", "sector", "kind"}) {
			full.put(key, quote.getString(key));
		}
		JSONArray day = values(quote, "1D");
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, volume = 0, turnover = 0;
		for (int i = 0; i < day.length(); i++) {
			double k = day.getJSONObject(i).getDouble("k");
			min = Math.min(min, k);
			max = Math.max(max, k);
			volume += day.getJSONObject(i).getInt("o");
			turnover += k * day.getJSONObject(i).getInt("o");
		}
		// The year's range: the day's and the history line's over the year, points on weekends too (the chart skips those days).
		double minYear = min, maxYear = max;
		for (int ago = 0; ago <= 365; ago++) {
			minYear = Math.min(minYear, close(quote, ago));
			maxYear = Math.max(maxYear, close(quote, ago));
		}
		full.put("openValue", quote.getDouble("openValue")).put("minValue", round(min)).put("maxValue", round(max))
				.put("minYearValue", round(minYear)).put("maxYearValue", round(maxYear))
				.put("dealVolume", volume).put("dealValue", round(turnover));
		if (quote.has("lop")) {
			full.put("lop", quote.getInt("lop"));
		}
		return full;
	}

	/** The periods a quote has a chart of: fixings have no sessions, and no period is longer than its history. */
	List<String> kinds(JSONObject quote) throws Exception {
		int days = 2;
		JSONArray history = quote.getJSONArray("history");
		for (int i = 0; i < history.length(); i++) {
			days = Math.max(days, history.getJSONArray(i).getInt(0));
		}
		List<String> kinds = new ArrayList<String>();
		for (int i = 0; i < KINDS.size(); i++) {
			if (KIND_DAYS[i] <= days && (i > 1 || quote.getInt("ClassificationType") != CURRENCIES_FIXING)) {
				kinds.add(KINDS.get(i));
			}
		}
		return kinds;
	}

	/** The closing value of the day so many days ago: between the history's nearest points. */
	private double close(JSONObject quote, int daysAgo) throws Exception {
		List<double[]> points = new ArrayList<double[]>();
		JSONArray history = quote.getJSONArray("history");
		for (int i = 0; i < history.length(); i++) {
			points.add(new double[]{history.getJSONArray(i).getInt(0), history.getJSONArray(i).getDouble(1)});
		}
		points.add(new double[]{1, quote.getDouble("datumValue")});
		points.add(new double[]{0, quote.getDouble("currentValue")});
		if (daysAgo >= points.get(0)[0]) {
			return points.get(0)[1];
		}
		for (int i = 1; ; i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			if (daysAgo >= b[0]) {
				return daysAgo == b[0] ? b[1] : a[1] + (b[1] - a[1]) * (a[0] - daysAgo) / (a[0] - b[0]);
			}
		}
	}

	private static long epoch(LocalDateTime time) {
		return time.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** One session: from the open to its end, a point about every 10 minutes, the day's volume split over them. */
	private void session(JSONObject quote, LocalDate day, double open, double close, JSONArray values) throws Exception {
		LocalDateTime start = day.atTime(session(quote, 0));
		long seconds = java.time.Duration.between(start, end(quote, day)).getSeconds();
		int steps = (int) Math.max(1, seconds / 600);
		for (int i = 0; i <= steps; i++) {
			double k = open + (close - open) * i / steps;
			int volume = quote.getInt("volume");
			values.put(point(epoch(start) + seconds * i / steps, k, volume * (i + 1) / (steps + 1) - volume * i / (steps + 1)));
		}
	}

	private static JSONObject point(long ts, double k, int volume) throws Exception {
		return new JSONObject().put("ts", ts).put("k", round(k)).put("o", volume);
	}

	/** The chart values of a period, oldest first. */
	JSONArray values(JSONObject quote, String kind) throws Exception {
		JSONArray values = new JSONArray();
		LocalDate today = today(quote);
		int days = KIND_DAYS[KINDS.indexOf(kind)];
		List<LocalDate> weekdays = new ArrayList<LocalDate>();
		for (LocalDate day = today.minusDays(days); !day.isAfter(today); day = day.plusDays(1)) {
			if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
				weekdays.add(day);
			}
		}
		if ("1D".equals(kind)) {
			session(quote, today, quote.getDouble("openValue"), quote.getDouble("currentValue"), values);
		} else if ("5D".equals(kind)) {
			// The last five sessions: the week back holds six.
			weekdays = weekdays.subList(Math.max(0, weekdays.size() - 5), weekdays.size());
			for (LocalDate day : weekdays) {
				int ago = (int) (today.toEpochDay() - day.toEpochDay());
				session(quote, day, close(quote, ago + 1), close(quote, ago), values);
			}
		} else {
			for (LocalDate day : weekdays) {
				values.put(point(epoch(end(quote, day)), close(quote, (int) (today.toEpochDay() - day.toEpochDay())), quote.getInt("volume")));
			}
		}
		for (int i = 0; i < values.length(); i++) {
			values.getJSONObject(i).put("kOdn", values.getJSONObject(0).getDouble("k"));
		}
		return values;
	}

	/** The profile the chart reads: reference and last value, their change and the session hours. */
	JSONObject profile(JSONObject quote, String kind, JSONArray values) throws Exception {
		double reference = "1D".equals(kind) ? quote.getDouble("datumValue") : values.getJSONObject(0).getDouble("k");
		double last = values.getJSONObject(values.length() - 1).getDouble("k");
		return new JSONObject().put("name", quote.getString("name")).put("shortName", quote.getString("shortName"))
				.put("kOdn", reference).put("k", last).put("cPcl", round(100 * (last - reference) / reference)).put("t", kind)
				.put("chartStartDay", session(quote, 0).toString()).put("chartEndDay", session(quote, 1).toString());
	}

	/** The quote with this category and id, or null. */
	public static JSONObject get(JSONObject data, int type, int id) {
		JSONArray quotes = data.optJSONObject("ratings").optJSONArray("quotes");
		for (int i = 0; i < quotes.length(); i++) {
			if (quotes.optJSONObject(i).optInt("type") == type && quotes.optJSONObject(i).optInt("id") == id) {
				return quotes.optJSONObject(i);
			}
		}
		return null;
	}

	/** Moves a quote's current price, as the market does (tests call this). */
	public static void setPrice(JSONObject data, int type, int id, double price) throws Exception {
		get(data, type, id).put("currentValue", price);
	}
}
