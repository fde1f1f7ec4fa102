/*
 * Checks how RequestObject builds its URI from path pieces, query parameters and arguments. Pieces
 * join with one slash, {name} variables take percent-encoded argument values, query values are
 * encoded, and an explicitly set URI takes precedence. The test also covers the AddressUtil
 * query-merge and variable-replacement helpers.
 */
package oracle.eclipse.tools.rest.runtime.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;

public class RequestObjectTest {

	private static RequestObject request(String... paths) {
		return new RequestObject().setPath(Arrays.asList(paths));
	}

	@Test
	public void uriFromPathsQueryParametersAndArguments() {
		RequestObject request = request("http://localhost:8080/api/", "/pets", "{petId}")
				.addQueryParameter("status", "sold")
				.setArguments(Map.of("petId", "7"));
		assertEquals(URI.create("http://localhost:8080/api/pets/7?status=sold"), request.getURI());
	}

	@Test
	public void piecesJoinWithOneSlash() {
		assertEquals("swagger.json/paths", request("swagger.json", "paths").getURI().toString());
		// Repeated slashes at a join collapse to one, an empty piece adds nothing, and the
		// trailing slash of the last piece is kept.
		assertEquals("http://h/a/b/c/", request("http://h/a//", "//b/", "", "c/").getURI().toString());
		assertEquals("/pets", request("/", "pets").getURI().toString());
	}

	@Test
	public void queryAndArgumentsAreEncodedAndVariablesKept() {
		// A parameter without a value appears bare. {term} is filled and then encoded, so &
		// becomes %26, while the / inside id becomes %2F and spaces become %20.
		RequestObject request = request("connection://{conn}/pets/{id}")
				.addQueryParameter("flag")
				.addQueryParameter("q", "{term}")
				.addQueryParameter("name", "a b&c")
				.setArguments(Map.of("conn", "My Conn", "id", "a b/c", "term", "x&y"));
		assertEquals("connection://My%20Conn/pets/a%20b%2Fc?flag&q=x%26y&name=a%20b%26c", request.getURI().toString());
		// the query of the address is extended
		assertEquals("p?a=1&b", AddressUtil.mergeQuery("p?a=1", Arrays.asList(new NameValuePair("b"))));
	}

	@Test
	public void variableWithoutValueStays() {
		// Without a value for a, {a} stays in the text. With the flag true, "b c" is encoded. The
		// function argument transforms the value, here to upper case, with encoding off.
		assertEquals("http://h/{a}/b%20c", AddressUtil.replaceAddressVariables("http://h/{a}/{b}", Map.of("b", "b c"), null, true));
		assertEquals("x/B", AddressUtil.replaceAddressVariables("x/{b}", Map.of("b", "b"), String::toUpperCase, false));
		// an address left with a variable is no URI
		assertThrows(IllegalArgumentException.class, () -> request("http://h/{a}").getURI());
	}

	@Test
	public void explicitURIWins() {
		URI uri = URI.create("http://other/x");
		// The explicitly set URI comes back as the same object, and the paths and query are
		// ignored. A request with no path and no URI gives null.
		assertSame(uri, request("http://h", "{a}").addQueryParameter("q", "1").setURI(uri).getURI());
		assertEquals(null, new RequestObject().getURI());
	}

}
