/*
 * Defines the user operations that UserService implements: limitations, culture, localized
 * resources and the user profile. None of them takes any argument besides the listener, and all
 * return Unit, so results arrive only through the JMSCallback.
 */
package com.bririno.janus.services.user

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.user.response.CultureResponse
import com.bririno.janus.services.user.response.LocalizationResponseItems
import com.bririno.janus.services.user.response.UserLimitationsResponse
import com.bririno.janus.services.user.response.UserResponse

interface UserServiceDao {

    fun getLimitations(listener: JMSCallback<UserLimitationsResponse>)

    fun getCulture(listener: JMSCallback<CultureResponse>)

    fun getLocalizedResources(listener: JMSCallback<LocalizationResponseItems>)

    fun getUser(listener: JMSCallback<UserResponse>)
}
