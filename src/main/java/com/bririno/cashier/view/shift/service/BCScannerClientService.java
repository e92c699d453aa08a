/*
 * Starts the barcode scanner hardware when this Android service is created and releases it when
 * the service is destroyed. On devices where Utils.haveScanner() is false, every lifecycle step
 * does nothing. onCreate powers on the trigger key, then initialises and opens the singleton
 * scanner client on the serial path and baud rate from Constants, initialises the LEDs, and
 * broadcasts "SCAN_RECEIVER". Other code calls isOpenService to ask whether the client can send.
 * onStartCommand returns START_STICKY, so the system recreates the service after killing it.
 */
package com.bririno.cashier.view.shift.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jalleria.TrigerKey;

import com.bririno.janus.Utils;
import com.talvolia.scanner.client.BCScannerClient;
import com.talvolia.scanner.led.LEDControl;
import com.talvolia.scanner.util.Constants;

import timber.log.Timber;

public class BCScannerClientService extends Service {

    private Context mContext;

    public BCScannerClientService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so that onDestroy reaches the same LEDControl instance that was initialised here.
        mContext = this;

        if(!Utils.haveScanner()) {
            return;
        }
        //recibe todos los eventos del scaner
        TrigerKey.getInstance().poweron();
        BCScannerClient client = BCScannerClient.getInstance();
        client.init(this, Constants.SCANNER_SERIAL_PATH, Constants.SCANNER_SERIAL_BAUDRATE, 0);
        client.openClient();
        LEDControl.getInstance(mContext).init();

        Timber.d("CREATE BCScannerService");
        // Sent only after the client is opened and the LEDs are initialised, so receivers of
        // "SCAN_RECEIVER" can use the scanner.
        sendBroadcast(new Intent("SCAN_RECEIVER"));
    }

    @Override
    public void onDestroy() {
        if(!Utils.haveScanner()) {
            return;
        }
        // The client is closed before the LEDs are released, mirroring the setup order in reverse.
        BCScannerClient.getInstance().closeClient();
        Timber.d( "DESTROY BCScannerService");
        LEDControl.getInstance(mContext).release();
        super.onDestroy();
    }

    public static boolean isOpenService() {
        Timber.d("CAN SEND: " + BCScannerClient.getInstance().canSend());
        if(!Utils.haveScanner()) {
            // Without a scanner this always reports false, whatever the client singleton says.
            return false;
        }
        return BCScannerClient.getInstance().canSend();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
