package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The output of a request accessor method.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Output {

	/**
	 * @return the array of representations that the response may be converted to.
	 */
	Representation[] representations() default {};

}
