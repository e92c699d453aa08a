/*
 * Turns one string value into an object of type T.
 */
package com.qualelio.gwt.jaxb.client.parser;

public interface JAXBParser<T> {

	public T parse(String varValue);
	
}
