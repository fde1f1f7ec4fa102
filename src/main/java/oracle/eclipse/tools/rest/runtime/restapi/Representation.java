package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The representation of a method return value or parameter.
 * 
 */
@Target({ ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface Representation {

	/**
	 * @return the representation modeling type.
	 */
	Class<?> type() default Representation.class;

	/**
	 * @return if the representation is multiple.
	 */
	boolean multiple() default false;

	/**
	 * @return the attributes of the representation.
	 */
	String[] attributes() default {};

}
