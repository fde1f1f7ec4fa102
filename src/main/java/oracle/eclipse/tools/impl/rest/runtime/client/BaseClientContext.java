/*
 * Implements the shared request lifecycle of a REST client connection, leaving transport,
 * connection path lookup, media types and conversion to subclasses through abstract hooks. send
 * wraps doSend: it reports the start to an optional Monitor, lets an optional RequestInterceptor
 * replace the request and inputs, then lets an optional ResponseInterceptor replace the response
 * before reporting the end. toObjects drops null representations and brackets doToObjects with
 * monitor calls in the same way. Object-type factories are tried in order with DEFAULT kept last.
 * close runs doClose, then clears the monitor, properties and factories whatever the outcome.
 */
package oracle.eclipse.tools.impl.rest.runtime.client;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.ClientException;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RepresentationObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectType;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectTypeFactory;
import oracle.eclipse.tools.rest.runtime.restapi.RequestException;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;

/**
 * Configures the context and implements most of the behavior of a connection with a REST Service
 * 
 *
 */
public abstract class BaseClientContext implements ClientContext {
	
	private static final Logger LOGGER = Logger.getLogger(BaseClientContext.class.getName());
	
	private String connectionName;
	private List<ObjectTypeFactory> objectFactories;
	private Map<String,Object> properties;
	private Monitor monitor;
	private RequestInterceptor requestInterceptor;
	private ResponseInterceptor responseInterceptor;
	
	@Override
	public final void close() throws ClientException {
		try {
			doClose();
		}
		catch (ClientException ex)
		{
			// ClientException is rethrown as is, so the generic branch below does not wrap it a
			// second time.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ClientException(ex);
		}
		finally {
			// The finally block runs even when doClose fails; afterwards
			// getInitializationProperties and getObjectFactories rebuild fresh, empty state on
			// their next call.
			Monitor monitor = getMonitor();
			if (monitor != null) {
				// A failure inside the monitor's own callback is swallowed, so it cannot replace
				// an exception thrown by doClose.
				RuntimeUtil.executeAndIgnoreException(() -> monitor.closed());
				this.monitor = null;
			}
			properties = null;
			objectFactories = null;
		}
	}
	
	/**
	 * Hook for subclasses to release resources; it does nothing by default, and close wraps any
	 * exception other than ClientException.
	 */
	protected void doClose() throws Exception {
		
	}

	@Override
	public final ClientContext monitor(Monitor monitor)
	{
		this.monitor = monitor;
		return this;
	}
	
	@Override
	public final ClientContext interceptor(RequestInterceptor interceptor)
	{
		this.requestInterceptor = interceptor;
		return this;
	}

	public final RequestInterceptor getRequestInterceptor() {
		return requestInterceptor;
	}
	
	@Override
	public final ClientContext interceptor(ResponseInterceptor interceptor)
	{
		this.responseInterceptor = interceptor;
		return this;
	}
	
	
	public final ResponseInterceptor getResponseInterceptor() {
		return responseInterceptor;
	}
	
	public final Monitor getMonitor() {
		return monitor;
	}

	/**
	 * Subclasses can call this between steps to stop work once the monitor reports cancellation;
	 * with no monitor set it never throws.
	 */
	protected final void checkMonitorCanceled() throws InterruptedException {
		Monitor monitor = getMonitor();
		if (monitor != null && monitor.isCanceled()) {
			throw new InterruptedException();
		}
	}

	@Override
	public final Map<String,Object> getInitializationProperties()
	{
		// The map is created on first access and the live instance is returned, so callers add
		// properties directly to it.
		Map<String,Object> map = properties;
		if (map == null)
			properties = map = new HashMap<>();
		
		return map;
	}
	
	public void setConnectionName(String name)
	{
		connectionName = name;
	}
	
	public final String getConnectionName() {
		return connectionName;
	}
	
	@Override
	public final String getConnectionPath() {
		
		String connectionName = getConnectionName();
		
		// A failed lookup is logged and turned into null, the same result as when no connection
		// name is set.
		if (connectionName != null) {
			try {
				return getConnectionPath(connectionName);
			}
			catch (Exception ex) {
				RuntimeUtil.logIgnoredException( LOGGER, ex );
			}
		}
		
		return null;
	}
	
	protected abstract String getConnectionPath(String connectionName) throws Exception;
	
	
	private List<ObjectTypeFactory> getObjectFactories()
	{
		if (objectFactories == null)
		{
			objectFactories = new LinkedList<>();
			objectFactories.add(ObjectTypeFactory.DEFAULT);
		}
		
		return objectFactories;
	}
	
	@Override
	public final void registerObjectFactory(ObjectTypeFactory factory)
	{
		factory = Objects.requireNonNull(factory);
		
		if (objectFactories == null)
		{
			objectFactories = new LinkedList<>();
			objectFactories.add(ObjectTypeFactory.DEFAULT);
		}
		
		// Inserting at size - 1 keeps DEFAULT as the last entry: registering A then B gives the
		// order A, B, DEFAULT.
		objectFactories.add( objectFactories.size() - 1, factory );
	}
	
	@Override
	public List<ObjectTypeFactory> objectTypeFactories() {
		return Collections.unmodifiableList(getObjectFactories());
	}
	
	
	@Override
	public final <T extends ObjectType> T createObjectType(Class<T> type)
	{
		// The first factory that returns non-null wins; if none can build the type, DEFAULT
		// included, the result is null.
		T returnValue = null;

		//check if there is a factory that can create the desired instance
		for (ObjectTypeFactory factory : getObjectFactories())
			if ((returnValue = factory.create(type)) != null)
				break;
		
		return returnValue;
	}
	
	
	@Override
	public final ResponseObject send( RequestObject requestObject, InputObject...inputObjects ) throws RequestException {
		
		try
		{
			// A null varargs array is normalized to an empty one, so interceptors and doSend
			// always receive an array.
			if (inputObjects == null)
				inputObjects = new InputObject[0];
			
			Monitor monitor = getMonitor();
			if (monitor != null) {
				// The URI is read before interception, so beginTask sees the original request's
				// URI even if the interceptor replaces the request.
				URI uri = requestObject != null ? requestObject.getURI() : null;
				RuntimeUtil.executeAndIgnoreException(() -> monitor.beginTask(Monitor.SEND, uri));
			}
			
			RequestInterceptor interceptor = getRequestInterceptor();

			if (interceptor != null) {
				RequestObject newRequestObject = interceptor.handleRequestObject( requestObject );

				// A null return from an interceptor means keep the current value rather than clear
				// it.
				if (newRequestObject != null)
					requestObject = newRequestObject;
				
				// The interceptor gets a read-only view of the inputs; to change them it must
				// return a new array.
				InputObject[] newInputObjectArray = interceptor.handleInputObjects( Collections.unmodifiableList(Arrays.asList(inputObjects)) );

				if (newInputObjectArray != null)
					inputObjects = newInputObjectArray;
			}

			ResponseObject responseObject = doSend(requestObject, inputObjects);
			
			ResponseInterceptor responseInterceptor = getResponseInterceptor();
			if (responseInterceptor != null)
			{
				ResponseObject newResponseObject = responseInterceptor.handleResponseObject(responseObject, getSupportedMediaTypes());
				if (newResponseObject != null)
					responseObject = newResponseObject;
			}
			
			// This step is reached only when nothing threw, so on failure the monitor gets no end
			// notification.
			if (monitor != null) {
				ResponseObject aux = responseObject;
				RuntimeUtil.executeAndIgnoreException(() -> monitor.endTask(Monitor.SEND, aux));
			}
			
			return responseObject;
			
		}
		catch (Exception ex)
		{
			// Every exception is wrapped in a new RequestException, including a RequestException
			// thrown by doSend or an interceptor.
			throw new RequestException("An exception has been thrown while sending a request", ex);
		}
	}

	protected abstract List<String[]> getSupportedMediaTypes();
	
	protected abstract ResponseObject doSend(RequestObject requestObject, InputObject[] inputObjects) throws Exception;
	
	
	@Override
	public List<?> toObjects(ResponseObject responseObject, Iterable<RepresentationObject> outputRepresentations) throws RequestException {
		
		if (responseObject == null || outputRepresentations == null)
			throw new RequestException("An exception has been thrown while converting the response into objects", 
					new IllegalArgumentException("The responseObject and the types must be informed"));
		
		
		List<RepresentationObject> representations = new LinkedList<>();
		
		// Null entries are skipped; if none remain, conversion is not attempted and an empty list
		// is returned.
		for (RepresentationObject representationObject : outputRepresentations)
			if (representationObject != null)
				representations.add(representationObject);
		
		if (!representations.isEmpty()) 
		{
			
			try {
				Monitor monitor = getMonitor();
				if (monitor != null) {
					RuntimeUtil.executeAndIgnoreException(() -> monitor.beginTask(Monitor.TO_OBJECTS, responseObject));
				}
				List<?> objects = doToObjects(responseObject, representations);
				// A null or empty result from doToObjects falls through to the shared empty list,
				// and endTask is not called in that case.
				if (objects != null && !objects.isEmpty()) {
					List<?> list = Collections.unmodifiableList(objects);
					if (monitor != null) {
						RuntimeUtil.executeAndIgnoreException(() -> monitor.endTask(Monitor.TO_OBJECTS, list));
					}
					return list;
				}
			}
			catch (RequestException re) {
				// Unlike in send, a RequestException from the hook passes through unwrapped.
				throw re;
			}
			catch (Exception ex)
			{
				throw new RequestException("An exception has been thrown while converting the response into objects", ex);
			}
			
		}
		
		return Collections.emptyList();
				

	}
	
	protected abstract List<?> doToObjects(ResponseObject responseObject,  List<RepresentationObject> representations) throws Exception;


}
