/*
 * Holds a virtual parking as its list of nodes.
 */
package com.bririno.janus.model;

import java.util.List;

/**
 * Virtual Parking (Varco),
 *
 */
public class VirtualParking {

    public List<VirtualParkingNode> nodes;

}
