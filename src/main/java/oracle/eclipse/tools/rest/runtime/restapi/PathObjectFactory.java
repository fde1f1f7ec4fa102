package oracle.eclipse.tools.rest.runtime.restapi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.eclipse.tools.internal.rest.runtime.client.BaseInvocationHandler;
import oracle.eclipse.tools.internal.rest.runtime.client.OEPEUtil;
import oracle.eclipse.tools.rest.runtime.BaseFactory;
import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;

/**
 * Factory that creates path proxies to represent the paths defined by interfaces annotated with {@link PathValue}.
 * <p>
 * A path interface can declare child paths (getters returning another annotated path interface), a "path" setter, request
 * accessors (methods returning a type annotated with {@link RequestAccessor}), and the "context", "parent" and "arguments" methods.
 * </p>
 */
public class PathObjectFactory extends BaseFactory<PathObject> {

	/**
	 * The instance.
	 */
	public static PathObjectFactory DEFAULT = new PathObjectFactory();

	/**
	 * Any failure, including a missing public constructor, yields null, which isInvoke reads as
	 * "cannot create this accessor".
	 */
	static Constructor<?> getRequestAccessorConstructor(Class<?> requestAccessorType) {
		try {
			return requestAccessorType.getConstructor(OEPEUtil.getType(requestAccessorType, PathObject.class));
		} catch(Exception e) {
			return null;
		}
	}

	static String toArgumentString(Object argument) {
		// A null argument becomes "", so null and "" produce the same child key and the same
		// request argument.
		return argument != null ? argument.toString() : "";
	}

	/**
	 * Walks from the given proxy up through its parents. addFirst leaves the list root-first, e.g.
	 * root "swagger.json" with child "paths" gives ["swagger.json", "paths"].
	 */
	static ClientContext prepare(RequestObject requestObject, Object proxyPath) throws Exception {
		LinkedList<String> paths = new LinkedList<>();
		Map<String, String> arguments = new HashMap<>();
		PathObjectHandler lastHandler = null;
		for(Object proxy = proxyPath; proxy != null;) {
			PathObjectHandler handler = (PathObjectHandler) Proxy.getInvocationHandler(proxy);
			paths.addFirst(handler.getPath(proxy));
			// Ancestors are visited after descendants, so when two levels use the same argument
			// name, the value nearer the root wins.
			handler.getArguments().entrySet().stream().forEach(e -> arguments.put(e.getKey(), toArgumentString(e.getValue())));
			lastHandler = handler;
			proxy = handler.getParent();
		}

		// Only a null proxyPath leaves no handler, since each loop pass adds one path.
		if(lastHandler != null && !paths.isEmpty()) {
			requestObject.setPath(paths);
		} else {
			throw new IllegalStateException("Unable to compute the request path");
		}

		// With no arguments anywhere in the chain, the request's arguments are left untouched.
		if(!arguments.isEmpty()) {
			requestObject.setArguments(arguments);
		}

		// lastHandler is the root, the only handler that keeps its own client context.
		return lastHandler.getClientContext();
	}

	/**
	 * Entries for a proxy class are written together under the lock in handleType, so a class is
	 * either fully registered or absent. The maps are read and cleared under the same lock.
	 */
	private final Map<Class<?>, String> proxyClassPathMap;
	private final Map<Class<?>, List<String>> proxyClassChildPathsMap;
	private final Map<Class<?>, List<Method>> proxyClassMethodMap;
	/**
	 * Keyed by Method across all types. An inherited method such as parent() is one key shared by
	 * every path type, with equal info each time.
	 */
	private final Map<Method, MethodInfo> methodInfoMap;

	/**
	 * Constructor that initialize the used fields.
	 */
	public PathObjectFactory() {
		proxyClassPathMap = new HashMap<>();
		proxyClassChildPathsMap = new HashMap<>();
		proxyClassMethodMap = new HashMap<>();
		methodInfoMap = new HashMap<>();
	}

	@Override
	protected synchronized void doDispose() {
		this.proxyClassPathMap.clear();
		this.proxyClassChildPathsMap.clear();
		this.proxyClassMethodMap.clear();
		this.methodInfoMap.clear();
	}

	/**
	 * Creates a proxy path implementation. The proxy must have the
	 * {@link PathValue} annotation with the path value specified and has at
	 * least one method that returns a child path or performs some operation.
	 * 
	 * @param type the interface class that is annotated.
	 * @param clientContext the client context associated to this path.
	 * @return the proxy implementation.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PathObject> T create(Class<T> type, ClientContext clientContext) {
		return (T) super.create(type, clientContext);
	}

	@Override
	protected InvocationHandler createHandler(Class<?>[] types, Object... args) {
		// Null means the type was rejected. args[0] must be the ClientContext.
		return this.handleType(types) ? new PathObjectHandler(this, (ClientContext) args[0]) : null;
	}

	/**
	 * Returns the path of the specified type. The proxy must have the
	 * {@link PathValue} annotation with the path value specified.
	 * 
	 * @param proxyClass the proxy class.
	 * @return the path stored in the class.
	 */
	synchronized String getPath(Class<?> proxyClass) {
		return this.proxyClassPathMap.get(proxyClass);
	}

	/**
	 * Return the method info for the specified method.
	 * 
	 * @param method the method to find the method info.
	 * @return the method info or null if the method is not inside the proxy path.
	 */
	synchronized MethodInfo getMethodInfo(Method method) {
		return this.methodInfoMap.get(method);
	}

	/**
	 * Rejected types are not cached and are validated again on each create.
	 */
	private synchronized boolean handleType(Class<?>[] types) {
		/*
		 * Compute the proxy class.
		 */
		Class<?> proxyClass = Proxy.getProxyClass(types[0].getClassLoader(), types);

		/*
		 * If the proxy class was already registered, it was already validated.
		 */
		if(this.proxyClassMethodMap.containsKey(proxyClass)) {
			return true;
		}

		/*
		 * Otherwise validate the first path value and store the information of the
		 * path and its methods.
		 */
		PathValue pathValue = types[0].getAnnotation(PathValue.class);

		if(pathValue != null) {
			String path = pathValue.value();
			if(path != null) {
				Method[] methods = types[0].getMethods();

				/*
				 * Collect the method information first and store it only if the whole type is valid.
				 */
				Map<Method, MethodInfo> map = new HashMap<>(methods.length);
				// Duplicate child paths are detected here. Insertion order follows the order of
				// getMethods.
				Set<String> childPaths = new LinkedHashSet<>();

				/*
				 * Compute method type and the child paths list.
				 */
				for(Method method : methods) {
					MethodType methodType = MethodType.computeType(method);
					if(methodType == null) {
						continue;
					}
					MethodInfo methodInfo = null;

					switch(methodType) {
					case CHILD_PATH:
						// The annotation is present because computeType only returns CHILD_PATH
						// when it is.
						PathValue childPathValue = method.getReturnType().getAnnotation(PathValue.class);
						String childPath = childPathValue.value();

						/*
						 * Since the paths cannot be duplicated, then the proxy is not valid if it has duplicated values.
						 */
						if(!childPaths.add(childPath)) {
							// Only local collections hold state so far, so rejecting here stores
							// nothing.
							return false;
						}

						methodInfo = new MethodInfo(methodType).setPath(childPath);

						for(String parameter : childPathValue.parameters()) {
							methodInfo.getParameters().add(parameter);
						}
						break;
					default:
						methodInfo = new MethodInfo(methodType);
						break;
					}

					if(methodInfo != null) {
						map.put(method, methodInfo);
					}
				}

				/*
				 * Store the atomic map
				 */
				if(!map.isEmpty()) {
					this.proxyClassPathMap.put(proxyClass, path);
					this.proxyClassChildPathsMap.put(proxyClass, Collections.unmodifiableList(new ArrayList<>(childPaths)));
					this.proxyClassMethodMap.put(proxyClass, Collections.unmodifiableList(new ArrayList<>(map.keySet())));
					this.methodInfoMap.putAll(map);
					return true;
				}
			}
		}

		return false;
	}

	//
	// Inner classes
	//

	private static class PathObjectHandler extends BaseInvocationHandler {

		private final PathObjectFactory pathFactory;
		/**
		 * Caches child proxies by key, so repeated getter calls with equal arguments return the
		 * same instance.
		 */
		private final Map<String, Object> pathMap;
		/**
		 * Keys are ClientContext.class and MethodType constants, covering the context, parent,
		 * path override and arguments.
		 */
		private final Map<Object, Object> attributesMap;

		/**
		 * Constructor to host the client context in this path.
		 * 
		 * @param pathFactory the path factory (non null).
		 * @param clientContext the client context (non null).
		 */
		public PathObjectHandler(PathObjectFactory pathFactory, ClientContext clientContext) {
			this.pathMap = new HashMap<>();
			this.attributesMap = new HashMap<Object, Object>();
			this.pathFactory = Objects.requireNonNull(pathFactory);
			this.attributesMap.put(ClientContext.class, Objects.requireNonNull(clientContext));
		}

		/**
		 * Returns the client context of this path or, for a child path, the one of its parent.
		 * 
		 * @return the client context.
		 */
		public ClientContext getClientContext() {
			/*
			 * First check the context associated with this instance. If it exists, then return it.
			 */
			ClientContext context = (ClientContext) this.attributesMap.get(ClientContext.class);
			if(context != null) {
				return context;
			}

			/*
			 * Otherwise return the context from the parent.
			 */
			Object parent = this.getParent();
			if(parent != null) {
				PathObjectHandler handler = (PathObjectHandler) Proxy.getInvocationHandler(parent);
				return handler.getClientContext();
			}

			return null;
		}

		private void setParent(Object parent) {
			/*
			 * Add the parent and drop the own client context.
			 */
			this.attributesMap.put(MethodType.PARENT, parent);
			// A child always resolves the context through its parent, so only the root holds one.
			this.attributesMap.remove(ClientContext.class);
		}

		public Object getParent() {
			return this.attributesMap.get(MethodType.PARENT);
		}

		public String getPath(Object proxy) {
			// Reads the handler of the given proxy, not necessarily this one. Without a path()
			// override, it falls back to the annotation path of the proxy class.
			PathObjectHandler handler = (PathObjectHandler) Proxy.getInvocationHandler(proxy);
			String path = (String) handler.attributesMap.get(MethodType.SET_PATH);
			return path != null ? path : this.pathFactory.getPath(proxy.getClass());
		}

		private void setArguments(Map<String, ?> arguments) {
			this.attributesMap.put(MethodType.ARGUMENTS, arguments);
		}

		public Map<String, ?> getArguments() {
			@SuppressWarnings("unchecked")
			Map<String, ?> arguments = (Map<String, ?>) this.attributesMap.get(MethodType.ARGUMENTS);
			return arguments != null ? arguments : Collections.emptyMap();
		}

		@Override
		protected Object doInvoke(Object proxy, Method method, Object[] args) throws Throwable {
			MethodInfo methodInfo = this.pathFactory.getMethodInfo(method);

			if(methodInfo != null) {
				switch(methodInfo.getMethodType()) {
				case CHILD_PATH: {
					/*
					 * The argument count must match the declared parameters.
					 */
					assert args == null ? (methodInfo.parameterCount() == 0) : (methodInfo.parameterCount() == args.length) : args;

					/*
					 * Compute the key.
					 */
					assert methodInfo.getPath() != null;
					String key;

					// Each argument is appended after '-', e.g. path "items" with args 5 and null
					// gives key "items-5-".
					if(args != null && args.length > 0) {
						StringBuilder sb = new StringBuilder(methodInfo.getPath());
						for(Object arg : args) {
							sb.append('-').append(toArgumentString(arg));
						}
						key = sb.toString();
					} else {
						key = methodInfo.getPath();
					}

					/*
					 * If the key was not already defined, then create the
					 * requested path.
					 */
					Object path = this.pathMap.get(key);
					if(path == null) {
						@SuppressWarnings("unchecked")
						Class<PathObject> childPathType = (Class<PathObject>) method.getReturnType();
						// The context passed here only satisfies the non-null check. setParent
						// removes it right after.
						path = this.pathFactory.create(childPathType, this.getClientContext());
						this.pathMap.put(key, path);
						PathObjectHandler handler = (PathObjectHandler) Proxy.getInvocationHandler(path);
						handler.setParent(proxy);

						/*
						 * Arguments were not defined so bail-out quickly.
						 */
						if(args == null) {
							// The proxy passes null args for a no-argument method. An empty array
							// still reaches the map below and stores an empty argument map.
							return path;
						}

						Map<String, Object> map = new HashMap<>(args.length);
						for(int i = 0; i < args.length; ++i) {
							// Parameter names come from the child's PathValue in declaration
							// order. Fewer names than arguments makes get(i) throw.
							map.put(methodInfo.getParameters().get(i), args[i]);
						}

						/*
						 * Add the arguments in the path component so the path can provide more contextual logic and functionality.
						 */
						handler.setArguments(Collections.unmodifiableMap(map));
					}
					return path;
				}
				case SET_PATH:
					assert (args.length == 1);
					assert args[0] == null || args[0] instanceof String;
					// Only a root may change its path. A null value restores the annotation path,
					// and the proxy is returned for chaining.
					if(this.getParent() != null) {
						throw new IllegalStateException("The path of a 'child path' cannot be modified.");
					}

					if(args[0] == null) {
						this.attributesMap.remove(MethodType.SET_PATH);
					} else {
						this.attributesMap.put(MethodType.SET_PATH, args[0]);
					}

					return proxy;
				case INVOKE: {
					Class<?> returnType = method.getReturnType();
					if(returnType.isInterface()) {
						// Interfaces go through RequestFactory. Classes use the public constructor
						// that isInvoke already required.
						return RequestFactory.INSTANCE.create(returnType, proxy);
					} else {
						Constructor<?> constructor = getRequestAccessorConstructor(returnType);
						return constructor.newInstance(proxy);
					}
				}
				case PARENT:
					return this.getParent();
				case ARGUMENTS:
					return this.getArguments();
				case CONTEXT:
					return this.getClientContext();
				}
			}

			return UNKNOWN_METHOD;
		}

	}

	/**
	 * The method info (to avoid duplicated computation and consistent checks).
	 * 
	 */
	private static class MethodInfo {

		private MethodType methodType;
		private String path;
		private List<String> parameters;

		/**
		 * Construct a method info.
		 * 
		 * @param methodType the method type.
		 */
		public MethodInfo(MethodType methodType) {
			this.methodType = Objects.requireNonNull(methodType);
		}

		/**
		 * @return the method type
		 */
		public MethodType getMethodType() {
			return this.methodType;
		}

		/**
		 * @param path the path to set
		 * @return the method info (for method chaining).
		 */
		public MethodInfo setPath(String path) {
			this.path = path;
			return this;
		}

		/**
		 * @return the path
		 */
		public String getPath() {
			return this.path;
		}

		/**
		 * @return the parameters
		 */
		public List<String> getParameters() {
			if(this.parameters == null) {
				// Created lazily, so parameterCount can report 0 without allocating.
				this.parameters = new LinkedList<>();
			}
			return this.parameters;
		}

		/**
		 * @return the parameter count
		 */
		public int parameterCount() {
			return this.parameters == null ? 0 : this.parameters.size();
		}

	}

	/**
	 * The method type to deal with operations.
	 * 
	 */
	private static enum MethodType {

		/**
		 * returns a child path
		 */
		CHILD_PATH,

		/**
		 * sets a path in this path
		 */
		SET_PATH,

		/**
		 * return a REST API accessor that perform the request.
		 */
		INVOKE,

		/**
		 * return the parent path
		 */
		PARENT,

		/**
		 * returns the arguments
		 */
		ARGUMENTS,

		/**
		 * returns the client context
		 */
		CONTEXT;
		
		/**
		 * The order matters: a getter returning a PathValue type counts as a child path before any
		 * other check runs.
		 */
		public static MethodType computeType(Method method) {
			if(Modifier.isPublic(method.getModifiers()) == false) {
				return null;
			}
			if(isChildPath(method)) {
				return CHILD_PATH;
			}
			if(isSetPath(method)) {
				return SET_PATH;
			}
			if(isInvoke(method)) {
				return INVOKE;
			}
			if(isParent(method)) {
				return PARENT;
			}
			if(isArguments(method)) {
				return ARGUMENTS;
			}
			if(isContext(method)) {
				return CONTEXT;
			}
			return null;
		}

		private static boolean isParent(Method method) {
			if(method.getParameterCount() == 0 && //
					method.getName().equals("parent") && //
					OEPEUtil.getType(method.getDeclaringClass(), PathObject.class).isAssignableFrom(method.getReturnType())) {
				return true;
			}
			return false;
		}

		private static boolean isArguments(Method method) {
			if(method.getParameterCount() == 0 && //
					method.getName().equals("arguments") && //
					OEPEUtil.getType(method.getDeclaringClass(), Map.class).isAssignableFrom(method.getReturnType())) {
				return true;
			}
			return false;
		}

		private static boolean isContext(Method method) {
			if(method.getParameterCount() == 0 && //
					method.getName().equals("context") && //
					OEPEUtil.getType(method.getDeclaringClass(), ClientContext.class).isAssignableFrom(method.getReturnType())) {
				return true;
			}
			return false;
		}

		private static boolean isChildPath(Method method) {
			try {
				/*
				 * Ignore void methods.
				 */
				Class<?> returnType = method.getReturnType();
				if(returnType.getName().equals(Void.TYPE.getName())) {
					return false;
				}

				/*
				 * First check if the name starts with get.
				 */
				if(method.getName().startsWith("get") == false || method.getName().length() <= 3) {
					return false;
				}

				/*
				 * Check that the return type is annotated with a path value.
				 */
				PathValue pathValue = returnType.getAnnotation(PathValue.class);
				if(pathValue == null || pathValue.value() == null) {
					return false;
				}

				/*
				 * Check if the return type is a path object.
				 */
				if(OEPEUtil.getType(returnType, PathObject.class).isAssignableFrom(returnType) == false) {
					return false;
				}

				return true;
			} catch(Throwable t) {
			}
			return false;
		}

		private static boolean isSetPath(Method method) {
			if(method.getParameterCount() == 1 && //
					method.getReturnType().getName().equals(method.getDeclaringClass().getName()) && //
					method.getName().equals("path") && //
					method.getParameterTypes()[0].getName().equals(String.class.getName())) {
				return true;
			}
			return false;
		}

		private static boolean isInvoke(Method method) {
			try {
				/*
				 * Invoke methods take no parameters.
				 */
				if(method.getParameterCount() != 0) {
					return false;
				}

				/*
				 * Ignore void methods.
				 */
				Class<?> returnType = method.getReturnType();
				if(returnType.getName().equals(Void.TYPE.getName())) {
					return false;
				}

				/*
				 * Ignore any getter method.
				 */
				if(method.getName().startsWith("get") == true) {
					return false;
				}

				/*
				 * Check that the return type is annotated as a request accessor.
				 */
				RequestAccessor requestAccessor = returnType.getAnnotation(RequestAccessor.class);
				if(requestAccessor == null) {
					return false;
				}

				/*
				 * Check if can be created for the specified API type.
				 */
				if(returnType.isInterface() == false && getRequestAccessorConstructor(returnType) == null) {
					return false;
				}

				return true;

			} catch(Throwable t) {
			}
			return false;
		}

	}

}
