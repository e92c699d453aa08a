/*
 * Specializes ResponseItems with CounterResponseItem elements and adds no members of its own.
 */
package com.bririno.janus.services.parking.response

import com.bririno.janus.services.ResponseItems

open class CountersResponse : ResponseItems<CounterResponseItem>()
