/*
 * Places a set of virtual parking ids at a coordinate and address.
 */
package com.bririno.janus.model;

public class VirtualParkingGeo {
    public double latitude;
    public double longitude;
    public String address;
    public long[] virtualParkingIds;
}
