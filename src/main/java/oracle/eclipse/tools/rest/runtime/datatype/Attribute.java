package oracle.eclipse.tools.rest.runtime.datatype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The JSON mapping of an {@link ObjectType} attribute, given on its getter or its setter.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Attribute {

	/**
	 * @return the attribute name; empty means the bean property name.
	 */
	String name() default "";

	/**
	 * @return the {@link java.text.SimpleDateFormat} pattern of a date attribute; empty means none.
	 */
	String format() default "";

}
