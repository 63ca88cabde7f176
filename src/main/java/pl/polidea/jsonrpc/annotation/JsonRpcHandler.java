/*
 * Turns each call on a proxied interface into a JSON-RPC call with named parameters. invoke first
 * requires the method to declare JsonRpcException and reads the service URI from the interface's
 * JsonRpcInterface annotation. It takes the remote name and id from JsonRpcMethod, or falls back
 * to the Java method name and id 1. It then gathers the arguments marked with JsonRpcParameter
 * into a map and passes everything, with the method's return type, to the client.
 */
package pl.polidea.jsonrpc.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import pl.polidea.jsonrpc.JsonRpcException;

class JsonRpcHandler<I> implements InvocationHandler {

	private static final String TAG = JsonRpcHandler.class.getSimpleName();

	private final Class<I> clazz;

	private final JsonRpcInterfaceClient jsonRpc;

	public JsonRpcHandler(final Class<I> clazz,
			final JsonRpcInterfaceClient jsonRpc) {
		this.clazz = clazz;
		this.jsonRpc = jsonRpc;
	}

	@Override
	public Object invoke(final Object proxy, final Method method, final Object[] args)
			throws Throwable {
		// This check runs first, so a method without the required throws clause fails even when
		// its annotations are valid.
		ensureThrowsJsonRpcException(method);

		final JsonRpcInterface jsonRpcAnnotation = clazz
				.getAnnotation(JsonRpcInterface.class);
		if (jsonRpcAnnotation == null) {
			throw JsonRpcException.protocolError("JsonRpcInterface annotation is missing");
		}
		final String serviceUri = jsonRpcAnnotation.serviceUri();

		final String methodName;
		final long methodId;

		final JsonRpcMethod jsonRpcMethodAnnotation = method
				.getAnnotation(JsonRpcMethod.class);

		// An empty annotation name, which is the default, counts as no name: an unannotated
		// getStuff() is sent as method getStuff.
		if (jsonRpcMethodAnnotation != null
				&& jsonRpcMethodAnnotation.name().length() > 0) {
			methodName = jsonRpcMethodAnnotation.name();
		} else {
			methodName = method.getName();
		}

		if (jsonRpcMethodAnnotation != null
				&& jsonRpcMethodAnnotation.name().length() > 0) {
			methodId = jsonRpcMethodAnnotation.id();
		} else {
			methodId = 1;
		}

		// Only arguments that carry JsonRpcParameter are sent and the others are dropped; if two
		// parameters share a name, the later argument wins.
		final Map<String, Object> params = new HashMap<String, Object>();

		final Annotation[][] parameterAnnotations = method
				.getParameterAnnotations();
		for (int parameterIndex = 0; parameterIndex < parameterAnnotations.length; parameterIndex++) {
			for (int annotationIndex = 0; annotationIndex < parameterAnnotations[parameterIndex].length; annotationIndex++) {
				final Annotation annotation = parameterAnnotations[parameterIndex][annotationIndex];
				if (annotation.annotationType().equals(JsonRpcParameter.class)) {
					final String key = ((JsonRpcParameter) annotation).name();
					params.put(key, args[parameterIndex]);
				}
			}
		}

		final Class<?> returnType = method.getReturnType();
		return jsonRpc.call(serviceUri, returnType, methodName, methodId,
				params);
	}

	private void ensureThrowsJsonRpcException(Method method) throws Throwable {
		Class[] exceptionTypes = method.getExceptionTypes();
		for (Class<?> exceptionType : exceptionTypes) {
			// Passes when the declared type is JsonRpcException itself or one of its supertypes.
			if (exceptionType.isAssignableFrom(JsonRpcException.class)) {
				return;
			} 
		}
		throw new Throwable("Method " + method.toGenericString() + " have to throws JsonRpcException");
	}

	private static class Log {
		public static void v(final String TAG, final String message) {
			System.out.println("   " + message);
		}
	}

}
