package oracle.eclipse.tools.rest.runtime.restapi;

/**
 * Thrown when a request cannot be sent or its response cannot be converted. Request accessor
 * methods must declare it.
 * 
 */
public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message.
	 * @param cause the cause or null.
	 */
	public RequestException(String message, Throwable cause) {
		super(message, cause);
	}

}
