/*
 * Wraps one CustomActionLimit passed to the constructor, in a property with the same name as its
 * type.
 */
package com.bririno.janus.services.parking.response

class CustomActionLimitItem(CustomActionLimit: CustomActionLimit) {
    val CustomActionLimit: CustomActionLimit = CustomActionLimit

}
