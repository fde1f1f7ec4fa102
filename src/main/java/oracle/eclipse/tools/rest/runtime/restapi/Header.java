package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A header of the given method.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(Headers.class)
public @interface Header {

	/**
	 * @return header name.
	 */
	String name();

	/**
	 * @return the header value, empty by default.
	 */
	String value() default "";

}
