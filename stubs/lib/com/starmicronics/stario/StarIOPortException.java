/* Stand-in for the Star Micronics StarIO SDK: a plain stand-in that only lets the app's code run.
 * A port that cannot be found, opened or written. */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {

    public StarIOPortException(String message) {
        super(message);
    }
}
