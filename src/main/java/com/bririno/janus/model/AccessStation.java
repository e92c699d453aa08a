/*
 * Plain mutable holder for one access station's readings: ticket counter level and count, three
 * loop flags, barrier, button and traffic light status.
 */
package com.bririno.janus.model;

public class AccessStation {

    public TicketCounterLevel ticketCounterLevel;
    public Integer ticketCounter;

    public Boolean isLoopAOn;
    public Boolean isLoopBOn;
    public Boolean isLoopCOn;

    public Boolean isBarrierOpen;
    public Boolean isButtonPressed;

    public TrafficLightStatus trafficLightStatus;

    public AccessStation() {
    }

}
