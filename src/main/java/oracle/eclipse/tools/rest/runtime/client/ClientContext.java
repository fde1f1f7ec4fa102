package oracle.eclipse.tools.rest.runtime.client;

import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.rest.runtime.datatype.ObjectType;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectTypeFactory;
import oracle.eclipse.tools.rest.runtime.restapi.RequestException;

/**
 * The narrowed close() means try-with-resources only has to handle ClientException, not the
 * broader Exception declared by AutoCloseable.
 */
public interface ClientContext extends AutoCloseable {

	public void close() throws ClientException;

	/**
	 * The ClientContext return type lets registration calls be chained.
	 */
	public ClientContext monitor( Monitor monitor );

	/**
	 * Both interceptor overloads take a functional interface. An implicitly typed lambda picks its
	 * overload by arity: four parameters for a RequestInterceptor, two for a ResponseInterceptor.
	 */
	public ClientContext interceptor( RequestInterceptor requestInterceptor );

	public ClientContext interceptor( ResponseInterceptor responseInterceptor );

	public Map<String,Object> getInitializationProperties();

	public String getConnectionPath();

	public void registerObjectFactory( ObjectTypeFactory factory );

	/**
	 * @return list (possibly empty)
	 */
	public List<ObjectTypeFactory> objectTypeFactories();

	public <T extends ObjectType> T createObjectType( Class<T> objectTypeSuperClass );

	/**
	 * Send a REST API request.
	 *
	 * @return The response.
	 * @throws RequestException Will rethrow the RequestException (or one of its dervices, e.g. ProcessingException) thrown by the implementation.
	 * @see ResponseObject
	 */
	public ResponseObject send( RequestObject requestObject, InputObject... inputObjects ) throws RequestException;

	/**
	 * Convert the JSON body of a REST response into a business object (aka POJO).
	 *
	 * @param responseObject Cannot be null.
     * @param representationObjects
     *                The representation objects which say what the response
	 *                body should be converted to. The representation object does
	 *                not need to match 1-to-1 with the response body. For example,
	 *                when the type in the representation object is abstract or
	 *                there is a type-discriminator field, then the response body
	 *                could be converted to one of several subclasses. So if you're
	 *                not sure what is going to come back in the response, just pass
	 *                a representation object of the superclass and
	 *                this method will attempt to convert the response to the
	 *                proper subclass.
	 * @return A "business object".
	 * @see RepresentationObject
	 */
	public List<?> toObjects( ResponseObject responseObject, Iterable<RepresentationObject> representationObjects ) throws RequestException;

	/**
	 * log is the only abstract method, so a lambda taking a String gives a working monitor. Every
	 * other method falls back to the defaults below.
	 */
	@FunctionalInterface
	public static interface Monitor {

		/**
		 * These task names match the method names send and toObjects.
		 */
		public static final String SEND = "send";
		public static final String TO_OBJECTS = "toObjects";

		/**
		 * When detail is null, it is left out of the message entirely rather than printed as
		 * "null". %n is the platform line separator.
		 */
		public default void beginTask( String name, Object detail ) {
			final String msg = detail != null
					? String.format( "Begin Task:%s%ndetail:%s", name, detail )
					: String.format( "Begin Task:%s", name );
			log ( msg );
		}

		/**
		 * Unlike beginTask, the end message always ends with a line separator, which sets each
		 * finished task apart in the log.
		 */
		public default void endTask( String name, Object detail ) {
			final String msg = detail != null
					? String.format( "End Task:%s%ndetail:%s%n", name, detail )
					: String.format( "End Task:%s%n", name );
			log ( msg );
		}

		public void log( String message );

		public default void closed() {}

		/**
		 * By default a monitor never reports cancellation.
		 */
		public default boolean isCanceled() { return false; }

	}

	/**
	 * The handle methods in the specific order that they are called. If you do not want to process a method, just return null.
	 */
	@FunctionalInterface
	public static interface RequestInterceptor {

		/**
		 * Called when {@link ClientContext#send(RequestObject, InputObject...)} is called.
		 *
		 * @param requestObject
		 *            Cannot be null.
		 * @return The {@link RequestObject} to use or null: if null, then the
		 *         incoming requestObject will be forwarded to the next interceptor or
		 *         partner by the framework.
		 */
		public default RequestObject handleRequestObject( RequestObject requestObject ) {
			// Returning null keeps the incoming request object unchanged for the next interceptor.
			return null;
		}

		/**
		 * Called when {@link ClientContext#send(RequestObject, InputObject...)} is called.
		 *
		 * @param inputObjects
		 *            Cannot be null.
		 * @return The {@link InputObject}s to use or null: if null,
		 *         then the incoming inputObjects array will be forwarded to the
		 *         next interceptor or partner by the framework.
		 */
		public default InputObject[] handleInputObjects( List<InputObject> inputObjects ) {
			// Returning null keeps the incoming input objects unchanged for the next interceptor.
			return null;
		}

		/**
		 * Called allowing you to process the entity of the request payload.
		 *
		 * @param request
		 *            The request.
		 * @param inputObjects
		 *            The input objects for the request.
		 * @param payloadType
		 *            The converted payload type that you want to work with or null.
		 * @param payload
		 *            The converted payload instance that you want to work
		 *            with.
		 * @return The converted payload instance.
		 */
		public Object handlePayload( RequestObject request, List<InputObject> inputObjects, Class<?> payloadType, Object payload ) throws InterruptedException;

	}

	/**
	 * The handle methods in the specific order that they are called. If you do not want to process a method, just return null.
	 */
	@FunctionalInterface
	public static interface ResponseInterceptor {

		/**
		 * Called when <code>ClientContext.send()</code> is called.
		 *
		 * @param responseObject
		 *            Cannot be null.
		 * @return The ResponseObject to use OR null: if null, then the incoming
		 *         responseObject will be forwarded to the next interceptor or
		 *         partner by the framework.
		 */
		public ResponseObject handleResponseObject( ResponseObject responseObject, List<String[]> inputObjectInfo );

	}
}
