package oracle.eclipse.tools.rest.runtime.datatype;

import java.lang.reflect.Method;

/**
 * JSON mapping utility methods.
 * 
 */
public final class ObjectTypeUtil {

	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private ObjectTypeUtil() {
	}

	/**
	 * Type meta-data from JSON mapping.
	 */
	public final static class TypeInfo {

		/**
		 * Both fields are set only by the constructor, so a TypeInfo never changes after creation.
		 */
		private Class<?> type;
		private boolean multiple;

		/**
		 * Construct a type information.
		 * 
		 * @param type the argument type
		 * @param multiple multiple case flag.
		 */
		public TypeInfo(Class<?> type, boolean multiple) {
			this.type = type;
			this.multiple = multiple;
		}

		/**
		 * @return the type
		 */
		public Class<?> getType() {
			return type;
		}

		/**
		 * @return if it should be declared a collection.
		 */
		public boolean isMultiple() {
			return multiple;
		}

	}

	/**
	 * Returns the attribute name of the specified method.
	 * 
	 * @param objectTypeFactory the object type factory.
	 * @param method the method.
	 * @return the attribute name or null if it was not applicable or it does not support JSON mapping.
	 */
	public static String getAttributeName(ObjectTypeFactory objectTypeFactory, Method method) {
		// A null factory gives null rather than an exception, as does a method the factory has no
		// info for.
		if(objectTypeFactory != null) {
			final ObjectTypeFactory.MethodInfo methodInfo = objectTypeFactory.getMethodInfo(method);
			if(methodInfo != null) {
				return methodInfo.getAttributeName();
			}
		}
		return null;
	}

	/**
	 * Returns the type information of a specified method.
	 * 
	 * @param objectTypeFactory the object type factory.
	 * @param method the method.
	 * @return the {@link TypeInfo type information} or null if it was not applicable, it does not support JSON mapping or
	 *         did not specified a type.
	 */
	public static TypeInfo getTypeInfo(ObjectTypeFactory objectTypeFactory, Method method) {
		if(objectTypeFactory != null) {
			final ObjectTypeFactory.MethodInfo methodInfo = objectTypeFactory.getMethodInfo(method);
			// No TypeInfo is built without a type, even when the info marks the method as
			// multiple.
			if(methodInfo != null && methodInfo.getType() != null) {
				return new TypeInfo(methodInfo.getType(), methodInfo.isMultiple());
			}
		}
		return null;
	}

	/**
	 * Returns the format of the specified method.
	 * 
	 * @param objectTypeFactory the object type factory.
	 * @param method the method.
	 * @return the format or null if it was not applicable or it does not support JSON mapping.
	 */
	public static String getFormat(ObjectTypeFactory objectTypeFactory, Method method) {
		if(objectTypeFactory != null) {
			final ObjectTypeFactory.MethodInfo methodInfo = objectTypeFactory.getMethodInfo(method);
			if(methodInfo != null) {
				return methodInfo.getFormat();
			}
		}
		return null;
	}

}
