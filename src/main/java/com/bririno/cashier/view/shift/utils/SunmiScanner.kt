/*
 * Connects to the scanner service in the com.sunmi.scanner package. bindScannerService registers a
 * broadcast receiver for decoded data and binds to the service, and the binder becomes
 * scanInterface once connected. Each broadcast calls launchScanner(true) and then passes the
 * "data" extra to the listener. unBindScanner must follow a bind, because it unregisters that
 * receiver and unbinds that connection. Before the connection arrives and after unbinding,
 * scanInterface is null and launchScanner does nothing.
 */
package com.bririno.cashier.view.shift.utils

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.support.v4.app.FragmentActivity
import com.sunmi.scanner.IScanInterface

class SunmiScanner(listener: (String) -> Unit) {
    private var scanInterface: IScanInterface? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            launchScanner(true)
            listener(intent.getStringExtra(DATA))
        }
    }

    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            scanInterface = IScanInterface.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            scanInterface = null
        }
    }

    /**
     * true calls stop() and false calls scan(); a RemoteException is only printed.
     */
    fun launchScanner(enable: Boolean) {
        try {
            if (enable)
                scanInterface?.stop()
            else
                scanInterface?.scan()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    fun bindScannerService(activity: FragmentActivity) {
        val filter = IntentFilter()
        filter.addAction(ACTION_DATA_CODE_RECEIVED)
        // Registration and binding both use the application context, which unBindScanner also
        // uses, so the calls pair up on the same context.
        activity.applicationContext.registerReceiver(receiver, filter)

        val intent = Intent()
        intent.setPackage(SUNMI_PACKAGE)
        intent.action = SUNMI_ACTION
        activity.applicationContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)
    }

    fun unBindScanner(activity: FragmentActivity) {
        activity.applicationContext.unregisterReceiver(receiver)
        activity.applicationContext.unbindService(conn)
        scanInterface = null
    }

    companion object {
        private const val SUNMI_PACKAGE = "com.sunmi.scanner"
        private const val SUNMI_ACTION = "com.sunmi.scanner.IScanInterface"
        private const val ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"
        private const val DATA = "data"
    }
}
