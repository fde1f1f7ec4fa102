/*
 * Runs the HTTP client context against a pet store server started once for the whole class on a
 * free loopback port, so startService must run before any test builds a context from address.
 * Typed path and request-accessor interfaces are turned into real HTTP calls, and monitors and
 * interceptors are hooked into send. toObjects is checked offline on canned responses, and named
 * connections and BasicResponseObject header and media-type parsing are checked too. The server
 * keeps its pets in memory across the tests of one run.
 */
package oracle.eclipse.tools.impl.rest.runtime.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RepresentationObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.datatype.Attribute;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectType;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectTypeFactory;
import oracle.eclipse.tools.rest.runtime.restapi.Action;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;
import oracle.eclipse.tools.rest.runtime.restapi.Header;
import oracle.eclipse.tools.rest.runtime.restapi.Output;
import oracle.eclipse.tools.rest.runtime.restapi.PathObject;
import oracle.eclipse.tools.rest.runtime.restapi.PathObjectFactory;
import oracle.eclipse.tools.rest.runtime.restapi.PathValue;
import oracle.eclipse.tools.rest.runtime.restapi.QueryParameter;
import oracle.eclipse.tools.rest.runtime.restapi.Representation;
import oracle.eclipse.tools.rest.runtime.restapi.RequestAccessor;
import oracle.eclipse.tools.rest.runtime.restapi.RequestException;
import petstore.PetStoreService;

public class HttpClientContextTest {

	/**
	 * The path segment "pets" is joined to the context address. getPet yields a child path object
	 * below it, so getPet(1) addresses /pets/1.
	 */
	@PathValue("pets")
	public interface Pets extends PathObject {
		Calls calls();

		PetPath getPet(long petId);
	}

	/**
	 * The parameters entry binds the single argument of Pets.getPet to the {petId} variable of
	 * this segment.
	 */
	@PathValue(value = "{petId}", parameters = "petId")
	public interface PetPath extends PathObject {
		Calls calls();
	}

	/**
	 * Each method becomes one request on the path object it was reached from. Its annotations give
	 * the HTTP method, the headers and how the answer is converted.
	 */
	@RequestAccessor
	public interface Calls {
		/**
		 * multiple = true makes the JSON array convert to a List of Pet. The status argument
		 * becomes ?status=..., which the server uses to filter its list.
		 */
		@Action(HTTPMethod.GET)
		@Output(representations = @Representation(type = Pet.class, multiple = true))
		List<Pet> list(@QueryParameter(name = "status") String status) throws RequestException;

		@Action(HTTPMethod.GET)
		@Header(name = "Accept", value = "application/json")
		Pet get() throws RequestException;

		/**
		 * The server answers 406 when Accept contains neither json nor *. The test expects that
		 * status to come back as a RequestException.
		 */
		@Action(HTTPMethod.GET)
		@Header(name = "Accept", value = "text/html")
		Pet getAsHtml() throws RequestException;

		/**
		 * The Pet argument is sent as the body. Declaring ResponseObject as the return type gives
		 * the raw response, with its status and Location, instead of a converted object.
		 */
		@Action(HTTPMethod.POST)
		ResponseObject add(Pet pet) throws RequestException;
	}

	/**
	 * Getter and setter pairs define the JSON attributes. Setters that return Pet allow the
	 * chained building used in requestAccessorsOverHttp.
	 */
	public interface Pet extends ObjectType {
		long getId();

		void setId(long id);

		String getName();

		Pet setName(String name);

		String getStatus();

		Pet setStatus(String status);

		/**
		 * In JSON the attribute is named "born" and written as yyyy-MM-dd, so the birthday
		 * round-trips as a date without a time.
		 */
		@Attribute(name = "born", format = "yyyy-MM-dd")
		Date getBirthday();

		Pet setBirthday(Date birthday);

		List<Pet> getFriends();

		void setFriends(List<Pet> friends);
	}

	/**
	 * toObjectsRules uses Dog to check that an element carrying a breed attribute is converted to
	 * Dog rather than Pet.
	 */
	public interface Dog extends Pet {
		String getBreed();

		void setBreed(String breed);
	}

	private static HttpServer server;
	private static String address;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the server bind any free port, which is then read back from its socket
		// address.
		server = PetStoreService.start(0);
		address = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopService() {
		server.stop(0);
	}

	private static Date date(String text) throws Exception {
		// A new SimpleDateFormat is made on each call because instances of that class are not
		// thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").parse(text);
	}

	/**
	 * Builds a response without a server so toObjects can be tested offline. A null json leaves
	 * the entity unset, like a 204 answer.
	 */
	private static BasicResponseObject response(int status, String json) {
		BasicResponseObject response = new BasicResponseObject();
		response.setStatusCode(status);
		response.setStatusReason("Reason");
		if (json != null) {
			response.setEntity(json, json.getBytes(StandardCharsets.UTF_8));
		}
		return response;
	}

	/**
	 * The attribute names tell toObjects which type an element belongs to, for example "breed" for
	 * Dog.
	 */
	private static RepresentationObject representation(Class<?> type, String... attributes) {
		RepresentationObject representation = new RepresentationObject();
		representation.setType(type);
		representation.getAttributes().addAll(List.of(attributes));
		return representation;
	}

	@Test
	public void requestAccessorsOverHttp() throws Exception {
		try (ClientContext context = new HttpClientContextFactory().create(address)) {
			Pets pets = PathObjectFactory.DEFAULT.create(Pets.class, context);
			Pet rex = context.createObjectType(Pet.class).setName("Rex").setStatus("sold").setBirthday(date("2020-01-02"));
			rex.setFriends(List.of(context.createObjectType(Pet.class).setName("Tom")));
			// The server gives Rex a new id and answers 201 with Location /pets/{id}. The test
			// expects an absolute URL under address, and \Q...\E quotes address so that its dots
			// are not read as regex wildcards.
			ResponseObject added = pets.calls().add(rex);
			assertEquals(201, added.getStatusCode());
			assertTrue(added.getLocation().toString().matches("\\Q" + address + "\\E/pets/\\d+"));
			// Kitty is added as available, so the status filter has a pet to leave out.
			pets.calls().add(context.createObjectType(Pet.class).setName("Kitty").setStatus("available"));

			// Only Rex is sold. The other test that posts here sends a pet without a status, so
			// the count stays 1 whatever order the tests run in.
			List<Pet> sold = pets.calls().list("sold");
			assertEquals(1, sold.size());
			// Reads the pet back through the nested path object, which checks that the date format
			// and the nested friends list survive the round trip.
			Pet pet = pets.getPet(sold.get(0).getId()).calls().get();
			assertEquals("Rex", pet.getName());
			assertEquals(date("2020-01-02"), pet.getBirthday());
			assertEquals("Tom", pet.getFriends().get(0).getName());

			RequestException notAcceptable = assertThrows(RequestException.class, () -> pets.getPet(pet.getId()).calls().getAsHtml());
			assertTrue(notAcceptable.getMessage(), notAcceptable.getMessage().contains("406"));
		}
	}

	@Test
	public void sendThroughMonitorAndInterceptors() throws Exception {
		HttpClientContext context = new HttpClientContextFactory().create(address);
		List<String> tasks = new ArrayList<>();
		// Records the begin and end of each task, so the test can check that send wraps its work
		// in exactly one "send" task.
		context.monitor(new ClientContext.Monitor() {
			@Override
			public void beginTask(String name, Object detail) {
				tasks.add("begin " + name);
			}

			@Override
			public void endTask(String name, Object detail) {
				tasks.add("end " + name);
			}

			@Override
			public void log(String message) {
			}
		});
		// The request interceptor replaces the whole request, turning GET /pets/1 into POST /pets.
		// It also swaps the payload for fixed JSON, so the input "ignored" never reaches the
		// server.
		context.interceptor(new ClientContext.RequestInterceptor() {
			@Override
			public RequestObject handleRequestObject(RequestObject requestObject) {
				return new RequestObject().setMethod(HTTPMethod.POST).setPath(List.of("pets"));
			}

			@Override
			public Object handlePayload(RequestObject request, List<InputObject> inputs, Class<?> type, Object payload) {
				return "{\"name\":\"Replaced\"}";
			}
		});
		ResponseObject[] sent = new ResponseObject[1];
		BasicResponseObject replacement = new BasicResponseObject();
		// Receives the real response together with the supported media types. Each media type is
		// split into full type, type and subtype. Whatever this interceptor returns becomes the
		// result of send.
		context.interceptor((responseObject, mediaTypes) -> {
			sent[0] = responseObject;
			assertArrayEquals(new String[] { "application/json", "application", "json" }, mediaTypes.get(0));
			return replacement;
		});

		RequestObject request = new RequestObject().setMethod(HTTPMethod.GET).setPath(List.of("pets", "1"));
		assertSame(replacement, context.send(request, new InputObject().setInput("ignored")));
		// A 201 proves the server created a pet from the replaced POST body, not from the original
		// GET.
		assertEquals(201, sent[0].getStatusCode());
		assertTrue(sent[0].getEntity().toString().contains("\"name\":\"Replaced\""));
		assertEquals(List.of("begin send", "end send"), tasks);

		// monitor returns the context, so the calls chain. With a monitor whose isCanceled is
		// true, send is expected to fail with a RequestException caused by InterruptedException.
		context.monitor(message -> {}).monitor(new ClientContext.Monitor() {
			@Override
			public void log(String message) {
			}

			@Override
			public boolean isCanceled() {
				return true;
			}
		});
		RequestException canceled = assertThrows(RequestException.class, () -> context.send(request));
		assertTrue(canceled.getCause() instanceof InterruptedException);
	}

	@Test
	public void toObjectsRules() throws Exception {
		// No address is needed because toObjects only converts responses that are already in hand.
		HttpClientContext context = new HttpClientContextFactory().create();
		List<RepresentationObject> petOrDog = List.of(representation(Pet.class), representation(Dog.class, "breed"));

		// The first element has breed and becomes a Dog. The second lacks it and stays a plain
		// Pet.
		List<?> pets = context.toObjects(response(200, "[{\"name\":\"a\",\"breed\":\"b\"},{\"name\":\"c\"}]"), petOrDog);
		assertEquals("b", ((Dog) pets.get(0)).getBreed());
		assertFalse(pets.get(1) instanceof Dog);
		assertEquals("c", ((Pet) pets.get(1)).getName());

		// For String the whole array text is kept as one element. For Integer the numbers in the
		// array become the elements.
		assertEquals(List.of("[1,2]"), context.toObjects(response(200, "[1,2]"), List.of(representation(String.class))));
		assertEquals(List.of(1, 2), context.toObjects(response(200, "[1,2]"), List.of(representation(Integer.class))));
		// A 204 with no entity gives an empty list. A non-success status gives a RequestException
		// whose message carries the status and the reason.
		assertEquals(List.of(), context.toObjects(response(204, null), petOrDog));
		RequestException error = assertThrows(RequestException.class, () -> context.toObjects(response(404, "{}"), petOrDog));
		assertEquals("The request failed with status 404 Reason", error.getMessage());

		List<Class<?>> asked = new ArrayList<>();
		// The registered factory is the one asked to create objects. A single object without breed
		// leads to exactly one request, for Pet, and the object it returns is the one handed back.
		context.registerObjectFactory(new ObjectTypeFactory() {
			@Override
			public <T extends ObjectType> T create(Class<T> type) {
				asked.add(type);
				return super.create(type);
			}
		});
		Object pet = context.toObjects(response(200, "{\"name\":\"d\"}"), petOrDog).get(0);
		assertEquals(List.of(Pet.class), asked);
		assertEquals("d", ((Pet) pet).getName());
	}

	@Test
	public void factoryContexts() throws Exception {
		HttpClientContext named = new HttpClientContextFactory().create("Store");
		// The initialization property keyed by the connection name supplies the base address. Its
		// trailing slash is not doubled when "/pets" is joined, so the result is address/pets.
		named.getInitializationProperties().put("Store", address + "/");
		RequestObject request = new RequestObject().setMethod(HTTPMethod.GET).setURI(URI.create("connection://Store/pets"));
		assertEquals(URI.create(address + "/pets"), named.send(request).getRequestURI());
		// When no property is set, the connection path of "Store" is the name itself.
		assertEquals("Store", new HttpClientContextFactory().create().getConnectionPath("Store"));

		boolean[] closed = { false };
		HttpClientContext context = new HttpClientContextFactory().create(address);
		context.monitor(new ClientContext.Monitor() {
			@Override
			public void log(String message) {
			}

			@Override
			public void closed() {
				closed[0] = true;
			}
		});
		// send does not convert the answer, so a missing pet comes back as a 404 response carrying
		// the server's message rather than as an exception.
		ResponseObject response = context.send(new RequestObject().setMethod(HTTPMethod.GET).setPath(List.of("pets", "999")));
		assertEquals(URI.create(address + "/pets/999"), response.getRequestURI());
		assertEquals(404, response.getStatusCode());
		assertEquals("Not Found", response.getStatusReason());
		assertTrue(response.getEntity().toString().contains("Pet 999 not found"));
		// Closing the context is expected to call the monitor's closed method.
		context.close();
		assertTrue(closed[0]);
	}

	@Test
	public void basicResponseObject() {
		BasicResponseObject response = new BasicResponseObject();
		// putHeaders splits a comma list into separate values and turns a non-string value such as
		// 5 into its text.
		BasicResponseObject.putHeaders(response, Map.of("Allow", "GET,PUT", "Age", 5));
		assertEquals(List.of("GET", "PUT"), response.getHeaders().get("Allow"));
		assertEquals(List.of("5"), response.getHeaders().get("Age"));

		// The media type is split into full type, type and subtype with its parameters dropped,
		// and the charset is taken from the charset parameter.
		response.setMediaType("text/plain; charset=UTF-8");
		assertArrayEquals(new String[] { "text/plain", "text", "plain" }, response.getMediaType());
		assertEquals(StandardCharsets.UTF_8, response.getCharset());
		assertTrue(response.matchMediaType("text/plain"));

		BasicResponseObject text = new BasicResponseObject();
		// With no charset parameter, text/html is expected to fall back to ISO-8859-1.
		text.setMediaType("text/html");
		assertEquals(StandardCharsets.ISO_8859_1, text.getCharset());
	}

}
