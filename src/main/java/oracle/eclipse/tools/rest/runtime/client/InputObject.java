/*
 * Mutable holder for one request input: the raw input value, an optional body string and the
 * RepresentationObject that describes it. Each setter returns this, so calls can be chained.
 */
package oracle.eclipse.tools.rest.runtime.client;

import oracle.eclipse.tools.rest.runtime.util.StringUtil;

public final class InputObject {

	private RepresentationObject representationObject;
	private String body;
	private Object input;

	public InputObject setRepresentationObject( RepresentationObject representationObject ) {
		this.representationObject = representationObject;
		return this;
	}

	public RepresentationObject getRepresentationObject() {
		return this.representationObject;
	}

	/**
	 * The argument passes through StringUtil.toNotEmptyString before it is stored, so getBody may
	 * not return exactly what was passed in.
	 */
	public InputObject setBody( String body ) {
		this.body = StringUtil.toNotEmptyString( body );
		return this;
	}

	public String getBody() {
		return this.body;
	}

	public InputObject setInput( Object input ) {
		this.input = input;
		return this;
	}

	public Object getInput() {
		return this.input;
	}

}
