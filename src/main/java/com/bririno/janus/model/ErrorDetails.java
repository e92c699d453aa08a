/*
 * Holds one error from a JSON error payload and turns its code into text for the user.
 * getMessageFromCode() maps the ErrorCode to an Android string resource id through a switch,
 * falling back to a generic message when the code is null or has no case. The Context overload
 * passes that id to LocalizationManager.getLocalizedValue to get a String. The message field keeps
 * whatever text arrived with the error, and neither method reads it.
 */
package com.bririno.janus.model;

import android.content.Context;

import com.bririno.janus.LocalizationManager;
import com.faac.jms.R;

public class ErrorDetails {
    public ErrorCode code;
    public String message;
    public ErrorType type;

    /**
     * Combines the two steps: the no-argument overload picks the resource id, and
     * LocalizationManager.getLocalizedValue turns it into text for the given Context.
     */
    public String getMessageFromCode(Context context) {
        return LocalizationManager.getLocalizedValue(context, this.getMessageFromCode());
    }

    public int getMessageFromCode() {
        // A null code, for example when the field is absent from the JSON, gives the generic
        // message instead of letting the switch on an enum throw NullPointerException.
        if (code == null) return R.string.generic_message_some_err;
        switch (code) {
            // FORCE_LOGIN shows the generic login error rather than a text of its own.
            case FORCE_LOGIN:                       return R.string.login_error_generic;
            case ERROR_CONNECTOR:                   return R.string.cashier_error_connector;
            case ERROR_GENERIC:                     return R.string.generic_message_some_err;
            case ERROR_LICENSE_MOBILE:              return R.string.error_license;
            case ERROR_IDENTITY_PROVIDER:           return R.string.login_fail_identityprovider;
            case ERROR_SESSION_EXPIRED:             return R.string.generic_message_session_expired;
            case ERROR_INVALID_CREDENTIALS:         return R.string.login_warning_invalid_credentials;
            case ERROR_NOT_UPDATABLE:               return R.string.updatable_error;
            case ERROR_OPERATION_NOT_SUPPORTED:     return R.string.error_operation_not_supported;
            case ERROR_DEVICE_NOT_CONFIGURED:       return R.string.error_device_not_configured;
            case ERROR_SHIFT_CLOSED:                return R.string.shift_closed;
            case ERROR_BLACK_LIST_TICKET:           return R.string.payment_blacklisted;
            case ERROR_MS_VALID:                    return R.string.error_ms_valid;
            case ERROR_PAYMENT_GENERIC:             return R.string.error_payment_generic;
            case ERROR_TRANSACTION_NOT_FOUND:       return R.string.error_transaction_not_found;
            case ERROR_USER_NOT_ALLOWED:            return R.string.error_user_not_allowed;
            case ERROR_WRONG_SITE_CODE_TICKET:      return R.string.payment_wrong_site_code;
            case ERROR_WRONG_CODE_TICKET:           return R.string.payment_wrong_code_ticket;
            case ERROR_ALREADY_EXITED_TICKET:       return R.string.payment_already_exited_ticket;
            case ERROR_ALREADY_PAID_TICKET:         return R.string.payment_already_paid_ticket;
            case ERROR_INVALID_VOUCHER_CODE:        return R.string.error_invalid_voucher_code;
            case ERROR_ALREADY_USED_VOUCHER:        return R.string.payment_voucher_added;
            case ERROR_INVALID_USED_VOUCHER:        return R.string.error_invalid_used_voucher;
            case ERROR_WRONG_SITE_CODE:             return R.string.journal_vresult_wrong_site_code;
            case ERROR_SHOP_NOT_FOUND:              return R.string.error_shop_not_found;
            case ERROR_WEEKLY_DISTRIBUTION_NOT_FOUND:
                                                    return R.string.error_weekly_distribution_not_found;
            case ERROR_SHOP_NOT_ENABLED:            return R.string.error_shop_not_enabled;
            case ERROR_PAYMENT_CONNECTION_ERROR:    return R.string.error_payment_connection;
            case ERROR_PAYMENT_CONNECTION_TIMEOUT:  return R.string.error_payment_connection_timeout;
            case ERROR_SHIFT_WRONG_PASSWORD:        return R.string.error_shift_wrong_password;
            case ERROR_SHIFT_USER_NOT_CASHIER:      return R.string.error_shift_user_not_cashier;
            // User-not-found and shift-not-found return the same resource, as do
            // ERROR_SHIFT_OPENED and ERROR_SHIFT_OPENED_SAME_DEVICE below.
            case ERROR_SHIFT_USER_NOT_FOUND:        return R.string.shift_not_found;
            case ERROR_INVALID_DATA:                return R.string.error_invalid_data;
            case ERROR_SHIFT_NOT_FOUND:             return R.string.shift_not_found;
            case ERROR_SHIFT_MISMATCH:              return R.string.shift_mismatch;
            case ERROR_SHIFT_OPENED:                return R.string.shift_opened;
            case ERROR_SHIFT_OPENED_SAME_DEVICE:    return R.string.shift_opened;
            case ERROR_TRANSIENT_NOT_FOUND:         return R.string.error_transient_not_found;
        }
        // Reached when the switch has no case for the code.
        // ERROR_CASHIER_PAYMENT_NOT_LAST_OPERATION is the one ErrorCode constant without a case
        // here, so it yields the generic message, and any newly added constant also lands here
        // until a case is written.
        return R.string.generic_message_some_err;
    }
}
