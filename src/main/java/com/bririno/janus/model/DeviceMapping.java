/*
 * Serializable position of one device on a virtual parking's map.
 */
package com.bririno.janus.model;

import java.io.Serializable;

public class DeviceMapping implements Serializable {

    public long id;
    public long virtualParkingId;
    public long deviceId;
    public double xPosition;
    public double yPosition;

    /**
     * Places the device at random: x falls in [0, h) and y in [0, w). For example, h = 100 always
     * gives an x below 100.
     */
    public void randomize(int h, int w){
        xPosition = Math.random( )*h;
        yPosition = Math.random( )*w;
        Math.random( );
    }

}
