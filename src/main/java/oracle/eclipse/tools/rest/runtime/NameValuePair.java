package oracle.eclipse.tools.rest.runtime;

/**
 * A name and its value, such as a header or a query parameter. A pair without a value is
 * "standalone": only its name is sent.
 */
public final class NameValuePair {

	private final String name;
	private final String value;

	/**
	 * Construct a standalone pair, which has a name and no value.
	 * 
	 * @param name the name.
	 */
	public NameValuePair(String name) {
		this(name, null);
	}

	/**
	 * Construct a pair.
	 * 
	 * @param name the name.
	 * @param value the value or null.
	 */
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the value, or null for a standalone pair
	 */
	public String getValue() {
		return this.value;
	}

}
