/*
 * Checks that ObjectTypeFactory creates proxies for ObjectType interfaces that store attribute
 * values through their getters and setters. It also checks that ObjectTypeUtil, given the factory,
 * reads attribute names, formats and type info from accessor methods.
 */
package oracle.eclipse.tools.rest.runtime.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ObjectTypeFactoryTest {

	/**
	 * Covers the accessor shapes under test: a chained setter, a primitive, an is-getter without a
	 * setter, a list, an annotated date, a raw list, an array and a default method.
	 */
	public interface Item extends ObjectType {
		String getName();

		Item setName(String name);

		int getCount();

		void setCount(int count);

		boolean isActive();

		List<String> getTags();

		void setTags(List<String> tags);

		@Attribute(name = "born", format = "yyyy-MM-dd")
		Date getBirthday();

		void setBirthday(Date birthday);

		@SuppressWarnings("rawtypes")
		List getRaw();

		String[] getCodes();

		/**
		 * A default method is expected to run its own body on the proxy, so it reads the values
		 * stored through the setters.
		 */
		default String label() {
			return getName() + "#" + getCount();
		}
	}

	public static class PlainItem implements ObjectType {
	}

	@Test
	public void proxyKeepsAttributes() {
		Item item = ObjectTypeFactory.DEFAULT.create(Item.class);
		assertSame(item, item.setName("box"));
		item.setCount(3);
		item.setTags(List.of("a", "b"));
		assertEquals("box", item.getName());
		assertEquals(List.of("a", "b"), item.getTags());
		assertEquals("box#3", item.label());
		// unset attributes
		assertFalse(item.isActive());
		// Unset primitives read as zero or false, and unset objects as null.
		assertEquals(0, ObjectTypeFactory.DEFAULT.create(Item.class).getCount());
		assertNull(item.getBirthday());
		// each proxy keeps its own values
		assertEquals(item, item);
		// Equality is identity, so another proxy holding the same name is not equal.
		assertNotEquals(item, ObjectTypeFactory.DEFAULT.create(Item.class).setName("box"));
	}

	@Test
	public void mappingReadThroughObjectTypeUtil() throws Exception {
		ObjectTypeFactory factory = new ObjectTypeFactory();
		// Item is created first so that the factory has seen the type before ObjectTypeUtil
		// queries it.
		factory.create(Item.class);

		// the annotation on the getter names and formats the setter too
		Method setBirthday = Item.class.getMethod("setBirthday", Date.class);
		assertEquals("born", ObjectTypeUtil.getAttributeName(factory, setBirthday));
		assertEquals("yyyy-MM-dd", ObjectTypeUtil.getFormat(factory, setBirthday));
		assertEquals(Date.class, ObjectTypeUtil.getTypeInfo(factory, setBirthday).getType());
		// Names come from the accessor with get, set or is removed and the first letter
		// lowercased: setCount gives count and isActive gives active.
		assertEquals("count", ObjectTypeUtil.getAttributeName(factory, Item.class.getMethod("setCount", int.class)));
		assertEquals("active", ObjectTypeUtil.getAttributeName(factory, Item.class.getMethod("isActive")));
		assertNull(ObjectTypeUtil.getFormat(factory, Item.class.getMethod("getName")));

		// List<String> reports String as its element type and is multiple. An array is multiple
		// too, while a raw List gives no type info at all.
		ObjectTypeUtil.TypeInfo tags = ObjectTypeUtil.getTypeInfo(factory, Item.class.getMethod("getTags"));
		assertEquals(String.class, tags.getType());
		assertTrue(tags.isMultiple());
		assertTrue(ObjectTypeUtil.getTypeInfo(factory, Item.class.getMethod("getCodes")).isMultiple());
		assertNull(ObjectTypeUtil.getTypeInfo(factory, Item.class.getMethod("getRaw")));

		// neither getter nor setter
		assertNull(ObjectTypeUtil.getAttributeName(factory, Item.class.getMethod("label")));
		// Without a factory, no attribute name is found.
		assertNull(ObjectTypeUtil.getAttributeName(null, Item.class.getMethod("getName")));
	}

	@Test
	public void classGivesNull() {
		// A class, as opposed to an interface, gives null.
		assertNull(ObjectTypeFactory.DEFAULT.create(PlainItem.class));
	}

}
