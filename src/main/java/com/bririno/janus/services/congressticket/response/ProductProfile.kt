/*
 * Wrapper whose only field is the nested Profile, one per ProductsResponse item.
 */
package com.bririno.janus.services.congressticket.response

class ProductProfile {
    var profile: Profile? = null
}
