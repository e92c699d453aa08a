/*
 * Response type for getLocalizedResources: ResponseItems parameterized with LocalizationItem.
 */
package com.bririno.janus.services.user.response

import com.bririno.janus.services.ResponseItems

class LocalizationResponseItems : ResponseItems<LocalizationItem>()
