/*
 * Holder exposing one UserFavouriteDTO through a mutable property named like the class, set from
 * the constructor argument.
 */
package com.bririno.janus.services.report.response

open class UserFavourite(UserFavourite: UserFavouriteDTO) {

    var UserFavourite: UserFavouriteDTO = UserFavourite
}
