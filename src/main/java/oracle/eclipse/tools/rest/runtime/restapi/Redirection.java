package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The redirection management for a method.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Redirection {

	/**
	 * @return the array of representations of the redirection operation.
	 */
	Representation[] representations() default {};

	/**
	 * @return the array of headers to return.
	 */
	Header[] headers() default {};

}
