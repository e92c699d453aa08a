/*
 * Loads cashier shifts page by page into two lists, one for regular shift queries and one for the
 * super cashier view, and hands the grown list to the view after each page. Each list has its own
 * page counter starting at 1, advanced after a response that leaves the list non-empty, with a
 * fixed page size of 10. When the counter passes the server's total page count, or nothing has
 * been loaded, the view is told to stop refreshing that list. A null request shows the cached list
 * again without a service call.
 */
package com.bririno.cashier.presenter.shift;

import android.support.annotation.NonNull;

import com.bririno.cashier.services.shift.AuthenticationShiftRequest;
import com.bririno.cashier.services.shift.response.CashierShiftDetailsPaginatedResponse;
import com.bririno.cashier.services.shift.response.ShiftDetailsDTO;
import com.bririno.janus.model.ErrorCode;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.User;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.ServicesFactory;
import com.faac.jms.R;

import java.util.ArrayList;
import java.util.List;

public class ShiftListPresenter implements ShiftListContract.Presenter {
    /**
     * Next page to request for regular shifts; starts at 1 and rises by one per page that leaves
     * the list non-empty.
     */
    private int shiftPage = 1;
    private int supercashierShiftPage = 1;
    private final int size = 10;
    private List<ShiftDetailsDTO> shifts = new ArrayList<ShiftDetailsDTO>();
    private List<ShiftDetailsDTO> supercashierShifts = new ArrayList<ShiftDetailsDTO>();
    private final ShiftListContract.View view;

    public ShiftListPresenter(ShiftListContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        view.setSuperCashier(User.getInstance().isSuperCashier);
    }

    @Override
    public void setShifts(@NonNull AuthenticationShiftRequest req) {
        if (req == null) {
            view.loadShifts(shifts);
        } else {
            (new ServicesFactory()).getCashierShiftService().getAll(req, shiftPage, size, new JMSCallback<CashierShiftDetailsPaginatedResponse>() {
                @Override
                public void onResponse(CashierShiftDetailsPaginatedResponse response) {
                    // When nothing is cached, the response list itself becomes the cache, so later
                    // pages are appended into that list object.
                    if (shifts.isEmpty()) {
                        shifts = response.page.items;
                    } else {
                        shifts.addAll(response.page.items);
                    }
                    view.loadShifts(shifts);
                    if (!shifts.isEmpty())
                        shiftPage++;
                    // With totalPages 3, the counter reaches 4 after the third page, 4 > 3, and
                    // refresh is disabled; an empty list also disables it. False marks the regular
                    // list, true the super cashier list.
                    if (shiftPage > response.page.totalPages.intValue() || shifts.isEmpty())
                        view.disableRefresh(false);
                }

                @Override
                public void onErrorResponse(ErrorDetails errorDetails) {
                    // The empty state appears only when nothing was loaded before; a failure after
                    // earlier pages keeps them and only reports the message.
                    if (shifts.isEmpty())
                        view.showNoItems();
                    int message = R.string.generic_message_error_connection;
                    if (errorDetails != null && errorDetails.code != null && (ErrorCode.ERROR_SHIFT_WRONG_PASSWORD == errorDetails.code || ErrorCode.ERROR_SHIFT_USER_NOT_FOUND == errorDetails.code))
                        message = R.string.shift_validation_error;
                    view.showErrorCode(message);
                }
            });
        }
    }

    @Override
    public void setSupercashierShifts(@NonNull AuthenticationShiftRequest req) {
        if (req == null) {
            view.loadSupercashierShifts(supercashierShifts);
        } else {
            (new ServicesFactory()).getCashierShiftService().getAllSuper(req.username, req.password, supercashierShiftPage, size, new JMSCallback<CashierShiftDetailsPaginatedResponse>() {
                @Override
                public void onResponse(CashierShiftDetailsPaginatedResponse response) {
                    if (supercashierShifts.isEmpty()) {
                        supercashierShifts = response.page.items;
                    } else {
                        supercashierShifts.addAll(response.page.items);
                    }
                    view.loadSupercashierShifts(supercashierShifts);
                    if (!supercashierShifts.isEmpty())
                        supercashierShiftPage++;
                    if (supercashierShiftPage > response.page.totalPages.intValue() || supercashierShifts.isEmpty())
                        view.disableRefresh(true);
                }

                @Override
                public void onErrorResponse(ErrorDetails errorDetails) {
                    if (supercashierShifts.isEmpty())
                        view.showNoItems();
                    int message = R.string.generic_message_error_connection;
                    if (errorDetails != null && errorDetails.code != null && (ErrorCode.ERROR_SHIFT_WRONG_PASSWORD == errorDetails.code || ErrorCode.ERROR_SHIFT_USER_NOT_FOUND == errorDetails.code))
                        message = R.string.shift_validation_error;
                    view.showErrorCode(message);
                }
            });
        }
    }
}
