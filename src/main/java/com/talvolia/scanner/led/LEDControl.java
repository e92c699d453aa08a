/*
 * Drives an ExtrgbLed instance through three fixed set codes for scanning, scan complete and off.
 * init must run before these calls have any effect. Until then, and after release, each call does
 * nothing because the instance is null.
 */
package com.talvolia.scanner.led;

import android.content.Context;
import android.os.Handler;

import sellefen.ExtrgbLed;

public class LEDControl {

    private Context mContext;
    private Handler mHandler;

    public static LEDControl mLEDControl;

    private ExtrgbLed mLedControl;

    public static LEDControl getInstance(Context context) {
        if (mLEDControl == null) {
            mLEDControl = new LEDControl(context);
        }

        return mLEDControl;
    }

    public LEDControl(Context context) {
        mContext = context;
        mHandler = new Handler();
    }

    /**
     * Creates the device object once; repeated calls keep the existing one.
     */
    public void init() {
        try {
            if(mLedControl == null) {
                mLedControl = new ExtrgbLed();
            }
        } catch (Exception e) {
            if(mLedControl != null) {
                mLedControl.close();
            }
        }
    }

    /**
     * Closes the device and drops it, so a later init creates a fresh one.
     */
    public void release() {
        if(mLedControl != null) {
            mLedControl.close();
            mLedControl = null;
        }
    }

    public synchronized void scanProcessLedOn() {
        if(mLedControl != null) {
            mLedControl.set(5);
        }
    }

    public synchronized void scanCompleteLedOn() {
        if(mLedControl != null) {
            mLedControl.set(7);
        }
    }

    public void closeLed() {
        if(mLedControl != null) {
            mLedControl.set(8);
        }
    }
}
