/*
 * Enumerates the device kinds known to the model, pairing each constant with a numeric type id and
 * an Android string resource used to label it. Gson reads and writes the constants through their
 * @SerializedName text. Code that holds only the numeric id turns it back into a constant with
 * fromOrdinal, which scans the constants for a matching id. The ids have gaps, so a constant's
 * Java ordinal and its id generally differ, and lookup goes by id rather than by position.
 */
package com.bririno.janus.model;

import com.faac.jms.R;
import com.google.gson.annotations.SerializedName;

/*
1 - ACCESS_STATION
2 - BARRIER
3 - COUNTING_STATION
4 - ENTRY_STATION
5 - ENTRY_STATION_LPR
6 - EXIT_CACHIER_TERMINAL
7 - EXIT_PAYMENT_STATION
8 - EXIT_STATION
9 - EXIT_STATION_LPR
10 - MANAGEMENT_STATION
11 - MANUAL_PAYMENT_STATION
12 - PASS_BY_STATION
13 - PAYMENT_STATION
14 - PAYMENT_STATION_RCU
15 - PAYMENT_STATION_RCU6
16 - TICKET_DISPENSER
33 - VALET_PULL_PRINTER
35 - JMS_CARD_READER
201 - RFID_ENTRY_STATION
202 - RFID_EXIT_STATION
203 - SECTOR_CONTROLLER
214 - PAYMENT_VIRTUAL_DEVICE
215 - BAY_SENSOR
217 - VALIPRINT*/

public enum DeviceTypeEnum {

    @SerializedName("access_station")
    access_station(1, R.string.device_type_access_station),

    @SerializedName("barrier")
    barrier(2, R.string.device_type_barrier),

    @SerializedName("counting_station")
    counting_station(3, R.string.device_type_counting_station),

    @SerializedName("entry_station")
    entry_station(4, R.string.device_type_entry_station),

    @SerializedName("entry_station_lpr")
    entry_station_lpr(5, R.string.device_type_entry_station_lpr),

    @SerializedName("exit_cachier_terminal")
    exit_cachier_terminal(6, R.string.device_type_exit_cachier_terminal),

    @SerializedName("exit_payment_station")
    exit_payment_station(7, R.string.device_type_exit_payment_station),

    @SerializedName("exit_station")
    exit_station(8, R.string.device_type_exit_station),

    @SerializedName("exit_station_lpr")
    exit_station_lpr(9, R.string.device_type_exit_station_lpr),

    @SerializedName("management_station")
    management_station(10, R.string.device_type_management_station),

    @SerializedName("manual_payment_station")
    manual_payment_station(11, R.string.device_type_manual_payment_station),

    @SerializedName("pass_by_station")
    pass_by_station(12, R.string.device_type_pass_by_station),

    @SerializedName("payment_station")
    payment_station(13, R.string.device_type_payment_station),

    @SerializedName("payment_station_rcu")
    payment_station_rcu(14, R.string.device_type_payment_station_rcu),

    @SerializedName("payment_station_rcu6")
    payment_station_rcu6(15, R.string.device_type_payment_station_rcu6),

    @SerializedName("ticket_dispenser")
    ticket_dispenser(16, R.string.device_type_ticket_dispenser),

    @SerializedName("zlc_access_station")
    zlc_access_station(17, R.string.device_type_zlc_access_station),

    @SerializedName("zlc_entry_station")
    zlc_entry_station(18, R.string.device_type_entry_station),

    @SerializedName("zlc_exit_station")
    zlc_exit_station(19, R.string.device_type_zlc_exit_station),

    @SerializedName("zlc_pass_by_station")
    zlc_pass_by_station(20, R.string.device_type_zlc_pass_by_station),

    @SerializedName("generic_device")
    generic_device(21, R.string.device_type_generic_device),

    @SerializedName("vehicular_access_station")
    vehicular_access_station(22, R.string.device_type_vehicular_access_station),

    @SerializedName("pedestrian_access_station")
    pedestrian_access_station(23, R.string.device_type_pedestrian_access_station),

    @SerializedName("offline_discount_station")
    offline_discount_station(24, R.string.device_type_offline_discount_station),

    @SerializedName("online_discount_station")
    online_discount_station(25, R.string.device_type_online_discount_station),

    @SerializedName("redv")
    redv(26, R.string.device_type_red),

    @SerializedName("automated_pay_station_cc")
    automated_pay_station_cc(27, R.string.device_type_automated_pay_station_cc),

    @SerializedName("hotel_encoder")
    hotel_encoder(28, R.string.device_type_hotel_encoder),

    @SerializedName("mass_encoder")
    mass_encoder(29, R.string.device_type_mass_encoder),

    @SerializedName("entry_payment_station")
    entry_payment_station(30, R.string.device_type_entry_payment_station),

    @SerializedName("entry_valet_station")
    entry_valet_station(31, R.string.device_type_entry_valet_station),

    @SerializedName("exit_valet_station")
    exit_valet_station(32, R.string.device_type_exit_valet_station),

    @SerializedName("valet_pull_printer")
    valet_pull_printer(33, R.string.device_type_valet_pull_printer),

    /**
     * Id 34 belongs to no constant, so fromOrdinal(34) falls through the loop and returns null.
     */
    @SerializedName("jms_card_reader")
    jms_card_reader(35, R.string.device_type_jms_card_reader),

    @SerializedName("consumer_device")
    consumer_device(36, R.string.device_type_consumer_device),

    /**
     * Ids jump from 36 to 201 here, and any id in between likewise finds no constant.
     */
    @SerializedName("rfid_entry_station")
    rfid_entry_station(201, R.string.device_type_rfid_entry_station),

    @SerializedName("rfid_exit_station")
    rfid_exit_station(202, R.string.device_type_rfid_exit_station),

    @SerializedName("sector_controller")
    sector_controller(203, R.string.device_type_sector_controller),

    @SerializedName("event_handheld")
    event_handheld(204, R.string.device_type_event_handheld),

    @SerializedName("entry_lpr_payment_station")
    entry_lpr_payment_station(205, R.string.device_type_entry_lpr_payment_station),

    @SerializedName("exit_lpr_payment_station")
    exit_lpr_payment_station(206, R.string.device_type_exit_lpr_payment_station),

    @SerializedName("aps_entry_payment_station")
    aps_entry_payment_station(207, R.string.device_type_aps_entry_payment_station),

    @SerializedName("aps_exit_payment_station")
    aps_exit_payment_station(208, R.string.device_type_aps_exit_payment_station),

    @SerializedName("manual_entry_payment_station")
    manual_entry_payment_station(209, R.string.device_type_manual_entry_payment_station),

    @SerializedName("manual_exit_payment_station")
    manual_exit_payment_station(210, R.string.device_type_manual_exit_payment_station),

    @SerializedName("manual_exit_lpr_payment_station")
    manual_exit_lpr_payment_station(211, R.string.device_type_manual_exit_lpr_payment_station),

    @SerializedName("handheld_cashier")
    handheld_cashier(212, R.string.device_type_handheld_cashier),

    /**
     * Unlike the others, this serialized name is mixed case, and Gson matches it exactly, so the
     * JSON must carry the same capitalisation.
     */
    @SerializedName("VirtualDeviceInput6")
    VirtualDeviceInput6(213, R.string.device_type_VirtualDeviceInput6),

    @SerializedName("payment_virtual_device")
    payment_virtual_device(214, R.string.device_type_payment_virtual_device),

    @SerializedName("bay_sensor")
    bay_sensor(215, R.string.device_type_bay_sensor),

    @SerializedName("parking_meter")
    parking_meter(216, R.string.device_type_parking_meter),

    @SerializedName("valiprint")
    valiprint(217, R.string.device_type_valiprint);

    /**
     * Numeric type id used by fromOrdinal; it is assigned only in the constructor and differs
     * between every pair of constants, so the first match in the scan is the only one.
     */
    private int deviceTypeId;
    /**
     * Android R.string resource id for the label of this device type, not the text itself; it must
     * be resolved through a Context's resources to get a string.
     */
    private int stringAssociated;

    /**
     * Both values come from the constant declarations above; enum constructors are implicitly
     * private, so no other code can create instances.
     */
    DeviceTypeEnum(int deviceTypeId, int stringAssociated) {
        this.deviceTypeId = deviceTypeId;
        this.stringAssociated = stringAssociated;
    }

    /**
     * Returns the numeric id, which differs from ordinal(): access_station has id 1 but ordinal 0.
     */
    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getStringAssociated() {
        return stringAssociated;
    }

    /**
     * Despite its name, this matches the argument against deviceTypeId, not the Java ordinal. For
     * example, fromOrdinal(35) returns jms_card_reader, whose id is 35, even though
     * rfid_entry_station sits at ordinal 35. values() builds a new array on each call, and the
     * scan is linear over every constant.
     */
    public static DeviceTypeEnum fromOrdinal(int id) {
        for (DeviceTypeEnum dte : DeviceTypeEnum.values()) {
            if (dte.deviceTypeId == id) return dte;
        }
        // Reached when no constant carries the id, for example 0, 34 or any negative value, so
        // callers must handle null.
        return null;
    }
}
