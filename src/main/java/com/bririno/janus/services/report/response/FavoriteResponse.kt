/*
 * Response wrapper typed by ResponseItem with UserFavourite, returned by both favourite endpoints.
 */
package com.bririno.janus.services.report.response

import com.bririno.janus.services.ResponseItem

open class FavoriteResponse : ResponseItem<UserFavourite>()
