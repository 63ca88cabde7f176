package pl.polidea.jsonrpc;

/**
 * The exception thrown when the JSON-RPC client cannot properly return
 * data. This exception can be caused by three different reasons:
 * <ul>
 * <li>Protocol error</li>
 * <li>JSON error</li>
 * <li>Response error (carries the {@link JsonRpcResponse} that caused it).</li>
 * </ul>
 * 
 * 
 */
public class JsonRpcException extends Exception {

  /**
   * The {@link #causeType} for protocol error.
   */
  private static int PROTOCOL = 0;

  /**
   * The {@link #causeType} for JSON error.
   */
  private static int JSON = 1;

  /**
   * The {@link #causeType} for Response error.
   */
  private static int RPC_ERROR = 2;

  /**
   * Type of the exception cause (may be {@link #PROTOCOL}, {@link #JSON} or
   * {@link #RPC_ERROR}. Defaults to {@link #PROTOCOL}.
   */
  private int causeType = PROTOCOL;
  /**
   * If this is a {@link #PROTOCOL} or {@link #JSON} error, then this field
   * contains the string that could not be parsed.
   */
  private String unparsableString = null;

  /**
   * if this is a {@link #RPC_ERROR} then this contains the returned
   * {@link JsonRpcResponse} object.
   */
  private JsonRpcResponse response = null;

  /**
   * Creates an exception related to protocol or JSON.
   * 
   * @param message
   *          the message of the exception
   * @param unparsableString
   *          the cause of the exception
   * @param causeType
   *          the causeType
   */
  private JsonRpcException(final String message,
      final String unparsableString,
      int causeType) {
    // The constructors are private, so the static factories are the only way to build one, and
    // they fix the cause type.
    super(message);
    this.unparsableString = unparsableString;
    this.causeType = causeType;
  }

  /**
   * Creates a response error.
   * 
   * @param message
   *          message to be set to this exception
   * @param response
   *          a response that caused this problem
   */
  private JsonRpcException(final String message, JsonRpcResponse response) {
    // Response errors leave unparsableString null.
    super(message);
    causeType = RPC_ERROR;
    this.response = response;
  }

  public static JsonRpcException jsonError(final String message,
      final String unparsableString) {
    return new JsonRpcException(message, unparsableString, JSON);
  }

  public static JsonRpcException protocolError(final String message,
      final String unparsableString) {
    return new JsonRpcException(message, unparsableString, PROTOCOL);
  }

  /**
   * The one-argument factories store "" rather than null, so getUnparsableString returns null only
   * for response errors.
   */
  public static JsonRpcException jsonError(final String message) {
    return new JsonRpcException(message, "", JSON);
  }

  public static JsonRpcException protocolError(final String message) {
    return new JsonRpcException(message, "", PROTOCOL);
  }

  /**
   * Generate a respone error exception.
   * 
   * @param message
   *          message to be taken
   * @param response
   *          a response that caused this problem
   * @return new response error
   */
  public static JsonRpcException responseError(final String message,
      JsonRpcResponse response) {
    return new JsonRpcException(message, response);
  }

  /**
   * Generate respone error.
   * 
   * @param response
   *          respnse taht caused this error
   * @return new response error
   */
  public static JsonRpcException responseError(JsonRpcResponse response) {
    // The message is empty, and toString adds the detail from the response.
    return responseError("", response);
  }

  /**
   * Get the string that cannot be parsed.
   * 
   * @return the unparsableString the actual String that cannot be parsed or
   *         empty
   */
  public String getUnparsableString() {
    // Returns "" or the failing text for protocol and JSON errors, and null for response errors.
    return unparsableString;
  }

  /**
   * If this is a {@link #RPC_ERROR}, returns the
   * {@link JsonRpcResponse} that caused the exception.
   * 
   * @return the {@link pl.polidea.jsonrpc.JsonRpcResponse} that caused such
   *         error, null otherwise
   */
  public JsonRpcResponse getJsonRpcResponse() {
    return response;
  }

  /**
   * Returns {@code true} if the exception is caused by the JSON-RPC response
   * with an error.
   * 
   * @return {@code true} if the exception is caused by the JSON-RPC response
   *         with an error.
   */
  public boolean isResponseError() {
    // For any instance, exactly one of isResponseError, isProtocolError and isJsonError is true.
    return (causeType == RPC_ERROR);
  }

  /**
   * Returns {@code true} if the exception is caused by the protocol error.
   * 
   * @return {@code true} if the exception is caused by the protocol error.
   */
  public boolean isProtocolError() {
    return (causeType == PROTOCOL);
  }

  /**
   * Returns {@code true} if the exception is caused by the JSON error.
   * 
   * @return {@code true} if the exception is caused by the JSON error.
   */
  public boolean isJsonError() {
    return (causeType == JSON);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    // For response errors, the response text follows on a new line.
    if (isResponseError()) {
      sb.append("\n");
      sb.append(getJsonRpcResponse().toString());
    }
    return sb.toString();
  }
}
