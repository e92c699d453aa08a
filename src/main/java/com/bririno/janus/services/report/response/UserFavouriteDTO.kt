/*
 * Record of id, userId, favouriteType and a ComplexValueDTO list, all nullable and null until set.
 */
package com.bririno.janus.services.report.response

class UserFavouriteDTO {

    var complexValues: List<ComplexValueDTO>? = null

    var favouriteType: String? = null

    var id: Int? = null

    var userId: Int? = null

}
