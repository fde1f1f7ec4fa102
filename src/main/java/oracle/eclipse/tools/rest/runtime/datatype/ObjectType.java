package oracle.eclipse.tools.rest.runtime.datatype;

/**
 * The interface that data objects extend. Their getters and setters are their attributes; an
 * {@link ObjectTypeFactory} creates the instances.
 * 
 */
public interface ObjectType {

}
