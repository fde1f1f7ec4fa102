/*
 * Routes each call on a dynamic proxy to the subclass's doInvoke first. Only when doInvoke returns
 * the UNKNOWN_METHOD marker does invoke classify the method with OEPEUtil.BasicMethodType. It then
 * answers equals, hashCode, toString or an interface default method through invokeBasicMethod. A
 * null method, or a marker returned for a method that is none of those, ends in
 * IllegalArgumentException.
 */
package oracle.eclipse.tools.internal.rest.runtime.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Description: Implementation of {@code InvocationHandler} specially for OEPE.
 */
public abstract class BaseInvocationHandler implements InvocationHandler {

	/**
	 * Compared by identity, so a doInvoke that returns BaseInvocationHandler.class as a real
	 * result is still read as unknown.
	 */
	protected static final Object UNKNOWN_METHOD = BaseInvocationHandler.class;

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method != null) {
			Object ret = doInvoke(proxy, method, args);
			if (ret == UNKNOWN_METHOD) {
				OEPEUtil.BasicMethodType methodType = OEPEUtil.BasicMethodType.compute(method);
				if (methodType != null) {
					return invokeBasicMethod(methodType, proxy, method, args);
				}
			} else {
				return ret;
			}
		}
		throw new IllegalArgumentException(String.format("Unknown method '%s'", method));
	}

	protected abstract Object doInvoke(Object proxy, Method method, Object[] args) throws Throwable;

	/**
	 * <p>
	 * Called only when {@link #doInvoke(Object, Method, Object[])} returns
	 * {@link #UNKNOWN_METHOD}
	 * 
	 * @throws Throwable
	 */
	protected Object invokeBasicMethod(OEPEUtil.BasicMethodType methodType, Object proxy, Method method, Object[] args)
			throws Throwable {
		switch (methodType) {
		case EQUALS:
			return OEPEUtil.invokeEquals(proxy, args[0]);
		case HASH_CODE:
			return OEPEUtil.invokeHashCode(proxy);
		case TO_STRING:
			return OEPEUtil.invokeToString(proxy);
		case DEFAULT:
			return OEPEUtil.invokeDefault(proxy, method, args);
		default:
			throw new IllegalArgumentException(
					String.format("Unknown method type '%s' for method '%s", methodType, method));
		}
	}
}
