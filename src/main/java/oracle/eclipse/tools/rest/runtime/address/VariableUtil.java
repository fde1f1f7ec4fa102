/*
 * Finds {name} placeholders in strings and swaps them for values. getVariables extracts the names
 * with a single pattern. prepareVariableReplacements and prepareVariableMap turn caller name/value
 * data into brace-wrapped keys and encoded values. replaceWithPreparedVariables and
 * replaceWithPreparedMap then substitute these in either direction.
 * computeDummyVariablePreparedMap builds random, mutually distinct values for a string's
 * placeholders, which the same replace methods can apply and later reverse.
 */
package oracle.eclipse.tools.rest.runtime.address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.eclipse.tools.rest.runtime.util.Pair;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

final class VariableUtil {

	private VariableUtil() {
		super();
	}

	/**
	 * A name starts with a word character, '?' or ';' and continues with word characters, '-', '.'
	 * or ','. Group 1 is the name without braces, so '/users/{id}/{item-no}' gives id and item-no,
	 * while '{a b}' and '{}' give nothing.
	 */
	private static final Pattern PATTERN_PATH_VARIABLE = Pattern.compile("\\{([\\w\\?;][-\\w\\.,]*)\\}");

	/**
	 * <p>
	 * Returns the names of the {@code {name}} variables found in the string.
	 */
	public static List<String> getVariables(String string) {
		if (StringUtil.isNotEmpty(string)) {
			// Cheap pre-check: without a '{' before the last '}' nothing can match, so the regex
			// is skipped.
			int startIndex = string.indexOf('{');
			if (startIndex >= 0) {
				int endIndex = string.lastIndexOf('}');
				if (endIndex > startIndex) {
					List<String> variables = new ArrayList<>();
					Matcher matcher = PATTERN_PATH_VARIABLE.matcher(string);
					while (matcher.find()) {
						variables.add(matcher.group(1));
					}
					if (!variables.isEmpty()) {
						return Collections.unmodifiableList(variables);
					}
				}
			}
		}
		return Collections.emptyList();
	}

	public static Map<String, String> computeDummyVariablePreparedMap(String string) {
		assert StringUtil.isNotEmpty(string);
		List<String> variables = getVariables(string);
		if (!variables.isEmpty()) {
			Set<String> values = new HashSet<>();
			Map<String, String> map = new HashMap<>(variables.size());
			for (String variable : variables) {
				assert StringUtil.isNotEmpty(variable);
				if (!map.containsKey(variable)) {
					String value;
					do {
						// Each value is two characters longer than its name and is retried until
						// it differs from every value already made in this call, so reversing the
						// map is unambiguous; for '{id}' the value has 4 characters.
						value = StringUtil.computeRandonString(variable.length() + 2);
					} while (!values.add(value));
					assert 'a' <= value.charAt(0) && value.charAt(0) <= 'z' : value;
					assert value.length() == variable.length() + 2 : value + "\n" + variable;
					// Keys keep their braces so they match the placeholder text exactly when
					// substituted.
					map.put('{' + variable + '}', value);
				}
			}
			return Collections.unmodifiableMap(map);
		}
		return Collections.emptyMap();
	}

	private static String toVariableExpression(String string) {
		String expression = '{' + string + '}';
		// find() on the wrapped name accepts names such as 'id' (giving '{id}') and rejects '' or
		// '-x', whose entries the callers then drop.
		return PATTERN_PATH_VARIABLE.matcher(expression).find() ? expression : null;
	}

	public static <T> List<Pair<String, String>> prepareVariableReplacements(List<Pair<String, T>> variableReplacements,
			Function<? super T, String> encoder) {
		if (variableReplacements != null && !variableReplacements.isEmpty()) {
			List<Pair<String, String>> prepared = new ArrayList<>(variableReplacements.size());
			for (Pair<String, T> pair : variableReplacements) {
				String expression = toVariableExpression(pair.getElement1());
				if (expression != null) {
					// Values go through the encoder via StringUtil. Input order is kept, which
					// matters because replaceWithPreparedVariables applies pairs in list order.
					String value = StringUtil.toNotNullString(StringUtil.toString(pair.getElement2(), encoder));
					prepared.add(new Pair<>(expression, value));
				}
			}
			return Collections.unmodifiableList(prepared);
		}
		return Collections.emptyList();
	}

	public static <T> Map<String, String> prepareVariableMap(Map<String, T> map, Function<? super T, String> encoder) {
		if (map != null && !map.isEmpty()) {
			Map<String, String> prepared = new HashMap<>(map.size());
			for (Map.Entry<String, T> entry : map.entrySet()) {
				String expression = toVariableExpression(entry.getKey());
				if (expression != null) {
					String value = StringUtil.toNotNullString(StringUtil.toString(entry.getValue(), encoder));
					prepared.put(expression, value);
				}
			}
			return Collections.unmodifiableMap(prepared);
		}
		return Collections.emptyMap();
	}

	public static <T> String replaceWithPreparedVariables(String string, List<Pair<String, String>> variableReplacements,
			boolean variableValueToKey) {
		if (StringUtil.isNotEmpty(string) && variableReplacements != null && !variableReplacements.isEmpty()) {
			StringBuilder sb = new StringBuilder(string);
			for (Pair<String, String> pair : variableReplacements) {
				String from, to;
				// With variableValueToKey true the pair is read backwards, turning a value back
				// into its '{name}': 'a/42' with ('{id}', '42') becomes 'a/{id}'.
				if (variableValueToKey) {
					from = pair.getElement2();
					to = pair.getElement1();
				} else {
					from = pair.getElement1();
					to = pair.getElement2();
				}
				// Only the first occurrence is replaced for each pair, in list order. An empty from
				// matches nothing.
				int index = from.isEmpty() ? -1 : sb.indexOf(from);
				if (index >= 0) {
					sb.replace(index, index + from.length(), to);
				}
			}
			return sb.toString();
		}
		return string;
	}

	public static <T> String replaceWithPreparedMap(String string, Map<String, String> preparedMap, boolean variableValueToKey) {
		if (StringUtil.isNotEmpty(string) && preparedMap != null && !preparedMap.isEmpty()) {
			StringBuilder sb = new StringBuilder(string);
			for (Map.Entry<String, String> entry : preparedMap.entrySet()) {
				String from, to;
				if (variableValueToKey) {
					from = entry.getValue();
					to = entry.getKey();
				} else {
					from = entry.getKey();
					to = entry.getValue();
				}
				int index = from.isEmpty() ? -1 : sb.indexOf(from);
				// Every occurrence is replaced, and an empty from matches nothing. The search resumes
				// after the inserted text, so a replacement that contains from is not expanded again.
				// Entries apply in the map's iteration order.
				while (index >= 0) {
					sb.replace(index, index + from.length(), to);
					// Example: from 'a' and to 'aa' on 'a' gives 'aa', because the next search
					// starts at index 2, past the inserted text.
					index = sb.indexOf(from, index + to.length());
				}
			}
			return sb.toString();
		}
		return string;
	}
}
