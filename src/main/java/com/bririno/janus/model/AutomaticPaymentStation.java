/*
 * Mutable flags for a payment station: button pressed, door opened and out of service.
 */
package com.bririno.janus.model;

public class AutomaticPaymentStation {

    public Boolean isButtonPressed;
    public Boolean isDoorOpened;
    public Boolean isOutOfService;

    public AutomaticPaymentStation() {
    }
}
