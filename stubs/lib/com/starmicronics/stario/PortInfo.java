/* Stand-in for the Star Micronics StarIO SDK: a plain stand-in that only lets the app's code run.
 * A printer found by StarIOPort.searchPrinter. */
package com.starmicronics.stario;

public class PortInfo {

    private final String portName;
    private final String macAddress;

    PortInfo(String portName, String macAddress) {
        this.portName = portName;
        this.macAddress = macAddress;
    }

    public String getPortName() {
        return portName;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
