/*
 * Serializable holder for one cashier device's configuration. Every field is nullable and starts
 * as null.
 */
package com.bririno.cashier.services.configuration.response

import java.io.Serializable

open class CashierConfigurationDTO:Serializable{
    var deviceId:Long? = null
    var description:String? = null
    var mobileIdentifier:String? = null
    var fatherNodeId:Long? = null
}
