/*
 * Sets up the JsonRpcHttpClient base with an HTTPS client, request headers and a service URI.
 * Every shorter constructor delegates to the three-argument one, so all of them get 20-second
 * connection and socket timeouts.
 */
package pl.evsavia.data.json;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHeader;

import pl.polidea.jsonrpc.JsonRpcHttpClient;

public class BiznesJsonRpcHttpClient extends JsonRpcHttpClient {

	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 20000;

	/**
	 * These are the default headers, used when no header array is passed in; the array is shared
	 * by every instance built this way.
	 */
	private static final Header[] HEADERS =  new Header[]{
			new BasicHeader("X-Onet-App","mobile.app.api.example" ),
			new BasicHeader("Accept","application/json-rpc" )  };

	public BiznesJsonRpcHttpClient() {
		// The service URI is set to null here, as with any null passed to the next constructor.
		this(null);
	}
	
	public BiznesJsonRpcHttpClient(final String uri) {
		this(new HttpsClient(), HEADERS, uri);
	}

	public BiznesJsonRpcHttpClient(Header[] requestHeaders, String uri) {
		this(new HttpsClient(), requestHeaders, uri);
		
	}
	public BiznesJsonRpcHttpClient(final HttpClient httpclient, Header[] requestHeaders, final String uri) {
		super(httpclient, requestHeaders);
		setServiceUri(uri);
		setConnectionTimeout(CONNECTION_TIMEOUT);
		setSoTimeout(SOCKET_TIMEOUT);
	}


	
}
