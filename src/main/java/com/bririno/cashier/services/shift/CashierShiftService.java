/*
 * Client for the cashier shift lifecycle: fetching, opening, suspending, resuming, closing and
 * force-closing a shift, and listing shifts page by page. Every method follows one pattern: it
 * gets a CashierShiftEndPoints proxy from the inherited getService, wraps the single endpoint call
 * in an anonymous JMSRequest whose execute returns the Retrofit Call, and invokes send. Results
 * reach the caller only through the JMSCallback given to the JMSRequest constructor; the methods
 * themselves return nothing. Closing operations answer with CashierShiftCloseDetailsResponse,
 * listings with CashierShiftDetailsPaginatedResponse, and the rest with CashierShiftResponse.
 */
package com.bririno.cashier.services.shift;

import com.bririno.cashier.services.shift.endpoints.CashierShiftEndPoints;
import com.bririno.cashier.services.shift.response.CashierShiftCloseDetailsResponse;
import com.bririno.cashier.services.shift.response.CashierShiftDetailsPaginatedResponse;
import com.bririno.cashier.services.shift.response.CashierShiftResponse;
import com.bririno.janus.services.JMSCallback;
import com.bririno.janus.services.JMSRequest;
import com.bririno.janus.services.JMSService;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;

/**
 * Each override maps one-to-one onto the CashierShiftEndPoints method of the same name, passing
 * its arguments through; getAllSuper is the only one that assembles its own request object.
 */
public class CashierShiftService extends JMSService<CashierShiftEndPoints> implements CashierShiftServiceDao {

    @Override
    public void getShift(@NotNull AuthenticationShiftRequest cashierCredentials, @NotNull final JMSCallback<CashierShiftResponse> callback) {
        // The proxy is fetched on every call rather than stored in a field, so this class keeps no
        // state between requests.
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        // The endpoint call is built inside execute, not here, so the Retrofit Call exists only
        // once JMSRequest invokes execute; cashierCredentials and shiftEndPoint are captured by
        // the anonymous class and must stay effectively final.
        new JMSRequest<CashierShiftResponse>(callback) {
            @Override
            public Call execute() {
                return shiftEndPoint.getShift(cashierCredentials);
            }
        }.send();
    }

    @Override
    public void open(@NotNull AuthenticationShiftRequest cashierCredentials, @NotNull final JMSCallback<CashierShiftResponse> callback) {
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        new JMSRequest<CashierShiftResponse>(callback) {
            @Override
            public Call execute() {
                return shiftEndPoint.open(cashierCredentials);
            }
        }.send();
    }

    @Override
    public void suspend(@NotNull AuthenticationShiftRequest cashierCredentials, @NotNull final JMSCallback<CashierShiftResponse> callback) {
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        new JMSRequest<CashierShiftResponse>(callback) {
            @Override
            public Call execute() {
                return shiftEndPoint.suspend(cashierCredentials);
            }
        }.send();
    }

    @Override
    public void resume(@NotNull AuthenticationShiftRequest cashierCredentials, @NotNull final JMSCallback<CashierShiftResponse> callback) {
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        new JMSRequest<CashierShiftResponse>(callback) {
            @Override
            public Call execute() {
                return shiftEndPoint.resume(cashierCredentials);
            }
        }.send();
    }

    /**
     * Same flow as open and suspend, but the callback type is CashierShiftCloseDetailsResponse,
     * whose payload wraps the closed shift's ShiftDetailsDTO.
     */
    @Override
    public void close(@NotNull AuthenticationShiftRequest cashierCredentials, @NotNull final JMSCallback<CashierShiftCloseDetailsResponse> callback) {
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        new JMSRequest<CashierShiftCloseDetailsResponse>(callback) {
            @Override
            public Call execute() {
                return shiftEndPoint.close(cashierCredentials);
            }
        }.send();
    }

    /**
     * Shares close's response type; only the endpoint method differs.
     */
    @Override
    public void forceClose(@NotNull AuthenticationShiftRequest cashierCredentials, @NotNull final JMSCallback<CashierShiftCloseDetailsResponse> callback) {
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        new JMSRequest<CashierShiftCloseDetailsResponse>(callback) {
            @Override
            public Call execute() {
                return shiftEndPoint.forceClose(cashierCredentials);
            }
        }.send();
    }

    /**
     * page and size are forwarded unchanged, and no range check is made here.
     */
    @Override
    public void getAll(@NotNull AuthenticationShiftRequest cashierCredentials, @NotNull int page, @NotNull int size, @NotNull final JMSCallback<CashierShiftDetailsPaginatedResponse> callback) {
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        new JMSRequest<CashierShiftDetailsPaginatedResponse>(callback) {
            @Override
            public Call execute() {
                return shiftEndPoint.getAll(cashierCredentials, page, size);
            }
        }.send();
    }

    /**
     * Unlike getAll, this takes a raw username and password instead of a prepared request.
     */
    @Override
    public void getAllSuper(@NotNull String username, @NotNull String pswd, @NotNull int page, @NotNull int size, @NotNull final JMSCallback<CashierShiftDetailsPaginatedResponse> callback) {
        final CashierShiftEndPoints shiftEndPoint = getService(true, CashierShiftEndPoints.class);
        new JMSRequest<CashierShiftDetailsPaginatedResponse>(callback) {
            @Override
            public Call execute() {
                // The request is created inside execute, and only username and password are set,
                // so deviceId and shiftId stay null.
                AuthenticationShiftRequest request = new AuthenticationShiftRequest();
                request.username = username;
                request.password = pswd;
                return shiftEndPoint.getAllSuper(request, page, size);
            }
        }.send();
    }
}
