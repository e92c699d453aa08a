/*
 * Builds an LPRFilterRequest from optional filter values and sends it through the LPR service
 * obtained from ServicesFactory, reporting progress to a caller-supplied Listener. The listener's
 * showLoading runs before the request is made. In each service callback, hideLoading runs first,
 * then onActionSuccess with the response or onActionError without details. The no-argument
 * overload passes null for every filter.
 */
package com.bririno.janus.actions;

import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.bririno.janus.services.lpr.reqeuest.LPRFilterRequest;
import com.bririno.janus.services.lpr.response.LPRFilterResponse;

public class LPRAction {
    private static final String TAG = LPRAction.class.getSimpleName();

    private static final String GET_LPR = "%s/janus/api/operation/withplate/search";
    private static final String GET_LPR_FILTER = "%s/janus/api/operation/plate/filter";

    private static final String PAGE = "page";
    private static final String PAGE_SIZE = "pageSize";
    private static final String FROM_TIMESTAMP = "fromTimestamp";
    private static final String TO_TIMESTAMP = "toTimestamp";
    private static final String PLATE = "plate";
    private static final String CARD_STATUS = "cardStatus";
    private static final String PARKING_NODE = "deviceId";
    private static final String VP_ID = "virtualParkingId";
    private static final String PASS_TYPE = "cardType";
    private static final String RELIABILITY = "confidenceType";

    /**
     * Passes null for all ten filters and forwards the listener unchanged.
     */
    public void getLprFilter(final Listener actionListener) {
        getLprFilter(null, null, null, null, null, null, null, null, null, null, actionListener);
    }

    /**
     * Each argument is copied into the request as given, nulls included. Several are renamed on
     * the way: fromTimestamp becomes fromDate, parkingNodeId becomes deviceId, passType becomes
     * cardType and relibility becomes confidenceType.
     */
    public void getLprFilter(Long vpId, Long fromTimestamp, Long toTimestamp, String plate, Integer page, Integer pageSize, Long parkingNodeId, String passType, String relibility, String cardStatus, final Listener actionListener) {
        LPRFilterRequest mLPRFilterObject = new LPRFilterRequest();
        mLPRFilterObject.setPage(page);
        mLPRFilterObject.setPageSize(pageSize);
        mLPRFilterObject.setFromDate(fromTimestamp);
        mLPRFilterObject.setToDate(toTimestamp);
        mLPRFilterObject.setLicensePlate(plate);
        mLPRFilterObject.setCardStatus(cardStatus);
        mLPRFilterObject.setCardType(passType);
        mLPRFilterObject.setVirtualParkingId(vpId);
        mLPRFilterObject.setDeviceId(parkingNodeId);
        mLPRFilterObject.setConfidenceType(relibility);
        // Shown before the service call starts; both callbacks below hide it again before
        // reporting the outcome.
        actionListener.showLoading();
        new ServicesFactory().getLPRService().getFiltered(mLPRFilterObject, new JMSCallback<LPRFilterResponse>() {
            @Override
            public void onResponse(LPRFilterResponse response) {
                actionListener.hideLoading();
                actionListener.onActionSuccess(response);
            }

            @Override
            public void onErrorResponse(ErrorDetails error) {
                actionListener.hideLoading();
                // The ErrorDetails are dropped here, so the listener only learns that the call
                // failed.
                actionListener.onActionError();
            }
        });
    }

    /**
     * Callback contract for getLprFilter: showLoading once per call, then in either callback
     * hideLoading followed by one outcome method.
     */
    public interface Listener {
        void onActionSuccess(LPRFilterResponse response);

        void onActionError();

        void showLoading();

        void hideLoading();
    }

}
