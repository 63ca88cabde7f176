package pl.polidea.jsonrpc;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json Http entity
 */
class JsonHttpEntity extends StringEntity {
  /**
   * Constructor.
   * 
   * @param jsonText
   *          text to be converted as entity
   * @throws UnsupportedEncodingException
   *           in case of unsupported encoding of text
   */
  public JsonHttpEntity(final String jsonText)
      throws UnsupportedEncodingException {
    // The single-argument StringEntity constructor encodes with the library's default charset, so
    // non-ASCII text depends on it. callRequest escapes such characters beforehand.
    super(jsonText);
  }

  /**
   * Constructor.
   * 
   * @param jsonObject
   *          object to be converted as entity
   * @throws UnsupportedEncodingException
   *           in case of unsupported encoding of text
   */
  public JsonHttpEntity(final JSONObject jsonObject)
      throws UnsupportedEncodingException {
    super(jsonObject.toString());
  }

  /**
   * Constructor.
   * 
   * @param jsonArray
   *          array to be converted as entity
   * @throws UnsupportedEncodingException
   *           in case of unsupported encoding of text
   */
  public JsonHttpEntity(final JSONArray jsonArray)
      throws UnsupportedEncodingException {
    super(jsonArray.toString());
  }

  @Override
  public Header getContentType() {
    // Always application/json-rpc, whichever constructor was used, replacing the plain-text type
    // StringEntity would report.
    return new BasicHeader("Content-Type", "application/json-rpc");
  }

}
