package oracle.eclipse.tools.rest.runtime.restapi;

/**
 * The available HTTP methods.
 */
public enum HTTPMethod {

	/**
	 * The HTTP GET method is used to get data.
	 */
	GET,

	/**
	 * The HTTP POST method is used to create data.
	 */
	POST,

	/**
	 * The HTTP PUT method is used to modify an existing data.
	 */
	PUT,

	/**
	 * The HTTP DELETE method is used to delete data.
	 */
	DELETE;

}
