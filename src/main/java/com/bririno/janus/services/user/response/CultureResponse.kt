/*
 * Response type for getCulture: ResponseItem parameterized with CultureItem.
 */
package com.bririno.janus.services.user.response

import com.bririno.janus.services.ResponseItem

class CultureResponse : ResponseItem<CultureItem>()
