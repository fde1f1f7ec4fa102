package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import oracle.eclipse.tools.rest.runtime.BaseFactory;
import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RepresentationObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

/**
 * RequestFactory class to build a RequestAccessor proxy intended for Action and
 * RequestException (broadly sending a request and parsing the response).
 */
final class RequestFactory extends BaseFactory<Object> {

	/**
	 * RequestHandler class to handle methods declared on a proxy interface
	 * annotated with {@linkplain RequestAccessor}.
	 *
	 */
	private static class RequestHandler implements InvocationHandler {

		private final RequestFactory requestFactory;
		private final Object path;

		/**
		 * Construct a RequestHandler instance.
		 * 
		 * @param requestFactory {@linkplain RequestFactory} instance to obtain
		 *                       {@linkplain MethodInfo} from
		 * @param path           Path object to send a request with
		 */
		public RequestHandler(RequestFactory requestFactory, Object path) {
			this.requestFactory = Objects.requireNonNull(requestFactory);
			this.path = Objects.requireNonNull(path);
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Methods that were not registered, including equals, hashCode and toString routed
			// through the proxy, have no MethodInfo and fall through to the exception below.
			MethodInfo methodInfo = this.requestFactory.getMethodInfo(method);
			if (methodInfo != null) {
				RequestObject requestObject = new RequestObject();
				requestObject.setMethod(methodInfo.getHTTPMethod());
				if (methodInfo.hasHeaders()) {
					requestObject.getHeaders().addAll(methodInfo.getHeaderNameValuePairs());
				}
				if (methodInfo.hasQueryParameters()) {
					requestObject.getQueryParameters().addAll(methodInfo.getQueryParameterNameValuePairs());
				}
				try {
					ClientContext context = PathObjectFactory.prepare(requestObject, this.path);

					InputObject[] inputObjects;
					// The proxy passes null args for methods without parameters, and
					// parameterInfos is null then too, so the loop must not run.
					if (args != null && args.length > 0) {
						List<InputObject> inputObjectList = new ArrayList<>();
						for (int i = 0; i < args.length; i++) {
							ParameterInfo parameterInfo = methodInfo.getParameterInfo(i);
							// Argument i maps to parameter i; query parameter arguments are
							// appended after the method-level query parameters, in declaration
							// order.
							if (parameterInfo.isQueryParameter()) {
								requestObject.getQueryParameters().add(parameterInfo.getQuery(args[i]));
							}
							else {
								inputObjectList.add(parameterInfo.toInputObject(args[i]));
							}
						}
						// If every argument became a query parameter, null is sent instead of an
						// empty array.
						inputObjects = inputObjectList.isEmpty()
							? null
							: inputObjectList.stream().toArray(size -> new InputObject[size]);
					}
					else {
						inputObjects = null;
					}

					ResponseObject responseObject = context.send(requestObject, inputObjects);
					// Matched by class name so a ResponseObject type loaded by another class
					// loader still returns the raw response, which then skips conversion to output
					// objects.
					if (methodInfo.getReturnType() != null
						&& ResponseObject.class.getName().equals(methodInfo.getReturnType().getName())) {
						return responseObject;
					}

					List<RepresentationObject> outputRepresentationObjects =
						methodInfo.getOutputRepresentationObjects();

					List<?> objects = context.toObjects(responseObject, outputRepresentationObjects);
					return RepresentationObject.toOutput(outputRepresentationObjects, objects);
				}
				catch (RequestException e) {
					throw e;
				}
				catch (Exception e) {
					throw new RequestException("An exception was thrown while sending a request", e);
				}
			}

			// Reached only for methods that were never registered.
			throw new IllegalArgumentException(String.format("Unknown method '%s'", method));
		}

	}

	/**
	 * INSTANCE reference to a RequestFactory object.
	 */
	public static final RequestFactory INSTANCE = new RequestFactory();

	/**
	 * Construct a RequestFactory instance.
	 */
	private RequestFactory() {
		super();
	}

	/**
	 * ParameterInfo class containing information for a specific
	 * {@code @param} of an {@code @Action} method declared on a interface
	 * annotated with {@linkplain RequestAccessor}.
	 *
	 */
	private static class ParameterInfo {

		private Class<?> type;
		private Representation representation;
		private String body;
		private NameValuePair query;

		/**
		 * Construct a ParameterInfo instance.
		 * 
		 * @param type Declared type of the {@code @param} in the {@code @Action}
		 *             method
		 */
		public ParameterInfo(Class<?> type) {
			this.type = Objects.requireNonNull(type);
		}

		/**
		 * Set the annotated Representation.
		 * 
		 * @param representation Representation representing this parameter
		 */
		public void setRepresentation(Representation representation) {
			this.representation = representation;
		}

		/**
		 * Set the annotated Body.
		 * 
		 * @param body Content to send in the body of the request
		 */
		public void setBody(String body) {
			this.body = body;
		}

		/**
		 * Set the annotated QueryParameter.
		 * 
		 * @param query Name and value of the QueryParameter annotation for this parameter
		 */
		public void setQuery(NameValuePair query) {
			this.query = query;
		}

		/**
		 * Get the QueryParameter of this parameter.
		 * <p>
		 * If the provided {@code input} is not {@code null}, then a new
		 * {@linkplain NameValuePair} is provided with the {@code input} as the value,
		 * otherwise the {@code query} is returned.
		 * 
		 * @param input Value for the QueryParameter
		 * 
		 * @return The QueryParameter of this parameter
		 */
		public NameValuePair getQuery(Object input) {
			// A null argument falls back to the annotated pair and its default value; otherwise
			// the value is input.toString(), so 5 becomes "5".
			if (input != null) {
				return new NameValuePair(query.getName(), input.toString());
			}
			return query;
		}

		/**
		 * Check if this parameter is a QueryParameter.
		 * 
		 * @return {@code true} if this parameter is a QueryParameter, otherwise
		 *         {@code false}
		 */
		public boolean isQueryParameter() {
			// The annotation scan only stores pairs with a name, so a stored pair always makes
			// this true.
			if (query != null && StringUtil.isNotEmpty(query.getName())) {
				return true;
			}

			return false;
		}

		/**
		 * Transform this parameter into an InputObject to be used with a
		 * RequestObject.
		 * 
		 * @param input Actual value of this parameter
		 * 
		 * @return InputObject representing this parameter
		 */
		public InputObject toInputObject(Object input) {
			InputObject inputObject = new InputObject();
			inputObject.setBody(this.body);
			// Without a Representation the declared parameter type is the default, so this never
			// yields null.
			inputObject.setRepresentationObject(RequestFactory.toRepresentationObject(this.representation, type));
			inputObject.setInput(input);
			return inputObject;
		}
	}

	/**
	 * MethodInfo class containing information for an {@code @Action} method
	 * declared on an interface annotated with {@linkplain RequestAccessor}.
	 *
	 */
	private static class MethodInfo {

		private HTTPMethod httpMethod;
		private Class<?> returnType;
		private ParameterInfo[] parameterInfos;

		private Output output;
		private Header[] headers;
		private QueryParameter[] queryParameters;

		private List<NameValuePair> headerNameValuePairs;
		private List<NameValuePair> queryParameterNameValuePairs;

		/**
		 * Construct a MethodInfo instance.
		 * 
		 * @param httpMethod     HTTP method annotated 
		 * @param parameterTypes Java types of the parameters of the {@code @Action}
		 *                       method
		 */
		public MethodInfo(HTTPMethod httpMethod, Class<?>[] parameterTypes) {
			super();
			this.httpMethod = Objects.requireNonNull(httpMethod);
			// parameterInfos stays null for methods without parameters, so getParameterInfo must
			// only be used with argument indices.
			if (parameterTypes != null && parameterTypes.length > 0) {
				this.parameterInfos = new ParameterInfo[parameterTypes.length];
				for (int i = 0; i < parameterTypes.length; i++) {
					this.parameterInfos[i] = new ParameterInfo(parameterTypes[i]);
				}
			}
		}

		/**
		 * Get the HTTP method annotated.
		 * 
		 * @return HTTP method annotated
		 */
		public HTTPMethod getHTTPMethod() {
			return this.httpMethod;
		}

		/**
		 * Set the return type of the {@code @Action} method.
		 * <p>
		 * If the provided {@code returnType} is {@code void}, then {@code null} is
		 * stored, otherwise the provided {@code returnType} is stored.
		 * 
		 * @param returnType Return type of the {@code @Action} method
		 */
		public void setReturnType(Class<?> returnType) {
			// Storing null for void means no default output representation is built and the null
			// check on the return type is needed before comparing names.
			this.returnType = returnType == void.class ? null : returnType;
		}

		/**
		 * Get the return type of the {@code @Action} method.
		 * 
		 * @return The return type of the {@code @Action} method, otherwise {@code null}
		 */
		public Class<?> getReturnType() {
			return this.returnType;
		}

		/**
		 * Set the annotated Output.
		 * 
		 * @param output Output annotation of the {@code @Action} method
		 */
		public void setOutput(Output output) {
			this.output = output;
		}

		/**
		 * Set the annotated Headers.
		 * 
		 * @param headers Headers annotation for the {@code @Action} method
		 */
		public void setHeaders(Header[] headers) {
			this.headers = headers;
		}

		/**
		 * Set the annotated QueryParameters.
		 * 
		 * @param queryParameters QueryParameters annotation for the {@code @Action}
		 *                        method
		 */
		public void setQueryParameters(QueryParameter[] queryParameters) {
			this.queryParameters = queryParameters;
		}

		/**
		 * Check if this method has any Headers.
		 * 
		 * @return {@code true} if this method has any Headers, otherwise {@code false}
		 */
		public boolean hasHeaders() {
			if (this.headers != null && this.headers.length > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Check if this method has any QueryParameter.
		 * 
		 * @return {@code true} if this method has any QueryParameter, otherwise
		 *         {@code false}
		 */
		public boolean hasQueryParameters() {
			if (this.queryParameters != null && this.queryParameters.length > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Get the list of NameValuePairs representing the Headers of this method.
		 * 
		 * @return List of NameValuePairs representing the Headers of this method
		 */
		public List<NameValuePair> getHeaderNameValuePairs() {
			// Built on first use and cached as an unmodifiable list; null is returned when the
			// method has no headers.
			if (hasHeaders() && this.headerNameValuePairs == null) {
				// A header with an empty value becomes a name-only pair.
				Function<Header, NameValuePair> headerToNameValuePair =
					header -> StringUtil.isEmpty(header.value())
						? new NameValuePair(header.name())
						: new NameValuePair(header.name(), header.value());
				// @formatter:off
				List<NameValuePair> list = Arrays.stream(this.headers).collect(
					() -> new ArrayList<>(this.headers.length),
					(l, h) -> l.add(headerToNameValuePair.apply(h)),
					(l1, l2) -> l1.addAll(l2));
				// @formatter:on
				this.headerNameValuePairs = Collections.unmodifiableList(list);
			}
			return this.headerNameValuePairs;
		}

		/**
		 * Get the list of NameValuePairs representing the QueryParameters of this
		 * method.
		 * 
		 * @return List of NameValuePairs representing the QueryParameters of this
		 *         method
		 */
		public List<NameValuePair> getQueryParameterNameValuePairs() {
			// Cached like the headers; a query parameter with an empty value becomes a name-only
			// pair.
			if (this.hasQueryParameters() && this.queryParameterNameValuePairs == null) {
				Function<QueryParameter, NameValuePair> queryToNameValuePair =
					query -> StringUtil.isEmpty(query.value())
						? new NameValuePair(query.name())
						: new NameValuePair(query.name(), query.value());
				// @formatter:off
				List<NameValuePair> list = Arrays.stream(this.queryParameters).collect(
					() -> new ArrayList<>(this.queryParameters.length),
					(l, q) -> l.add(queryToNameValuePair.apply(q)),
					(l1, l2) -> l1.addAll(l2));
				// @formatter:on
				this.queryParameterNameValuePairs = Collections.unmodifiableList(list);
			}
			return this.queryParameterNameValuePairs;
		}

		/**
		 * Get the list of RepresentationObject representing the data to output from
		 * this method.
		 * 
		 * @return List of RepresentationObject representing the data to output from
		 *         this method
		 */
		public List<RepresentationObject> getOutputRepresentationObjects() {
			// Without an Output annotation the return type alone decides the single output
			// representation, or none for void.
			return RequestFactory.toRepresentationObjects(
				this.output != null
					? this.output.representations()
					: null,
				this.returnType);
		}

		/**
		 * Get the ParameterInfo at the specified {@code index}.
		 * 
		 * @param index Index of the ParameterInfo to retrieve
		 * 
		 * @return ParameterInfo at the specified {@code index}
		 */
		public ParameterInfo getParameterInfo(int index) {
			return this.parameterInfos[index];
		}
	}

	/**
	 * Transform the array of {@linkplain Representation} objects to a List of
	 * {@linkplain RepresentationObject} objects.
	 * <p>
	 * If the given array results in no RepresentationObjects and the provided
	 * {@code defaultType} is not {@code null}, then a RepresentationObject is
	 * created using {@code defaultType} as the type and added to the list of
	 * RepresentationObjects.
	 * 
	 * @param representations {@linkplain Representation} array to transform to
	 *                        RepresentationObjects
	 * @param defaultType     Default type for the created RepresentationObject
	 * 
	 * @return The list of RepresentationObjects built from the given array of
	 *         {@linkplain Representation} objects
	 */
	static List<RepresentationObject> toRepresentationObjects(Representation[] representations, Class<?> defaultType) {
		List<RepresentationObject> list = new LinkedList<>();
		if (representations != null && representations.length > 0) {
			for (Representation representation : representations) {
				RepresentationObject representationObject = toRepresentationObject(representation, defaultType);
				// Entries are null only when no default type is given, so only then can a
				// Representation be dropped.
				if (representationObject != null) {
					list.add(representationObject);
				}
			}
		}

		// The default is added only when no Representation produced an entry, never alongside
		// them.
		if (list.isEmpty() && defaultType != null) {
			RepresentationObject representationObject = new RepresentationObject();
			representationObject.setType(defaultType);
			list.add(representationObject);
		}

		return list;
	}

	/**
	 * Transform the given {@linkplain Representation} to a RepresentationObject.
	 * <p>
	 * If no {@linkplain Representation} is given and the provided {@code defaultType}
	 * is not {@code null}, then a RepresentationObject is created using
	 * {@code defaultType} as the type.
	 * 
	 * @param representation {@linkplain Representation} to transform to a
	 *                       RepresentationObject
	 * @param defaultType    Default type for the created RepresentationObject
	 * 
	 * @return RepresentationObject built from the {@linkplain Representation}
	 *         object, {@code null} if a RepresentationObject cannot be created and
	 *         no {@code defaultType} is provided
	 */
	static RepresentationObject toRepresentationObject(Representation representation, Class<?> defaultType) {
		if (representation != null) {
			RepresentationObject representationObject = new RepresentationObject();
			representationObject.setMultiple(representation.multiple());
			for (String attribute : representation.attributes()) {
				representationObject.getAttributes().add(attribute);
			}
			Class<?> type = representation.type();
			// An annotation element cannot default to null, so Representation.class serves as the
			// marker for "no type given" and is replaced by the declared Java type.
			if (type == null || type == Representation.class) {
				type = defaultType;
			}
			representationObject.setType(type);
			return representationObject;
		}
		else if (defaultType != null) {
			RepresentationObject representationObject = new RepresentationObject();
			representationObject.setType(defaultType);
			return representationObject;
		}

		return null;
	}

	/**
	 * Both maps are filled inside the synchronized handleType, and read and cleared under the same
	 * lock; methodInfoMap is keyed by Method across all accessor types.
	 */
	private final Map<Class<?>, List<Method>> proxyClassMethodMap = new HashMap<>();
	private final Map<Method, MethodInfo> methodInfoMap = new HashMap<>();

	@Override
	protected synchronized void doDispose() {
		// After disposal, existing proxies find no MethodInfo and every call on them ends in the
		// unknown method error.
		this.proxyClassMethodMap.clear();
		this.methodInfoMap.clear();
	}

	/**
	 * Create a proxy instance for the provided {@code accessorType}.
	 * 
	 * @param accessorType Interface annotated with {@linkplain RequestAccessor}
	 * @param path         Path object
	 * 
	 * @return An instance of the provided {@code accessorType}, otherwise
	 *         {@code null}
	 */
	public Object create(Class<?> accessorType, Object path) {
		return super.create(accessorType, path);
	}

	@Override
	protected InvocationHandler createHandler(Class<?>[] interfaces, Object... args) {
		// args[0] is the path object; null is returned for interfaces that are not accessors.
		return this.handleType(interfaces) ? new RequestHandler(this, args[0]) : null;
	}

	/**
	 * Get the MethodInfo for the provided {@code method} representing a declared,
	 * annotated, method of a proxy object.
	 * 
	 * @param method Specific method of the implemented interface
	 * 
	 * @return MethodInfo for the provided {@code method}, otherwise {@code null}
	 */
	synchronized MethodInfo getMethodInfo(Method method) {
		return this.methodInfoMap.get(method);
	}

	/**
	 * Create and store MethodInfo objects for all methods declared in the provided 
	 * {@code interfaces} annotated with {@linkplain Action} and throwing
	 * {@linkplain RequestException}.
	 * 
	 * @param interfaces Declared, annotated, interfaces
	 * 
	 * @return {@code true} if MethodInfo objects have been generated for the provided 
	 *         {@code interfaces}, otherwise {@code false}
	 */
	private synchronized boolean handleType(Class<?>[] interfaces) {
		// The proxy class is the cache key, and the same interfaces in the same loader yield the
		// same class, so each accessor type is scanned only once.
		Class<?> proxyClass = Proxy.getProxyClass(interfaces[0].getClassLoader(), interfaces);
		// Already scanned, so the MethodInfo objects in methodInfoMap are reused.
		if (this.proxyClassMethodMap.containsKey(proxyClass)) {
			return true;
		}

		// Only the first interface is inspected; methods from any further interfaces are never
		// registered and fail as unknown when called.
		if (interfaces[0].getAnnotation(RequestAccessor.class) != null) {
			// getMethods also returns public methods inherited from super-interfaces, so those are
			// registered as well.
			Method[] methods = interfaces[0].getMethods();
			Map<Method, MethodInfo> map = new HashMap<>(methods.length);
			for (Method method : methods) {
				boolean throwsRequestException = false;
				for (Class<?> exceptionType : method.getExceptionTypes()) {
					// Names are compared instead of classes so a RequestException loaded by
					// another class loader still counts.
					if (exceptionType.getName().equals(RequestException.class.getName())) {
						throwsRequestException = true;
						break;
					}
				}

				// Only methods declaring RequestException and carrying an Action with an HTTP
				// method are registered.
				if (throwsRequestException) {
					Action action = method.getAnnotation(Action.class);
					if (action != null) {
						HTTPMethod httpMethod = action.value();
						if (httpMethod != null) {
							MethodInfo methodInfo = new MethodInfo(httpMethod, method.getParameterTypes());

							Parameter[] parameters = method.getParameters();
							if (parameters != null && parameters.length > 0) {
								for (int i = 0; i < parameters.length; i++) {
									Representation representation = parameters[i].getAnnotation(Representation.class);
									if (representation != null) {
										methodInfo.getParameterInfo(i).setRepresentation(representation);
									}

									Body body = parameters[i].getAnnotation(Body.class);
									// An empty Body value is ignored and leaves the body unset.
									if (body != null && StringUtil.isNotEmpty(body.value())) {
										methodInfo.getParameterInfo(i).setBody(body.value());
									}

									QueryParameter queryParameter =
										parameters[i].getAnnotation(QueryParameter.class);
									// A QueryParameter without a name is ignored, so that argument
									// is sent as body input instead.
									if (queryParameter != null && StringUtil.isNotEmpty(queryParameter.name())) {
										methodInfo.getParameterInfo(i).setQuery(new NameValuePair(
											queryParameter.name(),
											queryParameter.value()));
									}
								}
							}

							methodInfo.setReturnType(method.getReturnType());
							methodInfo.setOutput(method.getAnnotation(Output.class));

							Headers headers = method.getAnnotation(Headers.class);
							// When both a Headers and a single Header annotation are present, only
							// Headers counts, even if its array is empty.
							if (headers != null) {
								if (headers.value() != null && headers.value().length > 0) {
									methodInfo.setHeaders(headers.value());
								}
							}
							else {
								Header header = method.getAnnotation(Header.class);
								if (header != null) {
									methodInfo.setHeaders(new Header[] { header });
								}
							}

							QueryParameters queryParameters = method.getAnnotation(QueryParameters.class);
							// As with headers, a QueryParameters annotation hides any single
							// QueryParameter on the same method.
							if (queryParameters != null) {
								if (queryParameters.value() != null && queryParameters.value().length > 0) {
									methodInfo.setQueryParameters(queryParameters.value());
								}
							}
							else {
								QueryParameter queryParameter = method.getAnnotation(QueryParameter.class);
								if (queryParameter != null) {
									methodInfo.setQueryParameters(new QueryParameter[] { queryParameter });
								}
							}

							map.put(method, methodInfo);
						}
					}
				}
			}
			// An interface with no qualifying methods is not cached, so it is rescanned and
			// rejected each time a proxy is requested for it.
			if (!map.isEmpty()) {
				this.proxyClassMethodMap.put(proxyClass,
					Collections.unmodifiableList(new ArrayList<>(map.keySet())));
				this.methodInfoMap.putAll(map);
				return true;
			}
		}

		return false;
	}
}
