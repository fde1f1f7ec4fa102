package oracle.eclipse.tools.impl.rest.runtime.client;

import oracle.eclipse.tools.rest.runtime.client.ClientContextFactory;

/**
 * Creates the contexts that send requests over HTTP.
 * 
 * @see HttpClientContext
 */
public class HttpClientContextFactory implements ClientContextFactory {

	/**
	 * Creates a context without a connection, whose requests carry absolute or connection URIs.
	 */
	@Override
	public HttpClientContext create() {
		return new HttpClientContext();
	}

	/**
	 * Creates a context whose connection name is the given path, such as "http://localhost:8080/api".
	 */
	@Override
	public HttpClientContext create(String connectionPath) {
		HttpClientContext context = new HttpClientContext();
		context.setConnectionName(connectionPath);
		return context;
	}

}
