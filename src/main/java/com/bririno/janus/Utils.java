/*
 * Static helpers shared across the app: logging out and returning to login, reading the server
 * address, token and device ids from saved preferences, locale and language-list handling, screen
 * orientation and density conversions, comparing version strings against the server version saved
 * in preferences, and checking the device model. Every preference helper except
 * clearSharedPreferences opens the private "Preferences" file by name. clearSharedPreferences
 * removes the keys that getToken, getDeviceId and getDeviceShiftId read, but from whatever store
 * the caller passes in. The tablet flag is read once from resources and cached in static fields,
 * so isTablet(Activity) must run with a real activity before the no-argument isTablet,
 * isSmartphone or setWidthAccordingResolutionAndDevice are used. getDateFormatted relies on
 * isNewVersion to decide how to read its offset.
 */
package com.bririno.janus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririno.janus.asynctask.AsyncTaskDownloadPDF;
import com.bririno.janus.content.MenuActivity;
import com.bririno.janus.content.Tile;
import com.bririno.janus.login.LoginActivity;
import com.bririno.janus.model.LanguageObject;
import com.bririno.janus.model.ParkingTreeNode;
import com.bririno.janus.model.Report;
import com.bririno.janus.model.User;
import com.bririno.janus.model.VirtualParkingTree;
import com.bririno.janus.monitoring.Monitoring;
import com.bririno.janus.reporting.ReportsSet;
import com.example.linphonecompactlibrary.LinphoneManager;
import com.faac.jms.BuildConfig;
import com.faac.jms.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import timber.log.Timber;

public class Utils {
    public static final String TAG = "janus_utils";
    /**
     * Cached result of the R.bool.isTablet lookup, valid only once m_tabletCached is true; nothing
     * resets it, so the first answer holds for the life of the process.
     */
    private static boolean m_isTablet;
    private static boolean m_tabletCached = false;
    /**
     * Preference key for the SIP settings, removed at logout together with the separate sip.*
     * keys.
     */
    public static final String SIP_JSON = "sip_json";

    /**
     * Model names are matched exactly and case-sensitively against Build.MODEL; desktop and
     * scanner models also count as rugged and keep the app away from the camera.
     */
    private final static List<String> DEVICES_DESKTOP = Arrays.asList("T1mini-G", "T2mini", "T2");
    private final static List<String> DEVICES_RUGGED = Arrays.asList("M1-B18", "V1s-G", "V2_PRO");
    private final static List<String> DEVICES_HAS_SCANNER = Arrays.asList("L2", "Ranger");

    /**
     * The empty string makes the three-argument overload skip the session-expired extra.
     */
    public static void openLoginActivity(Activity activity, SharedPreferences preferences) {
        openLoginActivity(activity, preferences, "");
    }

    /**
     * Tears the session down in a fixed order: SIP and the Linphone manager stop first, then
     * stored credentials and cache are wiped, then this activity finishes and login starts in a
     * fresh task. The extra is attached only when sessionExpired is non-null and non-empty, so
     * null and "" behave the same.
     */
    public static void openLoginActivity(Activity activity, SharedPreferences preferences, String sessionExpired) {
        MenuActivity.stopSIP();
        LinphoneManager.destroy();
        clearSharedPreferences(preferences);
        CacheManager.clearCache(activity);
        activity.finish();
        Intent intent = new Intent(activity, LoginActivity.class);
        if (sessionExpired != null && !sessionExpired.isEmpty()) {
            intent.putExtra("com.bririno.menuactivity.broadcastReceiver.sessionExpired", sessionExpired);
        }
        // CLEAR_TASK together with NEW_TASK drops every activity left in the task, so Back from
        // login cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Removes the session token, the SIP settings and both device ids in one synchronous commit.
     * After this, isDeviceConfigured returns false.
     */
    private static void clearSharedPreferences(SharedPreferences preferences) {
        // The write must be synchronous because the SSL logout path calls System.exit right after
        // this; an asynchronous apply could lose the removal.
        preferences.edit().remove("com.bririno.janus.user").remove(SIP_JSON)
                .remove("sip.username").remove("sip.password")
                .remove("sip.domain").remove("sip.port")
                .remove("sip.isEnable")
                .remove("com.bririno.janus.isSIPAutoconnectionEnabled").remove("device_id")
                .remove("device_shift_id").remove("parkingNameJms")
                .commit();
    }

    /**
     * Same teardown as openLoginActivity, but it passes a boolean security flag instead of a
     * message and then ends the process.
     */
    public static void openLoginActivitySSLException(Activity activity, SharedPreferences preferences) {
        MenuActivity.stopSIP();
        LinphoneManager.destroy();
        clearSharedPreferences(preferences);
        CacheManager.clearCache(activity);
        activity.finish();
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("com.bririno.meuactivity.broadcastReceiver.securityException", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        // Ends the process right after startActivity, so nothing after this line runs and every
        // static field, including the tablet cache, is lost.
        System.exit(0);
    }

    public static String getServerUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String url = preferences.getString("com.bririno.janus.serverUrl", "");
        String port = preferences.getString("com.bririno.janus.serverPort", "");

        return url + ":" + port;
    }

    public static String getServerUrlWithoutPort(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String url = preferences.getString("com.bririno.janus.serverUrl", "");

        return url;
    }

    /**
     * Returns the saved session token, or "" when none is saved, which is the state after logout.
     */
    public static String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        return preferences.getString("com.bririno.janus.user", "");
    }

    /**
     * Integer ceiling division for positive values: num 10 and div 3 give (10 + 2) / 3 = 4, while
     * 9 gives 3. A div of zero throws ArithmeticException, and a num close to Long.MAX_VALUE can
     * overflow in the sum.
     */
    public static long roundUp(long num, long div) {
        return (num + div - 1) / div;
    }

    /**
     * Highlights the dot at currentItem and resets all the others. Every child must be an
     * ImageView or the cast throws, and a currentItem out of range leaves every dot unhighlighted.
     */
    public static void pagination(View viewPagination, int currentItem) {
        int childCount = ((LinearLayout) viewPagination).getChildCount();

        for (int i = 0; i < childCount; i++) {
            ImageView child = (ImageView) ((LinearLayout) viewPagination).getChildAt(i);

            if (i == currentItem) {
                child.setBackgroundResource(R.drawable.btn_pagination_hover);
            } else {
                child.setBackgroundResource(R.drawable.btn_pagination);
            }
        }
    }

    /**
     * Rebuilds the dot strip from scratch with one ImageView per page and the first dot
     * highlighted. Tapping dot i scrolls the pager to page i with animation. Unlike the other
     * helpers, this one needs a Utils instance.
     */
    public void setPagination(View viewPag, LinearLayout viewPagination, int pagination, final ViewPager pager) {
        viewPagination.removeAllViewsInLayout();

        for (int i = 0; i < pagination; i++) {
            ImageView btn = new ImageView(viewPag.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (i == 0) {
                btn.setBackgroundResource(R.drawable.btn_pagination_hover);
            } else {
                btn.setBackgroundResource(R.drawable.btn_pagination);
            }

            btn.setLayoutParams(params);

            // Copied into a final local so that each listener keeps its own page index.
            final int index = i;

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index, true);
                }
            });

            viewPagination.addView(btn);
        }
    }

    /**
     * Upper-cases only the first character, so "monitoring" becomes "Monitoring"; null or empty
     * input returns "".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Reads a static int field by reflection from a resource class passed as c. For a static field
     * the argument to getInt is ignored. Any failure, including a missing field, is logged and
     * gives -1.
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            Timber.e(e, "Error: ");
            return -1;
        }
    }

    /**
     * getIdentifier itself returns 0 for a missing resource, so -1 comes back only when the call
     * throws.
     */
    public static int getResourceId(String pVariableName, String pResourcename, String pPackageName, Context context) {

        Timber.i("resource name: %s", pVariableName);

        try {
            return context.getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            Timber.i("error get resource id: %s", pVariableName);

            return -1;
        }

    }

    /**
     * The fragment currently placed in the R.id.content container, or null when there is none.
     */
    public static Fragment getCurrentFragment(MenuActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.content);

        return currentFragment;
    }


    public static ParkingTreeNode findNodeById(List<VirtualParkingTree> virtualParkingTree, long id, boolean showDayVisits) {
        virtualParkingTree.size();

        return null;
    }

    public static void updateNodeById(List<VirtualParkingTree> virtualParkingTree, long id, boolean showDayVisits) {
        virtualParkingTree.size();
    }

    /**
     * Scans each tree's node list in order and applies the data of node to the first entry whose
     * non-null identifier equals node's, then both loops stop. Returns false when node is null or
     * no identifier matches.
     */
    public static boolean updateNode(List<VirtualParkingTree> virtualParkingTree, ParkingTreeNode node) {
        boolean updated = false;
        for (int treeIndex = 0; treeIndex < virtualParkingTree.size() && !updated; treeIndex++) {
            List<ParkingTreeNode> nodes = virtualParkingTree.get(treeIndex).getNodes();
            for (int nodeIndex = 0; nodeIndex < nodes.size() && !updated; nodeIndex++) {
                ParkingTreeNode parkingTreeNode = nodes.get(nodeIndex);

                if (parkingTreeNode.getIdentifier() != null && node != null && parkingTreeNode.getIdentifier().equals(node.getIdentifier())) {
                    virtualParkingTree.get(treeIndex).getNodes().get(nodeIndex).updateNode(node);
                    updated = true;
                }
            }
        }

        return updated;
    }

    /**
     * context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public static Point getScreenDimensions(Context context) {
        WindowManager wm = ((Activity) context).getWindowManager();

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * Takes orientation from the resource configuration, unlike isPortait, which works it out from
     * display rotation and pixel size.
     */
    public static int getViewOrientation(View view) {
        return view.getContext().getResources().getConfiguration().orientation;
    }

    public static boolean isViewPortrait(View view) {
        return getViewOrientation(view) == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Infers the natural orientation by checking whether the current rotation agrees with the
     * current aspect ratio, then maps the rotation to an ActivityInfo constant. For example, a
     * phone at ROTATION_90 showing 1920x1080 takes the first branch and gives LANDSCAPE. A tablet
     * at ROTATION_0 that is wider than tall takes the else branch and also gives LANDSCAPE, but at
     * ROTATION_90 it gives PORTRAIT.
     */
    private static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Timber.e("Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Timber.e("Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * True for both portrait and reverse portrait.
     */
    public static boolean isPortait(Activity activity) {
        int orientation = getScreenOrientation(activity);

        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation || ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == orientation;
    }

    /**
     * Passes null, so this can only answer from the cache; isTablet(Activity) must already have
     * run with a real activity.
     */
    public static boolean isTablet() {
        return isTablet(null);
    }

    public static boolean isSmartphone() {
        return !isTablet();
    }

    /**
     * The activity is read only on the first call; later calls return the cached value whatever
     * activity is passed in.
     */
    public static boolean isTablet(Activity activity) {
        if (m_tabletCached) {
            return m_isTablet;
        }

        m_isTablet = activity.getResources().getBoolean(R.bool.isTablet);
        m_tabletCached = true;
        return m_isTablet;
    }

    /**
     * For example, 10 dp on a 320 dpi screen (density 2.0) gives 20 px.
     */
    public static float convertDpToPixels(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, metrics);
        return px;
    }

    /**
     * Divides by the ratio to the 160 dpi baseline, so 30 px at 480 dpi gives 30 / 3 = 10 dp.
     */
    public static float convertPixelsToDp(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Returns false, meaning no loading indicator, only for the four connection-failure statuses,
     * compared without regard to case; any other status returns true. status must not be null.
     */
    public static boolean showStatusLoading(String status) {
        boolean result = true;

        if (status.equalsIgnoreCase("remote_connection_subscription_rejected") ||
                status.equalsIgnoreCase("subscription_rejected_due_to_request_error") ||
                status.equalsIgnoreCase("remote_connection_connection_error") ||
                status.equalsIgnoreCase("remote_connection_disconnected")) {
            result = false;
        }

        Timber.i("status: " + status + "show status loading: " + result);

        return result;
    }

    /**
     * Rounds half away from zero at the given scale before converting, so 2.345 with 2 decimals
     * gives 2.35; the float may not hold the rounded decimal exactly.
     */
    public static float round(BigDecimal number, int numberDecimals) {
        return number.setScale(numberDecimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Blanks the pull, refreshing and release labels so that only the loading drawable shows.
     */
    public static void hidePullToRefreshLabel(PullToRefreshListView pullToRefreshListView) {
        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel("");
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("");
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("");
    }

    public static void setLoaderPullTorefresh(PullToRefreshListView mListView, Context mC) {
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy();
        Drawable mDrawableEnd = mC.getResources().getDrawable(R.drawable.loader_animation);
        endLabels.setLoadingDrawable(mDrawableEnd);
    }

    /**
     * Does nothing when Monitoring is already shown, so repeated taps do not stack copies on the
     * back stack. The tile list is set statically before the fragment is created.
     */
    public static void openMonitoring(MenuActivity activity) {
        Fragment currentFragment = Utils.getCurrentFragment(activity);

        if (!(currentFragment instanceof Monitoring)) {
            Monitoring.setTilesList(Tile.getMonitoringTiles(activity));
            Monitoring fragment = new Monitoring();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment);
            // Back then returns to the fragment that was replaced.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * The saved language has the form language_country and defaults to the device locale. "it_IT"
     * gives Locale("it", "IT") and "en" gives Locale("en", ""). A device locale with no country
     * yields "en_"; split drops the trailing empty part, so the length check leaves the country
     * empty.
     */
    public static void setLanguage(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String defaultLanguage = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        String array_spinner[] = preferences.getString("janus_login_language", defaultLanguage).split("_");
        String locale_lang = array_spinner[0];
        String locale_country = "";

        if (array_spinner.length > 1) {
            locale_country = array_spinner[1];
        }

        Locale locale = new Locale(locale_lang, locale_country);
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        // Applies the locale to this activity's Resources, so only lookups made after this call
        // use it.
        res.updateConfiguration(conf, dm);
    }

    /**
     * Builds the list for the language picker: thirteen fixed locales, each labelled in its own
     * language, plus the saved locale when it is not among them. The list is then sorted by the
     * string form of each LanguageObject.
     */
    public static List<LanguageObject> getLanguages(Context context) {
        List<LanguageObject> languages = new ArrayList<>();
        Locale.getAvailableLocales();

        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String defaultLanguage = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        String values = preferences.getString("janus_login_language", defaultLanguage);

        String array_spinner[] = values.split("_");
        String locale_lang = array_spinner[0];
        String locale_country = "";

        if (array_spinner.length > 1) {
            locale_country = array_spinner[1];
        }

        Locale selectedLocale = new Locale(locale_lang, locale_country);

        Timber.i("language string: " + values + " --- " + selectedLocale.getDisplayName());

        languages.add(new LanguageObject(Locale.CANADA, Locale.CANADA.getDisplayName(Locale.CANADA)));
        languages.add(new LanguageObject(Locale.CANADA_FRENCH, Locale.CANADA_FRENCH.getDisplayName(Locale.CANADA_FRENCH)));
        languages.add(new LanguageObject(Locale.CHINESE, Locale.CHINESE.getDisplayName(Locale.CHINESE)));
        languages.add(new LanguageObject(Locale.ENGLISH, Locale.ENGLISH.getDisplayName(Locale.ENGLISH)));
        languages.add(new LanguageObject(Locale.UK, Locale.UK.getDisplayName(Locale.UK)));
        languages.add(new LanguageObject(Locale.US, Locale.US.getDisplayName(Locale.US)));
        languages.add(new LanguageObject(Locale.FRENCH, Locale.FRENCH.getDisplayName(Locale.FRENCH)));
        languages.add(new LanguageObject(Locale.GERMANY, Locale.GERMANY.getDisplayName(Locale.GERMANY)));
        languages.add(new LanguageObject(Locale.ITALIAN, Locale.ITALIAN.getDisplayName(Locale.ITALIAN)));
        languages.add(new LanguageObject(Locale.JAPANESE, Locale.JAPANESE.getDisplayName(Locale.JAPANESE)));
        languages.add(new LanguageObject(Locale.KOREAN, Locale.KOREAN.getDisplayName(Locale.KOREAN)));
        languages.add(new LanguageObject(Locale.PRC, Locale.PRC.getDisplayName(Locale.PRC)));
        languages.add(new LanguageObject(Locale.TAIWAN, Locale.TAIWAN.getDisplayName(Locale.TAIWAN)));

        boolean languageDisplayed = false;

        // Selects the first entry whose language and country both match, ignoring case. ENGLISH
        // has an empty country, so a saved "en" matches it, while "en_US" matches US.
        for (int index = 0; index < languages.size() && !languageDisplayed; index++) {
            LanguageObject languageObject = languages.get(index);
            if (languageObject.getLocale().getLanguage().equalsIgnoreCase(selectedLocale.getLanguage()) && languageObject.getLocale().getCountry().equalsIgnoreCase(selectedLocale.getCountry())) {
                languageObject.setSelected(true);
                languageDisplayed = true;
            }
        }

        // A saved locale outside the fixed list is appended already marked as selected.
        if (!languageDisplayed) {
            languages.add(new LanguageObject(selectedLocale, selectedLocale.getDisplayName(selectedLocale), true));
        }

        Collections.sort(languages, new Comparator<LanguageObject>() {
            public int compare(LanguageObject o1, LanguageObject o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });

        return languages;
    }

    /**
     * Looks up propName in the properties returned by Data.loadProperties and returns defaultValue
     * when the key is absent.
     */
    public static String getString(String propName, String defaultValue, Context context) {
        String value = defaultValue;
        Properties properties = Data.loadProperties(context);

        value = properties.getProperty(propName, value);

        return value;
    }

    /**
     * Returns the median and sorts the caller's array in place. {3, 1, 2, 4} sorts to {1, 2, 3,
     * 4}, which has even length, so the result is (3 + 2) / 2 = 2.5; {5, 1, 3} gives 3. Null or
     * empty input gives 0.
     */
    public static Double getMedium(Double[] numArray) {
        Double median = 0d;
        if (numArray != null && numArray.length > 0) {
            Arrays.sort(numArray);

            if (numArray.length % 2 == 0)
                median = (numArray[numArray.length / 2] + numArray[numArray.length / 2 - 1]) / 2;
            else
                median = numArray[numArray.length / 2];
        }

        return median;
    }


    /**
     * Builds a grey ">" label, vertically centred at the right edge of a RelativeLayout parent
     * with a 10 dp right margin. The id lets sibling views be positioned relative to it.
     */
    public static View getArrow(Context context, int id) {
        TextView textView = new TextView(context);
        textView.setEllipsize(null);
        textView.setTextColor(context.getResources().getColor(R.color.grey_line));
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        parentParams.rightMargin = (int) Utils.convertDpToPixels(context, 10);
        parentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(parentParams);
        textView.setId(id);
        textView.setText(">");

        return textView;
    }

    public static void hideScrollbars(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
    }

    /**
     * The standard 10 dp margin in pixels, truncated to an int.
     */
    public static int getMargin(Context context) {
        return (int) Utils.convertDpToPixels(context, 10);
    }


    /**
     * Picks a value by exact density bucket: 60 for hdpi, 70 for mdpi, 40 for xxhdpi, and 50 for
     * any other density, xhdpi included.
     */
    public static int getIconSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int size = 50;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                size = 60;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                size = 70;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                size = 40;
        }

        return size;
    }

    /**
     * Looks up a string resource by name in the app's own package. Returns null when the name is
     * unknown (getIdentifier gives 0) or when the lookup throws.
     */
    public static String getStringResourceByName(Context context, String aString) {
        try {
            Timber.i("key: %s", aString);

            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(aString, "string", packageName);

            if (0 == resId) {
                return null;
            } else {
                return context.getResources().getString(resId);
            }
        } catch (Exception ex) {
            Timber.e(ex, "error getting string with name: %s", aString);
        }

        return null;
    }

    /**
     * Removes only the saved list; apply writes the change asynchronously.
     */
    public static void deleteAllRetrievedReports(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        preferences.edit().remove("retrieved_reports").apply();
    }

    /**
     * Deletes the downloaded PDF of each stored report, then forgets the list. When nothing is
     * stored, the default is the JSON of an empty ReportsSet, so the loop has nothing to delete.
     */
    public static void deleteAllStoredReports(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String reportsEncoded = preferences.getString("stored_reports", new Gson().toJson(new ReportsSet()));

        Gson gson = new Gson();

        ReportsSet storedReports = gson.fromJson(reportsEncoded, ReportsSet.class);

        for (Report report : storedReports) {
            // The local path is derived from the report URL with a "path=" prefix; a file that no
            // longer exists is skipped.
            String fileName = AsyncTaskDownloadPDF.getFileNameComplete(context, "path=" + report.getUrl());

            File file = new File(fileName);

            if (file.exists()) {
                file.delete();
            }
        }

        preferences.edit().remove("stored_reports").apply();
    }

    /**
     * Acts only on smartphones: sets the divider width to 10 px at hdpi or 15 px at xhdpi and
     * leaves every other case untouched. The view's layout params must be
     * LinearLayout.LayoutParams, and the tablet cache must already be filled.
     */
    public static void setWidthAccordingResolutionAndDevice(View divider, Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;

        if (!Utils.isTablet() && dpi == DisplayMetrics.DENSITY_HIGH) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
            params.width = 10;
            divider.setLayoutParams(params);
        } else if (!Utils.isTablet() && dpi == DisplayMetrics.DENSITY_XHIGH) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
            params.width = 15;
            divider.setLayoutParams(params);
        }
    }

    public static boolean isNewVersion(Context context, String compareVersionName) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String currentVersionName = preferences.getString("com.bririno.janus.server_version", "0");

        String[] compareVNArr = compareVersionName.split("\\.");
        String[] currentVNArr = currentVersionName.split("\\.");

        // compareVersionName needs at least as many parts as are compared here, otherwise indexing
        // it throws.
        int minLength = currentVNArr.length <= 3 ? currentVNArr.length : 3;
        boolean equal = true;
        boolean lessThan = false;

        for (int i = 0; i < minLength && !lessThan && equal; i++) {
            if (i < currentVNArr.length && Integer.parseInt(compareVNArr[i]) < Integer.parseInt(currentVNArr[i])) {
                lessThan = true;
            }

            if (Integer.parseInt(compareVNArr[i]) != Integer.parseInt(currentVNArr[i])) {
                equal = false;
            }
        }

        if (equal && currentVNArr.length > compareVNArr.length) {
            return true;
        } else {
            return lessThan;
        }
    }

    /**
     * True when the app's versionName and the saved server version differ in any compared numeric
     * part; app "2.1.5" against server "2.1.7" differs at the third part. If the package info
     * cannot be found, the error is logged and the result is false.
     */
    public static boolean versionMismatch(Context context) {
        boolean isMismatch = false;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0
            );

            String currentVersionName = packageInfo.versionName;
            String backendVersionName = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                    .getString("com.bririno.janus.server_version", "0");

            String[] currentVNArr = currentVersionName.split("\\.");
            String[] backendVNArr = backendVersionName.split("\\.");

            // Compares as many parts as the app version has when that count is at most both the
            // server's count and 3; otherwise it compares up to 3, and the index check below skips
            // parts the server version lacks.
            int minLength = currentVNArr.length <= backendVNArr.length &&
                    currentVNArr.length <= 3 ?
                    currentVNArr.length : 3;

            for (int i = 0; i < minLength && !isMismatch; i++) {
                if (i < backendVNArr.length && Integer.parseInt(currentVNArr[i]) != Integer.parseInt(backendVNArr[i])) {
                    isMismatch = true;
                }
            }

        } catch (PackageManager.NameNotFoundException ex) {
            Timber.e(ex, "Error getting application version");
        }

        return isMismatch;
    }

    /**
     * Formats a UTC timestamp shifted by an offset using dateFormat; an offset of -1 means no
     * value and gives "N.A.".
     */
    public static String getDateFormatted(String dateFormat, Long timestamp, Short timezoneOffset, Context context) {
        Timber.d(timezoneOffset + " is new version : " + isNewVersion(context, "1.0.33"));

        // We assume that if the value is -1, we don't fill the attribute
        if (timezoneOffset == -1) {
            return "N.A.";
        }

        // When the server is newer than 1.0.33 the offset is read as minutes, otherwise as hours,
        // and either is turned into milliseconds: 120 in the first case and 2 in the second each
        // add 7,200,000 ms. Formatting in UTC then prints the shifted wall-clock time.
        Date date = new Date(timestamp + ((isNewVersion(context, "1.0.33") ? (int) timezoneOffset : timezoneOffset * 60) * 60 * 1000));
        SimpleDateFormat input = new SimpleDateFormat(dateFormat, Locale.getDefault());
        input.setTimeZone(TimeZone.getTimeZone("UTC"));

        return input.format(date);
    }

    /**
     * The build flag alone makes every device count as rugged; otherwise Build.MODEL must appear
     * in one of the three lists.
     */
    public static boolean isRuggedDevice() {
        return BuildConfig.isZxingEnable ||
                DEVICES_DESKTOP.contains(Build.MODEL) ||
                DEVICES_HAS_SCANNER.contains(Build.MODEL) ||
                DEVICES_RUGGED.contains(Build.MODEL);
    }

    /**
     * Covers desktop and scanner models only, not the other rugged ones.
     */
    public static boolean avoidToUseCamera() {
        return DEVICES_DESKTOP.contains(Build.MODEL) || DEVICES_HAS_SCANNER.contains(Build.MODEL);
    }

    public static boolean haveScanner() {
        return DEVICES_HAS_SCANNER.contains(Build.MODEL);
    }

    /**
     * A device counts as configured whenever the device id key is present, even if its value is 0.
     */
    public static boolean isDeviceConfigured(Context context) {
        return getDeviceId(context) != null;
    }

    /**
     * A null id removes the key, after which isDeviceConfigured returns false.
     */
    public static void saveDeviceId(Context context, Long deviceId) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(deviceId != null) {
            editor.putLong("device_id", deviceId);
        } else {
            editor.remove("device_id");
        }

        editor.apply();
    }

    /**
     * Null means no id is saved; a stored value, even 0, is returned as is.
     */
    public static Long getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        if (preferences.contains("device_id")) {
            Long id = preferences.getLong("device_id", 0);

            return id;
        }

        return null;
    }

    /**
     * Follows the same store-or-remove rule as saveDeviceId, for the shift id.
     */
    public static void saveDeviceShiftId(Context context, Long shiftId) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if(shiftId != null) {
            editor.putLong("device_shift_id", shiftId);
        } else {
            editor.remove("device_shift_id");
        }

        editor.apply();
    }

    /**
     * Null when no shift id is saved, which includes the state after logout.
     */
    public static Long getDeviceShiftId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        if (preferences.contains("device_shift_id")) {
            Long id = preferences.getLong("device_shift_id", 0);

            return id;
        }

        return null;
    }


    // To know if we should show cashier classifications.
    // @onlyCashierClassification - True to show them even if it is not a rugged device.
    public static boolean showCashier(boolean onlyCashierClassification) {
        boolean showCashierClassifications = onlyCashierClassification || isRuggedDevice();

        // Also requires the current User singleton to be a cashier or a super cashier; for any
        // other user the result is false.
        return showCashierClassifications &&
                (User.getInstance().isCashier || User.getInstance().isSuperCashier);
    }
}
