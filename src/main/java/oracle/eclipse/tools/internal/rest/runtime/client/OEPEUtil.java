/*
 * Gives proxy handlers fallback behaviour for methods they do not answer themselves.
 * BasicMethodType.compute sorts a Method into equals, hashCode, toString or an interface default
 * method. invokeEquals and invokeHashCode treat two proxies as equal only when they share proxy
 * class and handler, so the two methods stay consistent. invokeDefault runs default bodies through
 * cached method handles, and getType reloads a type by name through another class's loader.
 */
package oracle.eclipse.tools.internal.rest.runtime.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * Description: util class for OEPE
 */
public final class OEPEUtil {

	public static enum BasicMethodType {
		EQUALS, HASH_CODE, TO_STRING, DEFAULT;

		public static BasicMethodType compute(Method method) {
			if (method != null) {
				if (method.isDefault()) {
					return DEFAULT;
				} else if (method.getDeclaringClass().getName().equals(Object.class.getName())) {
					switch (method.getName()) {
					case "equals":
						if (method.getParameterCount() == 1) {
							return BasicMethodType.EQUALS;
						}
						break;
					case "hashCode":
						if (method.getParameterCount() == 0) {
							return BasicMethodType.HASH_CODE;
						}
						break;
					case "toString":
						if (method.getParameterCount() == 0) {
							return BasicMethodType.TO_STRING;
						}
						break;
					}
				}
			}
			return null;
		}
	}

	private OEPEUtil() {
		super();
	}

	public static boolean invokeEquals(Object object, Object arg) {
		if (object == arg) {
			return true;
		} else if ((object == null) || (arg == null)) {
			return false;
		} else {
			// When only one side is a proxy, the plain object's equals decides. Two proxies are
			// equal only if they have the same proxy class and the very same handler instance.
			if (!Proxy.isProxyClass(object.getClass())) {
				return object.equals(arg);
			} else if (!Proxy.isProxyClass(arg.getClass())) {
				return arg.equals(object);
			} else {
				if (object.getClass() != arg.getClass()) {
					return false;
				} else {
					return Proxy.getInvocationHandler(object) == Proxy.getInvocationHandler(arg);
				}
			}
		}
	}

	public static int invokeHashCode(Object object) {
		if (object == null) {
			return Objects.hashCode(object);
		} else if (!Proxy.isProxyClass(object.getClass())) {
			return object.hashCode();
		} else {
			// Hashes the same class and handler that invokeEquals compares, so proxies it calls
			// equal get equal hash codes.
			return Objects.hash(object.getClass(), Proxy.getInvocationHandler(object));
		}
	}

	public static String invokeToString(Object object) {
		if (object == null) {
			return Objects.toString(object);
		} else if (!Proxy.isProxyClass(object.getClass())) {
			return object.toString();
		} else {
			// object.hashCode() on a proxy is itself dispatched to that proxy's handler.
			return object.getClass().getInterfaces()[0].getName() + "@" + Integer.toHexString(object.hashCode());
		}
	}

	private static Map<Method, MethodHandle> methodHandleMap = new HashMap<>();

	/**
	 * The lock guards the cache but is also held while the default body runs, so all
	 * default-method calls through here run one at a time.
	 */
	public static synchronized Object invokeDefault(Object object, Method method, Object... args) throws Throwable {
		MethodHandle methodHandle = methodHandleMap.get(method);
		if (methodHandle == null) {
			// privateLookupIn gives a lookup with private access in the declaring interface.
			// unreflectSpecial needs that to run the default body rather than dispatching back
			// into the proxy.
			MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(method.getDeclaringClass(),
					MethodHandles.lookup());
			methodHandle = lookup.unreflectSpecial(method, method.getDeclaringClass());
			methodHandleMap.put(method, methodHandle);
		}
		return methodHandle.bindTo(object).invokeWithArguments(args);
	}

	public static Class<?> getType(Class<?> classloaderProvider, Class<?> type) {
		if (type != null) {
			return getType(classloaderProvider, type.getName());
		}
		return null;
	}

	public static Class<?> getType(Class<?> classloaderProvider, String typeName) {
		try {
			// Any failure is swallowed and yields null, including a provider from the bootstrap
			// loader, whose getClassLoader() is null.
			return classloaderProvider.getClassLoader().loadClass(typeName);
		} catch (Throwable e) {
			// no-op
		}
		return null;
	}

	public static Object[] handleBasicMethods(Object proxy, Method method, Object[] args, boolean handleToString) throws Throwable {
		if (method != null && method.getDeclaringClass().getName().equals(Object.class.getName())) {
			switch (method.getName()) {
			case "equals":
				if (method.getParameterCount() == 1) {
					// Results are wrapped in a one-element array, so a null return only means the
					// method was not one of Object's three.
					return new Object[] { invokeEquals(proxy, args[0]) };
				}
				break;
			case "hashCode":
				if (method.getParameterCount() == 0) {
					return new Object[] { invokeHashCode(proxy) };
				}
				break;
			case "toString":
				if (method.getParameterCount() == 0) {
					return new Object[] { invokeToString(proxy) };
				}
				break;
			}
		}
		return null;
	}
}
