package com.bririno.janus.model;

import java.io.Serializable;

public class JasperResource implements Serializable {
	public String uri;
	public String name;
	public String description;
	/**
	 * Stays false unless it is set after construction.
	 */
	public boolean isCustomResource = false;

}
