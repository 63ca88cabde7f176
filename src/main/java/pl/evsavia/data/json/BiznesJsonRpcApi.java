/*
 * Wraps a set of remote JSON-RPC services behind one Java method per remote call. The constructor
 * builds one HTTP client per service, some with fixed headers. Each public method fills a map of
 * named parameters and hands it to a typed helper, which goes through callRequest. callRequest
 * builds the request, optionally writes a dump file, optionally logs to Logcat, sends the request
 * and throws when the response does not report success. Batch methods such as getRatingHeaders,
 * getPushOptions, setPushOptions and removeAlerts go through callMultipleRequests instead, which
 * logs but neither dumps nor checks success.
 */
package pl.evsavia.data.json;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.polidea.jsonrpc.JsonRpcClient;
import pl.polidea.jsonrpc.JsonRpcException;
import pl.polidea.jsonrpc.JsonRpcHttpClient;
import pl.polidea.jsonrpc.JsonRpcRequest;
import pl.polidea.jsonrpc.JsonRpcResponse;

/**
 * Pro každé RPC rozhraní na serveru vytvoříme 1 klienta.
 * Autorizační hlavičky se předávají klientovi společně s odkazem.
 * 
 * Tato třída zabaluje pouze samotné JsonRPCRequesty.
 */
public final class BiznesJsonRpcApi {
	/**
	 * Logcat tag for the request and response traces; dumpToFile logs under its own literal tag
	 * instead.
	 */
	private static final String TAG = BiznesJsonRpcApi.class.getSimpleName();

	/**
	 * One client per remote service, created once in the constructor and reused by every call to
	 * that service; setPassword is the only method that builds a client of its own.
	 */
	private final JsonRpcClient muoEditClient;
	private final JsonRpcClient muoRegistrationClient;
	private final JsonRpcClient newsClient;
	private final JsonRpcClient ratingsClient;
	private final JsonRpcClient ratingsMiscClient;
	private final JsonRpcClient newsMobileClient;
	private final JsonRpcClient chartsClient;
	private final JsonRpcClient gameClient;
	private final JsonRpcClient alertsClient;
	private final JsonRpcClient walletsClient;
	private final JsonRpcClient usersClient;

	/**
	 * When true, every single-request call writes a dump file before it is sent; batch calls never
	 * dump.
	 */
	private final boolean doDumpToFile;
	/**
	 * When true, requests, responses and errors are written to Logcat at verbose, info and warning
	 * level respectively.
	 */
	private final boolean doLogToLogcat;

	/**
	 * Neither dumps files nor logs.
	 */
	public BiznesJsonRpcApi() {
		this(false, false);
	}

	/**
	 * Dumps files as requested, never logs.
	 */
	public BiznesJsonRpcApi(boolean dumpToFile) {
		this(dumpToFile, false);
	}

	/**
	 * Both flags are final, so the debug behaviour is fixed for the lifetime of the instance.
	 */
	public BiznesJsonRpcApi(boolean dumpToFile, boolean logToLogcat) {
		doDumpToFile = dumpToFile;
		doLogToLogcat = logToLogcat;

		// This client carries an explicit Host header whose value differs from the host in its
		// URI, plus an app header and a JSON-RPC Accept header; the same three-header pattern is
		// repeated for the ratings misc, news mobile and charts clients.
		Header[] muoEditHeaders = {
				new BasicHeader("X-Onet-App", "app.ios.api.example"),
				new BasicHeader("Host",
						"MUOEdit.auth.api.example"),
				new BasicHeader("Accept", "application/json-rpc") };
		muoEditClient = new BiznesJsonRpcHttpClient(muoEditHeaders,
				"https://auth.api.example/");

		// Built without extra headers, like the news, ratings, game, alerts, wallets and users
		// clients.
		muoRegistrationClient = new BiznesJsonRpcHttpClient(
				"https://MUORegistration.auth.api.example/");

		newsClient = new BiznesJsonRpcHttpClient(
				"https://categories.misc.api.example");

		// Serves calls that take no uid (getRating, getOffers, the Espi, Ebi and rating news
		// calls), while ratingsMiscClient serves the calls that send the user's token.
		ratingsClient = new BiznesJsonRpcHttpClient(
				"http://ratings.public.api.example");

		Header[] ratingsHeaders = {
				new BasicHeader("X-Onet-App", "app.ios.api.example"),
				new BasicHeader("Host",
						"ratings.misc.api.example"),
				new BasicHeader("Accept", "application/json-rpc") };
		ratingsMiscClient = new BiznesJsonRpcHttpClient(ratingsHeaders,
				"https://ratings.misc.api.example");

		Header[] newsHeaders = {
				new BasicHeader("X-Onet-App", "app.ios.api.example"),
				new BasicHeader("Host",
						"news.mobile.api.example"),
				new BasicHeader("Accept", "application/json-rpc") };
		newsMobileClient = new BiznesJsonRpcHttpClient(newsHeaders,
				"http://news.mobile.api.example");

		Header[] chartsHeaders = {
				new BasicHeader("X-Onet-App", "app.ios.api.example"),
				new BasicHeader("Host",
						"charts.public.api.example"),
				new BasicHeader("Accept", "application/json-rpc") };
		// Unlike the other clients, the URI here carries a path after the host, and the Host
		// header names a different host than the URI.
		chartsClient = new BiznesJsonRpcHttpClient(chartsHeaders,
				"https://charts.api.example/charts.public/");

		gameClient = new BiznesJsonRpcHttpClient(
				"https://game.misc.api.example");

		alertsClient = new BiznesJsonRpcHttpClient(
				"https://alerts.misc.api.example");

		walletsClient = new BiznesJsonRpcHttpClient(
				"https://wallets.misc.api.example/");

		usersClient = new BiznesJsonRpcHttpClient(
				"https://users.misc.api.example");

	}

	// ==========================================================================

	private boolean callBooleanNamedArgsAndDumpResult(JsonRpcClient client,
			String methodName, Map<String, ? extends Object> params)
			throws JsonRpcException {

		// Every helper of this group goes through callRequest, so an unsuccessful response becomes
		// a JsonRpcException before any result conversion runs; dumping happens inside
		// callRequest, not here.
		return callRequest(client, methodName, params).getResultAsBoolean();
	}

	private int callIntNamedArgsAndDumpResult(JsonRpcClient client,
			String methodName, Map<String, ? extends Object> params)
			throws JsonRpcException {

		// The int result is read from the response as is; the meaning of the number depends on the
		// remote method.
		return callRequest(client, methodName, params).getResultAsInt();
	}

	private JSONObject callJSONObjectNamedArgsAndDumpResult(JsonRpcClient client,
			String methodName, Map<String, ? extends Object> params)
			throws JsonRpcException {

		// Used by most public methods; the object is returned to the caller without any
		// inspection.
		return callRequest(client, methodName, params).getResultAsJSONObject();
	}

	private JSONArray callJSONArrayNamedArgsAndDumpResult(JsonRpcClient client,
			String methodName, Map<String, ? extends Object> params)
			throws JsonRpcException {

		// Used where the remote method answers with a list, such as getUserRatingsCategories and
		// the alert lookup tables.
		return callRequest(client, methodName, params).getResultAsJSONArray();
	}

	private JsonRpcResponse callRequest(JsonRpcClient client,
			String methodName, Map<?, ?> params) throws JsonRpcException {
		// The request id is the current time in milliseconds, so two calls in the same millisecond
		// share an id; only one request is sent per call, so the id is not used to match responses
		// here.
		String id = String.valueOf(System.currentTimeMillis());

		// Delegates to the overload that does the dumping, logging and sending.
		JsonRpcResponse r = callRequest(client, new JsonRpcRequest(
				methodName, params, id));

		// A response that arrives but reports failure is turned into an exception whose message
		// names the method, the service URI and the parameter map.
		if (!r.indicatesSuccess()) {
			throw JsonRpcException
					.responseError("Error in method " + methodName + "@"
							+ client.getServiceUri() + " params " + params, r);
		}
		// Only successful responses reach the typed helpers.
		return r;
	}

	/**
	 * Sends several requests to one client in a single call; callers map responses back by list
	 * position, not by id.
	 */
	private List<JsonRpcResponse> callMultipleRequests(JsonRpcClient client,
			List<JsonRpcRequest> requests) throws JsonRpcException {
		// Logging is done before the call, so the requests are visible in Logcat even when sending
		// fails.
		if (doLogToLogcat) {
			Log.v(TAG, "\n-------- REQUESTS ----------");
			Log.v(TAG, "[uri] " + client.getServiceUri());
			for (JsonRpcRequest r : requests) {
				Log.v(TAG, "[request]" + r.toString());
			}
		}

		try {
			// No indicatesSuccess check is made here, so each batch caller converts every result
			// directly and any per-request error surfaces only through that conversion.
			List<JsonRpcResponse> result = client.callRequests(requests);
			if (doLogToLogcat) {

				Log.i(TAG, "\n-------- RESPONSES ----------");
				Log.i(TAG, "[response]");
				for (JsonRpcResponse r : result) {
					Log.i(TAG, r.toString());

				}
			}

			return result;
		} catch (JsonRpcException e) {
			// Failures are logged and then rethrown unchanged, so callers see the same exception
			// they would without logging.
			if (doLogToLogcat) {

				Log.w(TAG, "\n-------- RESPONSES ----------");
				Log.w(TAG, "[error]");
				Log.w(TAG, e.toString());
			}
			// Rethrowing keeps the exception type and message intact for the caller.
			throw e;
		}
	}

	/**
	 * Single-request path shared by all typed helpers; it dumps, logs, sends and logs the outcome,
	 * in that order.
	 */
	private JsonRpcResponse callRequest(JsonRpcClient client,
			JsonRpcRequest request) throws JsonRpcException {
		// The method name becomes part of the dump file name, so repeated calls to the same method
		// on the same host replace one file.
		dumpToFile(client, request.getMethod());
		if (doLogToLogcat) {
			Log.v(TAG, "\n-------- REQUEST ----------");
			Log.v(TAG, "[uri] " + client.getServiceUri());
			Log.v(TAG, "[request]" + request.toString());
		}
		try {
			// Success or failure of the remote method is not judged here; that is left to the
			// calling overload.
			JsonRpcResponse result = client.callRequest(request);
			if (doLogToLogcat) {

				Log.i(TAG, "\n-------- RESPONSE ----------");
				Log.i(TAG, "[response]");
				Log.i(TAG, result.toString());
			}
			return result;
		} catch (JsonRpcException e) {
			if (doLogToLogcat) {

				Log.w(TAG, "\n-------- RESPONSE ----------");
				Log.w(TAG, "[error]");
				Log.w(TAG, e.toString());
			}
			// Same rethrow rule as the batch path.
			throw e;
		}
	}

	// ==========================================================================

	public JSONObject muoRegistrationXml(String email, String pass, boolean sendack)
			throws JsonRpcException {
		// the e-mails XML is sent empty, the e-mail goes in "identity"
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("emails_xml", ""); // XML
		params.put("password", pass);
		// The same portal_id value is sent by setPassword, checkLogin and remindPasswordByEmail.
		params.put("portal_id", 19);
		params.put("subportal_id", 1);

		/**
		 * true -> 1, false -> 0
		 */
		params.put("sendack", (sendack ? 1 : 0)); // boolean
		// The free flag is always sent as 1; callers cannot change it.
		params.put("free", 1);
		params.put("identity", email);

		// Goes to the registration client, the same one checkLogin uses.
		return callJSONObjectNamedArgsAndDumpResult(muoRegistrationClient,
				"muo_registration_xml", params);
	}

	/**
	 * As in every user-scoped call in this class, the server's uid parameter is filled with the
	 * access token.
	 */
	public JSONObject getUserNickName(String accessToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);

		return callJSONObjectNamedArgsAndDumpResult(usersClient, "getUserNickName",
				params);
	}

	/**
	 * The server's boolean result is returned directly.
	 */
	public boolean setUserNickName(String accessToken, String newNick)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("nick", newNick);

		return callBooleanNamedArgsAndDumpResult(usersClient, "setUserNickName",
				params);
	}
	/**
	 * The client built here lives only for this call and is not kept in a field; unlike
	 * muoEditClient it sends no Accept header.
	 */
	public JSONObject setPassword(String accessToken, String originalPass, String newPass)
			throws JsonRpcException {
		// the access token is sent as a bearer token, so a dedicated client is used
		Header[] authHeader = {
				new BasicHeader("X-Onet-App", "app.ios.api.example"),
				new BasicHeader("Host", "MUOEdit.auth.api.example"),
				new BasicHeader("Authorization", "Bearer " + accessToken) };
		JsonRpcClient client = new BiznesJsonRpcHttpClient(authHeader,
				"https://auth.api.example");

		HashMap<String, Object> params = new HashMap<String, Object>();
	/* new password */
		params.put("password_new", newPass);
	/* current password */
		params.put("password", originalPass);
		// portal_id is sent alongside both passwords, matching the registration and login calls.
		params.put("portal_id", 19);

		return callJSONObjectNamedArgsAndDumpResult(client, "set_password", params);
	}
	/**
	 * The pseudonym is always sent as an empty string, so only the e-mail is checked.
	 */
	public JSONObject checkLogin(String email) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("identity", email);
		params.put("pseudonym", "");
		params.put("portal_id", 19);

		return callJSONObjectNamedArgsAndDumpResult(muoRegistrationClient,
				"check_login", params);
	}

	/**
	 * Runs on muoEditClient without any token, so it can be called for a user who is not logged
	 * in.
	 */
	public JSONObject remindPasswordByEmail(String email) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("portal_id", 19);
		params.put("identity", email);

		return callJSONObjectNamedArgsAndDumpResult(muoEditClient,
				"remind_password_by_email", params);
	}

	/**
	 * Reads from newsClient; the same remote method name, getUserCategories, also exists on
	 * ratingsMiscClient with a different result type.
	 */
	public JSONObject getUserNewsCategories(String accessToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);

		return callJSONObjectNamedArgsAndDumpResult(newsClient,
				"getUserCategories", params);
	}

	/**
	 * The map is typed to String values here, which makes no difference to the request built from
	 * it.
	 */
	public JSONObject getAllNewsCategories(String accessToken)
			throws JsonRpcException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", accessToken);

		return callJSONObjectNamedArgsAndDumpResult(newsClient,
				"getAllCategories", params);
	}

	/**
	 * The categories string is passed through unchanged; its format is set by the caller.
	 */
	public boolean editUserNewsCategories(String accessToken, String categories)
			throws JsonRpcException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", accessToken);
		params.put("categories",
				categories
				);

		return callBooleanNamedArgsAndDumpResult(newsClient,
				"editUserCategories", params);
	}

	// ============================================= ratingsMiscClient API
	public JSONObject getRatingHeader(String catId, String accessToken,
			boolean withAlerts, int page, int limit) throws JsonRpcException {

		// Only this single-header call sends withAlerts, page and limit; the batch variant
		// getRatingHeaders sends only companyType and uid.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("companyType", catId);
		params.put("uid", accessToken);
		// withAlerts is sent as the strings True or False, not as 1 or 0 as setRatingsMode and
		// muoRegistrationXml encode their flags.
		params.put("withAlerts", (withAlerts ? "True" : "False"));
		params.put("page", page);
		params.put("limit", limit);

		return callJSONObjectNamedArgsAndDumpResult(ratingsMiscClient,
				"getRatingHeader", params);

	}

	/**
	 * Sends one getRatingHeader request per category in a single batch.
	 * 
	 * @return the results in the order of the responses
	 * @throws JsonRpcException
	 */
	public JSONArray getRatingHeaders(List<Integer> catIds, String accessToken)
			throws JsonRpcException {
		// Request ids are the list positions as strings, so three categories give ids 0, 1 and 2;
		// an empty list produces an empty batch.
		List<JsonRpcRequest> jReq = new ArrayList<JsonRpcRequest>();
		{
			for (int i = 0; i < catIds.size(); i++) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Each category id goes in as an Integer, while getRatingHeader sends companyType
				// as a String.
				params.put("companyType", catIds.get(i));
				params.put("uid", accessToken);

				JsonRpcRequest request = new JsonRpcRequest("getRatingHeader",
						params, String.valueOf(i));
				jReq.add(request);
			}
		}
		// Results are read straight from each response with no success check, and they keep the
		// order the client returns them in.
		List<JsonRpcResponse> reply = callMultipleRequests(ratingsMiscClient,
				jReq);
		JSONArray jRes = new JSONArray();
		for (JsonRpcResponse r : reply) {
			jRes.put(r.getResultAsJSONObject());
		}

		return jRes;
	}

	/**
	 * The category id is sent under oid, the key the ratings misc service uses for a category
	 * identifier.
	 */
	public JSONObject getMobileUserCategory(int catId, String accessToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("oid", catId);
		params.put("uid", accessToken);

		return callJSONObjectNamedArgsAndDumpResult(ratingsMiscClient,
				"getMobileUserCategory", params);
	}

	/**
	 * Returns an array, whereas getUserNewsCategories on the news client returns an object.
	 */
	public JSONArray getUserRatingsCategories(String accessToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);

		return callJSONArrayNamedArgsAndDumpResult(ratingsMiscClient,
				"getUserCategories", params);
	}

	/**
	 * Shares its remote method name with editUserNewsCategories but goes to ratingsMiscClient.
	 */
	public boolean editUserRatingsCategories(String accessToken,
			String ratingsCategories) throws JsonRpcException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", accessToken);
		params.put("categories", ratingsCategories);

		return callBooleanNamedArgsAndDumpResult(ratingsMiscClient,
				"editUserCategories", params);
	}

	/**
	 * Creates a ratings category, or changes the given one when
	 * ratingsCategoryId is positive.
	 * 
	 * @param name
	 * @param ratingsCategoryId
	 * @param ratings
	 * @param accessToken
	 * @return
	 * @throws JsonRpcException
	 */
	public int setRatingCategories(String name, int ratingsCategoryId,
			String ratings, String accessToken) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		// A positive id adds oid and so changes that category, for example 5 sends oid 5; zero or
		// a negative id leaves oid out, so the server creates a new category.
		if (ratingsCategoryId > 0) {
			params.put("oid", ratingsCategoryId);
		}
		params.put("ratings", ratings);
		params.put("uid", accessToken);

		// The int result comes straight from the server.
		return callIntNamedArgsAndDumpResult(ratingsMiscClient,
				"setRatingCategories", params);
	}

	// Delete selected user ratings category
	public boolean deleteUserRatingsCategory(String accessToken,
			String ratingCategoryId) throws JsonRpcException {
		// The category id arrives as a String here, while getMobileUserCategory takes an int for
		// the same oid key.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oid", ratingCategoryId);
		params.put("uid", accessToken);

		return callBooleanNamedArgsAndDumpResult(ratingsMiscClient,
				"deleteUserCategory", params);
	}

	public JSONArray getUserRatingsCategoriesForEdit(String accessToken)
			throws JsonRpcException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", accessToken);

		// Like getUserRatingsCategories but calls the ForEdit variant of the remote method.
		return callJSONArrayNamedArgsAndDumpResult(ratingsMiscClient,
				"getUserCategoriesForEdit", params);
	}

	public JSONObject getRating(String catId, String ratingId)
			throws JsonRpcException {
		HashMap<String, String> params = new HashMap<String, String>();
		// A single rating id is sent under the plural companyIds key; no uid is sent on this
		// client.
		params.put("companyIds", ratingId);
		params.put("companyType", catId);

		return callJSONObjectNamedArgsAndDumpResult(ratingsClient, "getRating",
				params);
	}

	public JSONObject getOffers(int catId, int ratingId) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The remote method name is getOffer, singular, although this method is named getOffers.
		params.put("companyId", ratingId);
		params.put("companyType", catId);
		return callJSONObjectNamedArgsAndDumpResult(ratingsClient, "getOffer",
				params);
	}

	public Boolean setRatingsMode(String accessToken, boolean mode)
			throws JsonRpcException {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The boolean mode is sent as 1 or 0; the boolean result is autoboxed into the Boolean
		// return value.
		params.put("mode", mode ? 1 : 0); // boolean
		params.put("uid", accessToken);

		return callBooleanNamedArgsAndDumpResult(ratingsMiscClient,
				"setRatingsMode", params);
	}

	public JSONObject checkOnline(String accessToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		
		// Only the token is sent; the reply object is returned without inspection.
		return callJSONObjectNamedArgsAndDumpResult(ratingsMiscClient,
				"checkOnline", params);
	}
	// ============================================= alertsClient API

	/**
	 * @return alerts, alerts e-mail, breaking news, breaking news e-mail
	 *         flags, in this order
	 */
	public boolean[] getPushOptions(String accessToken) throws JsonRpcException {
		// Four fixed requests with ids 1 to 4; their order sets the order of the returned flags.
		List<JsonRpcRequest> jReqList = new ArrayList<JsonRpcRequest>();

		jReqList.add(createRequest("checkAletrsNotificationsStatus", "1",
				"uid", accessToken));
		jReqList.add(createRequest("checkAletrsEmail", "2", "uid", accessToken));
		jReqList.add(createRequest("checkBreakingNewsNotificationsStatus", "3",
				"uid", accessToken));
		jReqList.add(createRequest("checkBreakingNewsEmailStatus", "4", "uid",
				accessToken));

		List<JsonRpcResponse> reply = callMultipleRequests(alertsClient,
				jReqList);

		// Slots default to false, so any flag without a response stays false.
		boolean[] res = new boolean[4];
		for (int i = 0; i < reply.size(); i++) {
			// A flag is true only when the result is exactly 1; any other number reads as false.
			res[i] = reply.get(i).getResultAsInt() == 1;
		}
		return res;
	}

	public void setPushOptions(String accessToken,
							   boolean alertsEnabled,
							   boolean alertsEmailEnabled,
							   boolean breakingNewsEnabled,
							   boolean breakingNewsEmailEnabled)
			throws JsonRpcException {
		// Same four-way batch as getPushOptions, in the same order, each carrying its status as
		// the string 1 or 0.
		List<JsonRpcRequest> jReqList = new ArrayList<JsonRpcRequest>();

		jReqList.add(createRequest("enableAletrsNotifications", "1", "uid",
				accessToken, "status", alertsEnabled ? "1" : "0"));
		jReqList.add(createRequest("enableAletrsEmail", "2", "uid", accessToken,
				"status", alertsEmailEnabled ? "1" : "0"));

		jReqList.add(createRequest("enableBreakingNewsNotifications", "3",
				"uid", accessToken, "status", breakingNewsEnabled ? "1" : "0"));
		jReqList.add(createRequest("enableBreakingNewsEmail", "4", "uid",
				accessToken, "status", breakingNewsEmailEnabled ? "1" : "0"));

		// Responses are discarded, so a failure shows only if the client throws; a per-request
		// error in a response goes unnoticed.
		callMultipleRequests(alertsClient, jReqList);

	}

	/**
	 * @param params
	 *            alternating parameter names and values; pairs whose name
	 *            is not a String are skipped
	 */
	public JsonRpcRequest createRequest(String methodName, String id,
			Object... params) {

		// Parameters are collected into a map, so a name given twice keeps only its last value.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();

		int i = 0;
		while (i < params.length) {
			// A pair whose name is not a String is skipped together with its value, because the
			// index always moves on by two.
			if (params[i] instanceof String) {
				// Every String name must be followed by its value, since the next element is read
				// whenever a name is found.
				paramMap.put((String) params[i], params[i + 1]);
			}
			i += 2;
		}

		// Unlike callRequest, the caller chooses the id; the batch methods above use small fixed
		// ids.
		return new JsonRpcRequest(methodName, paramMap, id);
	}

	/* register phone for push notifications */
	public int addPhone(String accessToken, String pushToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("token", pushToken);
		// The phone type is always sent as Android.
		params.put("type", "Android");
		params.put("uid", accessToken);

		return callIntNamedArgsAndDumpResult(alertsClient, "addPhone", params);
	}

	/**
	 * Sends a test push through alertsClient to the given phone token.
	 */
	public int addTestPush(String accessToken, String pushToken,
			String phone, String msg) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);
		params.put("phoneToken", pushToken);
		params.put("phone", phone);
		// With a null message the eventMsg key is left out entirely instead of being sent as null.
		if (msg != null) {
			params.put("eventMsg",

					msg);
		}

		return callIntNamedArgsAndDumpResult(alertsClient, "addTestPush",
				params);
	}

	// ============================================= ratingsClient and newsMobileClient API

	public JSONObject getEspi(int catId, int ratingId, int id)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("companyType", catId);
		params.put("companyId", ratingId);
		// The item id is sent as a String while the type and company ids stay ints.
		params.put("id", String.valueOf(id));

		return callJSONObjectNamedArgsAndDumpResult(ratingsClient, "getEspi",
				params);
	}

	/**
	 * Here the type and company ids arrive as Strings, unlike getEspi.
	 */
	public JSONObject getEspiList(String catId, String ratingId, int offset,
			int limit) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("companyId", ratingId);
		params.put("companyType", catId);
		// offset and limit are converted to Strings before sending; getRatingNewsList sends the
		// same keys as ints.
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));

		return callJSONObjectNamedArgsAndDumpResult(ratingsClient,
				"getEspiList", params);
	}

	/**
	 * Same parameter shape as getEspi, against the getEbi remote method.
	 */
	public JSONObject getEbi(int catId, int ratingId, int id)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("companyType", catId);
		params.put("companyId", ratingId);
		params.put("id", String.valueOf(id));

		return callJSONObjectNamedArgsAndDumpResult(ratingsClient, "getEbi",
				params);
	}

	/**
	 * Same parameter shape as getEspiList, against getEbiList.
	 */
	public JSONObject getEbiList(String catId, String ratingId, int offset,
			int limit) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("companyId", ratingId);
		params.put("companyType", catId);
		params.put("offset", String.valueOf(offset));
		params.put("limit", String.valueOf(limit));

		return callJSONObjectNamedArgsAndDumpResult(ratingsClient, "getEbiList",
				params);
	}

	public JSONObject getRatingNewsList(String catId, String ratingId,
			int offset, int limit) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("companyId", ratingId);
		params.put("companyType", catId);
		// offset and limit stay ints here.
		params.put("offset", offset);
		params.put("limit", limit);

		return callJSONObjectNamedArgsAndDumpResult(ratingsClient,
				"getNewsList", params);
	}

	public JSONArray getNewsList(String categoryId, int offset, int limit)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The paging arguments are renamed: offset is sent as from and limit as to, so offset 20
		// and limit 10 send from 20 and to 10.
		params.put("id", categoryId);
		params.put("from", offset);
		params.put("to", limit);

		return callJSONArrayNamedArgsAndDumpResult(newsMobileClient,
				"getNewsList", params);
	}

	/**
	 * Sends all three ids as ints, unlike getEspi and getEbi, which send the item id as a String.
	 */
	public JSONObject getRatingNews(int catId, int ratingId, int id)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("companyId", ratingId);
		params.put("companyType", catId);
		params.put("id", id);

		return callJSONObjectNamedArgsAndDumpResult(ratingsClient, "getNews",
				params);
	}

	/**
	 * 
	 * @param newsId
	 * @param serviceId
	 *            not sent
	 * @return
	 * @throws JsonRpcException
	 */
	public JSONObject getNewsDetail(String newsId, String serviceId)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Only the news id is sent.
		params.put("id", newsId);

		return callJSONObjectNamedArgsAndDumpResult(newsMobileClient,
				"getDetail", params);
	}

	// ============================================= chartsClient API

	public JSONObject getChartKinds(String catId, String ratingId)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The category id is sent as chartId and the rating id as companies.
		params.put("chartId", catId);
		params.put("companies", ratingId);

		return callJSONObjectNamedArgsAndDumpResult(chartsClient,
				"getChartKinds", params);
	}

	public JSONObject getChartValues(String catId, String ratingId, String kindId,
			int pointsLimit) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("chartId", catId);
		params.put("companies", ratingId);
		params.put("kindId", kindId);
		// pointsLimit is the only int parameter of this call.
		params.put("pointsLimit", pointsLimit);

		return callJSONObjectNamedArgsAndDumpResult(chartsClient, "getValues",
				params);
	}

	// ============================================= gameClient API

	public JSONObject newGameWalletPKCBuyTransaction(String accessToken,
			int catId, int ratingId, int walletId, int ratingNumberOfShares)
			throws JsonRpcException {

		// Game transactions send the rating id as value_id and the category id as value_type_id;
		// the same keys are used by all game wallet calls that take a security.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("unit_number", ratingNumberOfShares);
		params.put("value_id", ratingId);
		params.put("value_type_id", catId);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"newGameWalletPKCBuyTransaction", params);
	}

	public JSONObject newGameWalletPKCSellTransaction(String accessToken,
			int catId, int ratingId, int walletId, int ratingNumberOfShares)
			throws JsonRpcException {
		// Same keys as the buy call; only the remote method differs.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("unit_number", ratingNumberOfShares);
		params.put("value_id", ratingId);
		params.put("value_type_id", catId);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"newGameWalletPKCSellTransaction", params);
	}

	public Boolean deleteGameWallet(String accessToken, int walletId)
			throws JsonRpcException {
		// Removes a game wallet identified only by wallet id and token.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);

		return callBooleanNamedArgsAndDumpResult(gameClient,
				"deleteGameWallet", params);
	}

	public JSONObject newGameWalletPriceLimitBuyTransaction(String accessToken,
			int categoryId, int ratingId, int walletId, int numRatingShares,
			double maxPrice, String validUntilDate) throws JsonRpcException {
		// maxPrice is sent under price_limit and validUntilDate is passed unchanged as
		// expiry_date.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("unit_number", numRatingShares);
		params.put("value_id", ratingId);
		params.put("value_type_id", categoryId);
		params.put("expiry_date", validUntilDate);
		params.put("price_limit", maxPrice);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"newGameWalletPriceLimitBuyTransaction", params);
	}

	public JSONObject newGameWalletPriceLimitSellTransaction(String accessToken,
			int categoryId, int ratingId, int walletId, int numRatingShares,
			double minPrice, String validUntilDate) throws JsonRpcException {
		// minPrice goes under the same price_limit key used for the buy limit.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("unit_number", numRatingShares);
		params.put("value_id", ratingId);
		params.put("expiry_date", validUntilDate);
		params.put("price_limit", minPrice);

		params.put("value_type_id", categoryId);
		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"newGameWalletPriceLimitSellTransaction", params);
	}

	public Boolean deleteGameWalletWaitingTransaction(String accessToken,
			int walletId, int transactionId) throws JsonRpcException {
		// Cancels one waiting transaction of a game wallet.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("transaction_id", transactionId);

		return callBooleanNamedArgsAndDumpResult(gameClient,
				"deleteGameWalletWaitingTransaction", params);
	}

	public boolean editGameWalletName(String accessToken, int walletId,
			String newName) throws JsonRpcException {
		// Renames a game wallet; the Boolean result comes straight from the server.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("game_wallet_name", newName);

		return callBooleanNamedArgsAndDumpResult(gameClient,
				"editGameWalletName", params);
	}

	// sort wallet securities
	public JSONObject editGameWalletSecuritiesOrder(String accessToken,
			int walletId, String newOrder) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		// The new order is passed as one string whose format is set by the caller.
		params.put("securities", newOrder);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"editGameWalletSecuritiesOrder", params);
	}

	public JSONObject getGameWalletAllSecurities(String accessToken,
			int walletId, int page, int limit) throws JsonRpcException {
		// Pages through the securities held in one game wallet.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("limit", limit);
		params.put("page", page);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"getGameWalletAllSecurities", params);
	}

	public JSONObject getGameWalletStatistic(String accessToken, int walletId)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"getGameWalletStatistic", params);
	}

	public JSONObject getGameWalletTransactions(String accessToken,
			int catId, int ratingId, int walletId, int status, int page,
			int limit) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		// The status filter is sent as is; its values are defined by the server.
		params.put("transaction_status", status);
		params.put("value_id", ratingId);
		params.put("value_type_id", catId);
		params.put("limit", limit);
		params.put("page", page);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"getGameWalletTransactions", params);
	}

	// same remote method as getGameWalletTransactions, without the security filter
	public JSONObject getGameWalletAllTransactions(String accessToken,
			int walletId, int status, int page, int limit)
			throws JsonRpcException {
		// Leaving out value_id and value_type_id, instead of sending zeros, is what removes the
		// security filter.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("transaction_status", status);

		params.put("limit", limit);
		params.put("page", page);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"getGameWalletTransactions", params);
	}

	public JSONObject getGameWalletTransactionDetail(String accessToken,
			int walletId, int transactionId) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_id", walletId);
		params.put("transaction_id", transactionId);

		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"getGameWalletTransactionDetail", params);
	}

	public JSONObject getGameWalletList(String accessToken, int page,
			int limit) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		// paging
		params.put("limit", limit);
		params.put("page", page);
		return callJSONObjectNamedArgsAndDumpResult(gameClient,
				"getGameWalletsList", params);
	}

	public int createNewGameWallet(String accessToken, String newWalletName)
			throws JsonRpcException {
		// Creates a game wallet on gameClient; createNewWallet does the same on walletsClient.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("game_wallet_name", newWalletName);

		return callIntNamedArgsAndDumpResult(gameClient, "createNewGameWallet",
				params);
	}

	// ================================== alertsClient API

	public JSONArray getColors(String accessToken) throws JsonRpcException {
		// getColors, getPhoneTypes, getStatuses and getTypes each send only the token and return
		// the server's list.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);

		return callJSONArrayNamedArgsAndDumpResult(alertsClient, "getColors",
				params);
	}

	public JSONArray getPhoneTypes(String accessToken) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);

		return callJSONArrayNamedArgsAndDumpResult(alertsClient, "getPhoneTypes",
				params);
	}

	public JSONArray getStatuses(String accessToken) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);

		return callJSONArrayNamedArgsAndDumpResult(alertsClient, "getStatuses",
				params);
	}

	public JSONArray getTypes(String accessToken) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);

		return callJSONArrayNamedArgsAndDumpResult(alertsClient, "getTypes",
				params);
	}

	public JSONObject getAlertsByItem(int catId, int ratingId, int limit,
			int page, String accessToken) throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The category id is sent as itemTypeOID and the rating id as itemOID, the same keys
		// addOrEditAlert uses when adding.
		params.put("itemTypeOID", catId);
		params.put("itemOID", ratingId);

		params.put("limit", limit);
		params.put("page", page);
		params.put("uid", accessToken);
		return callJSONObjectNamedArgsAndDumpResult(alertsClient,
				"getAlertsByItem", params);
	}

	public JSONObject getAlert(String accessToken, int alertId)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Reads one alert by id for the current user.
		params.put("alertId", alertId);
		params.put("uid", accessToken);

		return callJSONObjectNamedArgsAndDumpResult(alertsClient, "getAlert",
				params);
	}

	public Boolean removeAlert(String accessToken, int alertId)
			throws JsonRpcException {

		// Removes one alert; removeAlerts does the same for many in one batch.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("alertId", alertId);
		params.put("uid", accessToken);

		return callBooleanNamedArgsAndDumpResult(alertsClient, "removeAlert",
				params);
	}

	public List<Boolean> removeAlerts(String accessToken,
			List<Integer> alertIds) throws JsonRpcException {

		// One removeAlert request per id, with ids 0 to n-1 taken from list position.
		List<JsonRpcRequest> jReq = new ArrayList<JsonRpcRequest>();
		for (int i = 0; i < alertIds.size(); i++) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", accessToken);
			params.put("alertId", alertIds.get(i));

			JsonRpcRequest request = new JsonRpcRequest("removeAlert", params,
					String.valueOf(i));

			jReq.add(request);
		}

		// As in the other batch calls, success is not checked per response.
		List<JsonRpcResponse> reply = callMultipleRequests(alertsClient, jReq);
		List<Boolean> jRes = new ArrayList<Boolean>();
		for (JsonRpcResponse r : reply) {
			// Each Boolean lines up with alertIds only if the client returns responses in request
			// order.
			jRes.add(r.getResultAsBoolean());
		}

		return jRes;
	}

	public JSONObject getAlerts(String accessToken, int page, int limit)
			throws JsonRpcException {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("page", page);
		params.put("limit", limit);

		return callJSONObjectNamedArgsAndDumpResult(alertsClient,
				"getAlerts", params);
	}

	/**
	 * Edits the alert when alertId is positive (returns 1 on success, 0
	 * otherwise), else adds a new one and returns the server's result.
	 */
	public int addOrEditAlert(int alertId,
			String alertParams,
			String color,
			String description,
			Boolean disableAfterReach,
			boolean email,
			boolean enabled,
			String eventType,
			int ratingId,
			int ratingCatId,
			String accessToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("alertParams", alertParams);
		params.put("colorSysName", color);
		params.put("description", description);
		// disableAfterReach is a Boolean object, so a null is stored as a null value in the map
		// and passed on to the request.
		params.put("disabledAfterFirstOccurre", disableAfterReach);
		params.put("emailAlert", email);

		params.put("enabled", enabled);
		params.put("eventType", eventType);

		params.put("uid", accessToken);

		// phoneAlert is always true; callers cannot turn it off.
		params.put("phoneAlert", true);

		// For example, alertId 7 calls editAlert and maps true to 1 and false to 0; alertId 0
		// calls addAlert and returns its int result.
		if (alertId > 0) {
			params.put("alertId", alertId);
			return callBooleanNamedArgsAndDumpResult(alertsClient,
					"editAlert", params) ? 1 : 0;
		} else {
			// Item keys are sent only when adding, so an edit cannot move an alert to another
			// item.
			params.put("itemOID", ratingId);
			params.put("itemTypeOID", ratingCatId);
			
			return callIntNamedArgsAndDumpResult(alertsClient, "addAlert",
					params);
		}
	}

	// ================================== walletsClient API

	public int createNewWallet(String accessToken, String newWalletName)
			throws JsonRpcException {
		// Creates a wallet on walletsClient and returns the server's int result.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", newWalletName);
		params.put("uid", accessToken);

		return callIntNamedArgsAndDumpResult(walletsClient, "createNewWallet",
				params);
	}

	public int newWalletBuyTransaction(String accessToken, int categoryId,
			int ratingId, int walletId, double ratingCommission,
			int ratingUnitCount, double ratingBuyPrice, String transactionDate)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Wallet calls identify a security with item_OID and item_type_OID, whereas the game and
		// wallet-securities calls use value_id and value_type_id.
		params.put("commision", ratingCommission);
		params.put("item_OID", ratingId);
		params.put("transaction_date", transactionDate);
		params.put("uid", accessToken);
		params.put("unit_price", ratingBuyPrice);
		params.put("item_type_OID", categoryId);
		params.put("number_of_values", ratingUnitCount);
		params.put("wallet_id", walletId);

		return callIntNamedArgsAndDumpResult(walletsClient,
				"newWalletBuyTransaction", params);

	}

	public int newWalletSellTransaction(String accessToken, int categoryId,
			int ratingId, int walletId, double ratingCommission,
			int ratingUnitCount, double ratingSellPrice, String transactionDate)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Same keys as the buy transaction, only entered in a different order.
		params.put("commision", ratingCommission);
		params.put("transaction_date", transactionDate);
		params.put("uid", accessToken);

		params.put("item_type_OID", categoryId);
		params.put("number_of_values", ratingUnitCount);
		params.put("unit_price", ratingSellPrice);

		params.put("item_OID", ratingId);
		params.put("wallet_id", walletId);

		return callIntNamedArgsAndDumpResult(walletsClient,
				"newWalletSellTransaction", params);
	}

	public Boolean editWalletBuyTransaction(String accessToken, int categoryId,
			int ratingId, int walletId, double commision,
			int numberOfValues, double unitPrice, String transactionDate)
			throws JsonRpcException {
		// Sends the same key set as newWalletBuyTransaction; no transaction id is included.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("commision", commision);
		params.put("item_OID", ratingId);
		params.put("unit_price",unitPrice);
		params.put("wallet_id", walletId);
		params.put("item_type_OID", categoryId);
		params.put("number_of_values", numberOfValues);
		params.put("transaction_date", transactionDate);
		params.put("uid", accessToken);

		return callBooleanNamedArgsAndDumpResult(walletsClient,
				"editWalletBuyTransaction", params);
	}

	public Boolean editWalletSellTransaction(String accessToken, int categoryId,
			int ratingId, int walletId, double ratingCommission,
			int ratingUnitCount, double unitSellingPrice, String transactionDate)
			throws JsonRpcException {
		// Same key set as the buy edit, against the sell edit method.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("item_OID", ratingId);
		params.put("commision", ratingCommission);
		params.put("transaction_date", transactionDate);
		params.put("unit_price", unitSellingPrice);
		params.put("item_type_OID", categoryId);
		params.put("number_of_values", ratingUnitCount);
		params.put("wallet_id", walletId);

		return callBooleanNamedArgsAndDumpResult(walletsClient,
				"editWalletSellTransaction", params);
	}

	public Boolean deleteWallet(String accessToken, int walletId)
			throws JsonRpcException {
		// Declared as Map rather than HashMap; the helpers accept either.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("wallet_id", walletId);

		return callBooleanNamedArgsAndDumpResult(walletsClient, "deleteWallet",
				params);
	}

	public Boolean deleteSecurity(String accessToken, int ratingId, int catId,
			int walletId) throws JsonRpcException { // delete all transactions
													// for item (get security out
													// of wallet)
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);

		// The remote method is deleteSecurities and takes the value keys, not the item keys used
		// by the transaction calls.
		params.put("value_id", ratingId);
		params.put("value_type_id", catId);
		params.put("wallet_id", walletId);

		return callBooleanNamedArgsAndDumpResult(walletsClient,
				"deleteSecurities", params);
	}

	public JSONObject getWalletTransactions(int limit, int offset,
			String accessToken, int ratingId, int catId, int walletId)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		// The offset argument is sent as page, so it counts pages, not rows.
		params.put("page", offset);
		params.put("uid", accessToken);
		params.put("value_id", ratingId);
		params.put("value_type_id", catId);
		params.put("wallet_id", walletId);

		return callJSONObjectNamedArgsAndDumpResult(walletsClient,
				"getWalletTransactions", params);
	}

	public JSONObject getWalletAllTransactions(int limit, int offset,
			String accessToken, int walletId) throws JsonRpcException {
		// Same remote method as getWalletTransactions, without value_id and value_type_id, so the
		// whole wallet is listed.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		params.put("page", offset);
		params.put("uid", accessToken);
		params.put("wallet_id", walletId);

		return callJSONObjectNamedArgsAndDumpResult(walletsClient,
				"getWalletTransactions", params);
	}

	public JSONObject getWalletAllSecurities(int limit, int offset,
			String accessToken, int walletId) throws JsonRpcException {

		// offset is again sent as page.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		params.put("page", offset);
		params.put("uid", accessToken);
		params.put("wallet_id", walletId);

		return callJSONObjectNamedArgsAndDumpResult(walletsClient,
				"getWalletAllSecurities", params);
	}

	public JSONObject getWalletSecurities(String accessToken, int ratingId,
			int ratingCatId, int walletId) throws JsonRpcException {
		// Returns the holdings of one security in one wallet.
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("uid", accessToken);
		params.put("value_id", ratingId);
		params.put("value_type_id", ratingCatId);
		params.put("wallet_id", walletId);

		return callJSONObjectNamedArgsAndDumpResult(walletsClient,
				"getWalletSecurities", params);
	}

	public JSONObject getWalletsList(int limit, int offset, String accessToken)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();

		params.put("limit", limit);
		// offset is sent as page, as in the other wallet list calls.
		params.put("page", offset);
		params.put("uid", accessToken);

		return callJSONObjectNamedArgsAndDumpResult(walletsClient,
				"getWalletsList", params);
	}

	public JSONObject getWalletStatistic(String accessToken, int walletId)
			throws JsonRpcException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		// Statistics for one wallet, keyed by wallet_id and token.
		params.put("wallet_id", walletId);

		return callJSONObjectNamedArgsAndDumpResult(walletsClient,
				"getWalletStatistic", params);
	}

	public Boolean editWalletName(String accessToken, int walletId, String name)
			throws JsonRpcException {
		// Renames a wallet; the key is name, not the game_wallet_name used on gameClient.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("wallet_id", walletId);

		params.put("name", name);

		return callBooleanNamedArgsAndDumpResult(walletsClient,
				"editWalletName", params);
	}

	public Boolean deleteWalletTransaction(String accessToken, int walletOid,
			int walletTransId) throws JsonRpcException {
		// The transaction is identified by wallet id and transaction id together.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", accessToken);
		params.put("wallet_id", walletOid);
		params.put("transaction_id", walletTransId);

		return callBooleanNamedArgsAndDumpResult(walletsClient,
				"deleteWalletTransaction", params);
	}

	// writes the RPC exchange to <external storage>/biznes/<host>_<method>.txt
	private void dumpToFile(JsonRpcClient client, String fileName) {
		// Does nothing unless dumping was enabled in the constructor.
		if (doDumpToFile) {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir;
			try {
				String host = client.getServiceUri();
				// For a service URI starting with https, the first slash is at index 6, so the
				// substring starts at 8, just past the double slash; every remaining slash is then
				// removed, so host and path are joined into one name.
				host = host.substring(host.indexOf('/') + 2).replace("/", "");

				// All dumps go to a biznes directory under the external storage root.
				dir = new File(sdCard.getAbsolutePath() + File.separator
						+ "biznes" + File.separator);
				// A false result from mkdirs only logs a warning; the code goes on to write the
				// file either way.
				if (!dir.mkdirs()) {
					Log.w("Biznes", "dumping directory already exists");
				}
				// The file name joins host and method name, for example a host string h and method
				// getAlerts give h_getAlerts.txt.
				File file = new File(sdCard.getAbsolutePath() + File.separator
						+ "biznes" + File.separator + host + "_" + fileName
						+ ".txt");
				// The writer is handed to the client's dumpRPC; any IOException from opening or
				// writing the file is swallowed by the catch below.
				BufferedWriter writer = new BufferedWriter(new FileWriter(file));
				((JsonRpcHttpClient) client).dumpRPC(writer);
			} catch (IOException e) {
				// dumping is best-effort only
			}
		}
	}
}
