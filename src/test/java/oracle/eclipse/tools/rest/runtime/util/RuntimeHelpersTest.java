/*
 * Checks small helpers: StringUtil sorting, unquoting, trimming and random strings; RuntimeUtil
 * stream reading and exception swallowing; ClientUtil base64 of an entity; RepresentationObject
 * output choice and attribute maps; OEPEUtil basic proxy methods; and a disposed
 * ObjectTypeFactory.
 */
package oracle.eclipse.tools.rest.runtime.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import oracle.eclipse.tools.impl.rest.runtime.client.BasicResponseObject;
import oracle.eclipse.tools.internal.rest.runtime.client.OEPEUtil;
import oracle.eclipse.tools.rest.runtime.client.RepresentationObject;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectType;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectTypeFactory;

public class RuntimeHelpersTest {

	public interface Item extends ObjectType {
	}

	@Test
	public void stringUtil() {
		// "apple" sorts before "Banana", with the empty string and null last. With a key function
		// that takes the first letter, b2 and b1 tie and keep their input order.
		assertEquals(Arrays.asList("apple", "Banana", "", null), StringUtil.collatorSort(Arrays.asList("Banana", "", "apple", null)));
		assertEquals(Arrays.asList("a", "b2", "b1", "c"),
				StringUtil.collatorSort(Arrays.asList("b2", "c", "a", "b1"), (String s) -> s.substring(0, 1)));
		// Only a matching pair of outer double quotes is stripped. Inner single quotes stay, and a
		// mismatched or lone quote leaves the text unchanged.
		assertEquals("x", StringUtil.unquote("\"x\""));
		assertEquals("'x'", StringUtil.unquote("\"'x'\""));
		assertEquals("\"x'", StringUtil.unquote("\"x'"));
		assertEquals("\"", StringUtil.unquote("\""));
		assertEquals("", StringUtil.toTrimmedString("  "));
		assertNull(StringUtil.toTrimmedString(null));
		// The check is repeated because the output is random: four characters, a lowercase letter
		// first and letters or digits after. A negative length gives null.
		for (int i = 0; i < 50; i++) {
			assertTrue(StringUtil.computeRandonString(4).matches("[a-z][a-zA-Z0-9]{3}"));
		}
		assertNull(StringUtil.computeRandonString(-1));
	}

	@Test
	public void runtimeUtil() throws IOException {
		boolean[] closed = { false };
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[3000]) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		// All 3000 bytes are read, and the true flag closes the stream. A null stream gives null.
		assertEquals(3000, RuntimeUtil.read(in, true).length);
		assertTrue(closed[0]);
		assertNull(RuntimeUtil.read(null, true));

		List<String> runs = new ArrayList<>();
		// The IOException thrown after the list is updated is swallowed, so the run is recorded
		// once and nothing propagates.
		RuntimeUtil.executeAndIgnoreException(() -> {
			runs.add("run");
			throw new IOException();
		});
		assertEquals(List.of("run"), runs);
	}

	@Test
	public void asBase64String() throws IOException {
		BasicResponseObject response = new BasicResponseObject();
		response.setEntity("text", "abc".getBytes(StandardCharsets.UTF_8));
		// A byte entity "abc" encodes to YWJj, and a stream entity is read and encoded. An entity
		// set as plain text gives null.
		assertEquals("YWJj", ClientUtil.asBase64String(response));
		response.setEntity(null, new ByteArrayInputStream(new byte[] { 'a' }));
		assertEquals("YQ==", ClientUtil.asBase64String(response));
		response.setEntity("text", "text");
		assertNull(ClientUtil.asBase64String(response));
	}

	@Test
	public void representationObject() {
		RepresentationObject single = new RepresentationObject();
		// A non-multiple representation takes the first element, a multiple one takes the whole
		// list, and null objects give null.
		assertEquals("a", RepresentationObject.toOutput(List.of(single), List.of("a", "b")));
		assertNull(RepresentationObject.toOutput(List.of(single), null));
		single.setMultiple(true);
		assertEquals(List.of("a", "b"), RepresentationObject.toOutput(List.of(single), List.of("a", "b")));

		RepresentationObject number = new RepresentationObject();
		number.setType(Number.class);
		RepresentationObject integer = new RepresentationObject();
		integer.setType(Integer.class);
		integer.getAttributes().add("value");
		RepresentationObject integerId = new RepresentationObject();
		integerId.setType(Integer.class);
		integerId.getAttributes().add("id");
		// Attributes are merged per type: Integer collects value and id, and Number maps to an
		// empty set. single, which has no type set, adds no key.
		Map<Class<?>, Set<String>> map = RepresentationObject.computeAttributeMap(List.of(number, integer, integerId, single));
		assertArrayEquals(new Object[] { Integer.class, Number.class }, map.keySet().toArray());
		assertEquals(Set.of("value", "id"), map.get(Integer.class));
		assertEquals(Set.of(), map.get(Number.class));
	}

	@Test
	public void basicMethodsOfAProxy() {
		// Every call goes to handleBasicMethods. The expected results are equals by identity,
		// hashCode from invokeHashCode, and toString as the interface name, @ and the hash in hex.
		InvocationHandler handler = (proxy, method, args) -> OEPEUtil.handleBasicMethods(proxy, method, args, true)[0];
		Item item = (Item) Proxy.newProxyInstance(Item.class.getClassLoader(), new Class<?>[] { Item.class }, handler);
		assertTrue(item.equals(item));
		assertEquals(OEPEUtil.invokeHashCode(item), item.hashCode());
		assertEquals(Item.class.getName() + "@" + Integer.toHexString(item.hashCode()), item.toString());
	}

	@Test
	public void disposedFactoryCreatesNothing() {
		ObjectTypeFactory factory = new ObjectTypeFactory();
		factory.create(Item.class);
		// Once the factory is disposed, create throws IllegalStateException.
		factory.dispose();
		assertTrue(factory.isDisposed());
		assertThrows(IllegalStateException.class, () -> factory.create(Item.class));
	}

}
