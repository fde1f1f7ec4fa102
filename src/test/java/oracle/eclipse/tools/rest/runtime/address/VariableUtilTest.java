/*
 * Checks that a variable with an empty value leaves the text unchanged, through both the
 * prepared-map form and the prepared-pair-list form. The five-second timeout fails the test if
 * replacement does not finish.
 */
package oracle.eclipse.tools.rest.runtime.address;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import oracle.eclipse.tools.rest.runtime.util.Pair;

public class VariableUtilTest {

	@Test(timeout = 5000)
	public void emptyValueIsNotTurnedBackIntoItsVariable() {
		Map<String, String> map = VariableUtil.prepareVariableMap(Map.of("a", ""), null);
		assertEquals("x/y", VariableUtil.replaceWithPreparedMap("x/y", map, true));
		List<Pair<String, String>> pairs = VariableUtil.prepareVariableReplacements(List.of(new Pair<>("a", "")), null);
		assertEquals("x/y", VariableUtil.replaceWithPreparedVariables("x/y", pairs, true));
	}

}
