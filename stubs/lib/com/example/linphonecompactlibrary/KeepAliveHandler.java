/* Stand-in for the linphone compact wrapper library: a plain stand-in that only lets the app's code
 * run. The keep-alive alarm's receiver; the stand-in engine has no connection to keep alive. */
package com.example.linphonecompactlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepAliveHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
