/*
 * Optional per-method override of the remote method name and request id, read at runtime by the
 * handler.
 */
package pl.polidea.jsonrpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsonRpcMethod {

	String name() default "";

	long id() default 1L;
}
