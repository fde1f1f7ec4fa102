/*
 * Creates proxies for one interface at a time. create asks the subclass's createHandler for a
 * handler and wraps it in a JDK proxy. Once dispose has run doDispose and set the flag, create
 * refuses to work.
 */
package oracle.eclipse.tools.rest.runtime;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public abstract class BaseFactory<I> {

	private boolean disposed;

	public BaseFactory() {
		super();
	}

	public final void dispose() {
		doDispose();
		disposed = true;
	}

	public final boolean isDisposed() {
		return disposed;
	}

	protected void doDispose() {
	}

	public final <T extends I> T create(Class<T> type, Object... args) throws IllegalArgumentException, IllegalStateException {
		if (isDisposed()) {
			throw new IllegalStateException("Disposed factory");
		}
		try {
			Class<?>[] types = { type };
			InvocationHandler h = createHandler(types, args);
			if (h != null) {
				Object proxy = Proxy.newProxyInstance(type.getClassLoader(), types, h);
				return type.cast(proxy);
			}
		} catch (Throwable e) {
			throw new IllegalStateException(String.format("Invalid type '%s'", type), e);
		}
		throw new IllegalStateException(String.format("Invalid type '%s'", type));
	}

	protected abstract InvocationHandler createHandler(Class<?>[] types, Object... args);
}
