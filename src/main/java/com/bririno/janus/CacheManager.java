package com.bririno.janus;

import android.content.Context;

/**
 * Handles service responses cache.
 */
public class CacheManager {

    /**
     * Stores the service response in the application cache. The service request is used as cache key.
     *
     * @param context  Activity (or other) context.
     * @param request  Service request.
     * @param response Service response.
     */
    public static void cacheDatas(Context context, String request, String response) {
        ((ApplicationContext) context.getApplicationContext()).cacheServiceResponse(request, response);
    }

    /**
     * Returns the cached service response associated to the passed-in request.
     *
     * @param context Activity (or other) context.
     */
    public static String getCachedDatas(Context context, String request) {
        // Returns null when nothing is cached for this request. Like the other methods, it needs
        // the application context to be an ApplicationContext, or the cast throws
        // ClassCastException.
        return ((ApplicationContext) context.getApplicationContext()).getServiceResponse(request);
    }

    /**
     * Clears the current user cache.
     *
     * @param context Activity (or other) context.
     */
    public static void clearCache(Context context) {
        ((ApplicationContext) context.getApplicationContext()).clearCache();
    }
}
