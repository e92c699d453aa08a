/*
 * Holds one LocalizedResource; Gson maps the JSON key "localizedresource" onto the camel-case
 * property.
 */
package com.bririno.janus.services.user.response

import com.bririno.janus.model.LocalizedResource
import com.google.gson.annotations.SerializedName

class LocalizationItem(localizedresource: LocalizedResource) {
    @SerializedName("localizedresource")
    var localizedResource: LocalizedResource = localizedresource
}
