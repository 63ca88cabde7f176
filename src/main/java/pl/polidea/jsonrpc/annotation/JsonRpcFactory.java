/*
 * Builds a dynamic proxy for the given interface whose every call is handled by a JsonRpcHandler
 * bound to the client.
 */
package pl.polidea.jsonrpc.annotation;

import java.lang.reflect.Proxy;

public class JsonRpcFactory {

	public <I> I create(final Class<I> clazz,
			final JsonRpcInterfaceClient jsonRpcInterfaceClient) {
		final JsonRpcHandler<I> rpcHandler = new JsonRpcHandler<I>(clazz,
				jsonRpcInterfaceClient);
		return (I) Proxy.newProxyInstance(clazz.getClassLoader(),
				new Class[] { clazz }, rpcHandler);
	}
}
