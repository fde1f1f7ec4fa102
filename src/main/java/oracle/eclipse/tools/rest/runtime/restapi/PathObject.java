package oracle.eclipse.tools.rest.runtime.restapi;

import java.util.Map;

import oracle.eclipse.tools.rest.runtime.client.ClientContext;

/**
 * <p>
 * Clients do not have direct access to path objects; instead they use a factory that given a path type and a client context
 * creates the instance.
 * </p>
 * <p>
 * Each path instance is known by its absolute path. The paths of the parents and the path of the instance are combined to
 * compute the complete path. For example: consider a path "swagger.json" with a child-path named "paths", the final path
 * for the child will be "swagger.json/paths".
 * </p>
 * 
 */
public interface PathObject {

	/**
	 * Returns the client context. If this is a child-path, the parent resolves the client context.
	 * 
	 * @return the client context.
	 */
	ClientContext context();

	/**
	 * Returns the parent path or null if it does not have an immediate parent path.
	 * 
	 * @return the parent path or null.
	 */
	PathObject parent();

	/**
	 * Returns the arguments.
	 * 
	 * @return the arguments.
	 */
	Map<String, ?> arguments();

}
