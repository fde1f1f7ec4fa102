/*
 * Checks ConnectionURIUtil: a connection name survives the trip into a connection URI and back,
 * with or without a trailing path; other URIs parse to an empty array; and a name written as a
 * variable is kept and parsed.
 */
package oracle.eclipse.tools.rest.runtime.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionURIUtilTest {

	@Test
	public void connectionNameRoundTrip() {
		String uri = ConnectionURIUtil.toConnectionURIString("My Conn");
		assertEquals("connection://My%20Conn", uri);
		// With no path after the authority, the second element is null rather than empty.
		assertArrayEquals(new String[] { "My Conn", null }, ConnectionURIUtil.parseConnectionURI(uri));
		assertArrayEquals(new String[] { "My Conn", "/pets/1" }, ConnectionURIUtil.parseConnectionURI(uri + "/pets/1"));
	}

	@Test
	public void nonConnectionURI() {
		assertFalse(ConnectionURIUtil.isConnectionURI("http://h/pets"));
		assertEquals(0, ConnectionURIUtil.parseConnectionURI("http://h/pets").length);
		assertFalse(ConnectionURIUtil.isConnectionURI("connection:opaque"));
	}

	@Test
	public void variableConnectionName() {
		assertEquals("connection://{MyConnection1}", ConnectionURIUtil.toConnectionURIString("{MyConnection1}"));
		assertTrue(ConnectionURIUtil.isConnectionURI("connection://{MyConnection1}"));
		// Parsing does not give the braced name back: underscores stand where the braces were.
		assertEquals("_MyConnection1_", ConnectionURIUtil.parseConnectionURI("connection://{MyConnection1}/x")[0]);
	}

}
