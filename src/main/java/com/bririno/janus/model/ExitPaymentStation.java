/*
 * AccessStation subtype that adds a nullable door-opened flag.
 */
package com.bririno.janus.model;

public class ExitPaymentStation extends AccessStation {
    public Boolean isDoorOpened;
}
