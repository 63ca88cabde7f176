/*
 * Routes the Apache client's requests. When the evsavia.server property is set, every route goes
 * directly to that host while the request keeps its original target; otherwise the default planner
 * picks the route. address applies the same override to URLs opened by other means, moving the
 * original host into the path.
 */
package pl.evsavia.data.json;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP client of the app's servers, for http and https addresses. The system property
 * evsavia.server (for example http://127.0.0.1:8080), read at each request, sends every request to
 * that server instead, with the Host header of the address asked for; unset, the addresses are
 * used as they are.
 */
public class HttpsClient extends DefaultHttpClient {
	private static final String SERVER = "evsavia.server";

	@Override
	protected HttpRoutePlanner createHttpRoutePlanner() {
		// The default planner is captured once and only wrapped, so the unset case keeps its usual
		// routing.
		final HttpRoutePlanner planner = super.createHttpRoutePlanner();
		return new HttpRoutePlanner() {
			public HttpRoute determineRoute(final HttpHost target, final HttpRequest request, final HttpContext context)
					throws HttpException {
				final String server = System.getProperty(SERVER);
				return server == null ? planner.determineRoute(target, request, context) : new HttpRoute(HttpHost.create(server));
			}
		};
	}

	/**
	 * The address to open without this client: with evsavia.server set, that server's address for
	 * url, whose host becomes the first segment of the path; unset, url itself.
	 */
	public static String address(final String url) {
		final String server = System.getProperty(SERVER);
		return server == null ? url : url.replaceFirst("^https?://", server + "/");
	}
}
