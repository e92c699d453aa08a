/*
 * Implements the four user lookups by pairing a UserEndPoints proxy with a JMSRequest. Every
 * method follows the same steps. It gets the endpoint from getService with the flag true. It then
 * builds an anonymous JMSRequest bound to the caller's listener, whose execute() only creates the
 * Retrofit Call. Finally it calls send(). No endpoint or request is kept in a field, so each call
 * builds a new pair and calls share no state here.
 */
package com.bririno.janus.services.user

import com.bririno.janus.services.JMSCallback
import com.bririno.janus.services.JMSRequest
import com.bririno.janus.services.JMSService
import com.bririno.janus.services.user.endpoints.UserEndPoints
import com.bririno.janus.services.user.response.CultureResponse
import com.bririno.janus.services.user.response.LocalizationResponseItems
import com.bririno.janus.services.user.response.UserLimitationsResponse
import com.bririno.janus.services.user.response.UserResponse

import retrofit2.Call

open class UserService : JMSService<UserEndPoints>(), UserServiceDao {
    override fun getLimitations(listener: JMSCallback<UserLimitationsResponse>) {
        // The endpoint is fetched into a local before the request object is built, so that the
        // anonymous subclass can capture it for execute().
        val endpoint = getService(true, UserEndPoints::class.java)
        val request = object : JMSRequest<UserLimitationsResponse>(listener) {

            // Creating a Retrofit Call does not contact the server; the request goes out only when
            // that Call is executed or enqueued.
            override fun execute(): Call<UserLimitationsResponse> {

                return endpoint.getLimitations()
            }

        }
        request.send()
    }

    override fun getCulture(listener: JMSCallback<CultureResponse>) {
        val endpoint = getService(true, UserEndPoints::class.java)
        val request = object : JMSRequest<CultureResponse>(listener) {

            override fun execute(): Call<CultureResponse> {
                return endpoint.getCulture()
            }

        }
        request.send()
    }

    override fun getLocalizedResources(listener: JMSCallback<LocalizationResponseItems>) {
        val endpoint = getService(true, UserEndPoints::class.java)
        val request = object : JMSRequest<LocalizationResponseItems>(listener) {

            override fun execute(): Call<LocalizationResponseItems> {
                return endpoint.getLocalizedResources()
            }

        }
        request.send()
    }

    override fun getUser(listener: JMSCallback<UserResponse>) {
        val endpoint = getService(true, UserEndPoints::class.java)
        val request = object : JMSRequest<UserResponse>(listener) {

            override fun execute(): Call<UserResponse> {
                return endpoint.getUser()
            }

        }
        request.send()
    }


}
