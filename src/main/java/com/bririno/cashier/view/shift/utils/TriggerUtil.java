/*
 * Turns hardware key events into scan sessions. dispatchKeyEvent looks only at F6, F8 and F9. The
 * first key-down of F6 or F9 starts a scan: it broadcasts BARCODE_START, switches on the scan LED
 * and starts the trigger key. A key-up of any of the three keys stops the scan: it stops the
 * trigger, broadcasts BARCODE_STOP and turns the LED off. Every step does nothing when
 * Utils.haveScanner() is false. The context passed in is used both for broadcasts and for
 * LEDControl.
 */
package com.bririno.cashier.view.shift.utils;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import jalleria.TrigerKey;

import com.bririno.janus.Utils;
import com.talvolia.scanner.led.LEDControl;

public class TriggerUtil {

    private Context context;

    public TriggerUtil(Context context) {
        this.context = context;
    }

    public void startTrigger() {
        if(!Utils.haveScanner()){
            return;
        }
        Intent intent = new Intent("talvolia.android.intent.action.BARCODE_START");
        context.sendBroadcast(intent);
        LEDControl.getInstance(context).scanProcessLedOn();
        TrigerKey.getInstance().startTrigerKey();
    }

    public void stopTrigger() {
        if(!Utils.haveScanner()){
            return;
        }
        TrigerKey.getInstance().stopTrigerKey();
        Intent intent = new Intent("talvolia.android.intent.action.BARCODE_STOP");
        context.sendBroadcast(intent);
        TrigerKey.getInstance().stopTrigerKey();
        LEDControl.getInstance(context).closeLed();
    }

    public void dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        if(keyCode == KeyEvent.KEYCODE_F6 || keyCode == KeyEvent.KEYCODE_F8 || keyCode == KeyEvent.KEYCODE_F9) {
            // A key-down of F8 is excluded, so F8 can only stop a scan. For example, F9 down
            // starts a scan, and F8 up or F9 up ends it.
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_F8) {
                this.checkForLongClick(event);
            } else if(event.getAction() == KeyEvent.ACTION_UP) {
                this.stopTrigger();
            }
        }
    }

    private void checkForLongClick(final KeyEvent event) {
        longPress(event);
    }

    private void longPress(final KeyEvent event) {
        // A repeat count of 0 keeps the auto-repeated key-downs that arrive while a key is held
        // from restarting the scan.
        if(event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            startTrigger();
        }
    }

}
