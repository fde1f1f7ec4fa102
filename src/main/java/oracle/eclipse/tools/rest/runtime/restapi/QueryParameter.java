package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The query parameter of the given method or method parameter.
 * 
 */
@Target({ ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
@Repeatable(QueryParameters.class)
public @interface QueryParameter {

	/**
	 * @return query parameter name.
	 */
	String name();

	/**
	 * @return the query parameter value, empty by default.
	 */
	String value() default "";

}
