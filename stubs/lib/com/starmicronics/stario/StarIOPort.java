/* Stand-in for the Star Micronics StarIO SDK: a plain stand-in that only lets the app's code run.
 * Two stand-in Bluetooth printers can be found and opened; nothing is sent anywhere. What each
 * writePort call sends is kept, per port name, in PRINTED_JOBS (one byte[] per call), where a run or
 * a test reads it (the stand-in command builder makes plain UTF-8 text, see StarIoExt). */
package com.starmicronics.stario;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StarIOPort {

    /** Port name -> the bytes of each job written to it, in order. */
    public static final Map<String, List<byte[]>> PRINTED_JOBS =
            Collections.synchronizedMap(new LinkedHashMap<String, List<byte[]>>());

    private static final String[][] PRINTERS = {
            {"BT:STAR-STANDIN-1", "00:11:62:00:00:01"},
            {"BT:STAR-STANDIN-2", "00:11:62:00:00:02"},
    };

    private final String portName;
    private boolean open = true;

    private StarIOPort(String portName) {
        this.portName = portName;
    }

    /** The stand-in printers whose port names start with target (e.g. "BT:"). */
    public static List<PortInfo> searchPrinter(String target, Context context) throws StarIOPortException {
        List<PortInfo> found = new ArrayList<>();
        for (String[] p : PRINTERS) {
            if (target != null && p[0].startsWith(target)) {
                found.add(new PortInfo(p[0], p[1]));
            }
        }
        return found;
    }

    /** Opens one of the stand-in printers; any other port name fails. */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        for (String[] p : PRINTERS) {
            if (p[0].equals(portName)) {
                return new StarIOPort(portName);
            }
        }
        throw new StarIOPortException("Cannot open port " + portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) {
            port.open = false;
        }
    }

    public void beginCheckedBlock() throws StarIOPortException {
        checkOpen();
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        checkOpen();
        byte[] job = Arrays.copyOfRange(data, offset, offset + size);
        synchronized (PRINTED_JOBS) {
            List<byte[]> jobs = PRINTED_JOBS.get(portName);
            if (jobs == null) {
                jobs = Collections.synchronizedList(new ArrayList<byte[]>());
                PRINTED_JOBS.put(portName, jobs);
            }
            jobs.add(job);
        }
    }

    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
    }

    public void endCheckedBlock() throws StarIOPortException {
        checkOpen();
    }

    private void checkOpen() throws StarIOPortException {
        if (!open) {
            throw new StarIOPortException("Port " + portName + " is released");
        }
    }
}
