/*
 * Wraps a single Culture model object as a mutable property.
 */
package com.bririno.janus.services.user.response

import com.bririno.janus.model.Culture

class CultureItem(var culture: Culture)
