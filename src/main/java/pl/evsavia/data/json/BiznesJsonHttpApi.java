/*
 * Sends a password-grant login as a URL-encoded form POST and turns the JSON reply into either a
 * JSONObject or a JsonRpcException. login builds the form fields and two fixed headers, then
 * passes them to callOauthPost. callOauthPost executes the request, logs the elapsed time and
 * parses the trimmed body. Any "error" member in the reply becomes an exception. The value
 * "invalid_owner_credentials" is mapped to DataException.ERROR_INVALID_CREDENTIALS inside a
 * response error, so callers can tell bad credentials from other failures; transport, I/O and
 * parse failures are rethrown as plain JSON errors.
 */
package pl.evsavia.data.json;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pl.evsavia.data.DataException;
import pl.polidea.jsonrpc.JsonRpcError;
import pl.polidea.jsonrpc.JsonRpcException;
import pl.polidea.jsonrpc.JsonRpcResponse;

public final class BiznesJsonHttpApi {

	public JSONObject login(String email, String password) throws JsonRpcException {

		// email and password must be non-null, because callOauthPost calls toString on every key
		// and value.
		Map<Object,Object> parameters = new HashMap<Object,Object>();
	
		parameters.put("grant_type",  "password");
		parameters.put("username", email);
		parameters.put("password", password);
		parameters.put("remember_me", "1");
		Header[] headers = new Header[]{
				new BasicHeader("X-Onet-App","mobile.app.api.example" ),
				new BasicHeader("Host","auth.service.example" )  
		};
		// A reply without an "error" member is returned unchanged, so reading its token fields is
		// left to the caller.
		return callOauthPost(headers, "https://login.service.example/token", parameters);


	}

	/**
	 * Call oauth post json object.
	 *
	 * @param requestHeaders the request headers
	 * @param url the url
	 * @param parameters the form parameters
	 * @return the json object
	 * @throws JsonRpcException the json rpc exception
	 */
	private JSONObject callOauthPost(Header[] requestHeaders, String url,
			Map<? extends Object, ? extends Object> parameters)
			throws JsonRpcException {
		// A new HttpsClient is built on every call, so this method reuses no client between
		// logins.
		final HttpClient client = new HttpsClient();
		final HttpPost request = new HttpPost(url);
		request.setHeaders(requestHeaders);
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Each entry becomes one form pair through toString, and the pairs follow HashMap
		// iteration order, which is unspecified.
		for (final Map.Entry<? extends Object, ? extends Object> entry : parameters
				.entrySet()) {
			nameValuePairs.add(new BasicNameValuePair(entry.getKey().toString(),
					entry.getValue().toString()));
		}
		try {
			// The form body is encoded as UTF-8, and the catch below only runs if the platform
			// lacks that charset.
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			request.setEntity(entity);
		} catch (final UnsupportedEncodingException e1) {
			throw JsonRpcException.jsonError("Unsupported encoding" + e1.toString());
		}
		try {
			long time = System.currentTimeMillis(); 
			final HttpResponse response = client.execute(request);
			// The logged time covers only execute, not reading the response body.
			time = System.currentTimeMillis()-time;
			Log.d("json-rpc", "Request time :"+time);
			String responseText = EntityUtils.toString(response.getEntity());
			// Surrounding whitespace is trimmed before parsing, and a body that is not a JSON
			// object throws JSONException, which is mapped below.
			responseText = responseText.trim();
			final JSONObject json = new JSONObject(responseText);
			if (json.has("error")) {
				Object errObject = json.get("error");
				if (errObject != null) {
					final String error = json.get("error").toString();
					// For example, {"error":"invalid_owner_credentials"} throws a response error
					// with code ERROR_INVALID_CREDENTIALS, an empty message and id 1, while
					// {"error":"invalid_request"} throws jsonError("invalid_request").
					if ("invalid_owner_credentials".equals(error)) {
						final JsonRpcError jsonError = new JsonRpcError(DataException.ERROR_INVALID_CREDENTIALS, "");
						final JsonRpcResponse rpcResponse = new JsonRpcResponse(jsonError, 1);
						throw JsonRpcException.responseError("",
								rpcResponse);
					}
						
					throw JsonRpcException.jsonError(error);
				} 
			}
			return json;

		} catch (final ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first to
			// get its own message.
			throw JsonRpcException.jsonError("HTTP error" + e.toString());
		} catch (final IOException e) {
			throw JsonRpcException.jsonError("IO error" + e.toString());
		} catch (final JSONException e) {
			throw JsonRpcException.jsonError("Invalid JSON response" + e.toString());
		}
	}
	
}
