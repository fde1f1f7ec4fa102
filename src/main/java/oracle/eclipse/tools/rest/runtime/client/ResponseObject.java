package oracle.eclipse.tools.rest.runtime.client;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * You get this response object after sending a request to the endpoint REST service. This interface allows
 * you to get the contents of the response.
 *
 * @see ClientContext#send(RequestObject, InputObject...)
 * @see ClientContext#toObjects(ResponseObject,Iterable)
 */
public interface ResponseObject {

	/**
	 * Can be null. Represents the URI that these results came from. May be useful to know when working with redirects.
	 *
	 * @return The request URI or null.
	 */
	public URI getRequestURI();

	/**
	 * @return The status code of the response. 0 or negative means it's not available and shouldn't be used.
	 */
	public int getStatusCode();

	/**
	 * @return The status reason phrase of the response or null if empty response body. 0 or negative
	 *         status means it's not available and shouldn't be used.
	 */
	public String getStatusReason();

	/**
	 * @return The headers or null or empty if none.
	 */
	public Map<String,List<String>> getHeaders();

	/**
	 * Get the media type represented by the Content-Type header.
	 *
	 * @return The media type split into an array.
	 * @see ResponseObject#matchMediaType(String)
	 */
	public String[] getMediaType();

	/**
	 * Get the encoding of the response.
	 *
	 * @return The charset or null.
	 */
	public Charset getCharset();

	/**
	 * Utility method to match the full mediaType of the response.
	 *
	 * @see ResponseObject#getMediaType()
	 */
	public default boolean matchMediaType( String mediaType ) {
		// getMediaType must return a non-null array here.
		final String[] array = getMediaType();
		// Only element 0 is compared, and only when the array has exactly three elements; any
		// other length gives false. Objects.equals lets a null argument match a null first
		// element.
		if( array.length == 3 && Objects.equals( array[ 0 ], mediaType ) ) return true;
		return false;
	}

	/**
	 * @return true when the messageBody has content. Calls to get methods for content may still return null
	 *         but this method will let you know if you should bother.
	 */
	public boolean hasEntity();

	/**
	 * @return true if the object was initially buffered. Getting the entity more than once may return more
	 *         than once instance. When true, only one instance will be returned. When false, this object
	 *         may be from a stream and subsequent calls may fail since a physical read only happens once.
	 */
	public boolean isBufferedEntity();

	/**
	 * @return The entity. This may be an object or stream based upon the context. May only return
	 *         once; meaning further calls see {@link ResponseObject#isBufferedEntity()}.
	 * @see #getRawEntity()
	 */
	public Object getEntity();

	/**
	 * @return The most raw entity. This may be an object or stream based upon the context. May only return
	 *         once; meaning further calls see {@link ResponseObject#isBufferedEntity()}.
	 */
	public Object getRawEntity();

	/**
	 * @return The URI for the Location header value if present.
	 */
	public URI getLocation();

}
