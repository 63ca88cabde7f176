/*
 * Checked exception for data access failures that carries an integer error number alongside the
 * usual message and cause. The number starts as ERROR_UNKNOWN. The JSONException constructor sets
 * ERROR_PARSING, and the JsonRpcException constructor copies the code from the server's error
 * response or falls back to ERROR_SERVER. Callers compare getErrorNumber with the grouped
 * constants, and isInternalServerError tests the reserved JSON-RPC server range.
 */
package pl.evsavia.data;

import org.json.JSONException;

import pl.polidea.jsonrpc.JsonRpcException;

/**
 * Exception for data access errors.
 *
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 8321333061142282021L;
	
	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_SERVER = -1;
	public static final int ERROR_USER_DOES_NOT_EXIST = -31005;
	public static final int ERROR_INVALID_CREDENTIALS = 32002;
	public static final int ERROR_INVALID_ID = -15;
	public static final int ERROR_INVALID_PASSWORD = -16;
	public static final int ERROR_INVALID_EMAIL = -40;
	public static final int ERROR_EMAIL_EXISTS = -41;
	public static final int ERROR_ACK_FAILED = -48;
	public static final int ERROR_EMAIL_DOESNT_EXIST = -49;
	/**
	 * Local code set for JSON parse failures, not one returned by the server.
	 */
	public static final int ERROR_PARSING = 123;
	
	//json-rpc constants
	public static final int ERROR_SIGNATURE_DUPLICATE = -32010;
	public static final int ERROR_PARSE = -32700;
	public static final int ERROR_INVALID_REQUEST = -32600;
	public static final int ERROR_METHOD_NOT_FOUND = -32601;
	public static final int ERROR_INVALID_PARAMS = -32602;
	public static final int ERROR_INTERNAL = -32603;
	/**
	 * MIN is the numerically larger bound: the range runs from -32099 up to -32000 inclusive, so
	 * ERROR_SIGNATURE_DUPLICATE (-32010) also counts as internal.
	 */
	public static final int ERROR_SERVER_INTERNAL_MIN = -32000;
	public static final int ERROR_SERVER_INTERNAL_MAX = -32099;
	
	//wallet constants
	public static final int NOT_ENOUGH_SECURITIES = -131;
	public static final int INVALID_TRANSACTION_DATE = -135;
	
	//game constants
	public static final int GAMEWALLET_NOT_EXISTS = -201;
	public static final int GAMETRANSACTION_NOT_EXISTS = -202;
	public static final int GAMESECURITIES_NO_DATA_RESULT = -203;
	public static final int NOT_ENOUGH_MONEY_TO_EXECUTE_TRANSACTION = -204;
	public static final int NOT_ENOUGH_GAMESECURITIES_TO_EXECUTE_TRANSACTION = -205;
	public static final int EXPIRY_DATE_IS_NOT_VALID = -206;
	public static final int TRANSACTION_IS_NOT_WAITING_TRANSACTION = -207;
	
	//pp/pda constants
	public static final int WALLET_NOT_EXISTS = -301;
	public static final int TRANSACTION_NOT_EXISTS = -302;
	public static final int SECURITIES_NO_DATA_RESULT = -303;
	public static final int NOT_ENOUGH_SECURITIES_TO_EXECUTE_TRANSACTION = -304;
	public static final int TRANSACTION_IS_NOT_VALID = -305;
	
	

	private int errno = ERROR_UNKNOWN;

	
	/** Default constructor */
	public DataException() {
		// This constructor and the next three leave errno at ERROR_UNKNOWN.
		super();
	}

	/** Constructor with details message */
	public DataException(String details) {
		super(details);
	}

	/** Constructor with throwable */
	public DataException(String details, Throwable throwable) {
		super(details, throwable);
	}

	/** Constructor with throwable */
	public DataException(Throwable throwable) {
		super(throwable);
	}
	
	/** Constructor with JSONException */
	public DataException(JSONException jsonException) {
		super(jsonException);
		errno = DataException.ERROR_PARSING;
	}
	
	/** Constructor with JsonRpcException */
	public DataException(JsonRpcException jsonRpcException) {
		super(jsonRpcException);
		// A JSON-RPC error response supplies its own code, for example -32602 for invalid params;
		// without one the value becomes ERROR_SERVER (-1).
		errno = jsonRpcException.isResponseError() ? jsonRpcException.getJsonRpcResponse().getError().getCode() : ERROR_SERVER;
	}
	
	public int getErrorNumber() {
		return errno;
	}

	public boolean isInternalServerError() {
		// Example: -32050 gives true, while -32700 and -31999 give false.
		return (errno <= DataException.ERROR_SERVER_INTERNAL_MIN) && (errno >= DataException.ERROR_SERVER_INTERNAL_MAX);
	}
}
