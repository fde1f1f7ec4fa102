/*
 * Builds ClientContext instances, with or without an explicit connection path.
 */
package oracle.eclipse.tools.rest.runtime.client;

public interface ClientContextFactory {

	public ClientContext create() throws IllegalArgumentException;

	public ClientContext create( String connectionPath );

}
