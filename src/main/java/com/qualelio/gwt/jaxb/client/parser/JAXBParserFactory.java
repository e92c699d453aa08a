/*
 * Supplies a new JAXBParser for type T on each create call.
 */
package com.qualelio.gwt.jaxb.client.parser;

public interface JAXBParserFactory<T> {

	public JAXBParser<T> create();
	
}
