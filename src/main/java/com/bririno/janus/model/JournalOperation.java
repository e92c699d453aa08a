/*
 * Holds one operation journal record and converts it into the generic Journal model. getJournal
 * copies the ids, time fields, event type and plate, then packs the four optional operation enums
 * into a JSON details string by ordinal.
 */
package com.bririno.janus.model;

import org.json.JSONObject;

import timber.log.Timber;

public class JournalOperation extends Time {
    private long id;
    private long managementSystemId;

    public Long virtualParkingId;
    public Long deviceId;
    public Long transientCardId;
    public Long seasonalCardId;
    public Long anonymousCardId;
    public Long customerId;

    public JournalEventType type;

    public String cardNumber;
    public String plate;

    private PaymentOperationType paymentOperationType;
    private JoinType joinType;
    private CashierOperationType cashierOperationType;
    private ValidationResult validationResult;

    public String additionalInformation;

    public JoinType getJoinType() {
        return joinType;
    }

    public ValidationResult getValidationResult() {
        return validationResult;
    }

    /**
     * The record id fills both id and operationId. Enums are stored as ordinals, so reordering
     * their constants changes the stored numbers. A null enum is left out, which gives {} when all
     * four are null. On an exception the error is logged and the keys already added are kept.
     */
    public Journal getJournal() {
        Journal journal = new Journal();
        journal.id = id;
        journal.operationId = id;
        journal.type = JournalType.OPERATION;
        journal.managementSystemId = managementSystemId;

        journal.virtualParkingId = virtualParkingId;
        journal.deviceId = deviceId;

        journal.timestamp = timestamp;
        journal.localGmt = localGmt;
        journal.managementSystemGmt = managementSystemGmt;

        journal.event = type;
        journal.plate = plate;

        JSONObject details = new JSONObject();
        try {
            if (joinType != null) {
                details.put("join_type", joinType.ordinal());
            }
            if (paymentOperationType != null ) {
                details.put("payment_operation_type", paymentOperationType.ordinal());
            }
            if (cashierOperationType != null) {
                details.put("cashier_operation_type",cashierOperationType.ordinal());
            }
            if (validationResult != null) {
                details.put("validation_result", validationResult.ordinal());
            }
        } catch ( Exception e) {
            Timber.i(e, "error generationg journal operation details");
        }
        journal.detail = details.toString();
        return journal;
    }
}
