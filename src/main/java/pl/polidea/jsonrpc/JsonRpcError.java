/*
 * Immutable holder for a JSON-RPC error's code, message and optional data. toString yields for
 * example "JSON-RPC error 5: failed", and appends " (data)" only when data is not null.
 */
package pl.polidea.jsonrpc;

/**
 * The error object of a JSON-RPC 2.0 response: a code, a message and
 * optional data.
 */
public class JsonRpcError {

  private final int code;

  private final String message;

  /**
   * Null when the two-argument constructor is used; toString and JsonRpcResponse's serialization
   * then leave it out.
   */
  private final Object data;

  public JsonRpcError(final int code, final String message) {
    this(code, message, null);
  }

  public JsonRpcError(final int code, final String message, final Object data) {
    this.code = code;
    this.message = message;
    this.data = data;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Object getData() {
    return data;
  }

  @Override
  public String toString() {
    return "JSON-RPC error " + code + ": " + message
        + (data == null ? "" : " (" + data + ")");
  }
}
