/*
 * Package-private class with a no-argument and a String constructor; neither stores anything.
 */
package com.bririno.janus.model;

class DeviceTypeValue {
	public DeviceTypeValue() {
	}

	public DeviceTypeValue( String type ) {

	}
}
