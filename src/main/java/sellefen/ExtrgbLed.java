/*
 * Opens a native LED device from the extrgb_led library and exposes native close and set calls.
 * Construction throws IOException when the library did not load or open returns no descriptor, so
 * any instance that is built holds a descriptor.
 */
package sellefen;

import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class ExtrgbLed {
    private static final String TAG = "ExtrgbLed";
    private FileDescriptor mFd;
    public ExtrgbLed() throws SecurityException, IOException {
        // Without the native library there is no descriptor, which ends in the IOException below.
        if (libraryLoaded) {
            mFd = open();
        }
        if (mFd == null) {
            Log.e(TAG, "native extrgb led open returns null");
            throw new IOException();
        }
    }

    private static native FileDescriptor open();
    public native void close();
    public native void set(int val);

    private static boolean libraryLoaded = false;

    static {
        // A load failure is logged, not thrown, and leaves libraryLoaded false, so the constructor
        // reports the missing device as an IOException.
        try {
            System.loadLibrary("extrgb_led");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "extrgb_led library not available");
        }
    }
}
