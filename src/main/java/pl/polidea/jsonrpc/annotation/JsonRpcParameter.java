/*
 * Names a method parameter so its argument is put into the params map; unmarked parameters are
 * never sent.
 */
package pl.polidea.jsonrpc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface JsonRpcParameter {

	String name() default "";

}
