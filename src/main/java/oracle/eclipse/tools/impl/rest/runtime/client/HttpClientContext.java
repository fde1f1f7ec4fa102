package oracle.eclipse.tools.impl.rest.runtime.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.address.AddressUtil;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RepresentationObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectType;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectTypeFactory;
import oracle.eclipse.tools.rest.runtime.datatype.ObjectTypeUtil;
import oracle.eclipse.tools.rest.runtime.restapi.RequestException;
import oracle.eclipse.tools.rest.runtime.util.ConnectionURIUtil;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

/**
 * A connection with a REST Service over HTTP, with JSON payloads and answers.
 * <p>
 * A relative request URI is joined to the connection path, and a connection URI ("connection://Name/rest") to the
 * connection path of that name: the initialization property of that name, or else the name itself.
 * </p>
 */
public class HttpClientContext extends BaseClientContext {

	private static final String JSON_MEDIA_TYPE = "application/json";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	protected String getConnectionPath(String connectionName) {
		Object connectionPath = getInitializationProperties().get(connectionName);
		return connectionPath != null ? connectionPath.toString() : connectionName;
	}

	@Override
	protected List<String[]> getSupportedMediaTypes() {
		return Collections.singletonList(new String[] { JSON_MEDIA_TYPE, "application", "json" });
	}

	@Override
	protected ResponseObject doSend(RequestObject requestObject, InputObject[] inputObjects) throws Exception {
		checkMonitorCanceled();

		URI uri = requestObject.getURI();
		String[] connectionURI = ConnectionURIUtil.parseConnectionURI(uri);
		if (connectionURI.length > 0) {
			uri = join(getConnectionPath(connectionURI[0]), connectionURI[1]);
		}
		else if (!uri.isAbsolute()) {
			uri = join(getConnectionPath(), uri.toString());
		}

		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setRequestMethod(requestObject.getMethod().name());
		for (NameValuePair header : requestObject.getHeaders()) {
			// A standalone header is sent with an empty value.
			connection.addRequestProperty(header.getName(), StringUtil.toNotNullString(header.getValue()));
		}

		String payload = toPayload(requestObject, inputObjects);
		if (payload != null) {
			if (connection.getRequestProperty("Content-Type") == null) {
				connection.setRequestProperty("Content-Type", JSON_MEDIA_TYPE);
			}
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(payload.getBytes(StandardCharsets.UTF_8));
			}
		}

		BasicResponseObject responseObject = new BasicResponseObject();
		responseObject.setRequestURI(uri);
		responseObject.setStatusCode(connection.getResponseCode());
		responseObject.setStatusReason(connection.getResponseMessage());

		// One joined value per header name, which putHeaders splits at the commas.
		Map<String,String> headers = new HashMap<>();
		connection.getHeaderFields().forEach((name, values) -> headers.put(name, String.join(",", values)));
		BasicResponseObject.putHeaders(responseObject, headers);
		responseObject.setMediaType(connection.getContentType());

		// An error status has its body in the error stream.
		InputStream in = responseObject.getStatusCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		byte[] bytes = RuntimeUtil.read(in, true);
		responseObject.setBufferedEntity(true);
		if (bytes != null && bytes.length > 0) {
			responseObject.setEntity(new String(bytes, getCharset(responseObject)), bytes);
		}

		String location = connection.getHeaderField("Location");
		if (location != null) {
			responseObject.setLocation(uri.resolve(location));
		}
		return responseObject;
	}

	@Override
	protected List<?> doToObjects(ResponseObject responseObject, List<RepresentationObject> representations) throws Exception {
		if (responseObject.getStatusCode() >= 400) {
			throw new RequestException(String.format("The request failed with status %d %s",
					responseObject.getStatusCode(), responseObject.getStatusReason()), null);
		}
		if (!responseObject.hasEntity()) {
			return Collections.emptyList();
		}
		checkMonitorCanceled();

		Object entity = responseObject.getEntity();
		String text = entity instanceof byte[] ? new String((byte[]) entity, getCharset(responseObject)) : entity.toString();

		// Subclasses come first, so each JSON object takes the most specific type whose attributes it has.
		Map<Class<?>,Set<String>> attributeMap = RepresentationObject.computeAttributeMap(representations);
		if (attributeMap.containsKey(String.class)) {
			return Collections.singletonList(text);
		}
		if (attributeMap.containsKey(byte[].class)) {
			Object rawEntity = responseObject.getRawEntity();
			return Collections.singletonList(rawEntity instanceof byte[] ? rawEntity : text.getBytes(getCharset(responseObject)));
		}

		JsonNode root = MAPPER.readTree(text);
		Iterable<JsonNode> nodes = root.isArray() ? root : Collections.singletonList(root);
		List<Object> objects = new ArrayList<>();
		for (JsonNode node : nodes) {
			Set<String> fields = new HashSet<>();
			node.fieldNames().forEachRemaining(fields::add);
			for (Map.Entry<Class<?>,Set<String>> entry : attributeMap.entrySet()) {
				if (fields.containsAll(entry.getValue())) {
					objects.add(toObject(node, entry.getKey(), null));
					break;
				}
			}
		}
		return objects;
	}

	private static Charset getCharset(ResponseObject responseObject) {
		return Objects.requireNonNullElse(responseObject.getCharset(), StandardCharsets.UTF_8);
	}

	private static URI join(String connectionPath, String path) {
		return URI.create(AddressUtil.toAddress(AddressUtil.computeParsedAddress(Arrays.asList(connectionPath, path))));
	}

	/**
	 * Reads the JSON mapping of a method from this context's object type factories; the first one that knows the method
	 * answers.
	 */
	private <R> R getMapping(BiFunction<ObjectTypeFactory, Method, R> reader, Method method) {
		for (ObjectTypeFactory factory : objectTypeFactories()) {
			R mapping = reader.apply(factory, method);
			if (mapping != null) {
				return mapping;
			}
		}
		return null;
	}

	/**
	 * Returns the payload of the inputs: a body or a String as it is, any other input as JSON, several inputs as one JSON
	 * array. The request interceptor may replace it.
	 */
	private String toPayload(RequestObject requestObject, InputObject[] inputObjects) throws Exception {
		if (inputObjects.length == 0) {
			return null;
		}
		List<Object> values = new ArrayList<>(inputObjects.length);
		for (InputObject inputObject : inputObjects) {
			values.add(inputObject.getBody() != null ? inputObject.getBody() : toJsonValue(inputObject.getInput()));
		}
		Object value = values.size() == 1 ? values.get(0) : values;
		String payload = value instanceof String ? (String) value : MAPPER.writeValueAsString(value);

		RequestInterceptor interceptor = getRequestInterceptor();
		if (interceptor != null) {
			Object newPayload = interceptor.handlePayload(requestObject, Collections.unmodifiableList(Arrays.asList(inputObjects)), String.class, payload);
			if (newPayload != null) {
				payload = newPayload.toString();
			}
		}
		return payload;
	}

	/**
	 * Returns what Jackson writes as the JSON of the value: an ObjectType becomes the map of its attributes.
	 */
	private Object toJsonValue(Object value) throws Exception {
		if (value instanceof ObjectType) {
			Map<String,Object> map = new LinkedHashMap<>();
			for (Class<?> type : value.getClass().getInterfaces()) {
				for (Method method : type.getMethods()) {
					String name = method.getParameterCount() == 0 ? getMapping(ObjectTypeUtil::getAttributeName, method) : null;
					Object attribute = name != null ? method.invoke(value) : null;
					if (attribute != null) {
						String format = getMapping(ObjectTypeUtil::getFormat, method);
						map.put(name, format != null && attribute instanceof Date
								? new SimpleDateFormat(format).format(attribute)
								: toJsonValue(attribute));
					}
				}
			}
			return map;
		}
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object element : (Collection<?>) value) {
				list.add(toJsonValue(element));
			}
			return list;
		}
		return value;
	}

	/**
	 * Converts a JSON value: an ObjectType is created through this context and filled through its setters, a date with a
	 * format is parsed by it, and Jackson binds any other type.
	 */
	private Object toObject(JsonNode node, Class<?> type, String format) throws Exception {
		if (format != null && Date.class.isAssignableFrom(type) && node.isTextual()) {
			return new SimpleDateFormat(format).parse(node.asText());
		}
		Object object = ObjectType.class.isAssignableFrom(type) && node.isObject()
				? createObjectType(type.asSubclass(ObjectType.class))
				: null;
		if (object == null) {
			return MAPPER.treeToValue(node, type);
		}
		for (Method method : type.getMethods()) {
			String name = method.getParameterCount() == 1 ? getMapping(ObjectTypeUtil::getAttributeName, method) : null;
			JsonNode value = name != null ? node.get(name) : null;
			if (value != null) {
				Class<?> parameterType = method.getParameterTypes()[0];
				ObjectTypeUtil.TypeInfo typeInfo = getMapping(ObjectTypeUtil::getTypeInfo, method);
				String attributeFormat = getMapping(ObjectTypeUtil::getFormat, method);
				Object attribute;
				if (typeInfo == null) {
					attribute = MAPPER.treeToValue(value, parameterType);
				}
				else if (typeInfo.isMultiple()) {
					List<Object> list = new ArrayList<>();
					for (JsonNode element : value) {
						list.add(toObject(element, typeInfo.getType(), attributeFormat));
					}
					// Jackson makes a set or an array of the list.
					attribute = parameterType.isInstance(list) ? list : MAPPER.convertValue(list, parameterType);
				}
				else {
					attribute = toObject(value, typeInfo.getType(), attributeFormat);
				}
				method.invoke(object, attribute);
			}
		}
		return object;
	}

}
