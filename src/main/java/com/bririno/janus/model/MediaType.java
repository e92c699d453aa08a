/*
 * Lists the kinds of access media a record can carry, from barcodes and cards to license plates
 * and further named formats. Gson reads and writes each constant as the lowercase string in its
 * annotation, so PAR_QUBE_Q5 appears as par_qube_q5. Enum.valueOf would instead need the
 * upper-case constant name.
 */
package com.bririno.janus.model;

import com.google.gson.annotations.SerializedName;

public enum MediaType {
    @SerializedName("unknown")
    UNKNOWN,
    @SerializedName("barcode")
    BARCODE,
    @SerializedName("magnetic_card")
    MAGNETIC_CARD,
    @SerializedName("credit_card")
    CREDIT_CARD,
    @SerializedName("proximity_card")
    PROXIMITY_CARD,
    @SerializedName("lpr")
    LPR,
    @SerializedName("chip_card")
    CHIP_CARD,
    @SerializedName("long_range")
    LONG_RANGE,
    @SerializedName("license_plate")
    LICENSE_PLATE,
    @SerializedName("zeag_iso")
    ZEAG_ISO,
    @SerializedName("zeag_dp")
    ZEAG_DP,
    @SerializedName("zeag_l300")
    ZEAG_L300,
    @SerializedName("zeag_l5")
    ZEAG_L5,
    @SerializedName("zeag_l6")
    ZEAG_L6,
    @SerializedName("par_qube_barcode")
    PAR_QUBE_BARCODE,
    @SerializedName("par_qube_proximity")
    PAR_QUBE_PROXIMITY,
    @SerializedName("par_qube_long_range")
    PAR_QUBE_LONG_RANGE,
    @SerializedName("par_qube_q5")
    PAR_QUBE_Q5,
    @SerializedName("datapark_proximity")
    DATAPARK_PROXIMITY,
    @SerializedName("datapark_magstripe")
    DATAPARK_MAGSTRIPE
}
