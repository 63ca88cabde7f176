/*
 * Adapts a JsonRpcClient to the proxy contract. Each call points the wrapped client at the service
 * URI and sends one request with the named parameters and the numeric id. It then throws on an
 * error response and otherwise converts the result to the requested return type.
 */
package pl.polidea.jsonrpc.annotation;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.polidea.jsonrpc.JsonRpcClient;
import pl.polidea.jsonrpc.JsonRpcException;
import pl.polidea.jsonrpc.JsonRpcRequest;
import pl.polidea.jsonrpc.JsonRpcResponse;

/**
 * Minimal implementation of JsonRpcInterfaceClient
 *
 */
public class SimpleJsonRpcInterfaceClient implements JsonRpcInterfaceClient {

    private final JsonRpcClient jsonRpcClient;

    public SimpleJsonRpcInterfaceClient(final JsonRpcClient jsonRpcClient) {
        this.jsonRpcClient = jsonRpcClient;
    }

    @Override
    public <T> T call(final String serviceUri, final Class<T> returnType, final String methodName,
            final long id, final Map<String, Object> params)
            throws JsonRpcException {
        // The URI is stored on the wrapped client, so it stays set to whatever the latest call
        // passed.
        jsonRpcClient.setServiceUri(serviceUri);
        final JsonRpcRequest request = new JsonRpcRequest(methodName, params, Long.valueOf(id));
        final JsonRpcResponse response = jsonRpcClient.callRequest(request);

        if (!response.indicatesSuccess()) {
            throw JsonRpcException.responseError("", response);
        }

        final Object result;
        // Only void.class passes this test; primitive return types such as int.class fall through
        // to the last branch and are rejected there.
        if (returnType.isAssignableFrom(void.class)) {
            result = null;
        } else if (returnType.equals(Boolean.class)) {
            result = response.getResultAsBoolean();
        } else if (returnType.equals(Integer.class)) {
            result = response.getResultAsInt();
        } else if (returnType.equals(Double.class)) {
            result = response.getResultAsDouble();
        } else if (returnType.equals(JSONObject.class)) {
            result = response.getResultAsJSONObject();
        } else if (returnType.equals(JSONArray.class)) {
            result = response.getResultAsJSONArray();
        } else {
            // Only strings are supported beyond the types above
            result = response.getResult().toString();
            // Any type outside the listed wrappers and JSON types, for example Long, is rejected
            // after the result has been read as a string.
            if (!returnType.equals(String.class)) {
                throw JsonRpcException.jsonError("Cannot deserialize type from JSON " + returnType);
            }
        }

        return (T) result;
    }

}
