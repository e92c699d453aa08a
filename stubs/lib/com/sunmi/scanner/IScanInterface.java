/* Stand-in for the built-in scan service's AIDL (com.sunmi.scanner): a plain stand-in that only
 * lets the app's code run. scan and stop do nothing: the real service sends each code it reads as
 * the broadcast "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED" with the extra "data", so a run
 * simulates a scan by sending that broadcast. */
package com.sunmi.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScanInterface extends IInterface {

    void scan() throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements IScanInterface {

        private static final String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's own local service if it has one, otherwise the stand-in scanner. */
        public static IScanInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScanInterface) {
                return (IScanInterface) local;
            }
            return new StandIn();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class StandIn extends Stub {
            @Override
            public void scan() {
            }

            @Override
            public void stop() {
            }
        }
    }
}
