package oracle.eclipse.tools.rest.runtime.address;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

/**
 * Utility methods on addresses. Variables such as "{petId}" are kept wherever they stand, the authority included, until
 * {@link #replaceAddressVariables(String, Map, Function, boolean)} replaces them.
 */
public final class AddressUtil {

	private AddressUtil() {
		super();
	}

	/**
	 * Joins the path pieces, root first, with exactly one '/' between pieces, and parses the address into its raw
	 * scheme, authority, path, query and fragment. Null and empty pieces are skipped. For example,
	 * ["http://localhost:8080/api/", "/pets", "{petId}"] gives {"http", "localhost:8080", "/api/pets/{petId}", null,
	 * null}.
	 * 
	 * @throws IllegalArgumentException if the joined address is not a URI, variables aside.
	 * @see #toAddress(String[])
	 */
	public static String[] computeParsedAddress(List<String> paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths) {
			if (StringUtil.isNotEmpty(path)) {
				if (sb.length() > 0) {
					while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/') {
						sb.setLength(sb.length() - 1);
					}
					sb.append('/').append(path.replaceFirst("^/+", ""));
				} else {
					sb.append(path);
				}
			}
		}
		String address = sb.toString();

		// Each variable is swapped for a dummy of letters and digits that java.net.URI accepts, then swapped back in each
		// part.
		Map<String, String> dummyMap = address.isEmpty() ? Collections.emptyMap() : VariableUtil.computeDummyVariablePreparedMap(address);
		URI uri = URI.create(VariableUtil.replaceWithPreparedMap(address, dummyMap, false));
		String[] parsed = { uri.getScheme(), uri.getRawAuthority(), uri.getRawPath(), uri.getRawQuery(), uri.getRawFragment() };
		for (int i = 0; i < parsed.length; i++) {
			parsed[i] = VariableUtil.replaceWithPreparedMap(parsed[i], dummyMap, true);
		}
		return parsed;
	}

	/**
	 * Returns the address of the parts that {@link #computeParsedAddress(List)} gives.
	 */
	public static String toAddress(String[] parsed) {
		StringBuilder sb = new StringBuilder();
		if (parsed[0] != null) {
			sb.append(parsed[0]).append(':');
		}
		if (parsed[1] != null) {
			sb.append("//").append(parsed[1]);
		}
		sb.append(StringUtil.toNotNullString(parsed[2]));
		if (parsed[3] != null) {
			sb.append('?').append(parsed[3]);
		}
		if (parsed[4] != null) {
			sb.append('#').append(parsed[4]);
		}
		return sb.toString();
	}

	/**
	 * Appends the parameters to the query of the address, percent-encoded but for their variables: "name" for a
	 * standalone parameter, "name=value" otherwise.
	 */
	public static String mergeQuery(String address, List<NameValuePair> parameters) {
		StringBuilder sb = new StringBuilder(address);
		char separator = address.indexOf('?') >= 0 ? '&' : '?';
		for (NameValuePair parameter : parameters) {
			sb.append(separator).append(encodeKeepingVariables(parameter.getName()));
			if (parameter.getValue() != null) {
				sb.append('=').append(encodeKeepingVariables(parameter.getValue()));
			}
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * Replaces each "{name}" of the address that has a variable with its value, given by the encoder or else by
	 * toString. A variable without a value stays as it is.
	 * 
	 * @param encode if true, each value is percent-encoded, so "a b/c" becomes "a%20b%2Fc".
	 */
	public static <T> String replaceAddressVariables(String address, Map<String, T> variables, Function<? super T, String> encoder,
			boolean encode) {
		Function<T, String> toString = value -> {
			String string = StringUtil.toString(value, encoder);
			return encode && string != null ? encode(string) : string;
		};
		return VariableUtil.replaceWithPreparedMap(address, VariableUtil.prepareVariableMap(variables, toString), false);
	}

	/**
	 * Percent-encodes a connection name for the authority of a URI, keeping its variables. The authority of the URI
	 * gives the name back.
	 */
	public static String encodeAuthority(String name) {
		return encodeKeepingVariables(name);
	}

	private static String encode(String string) {
		// URLEncoder encodes a space as '+', which only forms read as a space.
		return URLEncoder.encode(string, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static String encodeKeepingVariables(String string) {
		if (StringUtil.isEmpty(string)) {
			return string;
		}
		Map<String, String> dummyMap = VariableUtil.computeDummyVariablePreparedMap(string);
		return VariableUtil.replaceWithPreparedMap(encode(VariableUtil.replaceWithPreparedMap(string, dummyMap, false)), dummyMap, true);
	}

}
