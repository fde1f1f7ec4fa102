/*
 * Describes an expected output shape (a class, whether many instances are expected, and attribute
 * names). Two static helpers work from these: one unwraps a list of converted results, the other
 * merges representations into a per-type attribute map.
 */
package oracle.eclipse.tools.rest.runtime.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RepresentationObject {

	public static Object toOutput( List<? extends RepresentationObject> outputRepresentations, List<?> objects ) {
		if( objects == null || objects.isEmpty() ) {
			objects = Collections.emptyList();
		}
		if( outputRepresentations == null || outputRepresentations.isEmpty() ) {
			return objects;
		}

		// A lone representation with multiple false yields the first object, or null if none came
		// back; e.g. objects [a, b] returns a, and an empty list returns null.
		if( outputRepresentations.size() == 1 && ! outputRepresentations.get( 0 ).isMultiple() ) {
			return objects.isEmpty() ? null : objects.get( 0 );
		}
		else {
			return objects;
		}
	}

	public static Map<Class<?>, Set<String>> computeAttributeMap( List<? extends RepresentationObject> outputRepresentations ) {

		final Map<Class<?>,Set<String>> map;
		{
			// Types with at least one attribute-less representation map to an empty set. The
			// second pass skips those types, so that empty entry wins over attributes listed
			// elsewhere for the same type.
			map = outputRepresentations.stream()
					.filter( r -> r.getType() != null )
					.filter( r -> r.getAttributes().isEmpty() )
					.collect(
							HashMap::new,
							( m, o ) -> m.put( o.getType(), Collections.emptySet() ),
							( m1, m2 ) -> m1.putAll( m2 ) );
		}
		final Set<Class<?>> typesWithoutAttributes = new HashSet<Class<?>>( map.keySet() );
		outputRepresentations.stream()
				.filter( r -> r.getType() != null && ! typesWithoutAttributes.contains( r.getType() ) )
				.filter( r -> ! r.getAttributes().isEmpty() )
				.forEach(
						( r ) ->
						{
							Set<String> attrs = map.get( r.getType() );
							if( attrs == null ) {
								map.put( r.getType(), attrs = new HashSet<String>() );
							}
							attrs.addAll( r.getAttributes() );
						});

		final List<Class<?>> keys = new ArrayList<Class<?>>( map.keySet() );
		// The comparator returns 1 when c1 is a supertype of c2, so subclasses come before their
		// superclasses in the returned LinkedHashMap.
		keys.sort( ( c1, c2 ) -> c1.isAssignableFrom( c2 ) ? 1 : c2.isAssignableFrom( c1 ) ? -1 : 0 );

		return keys.stream()
				.collect(
						LinkedHashMap<Class<?>,Set<String>>::new,
						( m, c ) -> m.put( c, map.get( c ) ),
						( m1, m2 ) -> m1.putAll( m2 ) );
	}

	private Class<?> type;

	private boolean multiple;

	private List<String> attributes;

	public void setType( Class<?> type ) {
		this.type = type;
	}

	public Class<?> getType() {
		return this.type;
	}

	public void setMultiple( boolean multiple ) {
		this.multiple = multiple;
	}

	public boolean isMultiple() {
		return this.multiple;
	}

	/**
	 * The list is created on first call and kept, so it is never null and callers can add
	 * attribute names straight to it.
	 */
	public List<String> getAttributes() {
		return this.attributes == null ? ( this.attributes = new LinkedList<String>() ) : this.attributes;
	}

}
