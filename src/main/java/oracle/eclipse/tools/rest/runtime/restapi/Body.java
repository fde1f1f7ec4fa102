package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The body of a request accessor method parameter.
 * 
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {

	/**
	 * @return the body that is sent in place of the parameter value.
	 */
	String value();

}
