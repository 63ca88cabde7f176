package pl.evsavia.data.json;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client of the app's servers, for http and https addresses. The system property
 * evsavia.server (for example http://127.0.0.1:8080) sends every request to that server instead,
 * with the Host header of the address asked for; unset, the addresses are used as they are.
 */
public class HttpsClient extends DefaultHttpClient {

	@Override
	protected HttpRoutePlanner createHttpRoutePlanner() {
		final String server = System.getProperty("evsavia.server");
		if (server == null) {
			return super.createHttpRoutePlanner();
		}
		// Read at each request: a client outlives a server that a test started.
		return (target, request, context) -> new HttpRoute(HttpHost.create(System.getProperty("evsavia.server", server)));
	}
}
