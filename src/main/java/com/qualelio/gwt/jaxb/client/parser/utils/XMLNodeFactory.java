/*
 * Builds one object of type T from a single GWT XML Element.
 */
package com.qualelio.gwt.jaxb.client.parser.utils;

import com.google.gwt.xml.client.Element;

public interface XMLNodeFactory<T> {

	T build(Element node);
	
}
