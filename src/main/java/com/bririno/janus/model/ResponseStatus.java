/*
 * Holds a response's status value and its list of errors.
 */
package com.bririno.janus.model;

import java.util.LinkedList;

public class ResponseStatus {

    public enum StatusResponse{
        ok, error, bad_request, unpermitted, unauthorized;

        private static final StatusResponse[] allValues = values();
        /**
         * Any index below 0 or at least 5 (the constant count) returns ok instead of throwing. For
         * example, 1 gives error and 7 gives ok.
         */
        public static StatusResponse fromOrdinal(int n) {
            if (n < 0 || n >= allValues.length) {
                return ok;
            }
            return allValues[n];
        }
    }

    private StatusResponse status;

    public LinkedList<Error> errors;

    public StatusResponse getStatus() {
        return status;
    }
}
