/*
 * Lists the error codes a JSON error payload may carry, each constant bound by @SerializedName to
 * a dotted key, so Gson turns a received key string into the constant. ErrorDetails and Error hold
 * a value of this type in their code field, and ErrorDetails.getMessageFromCode maps each constant
 * to a string resource. The constant names are what switch statements use, while only the dotted
 * keys appear in JSON. Renaming a constant leaves parsing unchanged, whereas editing a key changes
 * which JSON strings match.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum ErrorCode {
    // Generics
    @SerializedName("janus.error.forcelogin")               FORCE_LOGIN,
    /**
     * Keys are matched as whole strings, so the janus and login prefixes are part of each key, not
     * a namespace Gson interprets.
     */
    @SerializedName("janus.error.connector")                ERROR_CONNECTOR,
    @SerializedName("login.error.generic")                  ERROR_GENERIC,
    @SerializedName("login.error.license.mobiledenied")     ERROR_LICENSE_MOBILE,
    @SerializedName("login.fail.identityProvider")          ERROR_IDENTITY_PROVIDER,
    @SerializedName("login.warning.session_expired")        ERROR_SESSION_EXPIRED,
    @SerializedName("janus.error.invalidCredentials")       ERROR_INVALID_CREDENTIALS,
    @SerializedName("janus.error.notUpdatable")             ERROR_NOT_UPDATABLE,
    /**
     * This key sits under janus.force.presence rather than a login or cashier prefix; ErrorDetails
     * maps it to the operation-not-supported message.
     */
    @SerializedName("janus.force.presence.not.supported.operation")
                                                            ERROR_OPERATION_NOT_SUPPORTED,
    @SerializedName("janus.cashier.configuration.notFound") ERROR_DEVICE_NOT_CONFIGURED,
    @SerializedName("janus.error.cashier.shift.closed")     ERROR_SHIFT_CLOSED,
    /**
     * Its key uses the payment.ms prefix like the microservice group below, although it is
     * declared among the generic codes; declaration order affects ordinal() only, not Gson
     * matching.
     */
    @SerializedName("janus.error.cashier.payment.ms.BLACK_LIST_TICKET")
                                                            ERROR_BLACK_LIST_TICKET,

    // Microservice
    @SerializedName("janus.error.cashier.payment.ms.VALID")
                                                            ERROR_MS_VALID,
    /**
     * Keys in this group end with an upper-case suffix after janus.error.cashier.payment.ms., and
     * matching is case-sensitive, so the suffix must arrive exactly as written.
     */
    @SerializedName("janus.error.cashier.payment.ms.GENERIC_ERROR")
                                                            ERROR_PAYMENT_GENERIC,
    @SerializedName("janus.error.cashier.payment.ms.TRANSACTION_NOT_FOUND")
                                                            ERROR_TRANSACTION_NOT_FOUND,
    @SerializedName("janus.error.cashier.payment.ms.NOT_ALLOWED")
                                                            ERROR_USER_NOT_ALLOWED,
    @SerializedName("janus.error.cashier.payment.ms.WRONG_SITE_CODE_TICKET")
                                                            ERROR_WRONG_SITE_CODE_TICKET,
    @SerializedName("janus.error.cashier.payment.ms.WRONG_CODE_TICKET")
                                                            ERROR_WRONG_CODE_TICKET,
    @SerializedName("janus.error.cashier.payment.ms.ALREADY_EXITED_TICKET")
                                                            ERROR_ALREADY_EXITED_TICKET,
    @SerializedName("janus.error.cashier.payment.ms.ALREADY_PAID_TICKET")
                                                            ERROR_ALREADY_PAID_TICKET,
    @SerializedName("janus.error.cashier.payment.ms.INVALID_VOUCHER_CODE")
                                                            ERROR_INVALID_VOUCHER_CODE,
    @SerializedName("janus.error.cashier.payment.ms.ALREADY_USED_VOUCHER")
                                                            ERROR_ALREADY_USED_VOUCHER,
    @SerializedName("janus.error.cashier.payment.ms.INVALID_USED_VOUCHER")
                                                            ERROR_INVALID_USED_VOUCHER,
    /**
     * Its key refers to a voucher, while the ticket counterpart is ERROR_WRONG_SITE_CODE_TICKET
     * above; the two map to different message resources.
     */
    @SerializedName("janus.error.cashier.payment.ms.WRONG_SITE_CODE_VOUCHER")
                                                            ERROR_WRONG_SITE_CODE,
    @SerializedName("janus.error.cashier.payment.ms.SHOP_NOT_FOUND")
                                                            ERROR_SHOP_NOT_FOUND,
    @SerializedName("janus.error.cashier.payment.ms.WEEKLY_DISTRIBUTION_NOT_FOUND")
                                                            ERROR_WEEKLY_DISTRIBUTION_NOT_FOUND,
    @SerializedName("janus.error.cashier.payment.ms.SHOP_NOT_ENABLED")
                                                            ERROR_SHOP_NOT_ENABLED,
    /**
     * The connection-error and timeout keys map to separate constants, and ErrorDetails gives each
     * its own message resource.
     */
    @SerializedName("janus.error.cashier.payment.ms.CONNECTION_ERROR")
                                                            ERROR_PAYMENT_CONNECTION_ERROR,
    @SerializedName("janus.error.cashier.payment.ms.TIMEOUT")
                                                            ERROR_PAYMENT_CONNECTION_TIMEOUT,

    // Shift and cashier in general
    @SerializedName("janus.error.cashier.shift.wrong.password")
                                                            ERROR_SHIFT_WRONG_PASSWORD,
    /**
     * Shift codes share the janus.error.cashier.shift prefix. ERROR_SHIFT_USER_NOT_FOUND and
     * ERROR_SHIFT_NOT_FOUND have different keys, but ErrorDetails shows the same shift_not_found
     * text for both.
     */
    @SerializedName("janus.error.cashier.shift.user.notCashier")
                                                            ERROR_SHIFT_USER_NOT_CASHIER,
    @SerializedName("janus.error.cashier.shift.user.notFound")
                                                            ERROR_SHIFT_USER_NOT_FOUND,
    @SerializedName("janus.error.cashier.shift.invalidData")
                                                            ERROR_INVALID_DATA,
    @SerializedName("janus.error.cashier.shift.notFound")
                                                            ERROR_SHIFT_NOT_FOUND,
    @SerializedName("janus.error.cashier.shift.user.mismatch")
                                                            ERROR_SHIFT_MISMATCH,
    /**
     * This key and the next distinguish a shift already opened by the same user from one opened on
     * the same device, yet ErrorDetails gives both the shift_opened message.
     */
    @SerializedName("janus.error.cashier.shift.user.shiftAlreadyOpenedBySameUser")
                                                            ERROR_SHIFT_OPENED,
    @SerializedName("janus.error.cashier.shift.user.shiftAlreadyOpenedBySameDevice")
                                                            ERROR_SHIFT_OPENED_SAME_DEVICE,
    /**
     * This key has no cashier segment and sits directly under janus.error.transient.
     */
    @SerializedName("janus.error.transient.notFound")
                                                            ERROR_TRANSIENT_NOT_FOUND,
    /**
     * This is the final constant; codes appended after it keep the ordinals of all earlier
     * constants unchanged.
     */
    @SerializedName("janus.error.cashier.payment.not.last.operation")
                                                            ERROR_CASHIER_PAYMENT_NOT_LAST_OPERATION
}
