/*
 * Holds one alarm message as read from the alarm response; every field is nullable and starts as
 * null, so readers must expect absent values.
 */
package com.bririno.janus.services.alarm.response

import com.bririno.janus.model.AlarmType
import com.bririno.janus.model.MessagePriority
import com.bririno.janus.model.MessageStatus

class AlarmGeoLocationMessage {
    var id: Int? = null
    var managementSystemId: Int? = null
    var qualifier: String? = null
    var deviceId: Long? = null
    var virtualParkingId : Long? = null
    var subDeviceId : Long? = null
    /**
     * Priority, status and alarmType use model types, while type stays a plain string.
     */
    var priority : MessagePriority? = null
    var type: String? = null
    var status: MessageStatus? = null
    var alarmType: AlarmType? = null
    var message: String? = null
    var timestamp: Long? = null
    var localGmt: Int? = null
    var managementSystemGmt: Int? = null
    var managementSystemMessageId : Int? = null
    var updateTimestamp: Long? = null
    var alarmGroupId: Long? = null
    var maxGroupTimestamp: Long? = null
    var minGroupTimestamp: Long? = null
    var mediaUrl: String? = null
    /**
     * The takenInCareBy fields together record who took the alarm in care and when; each may be
     * null.
     */
    var takenInCareByUsername: String? = null
    var takenInCareByUserId : Long? = null
    var takenInCareByTimestamp: Long? = null
    var takenInCareByLocalGmt: Int? = null
}
