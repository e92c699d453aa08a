/*
 * Paginated response whose items are JournalOperation records returned by the plate filter.
 */
package com.bririno.janus.services.lpr.response

import com.bririno.janus.model.JournalOperation
import com.bririno.janus.services.ResponsePaginateditems

open class LPRFilterResponse: ResponsePaginateditems<JournalOperation>()
