package oracle.eclipse.tools.rest.runtime.client;

/**
 * Thrown when a client context fails, for example while closing.
 */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientException( Throwable cause ) {
		super( cause );
	}

}
