/*
 * Represents a JSON-RPC response that holds either a result or a JsonRpcError, set by the two
 * constructors and never both at once. Every typed getter goes through getResult, which throws for
 * an error response. The getter then converts the raw value where a sensible conversion exists,
 * and otherwise throws a JSON error that carries the value's text. toString rebuilds the response
 * as JSON for display.
 */
package pl.polidea.jsonrpc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC 2.0 response: a result or an error, with the request's
 * identifier. Reading the result of an error response throws a response
 * error.
 */
public class JsonRpcResponse {

  private final Object result;

  /**
   * Null exactly for a success response, which is what indicatesSuccess tests.
   */
  private final JsonRpcError error;

  private final Object id;

  private final Map<String, Object> nonStdAttributes = new HashMap<String, Object>();

  public JsonRpcResponse(final Object result, final Object id) {
    this.result = result;
    this.error = null;
    this.id = id;
  }

  public JsonRpcResponse(final JsonRpcError error, final Object id) {
    this.result = null;
    this.error = error;
    this.id = id;
  }

  public boolean indicatesSuccess() {
    return error == null;
  }

  public JsonRpcError getError() {
    return error;
  }

  public void appendNonStdAttribute(final String name, final Object value) {
    nonStdAttributes.put(name, value);
  }

  public Object getResult() throws JsonRpcException {
    if (!indicatesSuccess()) {
      // Every getResultAs method relies on this throw, so none of them ever sees the result of an
      // error response.
      throw JsonRpcException.responseError(this);
    }
    return result;
  }

  public boolean getResultAsBoolean() throws JsonRpcException {
    final Object r = getResult();
    if (r instanceof Boolean) {
      return (Boolean) r;
    }
    if (r instanceof Number) {
      // A number counts as true when its int value is not zero: 2 gives true, 0 gives false, and
      // 0.5 truncates to 0 and gives false.
      return ((Number) r).intValue() != 0;
    }
    // Only the words true or false, in any case, are accepted; other strings and a null result,
    // whose text is "null", reach the exception below.
    if ("true".equalsIgnoreCase(String.valueOf(r))
        || "false".equalsIgnoreCase(String.valueOf(r))) {
      return Boolean.parseBoolean(String.valueOf(r));
    }
    throw JsonRpcException.jsonError("Result is not a boolean", String.valueOf(r));
  }

  public int getResultAsInt() throws JsonRpcException {
    final Object r = getResult();
    if (r instanceof Number) {
      // Fractional numbers are truncated by intValue, so 3.9 gives 3.
      return ((Number) r).intValue();
    }
    try {
      // Strings are trimmed first, so " 42 " gives 42; a null result parses "null" and fails.
      return Integer.parseInt(String.valueOf(r).trim());
    } catch (final NumberFormatException e) {
      throw JsonRpcException.jsonError("Result is not an integer", String.valueOf(r));
    }
  }

  public double getResultAsDouble() throws JsonRpcException {
    final Object r = getResult();
    if (r instanceof Number) {
      return ((Number) r).doubleValue();
    }
    try {
      return Double.parseDouble(String.valueOf(r).trim());
    } catch (final NumberFormatException e) {
      throw JsonRpcException.jsonError("Result is not a number", String.valueOf(r));
    }
  }

  public JSONObject getResultAsJSONObject() throws JsonRpcException {
    final Object r = getResult();
    // No conversion is tried here, so a string that holds JSON text is rejected.
    if (r instanceof JSONObject) {
      return (JSONObject) r;
    }
    throw JsonRpcException.jsonError("Result is not a JSON object", String.valueOf(r));
  }

  public JSONArray getResultAsJSONArray() throws JsonRpcException {
    final Object r = getResult();
    if (r instanceof JSONArray) {
      return (JSONArray) r;
    }
    throw JsonRpcException.jsonError("Result is not a JSON array", String.valueOf(r));
  }

  @Override
  public String toString() {
    try {
      final JSONObject json = new JSONObject();
      json.put("jsonrpc", "2.0");
      if (error != null) {
        final JSONObject errorJson = new JSONObject();
        errorJson.put("code", error.getCode());
        errorJson.put("message", error.getMessage());
        if (error.getData() != null) {
          errorJson.put("data", error.getData());
        }
        json.put("error", errorJson);
      } else {
        // A null result is written as JSON null, so a success response always has a result member.
        json.put("result", result == null ? JSONObject.NULL : result);
      }
      json.put("id", id == null ? JSONObject.NULL : id);
      return json.toString();
    } catch (final JSONException e) {
      // If building the JSON fails, only the text of the error or of the result is returned.
      return String.valueOf(error != null ? error : result);
    }
  }
}
