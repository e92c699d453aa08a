/*
 * Holds one nullable Counter model and serves as the element type of CountersResponse.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.model.Counter

open class CounterResponseItem {

    var counter: Counter? = null
}
