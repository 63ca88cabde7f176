/*
 * Holds one JSON-RPC call and serializes it with toJSON. The public constructors allow params to
 * be only a List, a Map or absent, and toJSON relies on this to choose between an array, an object
 * or no params member. Extra members added with appendNonStdAttribute are written last.
 */
package pl.polidea.jsonrpc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-RPC 2.0 request: method name, optional positional or named
 * parameters and an identifier.
 */
public class JsonRpcRequest {

  private final String method;

  /**
   * Always a List, a Map or null, because only the private constructor assigns it and the public
   * ones pass just those types.
   */
  private final Object params;

  private final Object id;

  /**
   * Written after the standard members, so an attribute named like one of them, for example "id",
   * replaces that member's value in the output.
   */
  private final Map<String, Object> nonStdAttributes = new HashMap<String, Object>();

  public JsonRpcRequest(final String method, final Object id) {
    this(method, (Object) null, id);
  }

  public JsonRpcRequest(final String method, final List<?> params,
      final Object id) {
    this(method, (Object) params, id);
  }

  public JsonRpcRequest(final String method, final Map<?, ?> params,
      final Object id) {
    this(method, (Object) params, id);
  }

  private JsonRpcRequest(final String method, final Object params,
      final Object id) {
    this.method = method;
    this.params = params;
    this.id = id;
  }

  public String getMethod() {
    return method;
  }

  public void appendNonStdAttribute(final String name, final Object value) {
    nonStdAttributes.put(name, value);
  }

  /**
   * Builds the request object; parameters are sent as a JSON object (named)
   * or array (positional), and are left out when there are none.
   */
  public JSONObject toJSON() throws JSONException {
    final JSONObject json = new JSONObject();
    json.put("jsonrpc", "2.0");
    json.put("method", method);
    if (params instanceof Map<?, ?>) {
      json.put("params", new JSONObject((Map<?, ?>) params));
    } else if (params instanceof List<?>) {
      json.put("params", new JSONArray((List<?>) params));
    }
    // A null id is written as JSON null rather than dropped, so the id member is always present.
    json.put("id", id == null ? JSONObject.NULL : id);
    for (final Map.Entry<String, Object> e : nonStdAttributes.entrySet()) {
      json.put(e.getKey(), e.getValue());
    }
    return json;
  }

  @Override
  public String toString() {
    try {
      return toJSON().toString();
    } catch (final JSONException e) {
      // Falls back to a plain "method params" form when serialization fails, so toString never
      // throws.
      return method + " " + params;
    }
  }
}
