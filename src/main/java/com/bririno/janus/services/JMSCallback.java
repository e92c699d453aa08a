/*
 * Maps every Retrofit outcome onto one of two abstract hooks: onResponse gets a body only for HTTP
 * 200 with no errors and an "ok" status, and onErrorResponse gets one ErrorDetails in every other
 * case. A 401 is the exception: it calls neither hook and instead tells the session listener
 * registered in JMSSDK that the session expired. Server errors are read either from the body's
 * errors list or, for non-200 codes, by parsing the error body as a Response with Gson. Only the
 * first listed error is passed on; when none can be found, a generic ERROR_GENERIC message is
 * built instead.
 */
package com.bririno.janus.services;

import android.support.annotation.NonNull;

import com.bririno.janus.model.ErrorCode;
import com.bririno.janus.model.ErrorDetails;
import com.bririno.janus.model.ResponseStatus;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public abstract class JMSCallback<R extends Response> implements Callback<R> {

    @Override
    public void onResponse(@NonNull Call<R> call, @NonNull retrofit2.Response<R> response) {
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
            JMSSDK.getInstance().onSessionExpired();
        else {

            // Only a 200 body counts; any other code, including other 2xx codes, leaves this null
            // and goes to the error-body branch.
            R responseBody = response.code() == HttpURLConnection.HTTP_OK ? response.body() : null;
            if (responseBody != null) {
                // A non-empty errors list wins even if status is "ok".
                if (responseBody.errors != null && !responseBody.errors.isEmpty())
                    onErrorResponse(responseBody.errors.get(0));
                else if (ResponseStatus.StatusResponse.ok.name().equals(responseBody.status)) {
                    // Reached only when errors is null or empty and status equals the enum
                    // constant name "ok".
                    onResponse(responseBody);
                } else {
                    // Any other status, including a null one, gets the generic error.
                    ErrorDetails error = new ErrorDetails();
                    error.message = "Some error has occourred. Please retry later.";
                    error.code = ErrorCode.ERROR_GENERIC;
                    onErrorResponse(error);
                }
            } else {
                // Non-200 code, or a 200 with no body.
                Timber.e("error code: %s", response.code());
                try {
                    if(response.errorBody()!=null){
                        String bodyString = response.errorBody().string();
                        if (bodyString != null) {
                            Gson gson = new Gson();
                            // Gson returns null for empty input, so the dereference below can
                            // throw; the catch then reports the generic error.
                            Response errorResponse = gson.fromJson(bodyString, Response.class);
                            if (errorResponse.errors != null && !errorResponse.errors.isEmpty()) {
                                onErrorResponse(errorResponse.errors.get(0));
                                // Returning here stops the generic error below from also being
                                // sent.
                                return;
                            }
                        }
                    }
                    ErrorDetails error = new ErrorDetails();
                    error.message = "Some error has occourred. Please retry later.";
                    error.code = ErrorCode.ERROR_GENERIC;
                    onErrorResponse(error);
                } catch (Exception e) {
                    ErrorDetails error = new ErrorDetails();
                    error.message = "Some error has occourred. Please retry later.";
                    error.code = ErrorCode.ERROR_GENERIC;
                    onErrorResponse(error);
                }
            }

        }
    }

    @Override
    public void onFailure(@NonNull Call<R> call, @NonNull Throwable t) {
        // Network or conversion failures: the throwable is dropped and the caller only sees the
        // generic message.
        ErrorDetails error = new ErrorDetails();
        error.message = "Some error has occourred. Please retry later.";
        error.code = ErrorCode.ERROR_GENERIC;
        onErrorResponse(error);
    }

    /**
     * Called when the request fails or the server responds with errors
     */
    protected abstract void onErrorResponse(ErrorDetails error);

    protected abstract void onResponse(R response);

}
