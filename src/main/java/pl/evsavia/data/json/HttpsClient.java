package pl.evsavia.data.json;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP client of the JSON APIs, for http and https addresses.
 */
public class HttpsClient extends DefaultHttpClient {
}
