package com.qualelio.gwt.jaxb.client.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Add this annotation to the object you wish to have JAXB marshalling support in
 * client side GWT. Annotate the class with the fully qualified class of the 
 * base jaxb object, and then the list of objects that jaxb needs to be aware of
 * to unmarshall.
 * 
 * example)
 *
 * @JAXBBindings(value = ScraperConfiguration.class,
 *               objects = { OnlineSite.class, OnlineSiteWeight.class, Strategy.class })
 * public class Test { }
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JAXBBindings {
	/**
	 * Base type to unmarshal; required, since it has no default.
	 */
	Class<?> value();
	/**
	 * Further types the unmarshaller must know about; empty when omitted.
	 */
	Class<?>[] objects() default {};
}
