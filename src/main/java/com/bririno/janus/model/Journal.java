/*
 * Models one journal entry and turns its JSON detail string into either display text or a
 * JournalDetails object. Nullable Long ids and strings travel through Android Parcels in a fixed
 * order, and the Parcel constructor and writeToParcel must share that order. getDetails parses
 * detail with org.json and switches on event. It then builds a localized sentence from keys
 * prefixed "journal." and fills the format placeholders from values found in the JSON.
 * getJournalDetailsFromDetails instead rewrites detail into plain nested JSON and hands it to
 * Gson.
 */
package com.bririno.janus.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bririno.janus.LocalizationManager;
import com.bririno.janus.Utils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Journal extends Time implements Parcelable {

    public Long id;

    public Long managementSystemId;

    public Long virtualParkingId;

    public Long userId;

    public Long deviceId;

    public Long subDeviceId;

    /**
     * Selects the branch in getDetails; when it is null, getDetails returns an empty string once
     * detail has parsed.
     */
    public JournalEventType event;

    public JournalType type;

    /**
     * Raw JSON object text that getDetails, getJson and getJournalDetailsFromDetails each parse on
     * every call; nothing caches the parsed form.
     */
    public String detail;

    public Long logId;

    public Long managementSystemLogId;

    public Long operationId;

    public String plate;

    /**
     * Set only through setJournalDetails; getJournalDetailsFromDetails builds a fresh object and
     * does not store it here.
     */
    private JournalDetails journalDetails;
    private String facilityCode;

    /**
     * Prefix for event keys, so the entrance event looks up "journal.entrance".
     */
    private static final String PREFIX = "journal.";

    /**
     * Reads fields in the exact order writeToParcel writes them. Each nullable Long is a presence
     * byte (0 means null) followed by the long only when present. Reordering one side alone shifts
     * every later read onto the wrong field.
     */
    protected Journal(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            managementSystemId = null;
        } else {
            managementSystemId = in.readLong();
        }
        if (in.readByte() == 0) {
            virtualParkingId = null;
        } else {
            virtualParkingId = in.readLong();
        }
        if (in.readByte() == 0) {
            userId = null;
        } else {
            userId = in.readLong();
        }
        if (in.readByte() == 0) {
            deviceId = null;
        } else {
            deviceId = in.readLong();
        }
        if (in.readByte() == 0) {
            subDeviceId = null;
        } else {
            subDeviceId = in.readLong();
        }
        detail = in.readString();
        if (in.readByte() == 0) {
            logId = null;
        } else {
            logId = in.readLong();
        }
        if (in.readByte() == 0) {
            managementSystemLogId = null;
        } else {
            managementSystemLogId = in.readLong();
        }
        if (in.readByte() == 0) {
            operationId = null;
        } else {
            operationId = in.readLong();
        }
        plate = in.readString();
        facilityCode = in.readString();
    }

    /**
     * Lets Android rebuild Journal instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Journal> CREATOR = new Creator<Journal>() {
        @Override
        public Journal createFromParcel(Parcel in) {
            return new Journal(in);
        }

        @Override
        public Journal[] newArray(int size) {
            return new Journal[size];
        }
    };

    public JournalDetails getJournalDetails() {
        return journalDetails;
    }

    /**
     * Turns the escaped, string-embedded JSON in detail into nested objects, tags every object
     * with the given event, and lets a default Gson bind the result. Because replaceAll and
     * replace are called on it, detail must be non-null.
     */
    public JournalDetails getJournalDetailsFromDetails(JournalEventType eventType) {
        String json = detail;
        // Strips every backslash, so an escaped inner object such as {\"b\":1} becomes {"b":1}.
        json = json.replaceAll("\\\\", "");
        // Removes the quote that opens a stringified object: {"a":"{"b":1}"} becomes
        // {"a":{"b":1}"}.
        json = json.replaceAll("\\\"\\{", "{");
        // Removes the quote that closes it, which gives {"a":{"b":1}}.
        json = json.replaceAll("\\}\\\"", "}");
        // Inserts the event after every opening brace, not just the first. With eventType cashier
        // the text becomes {"event" :"cashier","a":{"event" :"cashier","b":1}}, so
        // JournalDetails.event is filled from the enum name.
        json = json.replace("{", "{\"event\" :\"" + eventType + "\",");
        Gson gson = new Gson();
        return gson.fromJson(json, JournalDetails.class);
    }

    public void setJournalDetails(JournalDetails journalDetails) {
        this.journalDetails = journalDetails;
    }

    public Journal() {
    }

    private static final String DEVICE_STATUS_PREFIX = "journal.device_status.";
    private static final String VP_STATUS_PREFIX = "journal.vp_status.";
    private static final String ACTION_KEY = "name";
    private static final String STATUS_TYPE = "status";
    private static final String VALIDATION_RESULT_PREFIX = "journal.vresult.";
    public static final String VALIDATION_RESULT = "validation_result";
    private static final String NULL = "(null)";
    public static final String CASHIER_OPERATION_TYPE_PREFIX = "cashier.";
    public static final String CASHIER_OPERATION_TYPE = "cashier_operation_type";
    public static final String PAYMENT_OPERATION_TYPE_PREFIX = "payment.";
    public static final String PAYMENT_OPERATION_TYPE = "payment_operation_type";
    public static final String CUSTOM_TYPE = "custom_type";
    public static final String CUSTOM_PREFIX = "journal.";
    public static final String VALIDATION_OPERATION_TYPE = "validation_operation_type";
    public static final String JOIN_TYPE = "join_type";
    public static final String JOIN_TYPE_PREFIX = "join.";
    public static final String VALIDATION_OPERATION_TYPE_PREFIX = "validation.";


    /**
     * Builds the user-facing sentence for a journal entry. The event picks a localized template,
     * and values read from the detail JSON are formatted into it. A JSONException anywhere,
     * including a missing required key, is caught and yields an empty string.
     */
    public static String getDetails(Context context, Journal journal) {
        String detail = "";
        try {

            Timber.i("json: %s", journal.detail);
            // Parsing happens before the event check, so invalid JSON returns "" through the catch
            // even when event is null.
            JSONObject jsonDetail = new JSONObject(journal.detail);
            if (journal.event == null) {
                return detail;
            }

            switch (journal.event) {
                case device_created:
                case device_updated:
                case device_deactivated:
                case message_force_clear:
                case message_take_in_care:
                    // These events take no arguments; set_device_status would instead read key
                    // "journal.set_device_status".
                    return LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                case message_force_clear_all:
                case exit:
                case entrance:
                    String string = LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                    // Shown when validation_result is absent or JSON null; "(null)" replaces it
                    // only when the lookup fails.
                    String validationResult = "-";
                    if (jsonDetail.has(VALIDATION_RESULT) && !jsonDetail.isNull(VALIDATION_RESULT)) {
                        try {
                            // Tries the value as an ordinal first. If getInt fails, for example
                            // because the value is a constant name stored as a string, the catch
                            // retries with valueOf.
                            ValidationResult result = ValidationResult.fromOrdinal(jsonDetail.getInt(VALIDATION_RESULT));
                            String defValue = Utils.getStringResourceByName(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            // When a non-null value comes back from Utils.getStringResourceByName,
                            // it is passed to the three-argument lookup as an extra value.
                            if (defValue != null) {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase(), defValue);
                            } else {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            }
                            Timber.d("default string: %s", defValue);
                            Timber.d("validation result enum: %s", result);

                        } catch (Exception e) {
                            try {
                                // Fallback that treats the JSON value as an enum constant name;
                                // any failure here ends in "(null)".
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + ValidationResult.valueOf(jsonDetail.getString(VALIDATION_RESULT)).name().toLowerCase());
                            } catch (Exception e2) {
                                Timber.e(e2);
                                validationResult = NULL;
                            }
                        }
                    }

                    // Stays "(null)" when join_type is missing or its lookup throws, because the
                    // exception is swallowed without logging.
                    String joinType = NULL;
                    try {
                        joinType = LocalizationManager.getLocalizedValue(context, JOIN_TYPE_PREFIX + com.bririno.janus.model.JoinType.fromOrdinal(jsonDetail.getInt(JOIN_TYPE)).name().toLowerCase());

                    } catch (Exception e) {
                    }
                    // The template gets two arguments in order: join type first, then validation
                    // result.
                    return String.format(string, joinType, validationResult);
                case set_virtual_parking_status:
                    // Unlike the optional keys, a missing status makes getInt throw, so the whole
                    // method returns "".
                    int s = jsonDetail.getInt(STATUS_TYPE);
                    com.bririno.janus.model.VirtualParkingStatus status = com.bririno.janus.model.VirtualParkingStatus.fromOrdinal(s);
                    string = LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                    Timber.i("status: %s", s);
                    string = String.format(string, LocalizationManager.getLocalizedValue(context, VP_STATUS_PREFIX + status.name().toLowerCase()));
                    return string;
                case perform_action:
                case force_action_completion:
                case update_performed_action_status:
                    string = LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                    // The action name is inserted as it appears in the JSON, without localization.
                    return String.format(string, jsonDetail.getString(ACTION_KEY));
                case set_device_status:
                    s = jsonDetail.getInt(STATUS_TYPE);
                    com.bririno.janus.model.DeviceStatus deviceStatus = com.bririno.janus.model.DeviceStatus.fromOrdinal(s);
                    string = LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                    return String.format(string, LocalizationManager.getLocalizedValue(context, DEVICE_STATUS_PREFIX + deviceStatus.name().toLowerCase()));
                // Unlike the other cases, this one stores the text in detail and breaks, so the
                // result is logged after the switch and returned at the end.
                case cashier:
                    string = LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                    Timber.i("string: %s", string);
                    validationResult = "-";
                    if (jsonDetail.has(VALIDATION_RESULT) && !jsonDetail.isNull(VALIDATION_RESULT)) {
                        try {
                            ValidationResult result = ValidationResult.fromOrdinal(jsonDetail.getInt(VALIDATION_RESULT));
                            String defValue = Utils.getStringResourceByName(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            if (defValue != null) {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase(), defValue);
                            } else {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            }

                        } catch (Exception e) {
                            Timber.e(e);
                            validationResult = NULL;
                        }
                    }

                    // Defaults to "(null)" and keeps it when cashier_operation_type is missing,
                    // since getInt throws inside the try.
                    String op = NULL;
                    try {
                        op = LocalizationManager.getLocalizedValue(context, CASHIER_OPERATION_TYPE_PREFIX + com.bririno.janus.model.CashierOperationType.fromOrdinal(jsonDetail.getInt(CASHIER_OPERATION_TYPE)).name().toLowerCase());

                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    detail = String.format(string, op, validationResult);
                    break;
                case payment:
                    string = LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                    validationResult = "-";
                    if (jsonDetail.has(VALIDATION_RESULT) && !jsonDetail.isNull(VALIDATION_RESULT)) {
                        try {
                            ValidationResult result = ValidationResult.fromOrdinal(jsonDetail.getInt(VALIDATION_RESULT));
                            String defValue = Utils.getStringResourceByName(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            if (defValue != null) {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase(), defValue);
                            } else {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            }

                        } catch (Exception e) {
                            Timber.e(e);
                            validationResult = NULL;
                        }
                    }

                    // Payment and validation use "" when their operation key is absent and
                    // "(null)" when the lookup fails.
                    op = "";
                    if (jsonDetail.has(PAYMENT_OPERATION_TYPE) && !jsonDetail.isNull(PAYMENT_OPERATION_TYPE)) {
                        try {
                            op = LocalizationManager.getLocalizedValue(context, PAYMENT_OPERATION_TYPE_PREFIX + PaymentOperationType.fromOrdinal(jsonDetail.getInt(PAYMENT_OPERATION_TYPE)).name().toLowerCase());

                        } catch (Exception e) {
                            op = NULL;
                            Timber.e(e);
                        }
                    }
                    return String.format(string, op, validationResult);
                case validation:
                    string = LocalizationManager.getLocalizedValue(context, PREFIX + journal.event.name().toLowerCase());
                    validationResult = "-";
                    if (jsonDetail.has(VALIDATION_RESULT) && !jsonDetail.isNull(VALIDATION_RESULT)) {
                        try {
                            ValidationResult result = ValidationResult.fromOrdinal(jsonDetail.getInt(VALIDATION_RESULT));
                            String defValue = Utils.getStringResourceByName(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            if (defValue != null) {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase(), defValue);
                            } else {
                                validationResult = LocalizationManager.getLocalizedValue(context, VALIDATION_RESULT_PREFIX + result.name().toLowerCase());
                            }

                        } catch (Exception e) {
                            Timber.e(e);
                            validationResult = NULL;
                        }
                    }

                    op = "";
                    if (jsonDetail.has(VALIDATION_OPERATION_TYPE) && !jsonDetail.isNull(VALIDATION_OPERATION_TYPE)) {
                        try {
                            op = LocalizationManager.getLocalizedValue(context, VALIDATION_OPERATION_TYPE_PREFIX + ValidationOperationType.fromOrdinal(jsonDetail.getInt(VALIDATION_OPERATION_TYPE)).name().toLowerCase());

                        } catch (Exception e) {
                            op = NULL;
                            Timber.e(e);
                        }
                    }
                    return String.format(string, op, validationResult);
                case custom:
                    // Has no inner try, so a missing custom_type throws a JSONException and the
                    // method returns "". The key uses CUSTOM_PREFIX, which equals PREFIX, so
                    // custom names share the "journal." namespace with event keys.
                    op = LocalizationManager.getLocalizedValue(context, CUSTOM_PREFIX + CustomOperationType.fromOrdinal(jsonDetail.getInt(CUSTOM_TYPE)).name().toLowerCase());
                    return op;
            }
            Timber.i("detail: %s", detail);
        } catch (JSONException e) {
            Timber.e(e, "error creating journal details");
        }

        return detail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte before each nullable Long: a null id writes the single byte 0,
        // while id 42 writes byte 1 then 42. The constructor reads in the same order.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (managementSystemId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(managementSystemId);
        }
        if (virtualParkingId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(virtualParkingId);
        }
        if (userId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(userId);
        }
        if (deviceId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(deviceId);
        }
        if (subDeviceId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(subDeviceId);
        }
        // detail sits between subDeviceId and logId in the stream; both sides must keep that
        // position.
        dest.writeString(detail);
        if (logId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(logId);
        }
        if (managementSystemLogId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(managementSystemLogId);
        }
        if (operationId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(operationId);
        }
        dest.writeString(plate);
        dest.writeString(facilityCode);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Parses detail again on every call and throws JSONException when it is not a JSON object.
     */
    public JSONObject getJson() throws JSONException {
        return new JSONObject(detail);
    }

    public String getFacilityCode() {
        return facilityCode;
    }

    public void setFacilityCode(String facilityCode) {
        this.facilityCode = facilityCode;
    }
}
