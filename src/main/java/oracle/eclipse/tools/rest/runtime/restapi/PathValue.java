package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Define the path value for a path component.
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PathValue {

	/**
	 * @return the path value
	 */
	String value();

	/**
	 * @return an array with the parameter names of child paths. Names should
	 * not be duplicated.
	 */
	String[] parameters() default {};

}
