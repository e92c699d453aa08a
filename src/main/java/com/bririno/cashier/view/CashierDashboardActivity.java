/*
 * Single-container host for the cashier screens, swapping fragments into R.id.content. onCreate
 * sets the layout, registers a session-expiry receiver and the app-restrictions receiver, and
 * starts a ParkingPresenter. The presenter answers with onSuccess, which picks the first screen
 * from the intent extras, or with onError, which shows a generic error dialog. Back presses, key
 * events and barcode scan results are all routed to the BaseFragment currently in the container.
 * The scanner service and its listener are tied to onResume and onPause, and the receivers are
 * removed in onDestroy.
 */
package com.bririno.cashier.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bririno.cashier.presenter.BaseParkingContract;
import com.bririno.cashier.presenter.ParkingPresenter;
import com.bririno.cashier.presenter.shift.ShiftPresenterKt;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.cashier.view.configuration.ConfigurationFragment;
import com.bririno.cashier.view.configuration.UpdateDeviceFragment;
import com.bririno.cashier.view.payment.PaymentFragment;
import com.bririno.cashier.view.printer.SearchPrinterFragment;
import com.bririno.cashier.view.shift.ShiftFragment;
import com.bririno.cashier.view.shift.ShiftListFragment;
import com.bririno.cashier.view.shift.service.BCScannerClientService;
import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.bririno.janus.asynctask.AsyncTaskUtils;
import com.bririno.janus.dialog.ManageDialog;
import com.bririno.janus.login.AppRestrictionsHandler;
import com.bririno.janus.model.User;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.talvolia.component.client.ReqeustStatus;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;
import com.talvolia.scanner.dispatcher.IServerResponseListener;

import java.io.Serializable;

public class CashierDashboardActivity extends FragmentActivity implements BaseParkingContract.View, IServerResponseListener {
    private BaseParkingContract.Presenter presenter;
    private BroadcastReceiver broadcastReceiverAppRestrictionsChanged;

    /**
     * Finishes the activity when a broadcast matching the filter registered in onCreate carries a
     * non-empty session-expired extra; a missing or empty extra is ignored.
     */
    private BroadcastReceiver serviceErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String errorMessage = intent.getStringExtra("com.bririno.menuactivity.broadcastReceiver.sessionExpired");
            if (!TextUtils.isEmpty(errorMessage)) {
                finish();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered here and unregistered in onDestroy, so they stay active
        // for the activity's whole lifetime.
        broadcastReceiverAppRestrictionsChanged = AppRestrictionsHandler.INSTANCE.registerForConfigurationChanges(this);
        IntentFilter serviceErrorFilter = new IntentFilter("com.bririno.menuactivity.broadcastReciver.serviceErrorReceiver");
        registerReceiver(serviceErrorReceiver, serviceErrorFilter);
        setContentView(R.layout.cashier_dashboard_activity);
        // The presenter reports back through onSuccess, which opens the first screen, or through
        // onError.
        presenter = new ParkingPresenter(this);
        presenter.start();
        // Must come after setContentView, because setStatusBar looks up the title and back views
        // in this layout.
        setStatusBar(LocalizationManager.getLocalizedValue(this, R.string.generic_dashboard));
    }

    /**
     * Picks the first screen from the intent's "fragment" extra, which must be the exact name of a
     * FragmentType constant; an unknown name makes valueOf throw IllegalArgumentException. Without
     * the extra, CASHIER_CONFIGURATION is used, and the default branch handles it.
     */
    private void openFragment() {
        FragmentType fragment = FragmentType.CASHIER_CONFIGURATION;
        if (getIntent().hasExtra("fragment")) {
            fragment = FragmentType.valueOf(getIntent().getStringExtra("fragment"));
        }
        switch (fragment) {
            case CASHIER_SHIFT: {
                // The "info" extra is parsed from JSON into a ShiftDetailsDTO and stored as the
                // fragment's argument. This is the only screen pushed as non-root, so it is the
                // only one that gets a back-stack entry.
                pushFragment(getShiftFragment(), new Gson().fromJson(getIntent().getStringExtra("info"), ShiftDetailsDTO.class));
                break;
            }
            case CASHIER_ADD_DEVICE:{
                openAddNewDevice();
                break;
            }case CASHIER_SHIFT_LIST:{
                pushFragment(new ShiftListFragment(), true, false);
                break;
            }
            case CASHIER_PRINTER: {
                pushFragment(new SearchPrinterFragment(), true, false);
                break;
            }
            default: {
                // A super cashier gets the configuration screen. Others edit this device, passed
                // under "deviceID", or register it when it has no id yet.
                if(User.getInstance().isSuperCashier){
                    pushFragment(new ConfigurationFragment(), true, false);
                }else{
                    UpdateDeviceFragment fr=new UpdateDeviceFragment();
                    Long deviceId = Utils.getDeviceId(getContext());
                    if (deviceId != null) {
                        Bundle b=new Bundle();
                        b.putLong("deviceID", deviceId);
                        fr.setArguments(b);
                    }
                    pushFragment(fr, true, false);
                }


                break;
            }
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns a new instance on each call, but pushFragment still ignores it while a ShiftFragment
     * is already shown.
     */
    public Fragment getShiftFragment() {
        return new ShiftFragment();
    }

    /**
     * Each call also rebinds the back button to onBackPressed, which replaces any listener a
     * fragment set through setGoBackClickListener.
     */
    public void setStatusBar(String title) {
        ((TextView) findViewById(R.id.dashboard_title)).setText(title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * The data goes into a fresh Bundle through putSerializableByClass, and that Bundle replaces
     * any arguments the fragment already had.
     */
    public void pushFragment(Fragment fragment, Serializable data) {
        Bundle args = new Bundle();
        ShiftPresenterKt.putSerializableByClass(args,data);
        fragment.setArguments(args);
        pushFragment(fragment, false, false);
    }

    public void pushFragment(Fragment fragment) {
        pushFragment(fragment, false, false);
    }

    public void addFragmentAndRemove(Fragment fragment) {
        pushFragment(fragment, false, true);
    }

    /**
     * With remove, the current fragment is taken off first. Otherwise pushing the class already
     * shown is ignored, new arguments included. Root screens get no back-stack entry.
     */
    public void pushFragment(Fragment fragment, boolean isRoot, boolean remove) {
        if (remove) {
            removeFragment();
        }
        Fragment prevFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // The class check is skipped when remove is true, because removeFragment only commits its
        // transaction. The removal has not run yet, so findFragmentById may still return the old
        // fragment. Example: pushing a ShiftFragment while one is shown does nothing, but
        // addFragmentAndRemove with a ShiftFragment replaces it.
        if (!remove && prevFragment!=null && prevFragment.getClass() == fragment.getClass()) {
            return;
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The tag is the simple class name, so a fragment can be found by its class name.
        transaction.replace(R.id.content, fragment, fragment.getClass().getSimpleName());
        if (!isRoot) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets a push that arrives after the state is saved, such as a
        // late presenter callback, go through without an IllegalStateException. The cost is that
        // the change may not be restored later.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Expects a BaseFragment in the content container. The remove is committed and the back stack
     * popped, both asynchronously, so the previous entry becomes visible afterwards.
     */
    public void removeFragment() {
        BaseFragment current = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.remove(current);
        transaction.commit();
        supportFragmentManager.popBackStack();
    }

    public BaseParkingContract.Presenter getPresenter() {
        return this.presenter;
    }

    public void setPresenter(BaseParkingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader(boolean show) {
        if (show) {
            AsyncTaskUtils.showLoading(findViewById(R.id.loading));
        } else {
            AsyncTaskUtils.hideLoading(findViewById(R.id.loading));
        }
    }

    @Override
    public void openAddNewDevice() {
        pushFragment(new UpdateDeviceFragment(), true, false);
    }

    @Override
    public void onSuccess() {
        openFragment();
    }

    @Override
    public void onError() {
        // No dialog is opened for a finishing activity, since a dialog needs a live window to
        // attach to.
        if (!isFinishing())
            ManageDialog.openGenericErrorDialog(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner service and the response listener run only between onResume and onPause, so
        // scan results arrive only while this screen is in the foreground.
        Intent intent = new Intent(this, BCScannerClientService.class);
        startService(intent);
        BCScannerDispatcher.getInstance().registerServerResponseListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopService(new Intent(this, BCScannerClientService.class));
        BCScannerDispatcher.getInstance().unregisterServerResponseListener(this);

    }

    @Override
    protected void onDestroy() {
        // Releases both receivers registered in onCreate before the superclass tears the activity
        // down.
        unregisterReceiver(serviceErrorReceiver);
        unregisterReceiver(broadcastReceiverAppRestrictionsChanged);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Every fragment in the content container is cast to BaseFragment here and in the key
        // handlers. Only a fragment that set canGoBack gets goBack; otherwise the default back
        // handling pops the back stack or finishes.
        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment.canGoBack()) {
            fragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);

        // ShiftFragment gets key-down here for the keys swallowed below; the others reach it
        // through onKeyDown.
        if(fragment instanceof  ShiftFragment && event.getAction() == KeyEvent.ACTION_DOWN && !isDispatchedKey(keyCode)){
            fragment.onKeyDown(keyCode,event);
        }

        // The && short-circuits, so keys outside the list never reach super and are reported as
        // unhandled; their key-up events are dropped as well.
        return (isDispatchedKey(keyCode) && super.dispatchKeyEvent(event));

    }

    // Only these keys are dispatched further; 290 and 291 are device-specific key codes
    private boolean isDispatchedKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == 290 ||
                keyCode == 291 || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reached only for keys passed on by dispatchKeyEvent. The current fragment handles the
        // key first, and the activity's default runs only if the fragment returns false.
        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        return (fragment != null && fragment.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);

        if(fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handlerServerResponse(ReqeustStatus status, Object what, Object object) {
        // The state is compared by identity with the scan-result state, and other states are
        // ignored. The payload goes only to a ShiftFragment or a PaymentFragment, and is dropped
        // when any other screen is shown.
        if (what == BCScannerDispatcher.SCAN_STATE.SCAN_RESULT_STATE) {
            BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment instanceof ShiftFragment) {
                ((ShiftFragment)fragment).manageScan(object);
            } else if (fragment instanceof PaymentFragment) {
                ((PaymentFragment)fragment).manageScan(object);
            }
        }
    }

    @Override
    public @NonNull Context getContext() {
        // Returns the activity itself, which openFragment passes to Utils.getDeviceId.
        return this;
    }


    /**
     * The constant names are the values accepted in the "fragment" intent extra read by
     * openFragment.
     */
    public enum FragmentType {
        CASHIER_CONFIGURATION,
        CASHIER_SHIFT,
        CASHIER_ADD_DEVICE,
        CASHIER_SHIFT_LIST,
        CASHIER_PRINTER,
    }
}
