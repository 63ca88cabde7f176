package pl.polidea.jsonrpc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser that parses and validates JSON-RPC 2.0 messages.
 */
public class JsonRpcParser {

	/**
	 * Non-standard attributes are ignored by default.
	 */
	public JsonRpcParser() {
		this(false);
	}
	
	public JsonRpcParser(boolean parseNonStdAttributes) {
		this.parseNonStdAttributes = parseNonStdAttributes;
	}

	
	private JSONObject parseJSONObject(final String jsonString)
			throws JsonRpcException {

		if (jsonString == null) {
			throw JsonRpcException.jsonError("Null argument", null);
		}

		if (jsonString.trim().length() == 0) {
			throw JsonRpcException.jsonError("Invalid JSON: Empty string", jsonString);
		}

		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			throw JsonRpcException.jsonError("Invalid JSON", jsonString);
		}
	}

	private JSONArray parseJSONArray(final String jsonString)
			throws JsonRpcException {

		if (jsonString == null)
			throw JsonRpcException.jsonError("Null argument");

		if (jsonString.trim().length() == 0)
			throw JsonRpcException.jsonError("Invalid JSON: Empty string", jsonString);

		try {

			return new JSONArray(jsonString);
		} catch (JSONException e) {
			throw JsonRpcException.jsonError("Invalid JSON", jsonString);
		}
	}

	/**
	 * Parses a JSON-RPC 2.0 request.
	 * 
	 * @param json
	 *            The JSON object to parse.
	 * @return The corresponding <code>JsonRpcRequest</code>.
	 * @throws JsonRpcException
	 *             If the specified JSON object is not a valid JSON-RPC 2.0
	 *             request.
	 */
	public JsonRpcRequest parseJsonRpcRequest(final JSONObject json)
			throws JsonRpcException {

		// Version wrong or missing ?
		final Object version = json.remove("jsonrpc");
		// remove() strips each standard key from the caller's object, so after validation only
		// non-standard keys remain for the attribute loop below; the same object is also printed
		// in error messages.
		ensureVersion2(version, json);

		// Method missing, is not a string, or is an empty string ?
		final Object method = json.remove("method");
		if (method == null)
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 request: Method name missing", json
							.toString());

		if (!(method instanceof String))
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 request: Method name not a "
							+ "JSON string", json.toString());

		// A present string that is empty is still rejected as a method name.
		if (((String) method).length() == 0)
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 request: Method name is an "
							+ "empty string", json.toString());

		// Identifier is missing, or is not a string, number, boolean or JSON
		// null ?
		if (!json.has("id"))
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 request: Missing identifier", json
							.toString());

		final Object id = json.remove("id");
		if (id != null && id != JSONObject.NULL && !(id instanceof Number)
				&& !(id instanceof Boolean) && !(id instanceof String))
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 request: Identifier not a JSON "
							+ "scalar", json.toString());

		// Get optional params
		final Object params = json.remove("params");

		// A missing params key gives a request without parameters; a JSON array or object is
		// passed on as a List or Map of its values; anything else is rejected.
		JsonRpcRequest request;
		if (params == null) {
			// No params
			request = new JsonRpcRequest((String) method, id);
		} else if (params instanceof JSONArray) {
			final List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) params).length(); i++)
				list.add(((JSONArray) params).opt(i));
			request = new JsonRpcRequest((String) method, list, id);
		} else if (params instanceof JSONObject) {
			final Map<String, Object> map = new HashMap<String, Object>();
			for (final Iterator<?> it = ((JSONObject) params).keys(); it.hasNext();) {
				final String key = (String) it.next();
				map.put(key, ((JSONObject) params).opt(key));
			}
			request = new JsonRpcRequest((String) method, map, id);
		} else {
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 request: Method parameters have "
							+ "unexpected JSON type", json.toString());
		}

		// Add non-standard attributes
		if (parseNonStdAttributes) {

			// Only keys not removed above are left, so every remaining key counts as non-standard.
			final Iterator<?> it = json.keys();

			while (it.hasNext()) {

				final String key = (String) it.next();
				request.appendNonStdAttribute(key, json.opt(key));
			}
		} 

			return request;
	}

	/**
	 * Parses a batch of JSON-RPC 2.0 responses.
	 * 
	 * @param jsonArray
	 *            The JSON array to parse.
	 * @return List of corresponding <code>JsonRpcResponse</code> elements.
	 * @throws JsonRpcException
	 *             If an element of the specified JSON array is not a valid
	 *             JSON-RPC 2.0 response.
	 */
	public List<JsonRpcResponse> parseJsonRpcArrayResponse(final JSONArray jsonArray)
			throws JsonRpcException {

		final List<JsonRpcResponse> resList = new ArrayList<JsonRpcResponse>();
		
	
			// The first invalid element aborts the whole batch; no partial list is returned.
			// getJSONObject throws when an element is not an object.
			for (int i=0; i < jsonArray.length(); i++) {
				try {
					// Throws exception on type mismatch
					final JsonRpcResponse res = parseJsonRpcResponse(jsonArray.getJSONObject(i));
					// Stick them in the list
					resList.add(res);
				} catch (JSONException e) {
					throw JsonRpcException.jsonError("Invalid JSON-RPC 2.0 response: Identifier not a JSON");
				}
			}
			
		return resList;
	}

	
	/**
	 * Parses a JSON-RPC 2.0 response.
	 * 
	 * @param json
	 *            The JSON object to parse.
	 * @return The corresponding <code>JsonRpcResponse</code>.
	 * @throws JsonRpcException
	 *             If the specified JSON object is not a valid JSON-RPC 2.0
	 *             response.
	 */
	public JsonRpcResponse parseJsonRpcResponse(final JSONObject json)
			throws JsonRpcException {

		JsonRpcResponse res;
		
		// Version wrong or missing ?
		final Object version = json.remove("jsonrpc");
		// As in request parsing, standard keys are removed from the passed object so that
		// leftovers are treated as non-standard attributes.
		ensureVersion2(version, json);

		// ID wrong ?
		final Object id = json.remove("id");

		if (id != null && id != JSONObject.NULL
				&& (!(id instanceof Boolean) && !(id instanceof Number) && !(id instanceof String))) {
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 response: Identifier not a JSON "
							+ "scalar", json.toString());
		}

		// Exactly one of result and error must be present. The four branches cover every
		// combination, so the final else cannot be reached.
		if (json.has("result")
				&& !json.has("error")) {
			// Result
			final Object result = json
					.remove("result");
			res = new JsonRpcResponse(result, id);
		} else if (!json.has("result")
				&& json.has("error")) {
			// Error
			final JSONObject errorJSON = (JSONObject) json
					.remove("error");

			if (errorJSON == null)
				throw JsonRpcException.jsonError(
						"Invalid JSON-RPC 2.0 response: Missing error object", json
								.toString());

			int errorCode;
			try {
				// Any failure, including a missing key, is reported as the same invalid-code
				// error.
				errorCode = errorJSON
						.getInt("code");
			} catch (Exception e) {
				throw JsonRpcException.jsonError(
						"Invalid JSON-RPC 2.0 response: Error code missing or not an integer",
						json.toString());
			}

			String errorMessage;

			try {
				// Any failure, including a missing key, is reported as the same invalid-message
				// error.
				errorMessage = errorJSON.getString("message");
			} catch (Exception e) {
				throw JsonRpcException
						.jsonError(
								"Invalid JSON-RPC 2.0 response: Error message missing or not a string",
								json.toString());
			}

			// The optional data attribute
			final Object errorData = errorJSON.opt("data");

			// data is optional; opt gives null when it is absent.
			res = new JsonRpcResponse(new JsonRpcError(errorCode, errorMessage,
					errorData), id);
			
		} else if (json.has("result")
				&& json.has("error"))
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 response: You cannot have result "
							+ "and error at the same time", json.toString());
		else if (!json.has("result")
				&& !json.has("error"))
			throw JsonRpcException.jsonError(
					"Invalid JSON-RPC 2.0 response: Neither result nor "
							+ "error specified", json.toString());
		else
			throw new AssertionError();
		
		// Add non-standard attributes
		if (parseNonStdAttributes) {
			
			final Iterator<?> it = json.keys();

			while (it.hasNext()) {

				final String key = (String) it.next();
				res.appendNonStdAttribute(key, json.opt(key));
			}
		}

		return res;
	}
	
	
	/** Whether to parse non-standard attributes (default is no) */
	private boolean parseNonStdAttributes;
	
	
	/**
	 * Specifies if the parser should parse non-standard attributes present in
	 * requests and responses.
	 * 
	 * @param parseNonStdAttributes {@code true} to parse and handle
	 *                              non-standard attributes, {@code false} to
	 *                              ignore any non-standard attributes.
	 */
	public void parseNonStdAttributes(final boolean parseNonStdAttributes) {

		this.parseNonStdAttributes = parseNonStdAttributes;
	}
	
	
	/**
	 * Gets the setting for non-standard attribute parsing and handling. This
	 * setting is {@code false} (off) by default.
	 * 
	 * @return {@code true} if non-standard attributes will be parsed and added
	 *         to requests and responses, {@code false} if non-standard
	 *         attributes will be ignored.
	 */
	public boolean parsesNonStdAttributes() {

		return parseNonStdAttributes;
	}
	
	
	/**
	 * Checks that the version of a parsed JSON-RPC message is {@code "2.0"}.
	 * 
	 * @param version The version to check.
	 * @param json    The JSON object with the message (for the exception to
	 *                include, if necessary).
	 * 
	 * @throws JsonRpcException If the version is missing, not a JSON string
	 *                          or not {@code "2.0"}.
	 */
	private static void ensureVersion2(final Object version, final JSONObject json)
		throws JsonRpcException {

		// Version wrong or missing ?
		if (version == null)
			throw JsonRpcException.jsonError(
				"Invalid JSON-RPC 2.0: Version string missing", json.toString());

		if (!(version instanceof String))
			throw JsonRpcException.jsonError(
				"Invalid JSON-RPC 2.0: Version not a JSON string", json.toString());


		// Exact string comparison: "2" or "2.00" fail here, and a numeric 2.0 already failed the
		// instanceof check above.
		if (!version.equals("2.0"))
			throw JsonRpcException.jsonError("Invalid JSON-RPC 2.0: Version "
					+ "must be \"2.0\"", json.toString());
	}
}
