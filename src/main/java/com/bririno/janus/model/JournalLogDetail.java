/*
 * Parses the JSON detail of a management-system log entry and turns it into labelled rows for
 * display. Gson fills the fields, which are grouped by the action kinds that send them. All fields
 * are wrapper types, so a key missing from the JSON leaves its field null. getHashMapValues then
 * picks the fields that belong to the given LogActionType, looks up a localized label for each,
 * and stores label-value pairs in insertion order. Flag rows store the label as their own value,
 * and JournalMSLog.mapToString uses that to print the label alone.
 */
package com.bririno.janus.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.bririno.janus.model.ResponseStatus.StatusResponse;
import com.faac.jms.R;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

import static com.bririno.janus.LocalizationManager.JOURNAL_MSLOG_ISTICKETS;
import static com.bririno.janus.LocalizationManager.getLocalizedValue;

/**
 * In the shown code this class is only created by Gson, when JournalMSLog parses its detail
 * string.
 */
class JournalLogDetail {

    //Performed action status
    private String name;
    /**
     * Shown under the shared generic identifier label for PUSH_CARD_POOL_STATUS and
     * SET_SEASONAL_CARD_MANAGEMENT_SYSTEM_STATUS.
     */
    private Long identifier;

    //push_card_pool_status
    public Long oldValue;
    /**
     * Also read by both whitelist cases, not only by the card pool status case.
     */
    private Long newValue;

    //push_whitelist_record, push_plate_operation
    private Long cardNumber;
    private String plate;
    /**
     * Null is treated as false when deciding whether the whitelist update row is added.
     */
    private Boolean update;
    /**
     * The JSON key differs from the field name, so Gson fills this field only through the
     * annotation.
     */
    @SerializedName("MediaTypeIdentifier")
    private Long mediaType;

    //delete_counter
    @SerializedName("counter type")
    private String counterType;
    @SerializedName("counter identifier")
    public Long counterIdentifier;

    /**
     * Read as an ordinal through intValue() and mapped to a StatusResponse, DeviceStatus or
     * VirtualParkingStatus constant depending on the action, so it must be present for those three
     * actions.
     */
    private Long status;
    /**
     * Value of the note row for UPDATE_PERFORMED_ACTION_STATUS; the JSON key is the literal text
     * N.B. with its dots.
     */
    @SerializedName("N.B.")
    private String nb;

    //set_device_status
    private Boolean isAntiPassbackChanged;
    private Boolean isBarrierPermanentlyUp;
    private Boolean isDoorOpened;
    private Boolean isGraceTimeChanged;
    private Boolean isInMaintenance;
    private Boolean isOpened;
    private Boolean isSeasonalCardsBlocked;
    private Boolean isStationDisabled;
    private Boolean isStationOffline;
    /**
     * Only SET_DEVICE_STATUS reads this flag, and its label comes from the JOURNAL_MSLOG_ISTICKETS
     * key constant rather than from a string resource.
     */
    private Boolean isTickets;

    //set_virtual_parking_status
    private Boolean isOverCapacity;
    /**
     * Read only by SET_VIRTUAL_PARKING_STATUS, which checks it instead of isTickets.
     */
    private Boolean isTicketsBlocked;
    private Boolean isParkingFull;
    private Boolean isParkingForcedFull;
    private Boolean isClosedBecauseOfFire;

    public Long messageId;
    public Long timestamp;

    public Long actionId;

    /**
     * Builds the display rows for one action. LinkedHashMap keeps put order, so rows appear in the
     * order written below, and a label produced twice keeps its first position but takes the later
     * value. The annotation covers the toUpperCase() call, which uses the default locale.
     */
    @SuppressLint("DefaultLocale")
    public LinkedHashMap<String, String> getHashMapValues(Context context, LogActionType action) {
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        Resources resources = context.getResources();
        String localizedKey;

        // Each LogActionType constant has a case, so any non-null action adds at least one row;
        // switching on a null action throws NullPointerException.
        switch (action) {
            case UPDATE_PERFORMED_ACTION_STATUS:

                // getResourceName returns the full package:type/entry name, and that full name,
                // not the resource's text, is the key passed to getLocalizedValue.
                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_name));
                hashMap.put(localizedKey, name);

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_note));
                hashMap.put(localizedKey, nb);

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_status));

                // The status number is taken as a StatusResponse ordinal. The constant's
                // upper-cased name becomes the lookup key, with the same name plus _DEFAULT passed
                // alongside, so a constant named Abc is looked up as ABC together with
                // ABC_DEFAULT.
                String statusName = StatusResponse.fromOrdinal(status.intValue()).name().toUpperCase();
                String statusDefault = statusName + "_DEFAULT";

                hashMap.put(localizedKey, getLocalizedValue(context, statusName, statusDefault));
                break;
            case PUSH_WHITELIST_RECORD:

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_newvalue));
                // Concatenating with an empty string turns a null Long into the text null, so this
                // row is still printed by mapToString, which skips only null values.
                hashMap.put(localizedKey, newValue+"");

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_mediatypeidentifier));
                hashMap.put(localizedKey, mediaType+"");

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_name));
                hashMap.put(localizedKey, name);
                // The flag row stores its label as its own value, so mapToString prints just the
                // localized update label instead of label - value.
                if(update != null && update){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_update));
                    hashMap.put(localizedKey, localizedKey);

                }
                break;
            case DELETE_WHITELIST_RECORD:

                // Same first two rows as PUSH_WHITELIST_RECORD, without the name row or the update
                // flag.
                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_newvalue));
                hashMap.put(localizedKey, newValue+"");

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_mediatypeidentifier));
                hashMap.put(localizedKey, mediaType+"");
                break;
            case PUSH_CARD_POOL_STATUS:

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_name));
                hashMap.put(localizedKey, name);

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.generic_identifier));
                hashMap.put(localizedKey, identifier+"");

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_newvalue));
                hashMap.put(localizedKey, newValue+"");

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_oldvalue));
                // The old value comes after the new value, and both become the text null when
                // absent.
                hashMap.put(localizedKey, oldValue+"");
                break;
            case SET_SEASONAL_CARD_MANAGEMENT_SYSTEM_STATUS:

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.generic_identifier));
                hashMap.put(localizedKey, identifier+"");
                break;
            case DELETE_COUNTER:

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_type));
                // Only the counter type is shown; the counter identifier is not added.
                hashMap.put(localizedKey, counterType+"");
                break;
            case SET_DEVICE_STATUS:

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_status));
                // Unlike the performed-action case, the DeviceStatus name is used as it is, with
                // no upper-casing and no _DEFAULT suffix, and it is passed as both arguments.
                String statusDetail = DeviceStatus.fromOrdinal(status.intValue()).name();
                hashMap.put(localizedKey, getLocalizedValue(context, statusDetail, statusDetail));

                // Each true flag adds one label-only row in the order of these checks; a null flag
                // counts as false.
                if(isAntiPassbackChanged != null && isAntiPassbackChanged){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isAntiPassbackChanged));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isBarrierPermanentlyUp != null && isBarrierPermanentlyUp){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isBarrierPermanentlyUp));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isDoorOpened != null && isDoorOpened){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isDoorOpened));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isGraceTimeChanged != null && isGraceTimeChanged){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isGraceTimeChanged));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isInMaintenance != null && isInMaintenance){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isInMaintenance));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isOpened != null && isOpened){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isOpened));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isSeasonalCardsBlocked != null && isSeasonalCardsBlocked){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isSeasonalCardsBlocked));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isStationDisabled != null && isStationDisabled){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isStationDisabled));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isStationOffline != null && isStationOffline){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isStationOffline));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isTickets != null && isTickets){
                    // This label is looked up with a fixed key constant instead of a resource
                    // name.
                    localizedKey = getLocalizedValue(context, JOURNAL_MSLOG_ISTICKETS);
                    hashMap.put(localizedKey, localizedKey);
                }

                break;
            case PUSH_PLATE_OPERATION:

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_cardnumber));
                // A null card number becomes the text null and is still shown.
                hashMap.put(localizedKey, cardNumber+"");

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_plate));
                // plate is stored without conversion, so a missing plate leaves a null value that
                // mapToString skips.
                hashMap.put(localizedKey, plate);
                break;
            case SET_VIRTUAL_PARKING_STATUS:

                localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_detail_status));
                // Same status handling as SET_DEVICE_STATUS but through VirtualParkingStatus. The
                // flag set differs: isTickets is not checked, while over capacity, tickets
                // blocked, parking full, forced full and fire closure are.
                statusDetail =VirtualParkingStatus.fromOrdinal(status.intValue()).name();
                hashMap.put(localizedKey, getLocalizedValue(context, statusDetail, statusDetail));

                if(isAntiPassbackChanged != null && isAntiPassbackChanged){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isAntiPassbackChanged));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isBarrierPermanentlyUp != null && isBarrierPermanentlyUp){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isBarrierPermanentlyUp));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isDoorOpened != null && isDoorOpened){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isDoorOpened));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isGraceTimeChanged != null && isGraceTimeChanged){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isGraceTimeChanged));
                    hashMap.put(localizedKey, localizedKey);
                }

                // Checked between the grace-time and maintenance flags, so the over-capacity row
                // appears at that position in the output.
                if(isOverCapacity != null && isOverCapacity){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isOverCapacity));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isInMaintenance != null && isInMaintenance){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isInMaintenance));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isOpened != null && isOpened){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isOpened));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isSeasonalCardsBlocked != null && isSeasonalCardsBlocked){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isSeasonalCardsBlocked));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isStationDisabled != null && isStationDisabled){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isStationDisabled));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isStationOffline != null && isStationOffline){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isStationOffline));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isTicketsBlocked != null && isTicketsBlocked){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isTicketsBlocked));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isParkingFull != null && isParkingFull){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isParkingFull));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isParkingForcedFull != null && isParkingForcedFull){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isParkingForcedFull));
                    hashMap.put(localizedKey, localizedKey);
                }

                if(isClosedBecauseOfFire != null && isClosedBecauseOfFire){
                    localizedKey = getLocalizedValue(context, resources.getResourceName(R.string.journal_log_status_isClosedBecauseOfFire));
                    hashMap.put(localizedKey, localizedKey);
                }

                break;
        }
        return hashMap;
    }
}
