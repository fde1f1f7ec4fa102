package petstore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN: not part of the library. It replaces the REST service that a client of the library calls, which can't be
 * had here: a pet store over HTTP on loopback that keeps its pets in memory.
 * <ul>
 * <li>GET /pets lists the pets; with ?status=... only those of that status.</li>
 * <li>GET /pets/{id} answers the pet.</li>
 * <li>POST /pets adds the JSON pet under a new id and answers 201 with its Location.</li>
 * <li>PUT /pets/{id} replaces the pet; DELETE /pets/{id} removes it.</li>
 * </ul>
 * An absent pet is answered 404, a request whose Accept header takes no JSON 406, and a malformed one 400.
 */
public final class PetStoreService {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Map<Long, ObjectNode> pets = new TreeMap<>();
	private long lastId;

	/**
	 * Starts the service on the loopback address.
	 * 
	 * @param port the port, or 0 for a free one.
	 */
	public static HttpServer start(int port) throws IOException {
		PetStoreService service = new PetStoreService();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/pets", exchange -> {
			try {
				service.handle(exchange);
			} catch(Exception ex) {
				answer(exchange, 400, MAPPER.createObjectNode().put("message", String.valueOf(ex.getMessage())));
			}
		});
		server.start();
		return server;
	}

	/**
	 * Starts the service on the port of the first argument (0 when none) and prints its address.
	 */
	public static void main(String[] args) throws IOException {
		InetSocketAddress address = start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getAddress();
		System.out.println("http://" + address.getAddress().getHostAddress() + ":" + address.getPort());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String accept = exchange.getRequestHeaders().getFirst("Accept");
		if(accept != null && !accept.contains("json") && !accept.contains("*")) {
			answer(exchange, 406, null);
			return;
		}

		String method = exchange.getRequestMethod();
		String[] segments = exchange.getRequestURI().getPath().split("/");
		if(segments.length == 2 && method.equals("GET")) {
			String status = null;
			String query = exchange.getRequestURI().getRawQuery();
			for(String parameter : query != null ? query.split("&") : new String[0]) {
				if(parameter.startsWith("status=")) {
					status = URLDecoder.decode(parameter.substring(7), StandardCharsets.UTF_8);
				}
			}
			ArrayNode list = MAPPER.createArrayNode();
			for(ObjectNode pet : this.pets.values()) {
				if(status == null || status.isEmpty() || status.equals(pet.path("status").asText())) {
					list.add(pet);
				}
			}
			answer(exchange, 200, list);
		} else if(segments.length == 2 && method.equals("POST")) {
			ObjectNode pet = ((ObjectNode) MAPPER.readTree(exchange.getRequestBody())).put("id", ++this.lastId);
			this.pets.put(this.lastId, pet);
			exchange.getResponseHeaders().set("Location", "/pets/" + this.lastId);
			answer(exchange, 201, pet);
		} else if(segments.length == 3) {
			long id = Long.parseLong(segments[2]);
			ObjectNode pet = this.pets.get(id);
			if(pet == null) {
				answer(exchange, 404, MAPPER.createObjectNode().put("message", "Pet " + id + " not found"));
			} else if(method.equals("GET")) {
				answer(exchange, 200, pet);
			} else if(method.equals("PUT")) {
				pet = ((ObjectNode) MAPPER.readTree(exchange.getRequestBody())).put("id", id);
				this.pets.put(id, pet);
				answer(exchange, 200, pet);
			} else if(method.equals("DELETE")) {
				this.pets.remove(id);
				answer(exchange, 204, null);
			} else {
				answer(exchange, 405, null);
			}
		} else {
			answer(exchange, segments.length == 2 ? 405 : 404, null);
		}
	}

	private static void answer(HttpExchange exchange, int status, JsonNode body) throws IOException {
		byte[] bytes = body != null ? MAPPER.writeValueAsBytes(body) : new byte[0];
		if(body != null) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		// -1 sends no body.
		exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

}
