/*
 * Runtime-retained marker on a proxied interface; its serviceUri tells the handler where each call
 * goes.
 */
package pl.polidea.jsonrpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonRpcInterface {

	String version() default "2.0";

	String serviceUri() default "";

}
