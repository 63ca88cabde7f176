package pl.polidea.jsonrpc;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract JSON-RPC client that is responsible for parsing/handling RPC method
 * invocation through JSON-RPC. It also handles response parsing/decoding to
 * Java types.
 * 
 */
public abstract class JsonRpcClient {

  /**
   * Url where the service is accessible.
   */
  private String serviceUri;

  /**
   * Json parser.
   */
  private final JsonRpcParser parser = new JsonRpcParser();

  /**
   * Get the URI of the service.
   * 
   * @return the URI of the service.
   */
  public String getServiceUri() {
    return serviceUri;
  }

  /**
   * Set the JSON-RPC service URI.
   * 
   * @param serviceUri
   *          uri to set.
   */
  public void setServiceUri(final String serviceUri) {
    this.serviceUri = serviceUri;
  }

  /**
   * Rewrites every char at or above 0x80 as a backslash-u escape with four uppercase hex digits,
   * so the result is pure ASCII. For example, U+00E9 becomes backslash-u 00E9. Each half of a
   * surrogate pair is escaped on its own.
   */
  private static String escapeUnicode(String input) {
    char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
        'B', 'C', 'D', 'E', 'F' };
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      // char is unsigned, so this holds exactly for values 0x80 and up.
      if (c >> 7 > 0) {
        b.append("\\u");
        b.append(HEX_CHAR[(c >> 12) & 0xF]); // append the hex character for
                                             // the left-most 4-bits
        b.append(HEX_CHAR[(c >> 8) & 0xF]); // hex for the second group of
                                            // 4-bits from the left
        b.append(HEX_CHAR[(c >> 4) & 0xF]); // hex for the third group
        b.append(HEX_CHAR[c & 0xF]); // hex for the last group, e.g., the
                                     // right most 4-bits
      }
      else {
        b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * Encodes the request and invokes it.
   * 
   * @param request
   *          request to make
   * @return response to this request.
   * @throws JsonRpcException
   *           in case of an exception
   */
  public JsonRpcResponse callRequest(final JsonRpcRequest request)
      throws JsonRpcException {
    // Encoding the request to JSON
    String requestString;

    try {
      JSONObject requestJSON = request.toJSON();
      // Only this single-request path escapes non-ASCII characters before sending.
      requestString = escapeUnicode(requestJSON.toString());
    }
    catch (final JSONException e) {
      throw JsonRpcException.jsonError("Cannot convert request to JSON"
          + request.toString());
    }

    // Exceptions from callMethod pass through unchanged.
    String responseString = callMethod(requestString);

    JSONObject responseJSON;

    try {
      // A single request expects one JSON object back. Anything else becomes a JSON error carrying
      // the response text in its message.
      responseJSON = new JSONObject(responseString);
    }
    catch (final JSONException e) {
      throw JsonRpcException.jsonError("Cannot convert response to JSON"
          + responseString);
    }

    return parser.parseJsonRpcResponse(responseJSON);
  }

  /**
   * Sends all requests as one JSON array in a single call. Conversion stops at the first request
   * that fails, before anything is sent, and an empty list sends [].
   */
  public List<JsonRpcResponse> callRequests(final List<JsonRpcRequest> requests)
      throws JsonRpcException {
    // Encoding the request to JSON
    String requestString;
    JSONArray requestsArray = new JSONArray();

    for (JsonRpcRequest request : requests) {
      try {
        requestsArray.put(request.toJSON());
      }
      catch (final JSONException e) {
        throw JsonRpcException.jsonError("Cannot convert request to JSON"
            + request.toString());
      }
    }
    // Unlike in callRequest, this text is not passed through escapeUnicode.
    requestString = requestsArray.toString();

    String responseString = callMethod(requestString);

    JSONArray responseArray;

    try {
      // The batch response must be a JSON array.
      responseArray = new JSONArray(responseString);
    }
    catch (final JSONException e) {
      throw JsonRpcException.jsonError("Cannot convert response to JSON"
          + responseString);
    }

    return parser.parseJsonRpcArrayResponse(responseArray);
  }

  /**
   * Call JSON-RPC method.
   * 
   * @param requestString
   *          string to be sent
   * @return response string returned by this method
   * @throws JsonRpcException
   *           in case of an exception
   */
  protected abstract String callMethod(String requestString)
      throws JsonRpcException;
}
