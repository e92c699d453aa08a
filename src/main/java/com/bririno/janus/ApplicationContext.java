/*
 * Sets up Stetho, a Timber debug tree and the JMSSDK singleton at process start, and keeps shared
 * state for the process. That state covers service responses keyed by request, localized strings,
 * bitmaps per stream, the user, UI settings, culture and a certificate flag. The static context
 * serves code that has no Context of its own. The date, time and date-time format strings are
 * static: setUserCulture replaces them, and the static parsing helpers read them. clearCache
 * empties the caches and the certificate flag but keeps the user, settings, properties and
 * culture.
 */
package com.bririno.janus;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.LongSparseArray;

import com.bririno.janus.model.Culture;
import com.bririno.janus.model.ManagementSystemProperty;
import com.bririno.janus.model.UiSettings;
import com.bririno.janus.model.User;
import com.bririno.janus.services.JMSSDK;
import com.bririno.janus.services.NetworkConfiguration;
import com.bririno.janus.services.SessionManager;
import com.facebook.stetho.Stetho;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Stores application context.
 */
public class ApplicationContext extends Application {
    /**
     * Holds bitmaps keyed by stream id. It is emptied by clearCache.
     */
    private final LongSparseArray<Bitmap> videoBitmaps = new LongSparseArray<Bitmap>();
    /**
     * Set in onCreate and null before that. Static code uses it where no Context is passed in.
     */
    public static Context context;
    /**
     * Key: service request
     * Val: service response
     */
    private final Map<String, String> cacheMap = new HashMap<String, String>();
    /**
     * Checked before any string resource by getLocalizedString.
     */
    private final Map<String, String> localizationMap = new HashMap<String, String>();

    private boolean certDownloaded = false;
    private User user;
    private UiSettings settings;
    private List<ManagementSystemProperty> msProperties;

    /**
     * These are defaults. setUserCulture overwrites all three statics, and the change affects
     * every caller in the process.
     */
    private static String dateFormat = "dd/MM/yyyy";
    private static String timeFormat = "HH:mm";
    private static String dateTimeFormat = dateFormat + " " + timeFormat;

    private Culture userCulture;

    public static String getTimeFormat() {
        return timeFormat;
    }

    public static String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public static String getDateFormat() {
        return dateFormat;
    }


    public List<ManagementSystemProperty> getMsProperties() {
        return msProperties;
    }

    public void setMsProperties(List<ManagementSystemProperty> msProperties) {
        this.msProperties = msProperties;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);

        Timber.plant(new Timber.DebugTree());

        context = this.getApplicationContext();

        // Runs after the static context is set, with network and session helpers built on this
        // Application.
        JMSSDK.getInstance().init(new NetworkConfiguration(this), new SessionManager(this));
    }

    public void cacheLocalizedString(String key, String val) {
        localizationMap.put(key, val);
    }

    public String getLocalizedString(String key) {
        Timber.i("get string for key: %s", key);
        // The key also serves as the resource name to fall back on.
        return getLocalizedString(key, key);
    }

    public String getLocalizedString(String key, String deefFunction) {
        String translation;
        String packagename = getPackageName();
        // Strips a "<package>:string/" prefix. For example, "pkg:string/generic_total" becomes
        // "generic_total", which is the form used in the map and in the English lookup.
        key = key.replace(packagename + ":string/", "");

        try {
            if(localizationMap.containsKey(key)) {
                Timber.i("string for key: " + key + " " + localizationMap.get(key));
                translation = localizationMap.get(key);
            } else {
                // The second argument is used as given. In the one-argument overload, that is the
                // original key, prefix included.
                translation = Utils.getStringResourceByName(this, deefFunction);
            }

            if(TextUtils.isEmpty(translation)) {

                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                Locale savedLocale = conf.locale;
                // The shared Resources configuration is switched to English for this one lookup
                // and then set back to the saved locale.
                conf.locale = Locale.ENGLISH;
                res.updateConfiguration(conf, null);

                //// retrieve resourceID for english language ////
                translation = Utils.getStringResourceByName(this, key);
                // restore settings
                conf.locale = savedLocale;
                res.updateConfiguration(conf, null);
            }
        } catch(Exception e) {
            Timber.e(e);
            return "";
        }
        // Callers never get null: a missing translation, or an exception, gives "".
        return translation == null ? "" : translation;
    }

    public void cacheServiceResponse(String request, String response) {
        Timber.i("cache service response, key: %s", request);
        cacheMap.put(request, response);
    }

    /**
     * Returns the cached service response associated to the passed-in request.
     *
     * @param request Request used as cache key.
     * @return String Service response.
     */
    public String getServiceResponse(String request) {
        Timber.i("get cached service response, key: " + request + " exsists value in map: " + cacheMap.containsKey(request));
        // Returns null when the request was never cached or the cache was cleared.
        return cacheMap.get(request);
    }

    /**
     * Clears the current user cache.
     */
    public void clearCache() {
        Timber.i("clear cache");
        cacheMap.clear();
        videoBitmaps.clear();
        localizationMap.clear();
        // The certificate flag is reset together with the caches, so it has to be set again after
        // clearing.
        certDownloaded = false;
    }

    public Bitmap getVideoBitmap(Long stream) {
        return videoBitmaps.get(stream);
    }

    public void setVideoBitmap(Long stream, Bitmap bitmap) {
        videoBitmaps.put(stream, bitmap);
    }

    public boolean isCertDownloaded() {
        return certDownloaded;
    }

    public void setCertDownloaded(boolean certDownloaded) {
        this.certDownloaded = certDownloaded;
    }

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UiSettings getSettings() {
        return settings;
    }

    public void setSettings(UiSettings settings) {
        this.settings = settings;
    }


    //////////// GESTIone delal date formattate ///////////

    public static Date getUininxTimestamp(Context context, String dateTimeStr) {
        return getUininxTimestamp(context, dateTimeStr, false);
    }

    /**
     * Parses with whichever static format is current. The full date-time pattern is used unless
     * onlyDate is set. Unparseable input gives null.
     */
    public static Date getUininxTimestamp(Context context, String dateTimeStr, boolean onlyDate) {
        String uniniFormat;
        String myDateFormate = getDateFormat();

        if(!onlyDate) {
            uniniFormat = getDateTimeFormat();
        } else {
            uniniFormat = myDateFormate;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(uniniFormat, Locale.getDefault());
        try {
            return sdf.parse(dateTimeStr);
        } catch(ParseException e) {
        }
        return null;
    }

    public void setUserCulture(Culture userCulture) {
        this.userCulture = userCulture;
        String dateFormatTemp = "dd/MM/yyyy";

        // Each field falls back on its own. A null culture, or a null format in it, keeps the
        // default pattern for that field.
        if(userCulture != null && userCulture.longDateFormat != null) {
            dateFormatTemp = userCulture.longDateFormat;
        }

        dateFormat = dateFormatTemp;


        String timeFormatTemp = "HH:mm";

        if(userCulture != null && userCulture.shortTimeFormat != null) {
            timeFormatTemp = userCulture.shortTimeFormat;
        }

        timeFormat = timeFormatTemp;

        // The combined pattern is rebuilt here, so it always matches the two parts just set.
        dateTimeFormat = dateFormat + " " + timeFormat;

    }

    public static String getDateFormattedFromTimeStamp(long timestamp, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        String date = DateFormat.format(format, calendar).toString();
        // Any "SSS" left in the formatted output is replaced with "000".
        date = date.replaceAll("SSS", "000");
        return date;
    }

    public Culture getUserCulture() {
        return userCulture;
    }
}
