/*
 * Fixes the paginated wrapper's item type to TransientCard for the four history calls.
 */
package com.bririno.janus.services.ticket.response

import com.bririno.janus.model.TransientCard
import com.bririno.janus.services.ResponsePaginateditems

class TicketHistoryResponse : ResponsePaginateditems<TransientCard>()
