/*
 * Routes scan results, version reports, setting results and decoder capability reports to
 * registered listeners through one Android Handler. Each public producer method puts its payload
 * in a Message, has AsyncResult.forMessage attach a SUCCESSED status, and sends it. handleMessage
 * then picks a private method by msg.what; that method unwraps the AsyncResult and calls
 * dispatchServerResponse with a SCAN_STATE tag as the event. Listeners therefore run on the
 * Handler's Looper thread, not on the producer's thread. The listener list is the only state
 * shared between threads, and the instance lock guards it.
 */
package com.talvolia.scanner.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.talvolia.component.android.os.AsyncResult;
import com.talvolia.component.client.ReqeustStatus;

import java.util.ArrayList;
import java.util.List;

public class BCScannerDispatcher implements BaseDispatcher {

    /**
     * Tags passed as the event argument, one per message kind, so a listener tells the four
     * reports apart by comparing event with these values.
     */
    public static enum SCAN_STATE {
        SCAN_RESULT_STATE, // 扫描结果
        REPORT_REVERSION_STATE, // 上报版本
        SETTING_STATE, // 用户设置
        CAPABLITES_STATE; // 码制设置能力
    }

    private static BCScannerDispatcher sInstance;
    /**
     * The class lock keeps two first callers from building two instances. The first caller's
     * thread also fixes the Looper that mHandler's no-argument constructor binds to, so that
     * thread must have a Looper.
     */
    public static synchronized BCScannerDispatcher getInstance() {
        if(sInstance == null) {
            sInstance = new BCScannerDispatcher();
        }
        return sInstance;
    }

    /**
     * Registration order is kept and equals-duplicates are rejected, so a listener gets each event
     * once.
     */
    private List<IServerResponseListener> mListeners = new ArrayList<IServerResponseListener>();
    public void registerServerResponseListener(IServerResponseListener listener) {
        if(listener == null) {
            return;
        }

        synchronized(this) {
            if(!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterServerResponseListener(IServerResponseListener listener) {
        if(listener == null) {
            return;
        }

        synchronized(this) {
            mListeners.remove(listener);
        }
    }

    /**
     * The list is copied under the lock and the listeners are called outside it, so a callback may
     * register or unregister listeners without a ConcurrentModificationException. The method
     * returns true whatever the listeners do, and an exception from one listener stops the later
     * ones.
     */
    public boolean dispatchServerResponse(ReqeustStatus status, Object event, Object obj) {
        List<IServerResponseListener> listeners;
        synchronized(this) {
            listeners = new ArrayList<IServerResponseListener>(mListeners);
        }
        for(IServerResponseListener listener : listeners) {
            listener.handlerServerResponse(status, event, obj);
        }

        return true;
    }

    /**
     * Each msg.what code pairs one producer method with one private handler, so a new report kind
     * needs a code, a case and a SCAN_STATE value.
     */
    private static final int REPORT_READCODE_HANDLER = 0;
    private static final int REPORT_VERSION_HANDLER = 1;
    private static final int REPORT_SETTING_HANDLER = 2;
    private static final int REPORT_CAPABLITES_HANDLER = 3;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPORT_READCODE_HANDLER:
                    dispatchServerScannerReadCode(msg.obj);
                    break;

                case REPORT_VERSION_HANDLER:
                    dispatchServerReportVersion(msg.obj);
                    break;

                case REPORT_SETTING_HANDLER:
                    dispatchServerReportUserSettingResult(msg.obj);
                    break;

                case REPORT_CAPABLITES_HANDLER:
                    dispatchServerReportDecoderCapablitesResult(msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    public void dispatchServerMessageHandler(String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = REPORT_READCODE_HANDLER;

        // handleMessage casts msg.obj to AsyncResult and reads userObj as the payload, so this
        // wrapping must follow setting obj and precede sending.
        AsyncResult.forMessage(msg, ReqeustStatus.SUCCESSED, null, null);
        msg.setTarget(mHandler);
        mHandler.sendMessage(msg);
    }

    public void dispatchServerMessageHandler(byte[] message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = REPORT_READCODE_HANDLER;

        AsyncResult.forMessage(msg, ReqeustStatus.SUCCESSED, null, null);
        msg.setTarget(mHandler);
        mHandler.sendMessage(msg);
    }

    /**
     * A null payload turns the status into FAILED; otherwise the attached status and the payload
     * pass through unchanged.
     */
    private boolean dispatchServerScannerReadCode(Object obj) {
        AsyncResult ret = (AsyncResult)obj;
        ReqeustStatus status = (ReqeustStatus)ret.status;
        Object object = ret.userObj;

        return dispatchServerResponse(object != null ? status : ReqeustStatus.FAILED, SCAN_STATE.SCAN_RESULT_STATE, object);
    }

    public void dispatchServerReportVersionHandler(String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = REPORT_VERSION_HANDLER;

        AsyncResult.forMessage(msg, ReqeustStatus.SUCCESSED, null, null);
        msg.setTarget(mHandler);
        mHandler.sendMessage(msg);
    }

    private boolean dispatchServerReportVersion(Object obj) {
        AsyncResult ret = (AsyncResult)obj;
        ReqeustStatus status = (ReqeustStatus)ret.status;
        Object object = ret.userObj;

        return dispatchServerResponse(object != null ? status : ReqeustStatus.FAILED, SCAN_STATE.REPORT_REVERSION_STATE, object);
    }

    /**
     * The boolean is autoboxed, so the payload is never null. A false result therefore reaches
     * listeners as SUCCESSED with obj FALSE, and listeners must read obj to see the outcome.
     */
    public void dispatchServerUserSettingResultHandler(boolean result) {
        Message msg = new Message();
        msg.obj = result;
        msg.what = REPORT_SETTING_HANDLER;

        AsyncResult.forMessage(msg, ReqeustStatus.SUCCESSED, null, null);
        msg.setTarget(mHandler);
        mHandler.sendMessage(msg);
    }

    private boolean dispatchServerReportUserSettingResult(Object obj) {
        AsyncResult ret = (AsyncResult)obj;
        ReqeustStatus status = (ReqeustStatus)ret.status;
        Object object = ret.userObj;

        return dispatchServerResponse(object != null ? status : ReqeustStatus.FAILED, SCAN_STATE.SETTING_STATE, object);
    }

    public void dispatchServerDecoderCapablitesHandler(String message) {
        Message msg = new Message();
        msg.obj = message;
        msg.what = REPORT_CAPABLITES_HANDLER;

        AsyncResult.forMessage(msg, ReqeustStatus.SUCCESSED, null, null);
        msg.setTarget(mHandler);
        mHandler.sendMessage(msg);
    }

    private boolean dispatchServerReportDecoderCapablitesResult(Object obj) {
        AsyncResult ret = (AsyncResult)obj;
        ReqeustStatus status = (ReqeustStatus)ret.status;
        Object object = ret.userObj;

        return dispatchServerResponse(object != null ? status : ReqeustStatus.FAILED, SCAN_STATE.CAPABLITES_STATE, object);
    }
}
