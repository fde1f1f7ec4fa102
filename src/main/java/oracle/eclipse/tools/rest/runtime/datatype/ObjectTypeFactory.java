package oracle.eclipse.tools.rest.runtime.datatype;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.eclipse.tools.internal.rest.runtime.client.BaseInvocationHandler;
import oracle.eclipse.tools.rest.runtime.BaseFactory;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

/**
 * Factory that creates proxies for the data objects defined by interfaces extending {@link ObjectType}.
 * <p>
 * The abstract getters (getX, isX) and setters (setX) of an interface are its attributes. A proxy keeps the value of each
 * attribute; a setter returns the proxy when its return type allows chaining.
 * </p>
 */
public class ObjectTypeFactory extends BaseFactory<ObjectType> {

	/**
	 * The instance.
	 */
	public static final ObjectTypeFactory DEFAULT = new ObjectTypeFactory();

	/**
	 * Returns the bean property name of an abstract getter or setter, e.g. "petId" for getPetId and setPetId.
	 * 
	 * @param method the method.
	 * @return the property name or null if the method is neither a getter nor a setter.
	 */
	static String getPropertyName(Method method) {
		String name = method.getName();
		Class<?> returnType = method.getReturnType();
		int prefixLength = 0;
		if(method.getParameterCount() == 0) {
			if(name.startsWith("get") && returnType != void.class) {
				prefixLength = 3;
			} else if(name.startsWith("is") && (returnType == boolean.class || returnType == Boolean.class)) {
				prefixLength = 2;
			}
		} else if(method.getParameterCount() == 1 && name.startsWith("set")) {
			prefixLength = 3;
		}
		// Default and static methods are not attributes.
		if(prefixLength > 0 && name.length() > prefixLength && Modifier.isAbstract(method.getModifiers())) {
			return Introspector.decapitalize(name.substring(prefixLength));
		}
		return null;
	}

	private final Set<Class<?>> proxyClasses;
	/**
	 * Keyed by Method across all types, like the map of the path factory, and guarded by the
	 * factory's lock.
	 */
	private final Map<Method, MethodInfo> methodInfoMap;

	/**
	 * Constructor that initialize the used fields.
	 */
	public ObjectTypeFactory() {
		proxyClasses = new HashSet<>();
		methodInfoMap = new HashMap<>();
	}

	@Override
	protected synchronized void doDispose() {
		this.proxyClasses.clear();
		this.methodInfoMap.clear();
	}

	/**
	 * Creates an object type instance.
	 * 
	 * @param type the object type interface.
	 * @return the instance, or null if this factory cannot create the type, such as a class.
	 */
	public <T extends ObjectType> T create(Class<T> type) {
		return type.isInterface() ? super.create(type) : null;
	}

	@Override
	protected InvocationHandler createHandler(Class<?>[] types, Object... args) {
		this.handleType(types);
		return new ObjectTypeHandler(this);
	}

	/**
	 * Return the method info for the specified method.
	 * 
	 * @param method the method to find the method info.
	 * @return the method info or null if the method is not an attribute of a created type.
	 */
	public synchronized MethodInfo getMethodInfo(Method method) {
		return this.methodInfoMap.get(method);
	}

	private synchronized void handleType(Class<?>[] types) {
		/*
		 * If the proxy class was already registered, its methods are known.
		 */
		if(!this.proxyClasses.add(Proxy.getProxyClass(types[0].getClassLoader(), types))) {
			return;
		}

		/*
		 * An Attribute annotation on the getter or on the setter applies to both.
		 */
		Method[] methods = types[0].getMethods();
		Map<String, Attribute> attributes = new HashMap<>();
		for(Method method : methods) {
			String property = getPropertyName(method);
			if(property != null && method.isAnnotationPresent(Attribute.class)) {
				attributes.put(property, method.getAnnotation(Attribute.class));
			}
		}
		for(Method method : methods) {
			String property = getPropertyName(method);
			if(property != null) {
				this.methodInfoMap.put(method, new MethodInfo(method, property, attributes.get(property)));
			}
		}
	}

	//
	// Inner classes
	//

	private static class ObjectTypeHandler extends BaseInvocationHandler {

		private final ObjectTypeFactory objectTypeFactory;
		/**
		 * The attribute values keyed by attribute name, shared by the getter and the setter.
		 */
		private final Map<String, Object> valueMap;

		public ObjectTypeHandler(ObjectTypeFactory objectTypeFactory) {
			this.objectTypeFactory = Objects.requireNonNull(objectTypeFactory);
			this.valueMap = new HashMap<>();
		}

		@Override
		protected Object doInvoke(Object proxy, Method method, Object[] args) throws Throwable {
			MethodInfo methodInfo = this.objectTypeFactory.getMethodInfo(method);
			if(methodInfo == null) {
				return UNKNOWN_METHOD;
			}
			if(methodInfo.setter) {
				this.valueMap.put(methodInfo.getAttributeName(), args[0]);
				return method.getReturnType().isInstance(proxy) ? proxy : null;
			}
			Object value = this.valueMap.get(methodInfo.getAttributeName());
			Class<?> returnType = method.getReturnType();
			// An unset primitive attribute gives its default, such as 0 or false.
			return value == null && returnType.isPrimitive() ? Array.get(Array.newInstance(returnType, 1), 0) : value;
		}

	}

	/**
	 * The JSON mapping of a getter or a setter.
	 * 
	 */
	public static final class MethodInfo {

		private final String attributeName;
		private final Class<?> type;
		private final boolean multiple;
		private final String format;
		private final boolean setter;

		MethodInfo(Method method, String property, Attribute attribute) {
			this.setter = method.getParameterCount() == 1;
			this.attributeName = attribute != null && StringUtil.isNotEmpty(attribute.name()) ? attribute.name() : property;
			this.format = attribute != null ? StringUtil.toNotEmptyString(attribute.format()) : null;

			Class<?> rawType = this.setter ? method.getParameterTypes()[0] : method.getReturnType();
			Type genericType = this.setter ? method.getGenericParameterTypes()[0] : method.getGenericReturnType();
			this.multiple = rawType.isArray() || Collection.class.isAssignableFrom(rawType);
			if(rawType.isArray()) {
				this.type = rawType.getComponentType();
			} else if(this.multiple) {
				// A raw collection, or one of a type variable or wildcard, gives no element type.
				Type elementType = genericType instanceof ParameterizedType
						? ((ParameterizedType) genericType).getActualTypeArguments()[0] : null;
				this.type = elementType instanceof Class ? (Class<?>) elementType : null;
			} else {
				this.type = rawType;
			}
		}

		/**
		 * @return the attribute name
		 */
		public String getAttributeName() {
			return this.attributeName;
		}

		/**
		 * @return the attribute type, or the element type of a multiple attribute
		 */
		public Class<?> getType() {
			return this.type;
		}

		/**
		 * @return if the attribute is a collection or an array.
		 */
		public boolean isMultiple() {
			return this.multiple;
		}

		/**
		 * @return the date format or null
		 */
		public String getFormat() {
			return this.format;
		}

	}

}
