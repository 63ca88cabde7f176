// Part of the stand-in for the app's servers (see StubServer): an error answer with its code.
package server;

public class RpcError extends Exception {
	public final int code;

	public RpcError(int code, String message) {
		super(message);
		this.code = code;
	}
}
