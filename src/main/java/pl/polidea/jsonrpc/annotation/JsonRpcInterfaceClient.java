/*
 * Contract the proxy handler calls with service URI, remote method name, id, named parameters and
 * return type.
 */
package pl.polidea.jsonrpc.annotation;

import java.util.Map;

import pl.polidea.jsonrpc.JsonRpcException;

public interface JsonRpcInterfaceClient {

	<T> T call(final String serviceUri, Class<T> returnType, final String methodName,
			final long id, final Map<String, Object> params)
			throws JsonRpcException;

}
