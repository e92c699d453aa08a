/* Stand-in for the Linphone SIP engine: a plain stand-in that only lets the app's code run.
 * Thrown when the engine refuses an operation (bad address, no such call, bad account). */
package org.linphone.core;

public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
