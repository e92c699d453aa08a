/*
 * Shift states as Gson reads and writes them; each serialized name matches its constant name
 * exactly.
 */
package com.bririno.cashier.services.shift.response

import com.google.gson.annotations.SerializedName

enum class ShiftStatus{
    @SerializedName("OPEN")
    OPEN,
    @SerializedName("CLOSED")
    CLOSED,
    @SerializedName("SUSPENDED")
    SUSPENDED,
    @SerializedName("FORCED_CLOSED")
    FORCED_CLOSED,
    @SerializedName("RESUMED")
    RESUMED
}
