/*
 * Builds localization endpoint URLs from a host and hands each to an async task bound to the
 * caller's Activity. One task fetches the login resources for a culture; the other lists the
 * available cultures.
 */
package com.bririno.janus.actions;

import android.app.Activity;
import android.content.Context;

import com.bririno.janus.asynctask.AsyncGetLoginCultures;
import com.bririno.janus.asynctask.AsyncGetLoginResources;

//### LOCALIZATION
public class LocalizationAction {

    public static final String GET_LOGGED_USER_RESOURCES = "%s/janus/api/mobile/localization/resource/android/get?cultureId=%s";
    private static final String LOGIN_LANGUAGES = "%s/janus/api/mobile/localization/resource/login/android/get?cultureId=%s";
    private static final String GET_CULTURES = "%s/janus/api/localization/cultures";

    /**
     * Retrieving the login resources for a specific culture
     *
     * @param context
     * @param host
     * @param cultureId
     * @param listener
     */
    public void getLoginLanguages(Context context, String host, Long cultureId, UserAction.Listener listener) {
        // The culture id is turned into text by concatenation, so a null id yields the text "null"
        // in the query.
        String url = String.format(LOGIN_LANGUAGES, host, "" + cultureId);
        // The context must be an Activity; any other Context fails the cast with
        // ClassCastException.
        new AsyncGetLoginResources((Activity) context, listener).execute(url);
    }
    
    public void getCultures(Context context, String host, AsyncGetLoginCultures.Listener listener) {
        String url = String.format(GET_CULTURES, host);
        new AsyncGetLoginCultures((Activity) context, listener).execute(url);
    }
}
