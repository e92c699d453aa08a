/*
 * Product profile details nested in ProductProfile, as returned by getProductsProfile, mostly
 * access and sale flags; every field is nullable.
 */
package com.bririno.janus.services.congressticket.response

class Profile {

    var id: Int? = null
    var type: String? = null
    var name: String? = null
    var jpDescription: String? = null
    var authorizationRequired: Boolean? = null
    var sharable: Boolean? = null
    var jpAccessPolicy: Boolean? = null
    var jpAccessPolicyName: String? = null
    var isJpSalable: Boolean ? = null
    var isSynchronized: Boolean? = null
    var isContractUsableForJworld: Boolean ? = null
    var readonly: Boolean? = null

}
