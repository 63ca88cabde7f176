package pl.polidea.jsonrpc;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * JSON-RPC client implementation sending the object through HTTP POST request
 * via Apache Http Client.
 * 
 * 
 */
public class JsonRpcHttpClient extends JsonRpcClient {

  /**
   * Http client.
   */
  private final HttpClient httpClient;

  /**
   * Headers to be added to HttpClient.
   */
  private Header[] httpHeaders;

  /**
   * Socket timeout.
   */
  private int soTimeout = 0;

  /**
   * Connection timeout.
   */
  private int connectionTimeout = 0;

  /**
   * Protocol version that will be used.
   */
  private static final ProtocolVersion PROTOCOL_VERSION = new ProtocolVersion(
      "HTTP", 1, 0);

  /**
   * Constructor. Creates new http client.
   */
  public JsonRpcHttpClient() {
    this.httpClient = new DefaultHttpClient();
  }

  /**
   * Constructor. Creates new http client and sets the headers.
   * 
   * @param headers
   *          headers to be added
   */
  public JsonRpcHttpClient(Header[] headers) {
    // The header array may be null, as the constructor taking only a client also passes.
    this();
    this.httpHeaders = headers;
  }

  /**
   * Constructor.
   * 
   * @param httpClient
   *          http client to be used
   * @param headers
   *          headers to be added to HttpClient
   */
  public JsonRpcHttpClient(HttpClient httpClient, Header[] headers) {
    this.httpClient = httpClient;
    this.httpHeaders = headers;
  }

  /**
   * Constructor.
   * 
   * @param httpClient
   *          http client to be used
   */
  public JsonRpcHttpClient(HttpClient httpClient) {
    this(httpClient, null);

  }

  /**
   * Get the socket timeout (SO timeout) of the underlying httpClient.
   * 
   * @return the soTimeout
   */
  public int getSoTimeout() {
    return soTimeout;
  }

  /**
   * Set the soTimeout parameter through HTTP Params.
   * 
   * @param timeout
   *          the soTimeout to set
   * @see HttpConnectionParams
   */
  public void setSoTimeout(final int timeout) {
    // Only stored here; it takes effect when callMethod builds the next request's params.
    this.soTimeout = timeout;
  }

  /**
   * Get the connection timeout.
   * 
   * @return the connectionTimeout
   */
  public int getConnectionTimeout() {
    return connectionTimeout;
  }

  /**
   * Set the connectionTimeout parameter through HTTP Params.
   * 
   * @param connectionTimeout
   *          the connectionTimeout to set
   */
  public void setConnectionTimeout(final int connectionTimeout) {
    // Only stored here; it is applied to the next request built in callMethod.
    this.connectionTimeout = connectionTimeout;
  }

  /**
   * Set the headers.
   * 
   * @param headers
   *          the headers to set
   */
  public void setHeaders(final Header[] headers) {
    this.httpHeaders = headers;
  }

  /**
   * Dump rpc requests.
   * 
   * @param writer
   *          the writer where the next request and response are dumped
   */
  public void dumpRPC(final Writer writer) {
    // One-shot: the writer receives the next call whose body is read, and is then closed and
    // unset.
    this.dumpWriter = writer;
  }

  /**
   * Writer that is used to dump stuff.
   */
  private Writer dumpWriter;

  @Override
  protected String callMethod(final String requestString) 
  		throws JsonRpcException {
    // A fresh request and params are built per call, so timeout and header changes apply from the
    // next call on.
    HttpPost request = new HttpPost(getServiceUri());
    HttpParams params = new BasicHttpParams();
    // Every request is sent as HTTP/1.0.
    HttpProtocolParams.setVersion(params, PROTOCOL_VERSION);
    // Values are in milliseconds, and the default 0 means no timeout in HttpClient.
    HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout());
    HttpConnectionParams.setSoTimeout(params, getSoTimeout());
    request.setParams(params);
    request.setHeaders(httpHeaders);

    try {
      HttpEntity entity = new JsonHttpEntity(requestString);
      request.setEntity(entity);
    }
    catch (final UnsupportedEncodingException e) {
      // An encoding failure is reported as a protocol error with an empty unparsable string.
      throw JsonRpcException.protocolError("Unsupported encoding "
          + e.toString(), "");
    }

    HttpResponse response;

    try {
      long t = System.currentTimeMillis();
      response = httpClient.execute(request);
      // The logged time covers execute only, not reading the body.
      t = System.currentTimeMillis() - t;
      Log.d("json-rpc", "Request time :" + t);
          
      // The body is returned whatever the HTTP status, so a non-JSON error page surfaces later as
      // a JSON error in JsonRpcClient.
      String responseString = EntityUtils.toString(response.getEntity());

      // Surrounding whitespace is dropped before parsing and dumping.
      responseString = responseString.trim();

      // Reached only when the body was read, so failed calls leave the dump writer set.
      dumpJSONRequest(requestString, responseString);

      return responseString;
    }
    catch (ClientProtocolException e) {
      // ClientProtocolException is an IOException, so it must be caught first to get its own
      // message.
      throw JsonRpcException.protocolError("HTTP error " + e.toString());
    }
    catch (IOException e) {
      throw JsonRpcException.protocolError("IO error " + e.toString());
    }

  }

  /**
   * Dumps rpc request to the dumpWriter if it has been configured. The
   * dumpWriter will be closed after dump and then will be unset.
   * 
   * @param input
   *          input JSON string
   * @param output
   *          output JSON string
   */
  private void dumpJSONRequest(String input, String output) {
    if (dumpWriter != null) {
      try {
        dumpWriter.write("REQUEST : \n");
        dumpWriter.write(input);
        dumpWriter.write("-----------------------\n\n\n");
        dumpWriter.write("RESPONSE : \n");
        dumpWriter.write(output);
      }
      catch (final Exception e) {
        // dump failures are ignored
      }
      finally {
        try {
          dumpWriter.close();
        }
        catch (final IOException e) {
          // so are close failures
        }
      }
      // Unset even when writing failed, so each dumpRPC call dumps at most once.
      dumpWriter = null;
    }
  }
}
