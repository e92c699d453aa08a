/*
 * Wraps a native trigger key device opened through the triger_key library, behind one shared
 * instance. The no-argument constructor opens a file descriptor natively and throws IOException
 * when none comes back. getInstance then caches a fallback built by the String constructor, which
 * has no descriptor. The trigger methods all check the descriptor first, so on that fallback they
 * do nothing.
 */
package jalleria;

import com.talvolia.scanner.util.Constants;
import com.talvolia.scanner.util.LogUtil;

import java.io.FileDescriptor;
import java.io.IOException;

public class TrigerKey {
    private static final String TAG = "TrigerKey";
    private FileDescriptor mFd;
    private static boolean status = false;
    /**
     * Created lazily by getInstance and reused after that.
     */
    private static TrigerKey mTrigerKey = null;

    public static TrigerKey getInstance(){
        if (mTrigerKey == null) {
            try {
                mTrigerKey = new TrigerKey();

            } catch (SecurityException se) {
                LogUtil.e(TAG, "SecurityException TrigerKey null");
            } catch (IOException ioe) {
                LogUtil.e(TAG, "IOException TrigerKey null");
                // The fallback is cached, so later calls do not try to open the device again.
                mTrigerKey = new TrigerKey(TAG);
            }
        }
        return mTrigerKey;
    }

    /**
     * Only logs; mFd stays null, so this instance's trigger methods have no effect.
     */
    public TrigerKey(String str) {
        LogUtil.e(TAG, "open TrigerKey.so IOException : " + str);
    }
    public void poweron()
    {
        if (mFd == null) {
            mTrigerKey = getInstance();
        }
    }
    public void poweroff() {
        if (mFd != null) {
            getInstance().close();
        }
    }

    private static native FileDescriptor open();

    public native void close();

    public native void triger(int val);


    public void startTrigerKey()
    {
        if (mFd != null) {
            triger(Constants.TRIGERKEY_ON);
        }
    }

    public void stopTrigerKey()
    {
        if (mFd != null) {
            triger(Constants.TRIGERKEY_OFF);
        }
    }

    public void trigerDown()
    {
        if (mFd != null) {
            triger(5);
        }
    }

    public void trigerUp()
    {
        if (mFd != null) {
            triger(6);
        }
    }

    public void clientTrigerKey() {
        startTrigerKey();
    }

    /**
     * Stops, waits triger_delay milliseconds (50 when zero), then starts again; e.g. 0 gives a 50
     * ms gap and 200 gives a 200 ms gap. An interrupt during the wait skips the restart and leaves
     * the key stopped.
     */
    public void clientTrigerKey(int triger_delay) {

        try {
            if (mFd != null) {
                stopTrigerKey();
                if ( 0 == triger_delay ) {
                    Thread.sleep(50);
                } else {
                    Thread.sleep(triger_delay);
                }
                startTrigerKey();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public TrigerKey() throws SecurityException, IOException {
        // Without the native library there is no descriptor, which ends in the IOException below.
        if (libraryLoaded) {
            mFd = open();
        }
        if (mFd == null) {
            LogUtil.e(TAG, "native trigerkey open returns null");
            throw new IOException();
        }

    }

    private static boolean libraryLoaded = false;

    static {
        // Runs once when the class loads, before any constructor, so libraryLoaded is known before
        // open could be called; a missing library is logged instead of failing the class load.
        try {
            System.loadLibrary("triger_key");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            LogUtil.e(TAG, "triger_key library not available");
        }
    }
}
