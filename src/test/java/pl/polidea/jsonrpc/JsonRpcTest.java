/*
 * Tests the JSON-RPC client and parser against fixed texts, with no transport involved. The nested
 * Client overrides callMethod so that it keeps the request string callRequest would send and
 * returns a canned answer. Its callers can then check both the serialised request and the handling
 * of the reply. The parser test feeds requests with positional and named params through
 * parseJsonRpcRequest and toJSON and expects the params unchanged.
 */
package pl.polidea.jsonrpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonRpcTest {

	/** A client that keeps the text it would send and answers with the given response. */
	private static class Client extends JsonRpcClient {
		private final String answer;
		/**
		 * Stays null until callMethod runs, then holds the last request text.
		 */
		private String sent;

		Client(String answer) {
			this.answer = answer;
		}

		@Override
		protected String callMethod(String requestString) {
			sent = requestString;
			return answer;
		}
	}

	@Test
	public void aParameterWithABackslashIsSentAsGiven() throws Exception {
		// A success answer whose id "1" matches the request sent below.
		Client client = new Client("{\"jsonrpc\":\"2.0\",\"result\":true,\"id\":\"1\"}");
		// The Java literal is a, one backslash, b, two backslashes, c, so the request's escaping
		// must survive a decode unchanged.
		client.callRequest(new JsonRpcRequest("setNick", Collections.singletonMap("nick", "a\\b\\\\c"), "1"));
		assertEquals("a\\b\\\\c", new JSONObject(client.sent).getJSONObject("params").getString("nick"));
	}

	@Test
	public void anErrorResponseWithANullIdComesBackAsTheServerError() throws Exception {
		// An error object carrying the JSON-RPC parse error code -32700 and a null id.
		JsonRpcResponse response = new Client(
				"{\"jsonrpc\":\"2.0\",\"error\":{\"code\":-32700,\"message\":\"Parse error\"},\"id\":null}")
				.callRequest(new JsonRpcRequest("getNick", "1"));
		assertFalse(response.indicatesSuccess());
		assertEquals(-32700, response.getError().getCode());
	}

	@Test
	public void requestsWithParamsParseAsTheySay() throws Exception {
		JsonRpcParser parser = new JsonRpcParser();
		// The params are an array in one request and an object in the other, so both forms are
		// covered.
		String positional = "{\"jsonrpc\":\"2.0\",\"method\":\"sum\",\"params\":[1,2],\"id\":1}";
		String named = "{\"jsonrpc\":\"2.0\",\"method\":\"setNick\",\"params\":{\"nick\":\"x\"},\"id\":\"2\"}";
		for (String sent : Arrays.asList(positional, named)) {
			JSONObject parsed = parser.parseJsonRpcRequest(new JSONObject(sent)).toJSON();
			// Comparing the string forms checks array and object contents alike; each has a single
			// key or fixed order, so the text is stable.
			assertEquals(new JSONObject(sent).get("params").toString(), parsed.get("params").toString());
		}
	}
}
