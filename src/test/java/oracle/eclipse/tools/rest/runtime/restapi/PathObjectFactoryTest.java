/*
 * Checks how PathObjectFactory turns annotated path interfaces into navigable objects and
 * request-accessor methods into RequestObject and InputObject values. It uses RecordingContext, so
 * no network is involved. Path objects are expected to be cached per argument values and to know
 * their parent, arguments and context. Only the root may have its path replaced.
 */
package oracle.eclipse.tools.rest.runtime.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import oracle.eclipse.tools.impl.rest.runtime.client.BaseClientContext;
import oracle.eclipse.tools.impl.rest.runtime.client.BasicResponseObject;
import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RepresentationObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;

public class PathObjectFactoryTest {

	/**
	 * The root carries an absolute address. path(String) replaces it, and getItem creates the
	 * child segment.
	 */
	@PathValue("http://host/api")
	public interface Api extends PathObject {
		Api path(String path);

		Item getItem(String id, int version);

		Calls calls();

		/**
		 * first() goes through getItem, so it hits the same cache as a direct call.
		 */
		default Item first() {
			return getItem("first", 0);
		}
	}

	/**
	 * The parameter names follow the getItem argument order: id, then version.
	 */
	@PathValue(value = "items/{id}/{version}", parameters = { "id", "version" })
	public interface Item extends PathObject {
		Item path(String path);

		Calls calls();

		Probe probe();
	}

	@RequestAccessor
	public interface Calls {
		@Action(HTTPMethod.PUT)
		@Header(name = "X-Flag")
		@Header(name = "X-Mode", value = "fast")
		@QueryParameter(name = "v", value = "2")
		ResponseObject update(@QueryParameter(name = "lang", value = "en") String lang, @Body("{\"a\":1}") Object body,
				Object input) throws RequestException;

		@Action(HTTPMethod.GET)
		@Header(name = "Accept", value = "text/plain")
		String read() throws RequestException;
	}

	/**
	 * A class accessor is built with the path object it was reached from, so its context is that
	 * path's context.
	 */
	@RequestAccessor
	public static class Probe {
		private final PathObject path;

		public Probe(PathObject path) {
			this.path = path;
		}

		ClientContext context() {
			return this.path.context();
		}
	}

	/**
	 * Records what reaches send; a converted answer names the type asked for.
	 */
	static class RecordingContext extends BaseClientContext {
		RequestObject request;
		InputObject[] inputs;
		final BasicResponseObject response = new BasicResponseObject();

		@Override
		protected ResponseObject doSend(RequestObject requestObject, InputObject[] inputObjects) {
			this.request = requestObject;
			this.inputs = inputObjects;
			return this.response;
		}

		@Override
		protected List<?> doToObjects(ResponseObject responseObject, List<RepresentationObject> representations) {
			// Returns "a " plus the simple name of the first representation's type, so "a String"
			// shows that read was converted to its String return type.
			return List.of("a " + representations.get(0).getType().getSimpleName());
		}

		@Override
		protected List<String[]> getSupportedMediaTypes() {
			return List.of();
		}

		@Override
		protected String getConnectionPath(String connectionName) {
			return connectionName;
		}
	}

	@Test
	public void pathNavigation() throws Exception {
		RecordingContext context = new RecordingContext();
		Api api = PathObjectFactory.DEFAULT.create(Api.class, context);
		Item item = api.getItem("a", 1);

		// The same arguments give the same instance, and a different id gives a new one.
		assertSame(item, api.getItem("a", 1));
		assertNotSame(item, api.getItem("b", 1));
		assertSame(api.getItem("first", 0), api.first());
		// item's parent is api. The root has no parent and empty arguments.
		assertSame(api, item.parent());
		assertNull(api.parent());
		assertEquals(Map.of("id", "a", "version", 1), item.arguments());
		assertTrue(api.arguments().isEmpty());
		assertSame(context, item.context());
		assertSame(context, api.context());

		// the root's path moves every request; null restores the annotation's
		api.path("http://other/v2").getItem("a", 1).calls().read();
		assertEquals(URI.create("http://other/v2/items/a/1"), context.request.getURI());
		api.path(null).calls().read();
		assertEquals(URI.create("http://host/api"), context.request.getURI());
		// Replacing the path of a non-root object throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> item.path("x"));
	}

	@Test
	public void requestObjectFromAccessor() throws Exception {
		RecordingContext context = new RecordingContext();
		Item item = PathObjectFactory.DEFAULT.create(Api.class, context).getItem("a b", 2);
		Object input = new Object();

		// a ResponseObject is answered as it is
		assertSame(context.response, item.calls().update(null, "ignored", input));
		RequestObject request = context.request;
		assertEquals(HTTPMethod.PUT, request.getMethod());
		// "a b" is encoded as a%20b, and v comes before lang in the query.
		assertEquals(URI.create("http://host/api/items/a%20b/2?v=2&lang=en"), request.getURI());
		assertEquals(List.of("X-Flag=null", "X-Mode=fast"),
				request.getHeaders().stream().map(h -> h.getName() + "=" + h.getValue()).collect(Collectors.toList()));
		// The @Body parameter's input keeps the passed value "ignored" plus the annotation's body.
		// The plain parameter has no body, holds the passed object, and takes its representation
		// type Object from its declared type.
		assertEquals(2, context.inputs.length);
		assertEquals("{\"a\":1}", context.inputs[0].getBody());
		assertEquals("ignored", context.inputs[0].getInput());
		assertNull(context.inputs[1].getBody());
		assertSame(input, context.inputs[1].getInput());
		assertEquals(Object.class, context.inputs[1].getRepresentationObject().getType());

		// An explicit lang value replaces the "en" default.
		item.calls().update("fr", null, null);
		assertEquals(URI.create("http://host/api/items/a%20b/2?v=2&lang=fr"), context.request.getURI());

		// any other return type is converted
		assertEquals("a String", item.calls().read());
		assertEquals(HTTPMethod.GET, context.request.getMethod());
		assertEquals("Accept", context.request.getHeaders().get(0).getName());
		assertEquals("text/plain", context.request.getHeaders().get(0).getValue());
		// read has no parameters, so there are no inputs; its Accept header comes from the
		// annotation.
		assertEquals(0, context.inputs.length);

		assertSame(context, item.probe().context());
	}

}
