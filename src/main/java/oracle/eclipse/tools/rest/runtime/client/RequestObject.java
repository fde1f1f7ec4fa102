/*
 * Builds the target of a REST request: the HTTP method, a URI or path segments, address-variable
 * arguments, headers and query parameters, all set through chainable setters. getURI prefers an
 * explicitly set URI and otherwise derives one from the path segments. Headers and query
 * parameters live in lists created on first access, which the add methods append to.
 */
package oracle.eclipse.tools.rest.runtime.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

public final class RequestObject {

	private HTTPMethod method;
	private URI uri;
	private List<String> paths;
	private Map<String,Object> arguments;
	private List<NameValuePair> headers;
	private List<NameValuePair> queryParameters;

	public RequestObject setURI( URI uri ) {
		this.uri = uri;
		return this;
	}

	public RequestObject setPath( List<String> paths ) {
		// A null or empty list is stored as null, so getURI treats the path as absent. A non-empty
		// list is copied, so later changes to the caller's list do not show here.
		this.paths = paths == null || paths.isEmpty() ? null : new ArrayList<>( paths );
		return this;
	}

	/**
	 * Follows the same rules as setPath: null for empty input, otherwise a copy.
	 */
	public RequestObject setArguments( Map<String,String> arguments ) {
		this.arguments = arguments == null || arguments.isEmpty() ? null : new HashMap<>( arguments );
		return this;
	}

	public URI getURI() {
		// An explicit URI wins, and the paths, query parameters and arguments are then ignored.
		if( this.uri != null ) {
			return this.uri;
		}

		if( this.paths != null ) {
			final String[] parsed = AddressUtil.computeParsedAddress( this.paths );
			String addr = AddressUtil.toAddress( parsed );

			// If the path segments give an empty address, the method falls through and returns
			// null.
			if( StringUtil.isNotEmpty( addr ) ) {

				if( this.queryParameters != null ) {
					addr = AddressUtil.mergeQuery( addr, this.queryParameters );
				}
				// Query parameters are merged first, so variable replacement runs over the address
				// including its query string.
				if( this.arguments != null ) {
					addr = AddressUtil.replaceAddressVariables( addr, this.arguments, null, true );
				}
				return URI.create( addr );
			}
		}

		return null;
	}

	public RequestObject setMethod( HTTPMethod method ) {
		this.method = method;
		return this;
	}

	public HTTPMethod getMethod() {
		return this.method;
	}

	/**
	 * Add standalone header.
	 *
	 * @return this object.
	 */
	public RequestObject addHeader( String name ) {
		getHeaders().add( new NameValuePair( name ) );
		return this;
	}

	/**
	 * Add header.
	 *
	 * @return this object.
	 */
	public RequestObject addHeader( String name, String value ) {
		getHeaders().add( new NameValuePair( name, value ) );
		return this;
	}

	/**
	 * @return list, maybe empty. Never null.
	 */
	public List<NameValuePair> getHeaders() {
		return this.headers == null ? ( this.headers = new LinkedList<NameValuePair>() ) : this.headers;
	}

	/**
	 * Add standalone query parameter.
	 *
	 * @return this object.
	 */
	public RequestObject addQueryParameter( String name ) {
		getQueryParameters().add( new NameValuePair( name ) );
		return this;
	}

	/**
	 * Add query parameter.
	 *
	 * @return this object.
	 */
	public RequestObject addQueryParameter( String name, String value ) {
		getQueryParameters().add( new NameValuePair( name, value ) );
		return this;
	}

	/**
	 * @return list, maybe empty. Never null.
	 */
	public List<NameValuePair> getQueryParameters() {
		return this.queryParameters == null ? ( this.queryParameters = new LinkedList<NameValuePair>() ) : this.queryParameters;
	}

}
