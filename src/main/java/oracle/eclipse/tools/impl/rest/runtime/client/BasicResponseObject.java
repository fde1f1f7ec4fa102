/*
 * Holds the data of one REST response: the code that performs the request fills it through
 * setters, and readers use the ResponseObject getters. The static putHeaders merges a raw header
 * map into the response's header map and splits string values on commas. setMediaType parses a
 * content type into a three-part array and extracts any charset parameter. For text types without
 * a charset, getCharset falls back to ISO-8859-1. The entity getters prefer the converted entity
 * over the raw one, and hasEntity uses an explicit flag when one was set.
 */
package oracle.eclipse.tools.impl.rest.runtime.client;

import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.util.RuntimeUtil;
import oracle.eclipse.tools.rest.runtime.util.StringUtil;

/**
 * Basic implementation of a response
 * 
 *
 */
public class BasicResponseObject implements ResponseObject {

	
	public static void putHeaders(BasicResponseObject basicResponseObject, Map<String,?> rawHeaders) {
		
		if (basicResponseObject == null || rawHeaders == null || rawHeaders.isEmpty()) 
			return;
		
		Map<String,List<String>> headers = basicResponseObject.getHeaders();
		
		for (Map.Entry<String,?> entry: rawHeaders.entrySet()) {

			// Keys rejected by isNotEmpty are skipped before any value list is created for them.
			if (!StringUtil.isNotEmpty(entry.getKey())) {
				continue;
			}
			
			List<String> values = headers.get(entry.getKey());
			
			// A header with a null value still gets an entry with an empty list, and a repeated
			// name across calls appends to the same list.
			if (values == null) {
				values = new LinkedList<>();
				headers.put(entry.getKey(), values);
			}
			
			if (entry.getValue() != null) {
				
				String value = entry.getValue().toString();
				
				boolean added = false;
				
				if (entry.getValue() instanceof String) {
					if (!value.isEmpty()) {
						
						// support comma-separated headers
						String[] split = value.split(",");
						
						if (split.length > 0) {
							values.addAll(Arrays.asList(split));
							added = true;
						}
					}
				}
				
				// if no special handling of the value was done, just add it without any treatment
				if (!added) {
					// Non-string values are stored via toString, and a string made only of commas,
					// such as ",", splits into zero parts and is stored whole.
					values.add(value);
				}
			}
				
		}
		
	}
	
	
	private static final Logger LOGGER = Logger.getLogger(BasicResponseObject.class.getName());
	
	/**
	 * Case-insensitive match of a charset parameter after a semicolon; group 1 is the value up to
	 * the next semicolon or whitespace.
	 */
	private static final Pattern CHARSET_PARAMETER = Pattern.compile("(?i);\\s*charset\\s*=\\s*([^;\\s]+)");
	
	private URI requestURI;
	private int statusCode;
	private String statusReason;
	private Map<String,List<String>> headers;
	/**
	 * Either null, empty, or three entries: the full type, the primary type and the subtype.
	 */
	private String[] mediaType;
	private Charset charset;
    /**
     * Null means the flag was never set, so hasEntity falls back to checking the entity itself.
     */
    private Boolean hasEntity;
    private boolean bufferedEntity;
    private Object entity;
    private Object rawEntity;
    private URI location;
	

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setRequestURI(URI requestURI) {
		this.requestURI = requestURI;
	}
	
	@Override
	public URI getRequestURI() {
		return this.requestURI;
	}
	
	@Override
	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusReason(String statusReason) {
		this.statusReason = statusReason;
	}

	@Override
	public String getStatusReason() {
		return statusReason;
	}

	@Override
	public Map<String, List<String>> getHeaders() {
		
		if (headers == null)
			this.headers = new HashMap<>();
		
		return this.headers;
	}
	
	
	public void setMediaType(String mediaType) {
		if (StringUtil.isNotEmpty(mediaType))
		{
			String rawMediaType = mediaType;
			
			int semiIndex = mediaType.indexOf(';');
			
			// A semicolon at index 0 is not treated as a separator, so the whole string becomes
			// the raw type.
			if (semiIndex > 0)
			{
				rawMediaType = mediaType.substring(0, semiIndex);
				
				if (semiIndex < mediaType.length()-1)
				{
					// The charset is the value of the charset parameter, such as "UTF-8" in
					// "text/plain; charset=UTF-8".
					Matcher matcher = CHARSET_PARAMETER.matcher(mediaType.substring(semiIndex));
					
					try
					{
						// An unknown or malformed charset name is logged and ignored, and the
						// charset field is never reset here, so any earlier charset stays in
						// place.
						if (matcher.find())
							this.charset = Charset.forName(StringUtil.unquote(matcher.group(1)));
					}
					catch (Exception ex)
					{
						RuntimeUtil.logIgnoredException(LOGGER, ex); 
					}
				}
			}
			
			// For example, "text/plain; charset=UTF-8" gives {"text/plain", "text", "plain"} with
			// charset UTF-8, while "text/" or "/plain" gives {raw, null, null} because the slash
			// needs text on both sides.
			String[] array = new String[3];
			
			array[0] = rawMediaType;
			
			int index = rawMediaType.indexOf('/');
			
			if (index > 0 && index < rawMediaType.length()-1)
			{
				array[1] = rawMediaType.substring(0,index);
				array[2] = rawMediaType.substring(index+1);
			}
			
			this.mediaType = array;
		}
		else
			this.mediaType = null;
	}
	
	public void setMediaType(String[] mediaType) {
		
		// Any other length is rejected, so readers of a non-empty array can rely on indexes 1 and
		// 2 existing.
		if (mediaType == null || mediaType.length == 0 || mediaType.length == 3)
			this.mediaType = mediaType;
		else
			throw new IllegalArgumentException("The argument must a string array with length 0 or 3");
	}
	
	@Override
	public String[] getMediaType() {
		
		// A copy is returned, so callers cannot change the stored array.
		if (this.mediaType == null || this.mediaType.length <= 0)
			return StringUtil.EMPTY_STRING_ARRAY;
		else
			return Arrays.copyOf(this.mediaType, this.mediaType.length);
		
	}
	
	
	@Override
	public Charset getCharset() {
		
		if (this.charset == null)
		{
			// Only text types with no explicit charset get ISO-8859-1; other types with no charset
			// return null.
			if (getMediaType().length > 0 && "text".equals(getMediaType()[1]))
				return StandardCharsets.ISO_8859_1;
		}
		
		return this.charset;
	}
	
	public void setHasEntity(boolean hasEntity) {
		this.hasEntity = hasEntity;
	}
	
	@Override
	public boolean hasEntity()
	{
		return (this.hasEntity != null) ? this.hasEntity.booleanValue() : (getEntity() != null);
	}
	
	public void setBufferedEntity(boolean bufferedEntity) {
		this.bufferedEntity = bufferedEntity;
	}
	
	@Override
	public boolean isBufferedEntity()
	{
		return this.bufferedEntity;
	}

	public void setEntity(Object entity, Object rawEntity) {
		this.entity = entity;
		this.rawEntity = rawEntity;
	}
	
	@Override
	public Object getEntity() {
		// When no converted entity was set, the raw entity is returned instead.
		return this.entity != null ? this.entity : getRawEntity();
	}

	
	@Override
	public Object getRawEntity() {
		return this.rawEntity;
	}

	public void setLocation(URI location) {
		this.location = location;
	}
	
	@Override
	public URI getLocation() {
		return this.location;
	}

	
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("ResponseObject");
		
		sb.append("\n\tStatus: ").append( this.statusCode );
		
		if (this.statusReason != null)
			sb.append(" - ").append( this.statusReason );
		
		// The field is read directly, so printing does not create an empty header map as
		// getHeaders would.
		if (this.headers != null && !this.headers.isEmpty()) {
			
			sb.append("\n\tHeaders: " );
			for (Map.Entry<String, ?> entry : this.headers.entrySet())
			{
				sb.append("\n\t\t").append(entry.getKey()).append(" = ").append(entry.getValue());
			}
		}
		
		sb.append("\n\tHas Entity: ").append( this.hasEntity );
		sb.append("\n\tBuffered Entity: ").append( this.bufferedEntity );
		sb.append("\n\tLocation: ").append( this.location);
		
		return sb.toString();
		
	}
	
}
