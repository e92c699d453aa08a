/*
 * Holds a list of VirtualParking entries in one public field.
 */
package com.bririno.janus.model;

import java.util.List;

public class VirtualParkings {
	
	public List<VirtualParking> virtualParkings;

}
