/*
 * Retrofit interface with four parameterless GET calls, each on a path relative to the base URL.
 * Each returns a Call that the caller must execute or enqueue to get the typed response: user,
 * tenant limitations, culture and Android localization resources.
 */
package com.bririno.janus.services.user.endpoints

import com.bririno.janus.services.user.response.CultureResponse
import com.bririno.janus.services.user.response.LocalizationResponseItems
import com.bririno.janus.services.user.response.UserLimitationsResponse
import com.bririno.janus.services.user.response.UserResponse
import retrofit2.Call
import retrofit2.http.GET

interface UserEndPoints {

    @GET("janus/api/user/get")
    fun getUser(): Call<UserResponse>

    @GET("janus/api/user/tenant/limitations")
    fun getLimitations(): Call<UserLimitationsResponse>

    @GET("janus/api/user/culture")
    fun getCulture():  Call<CultureResponse>

    @GET("janus/api/mobile/localization/resource/android")
    fun getLocalizedResources():  Call<LocalizationResponseItems>
}
