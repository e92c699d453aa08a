package com.bririno.janus;

import android.app.Activity;
import android.content.Context;

import timber.log.Timber;

/**
 * Utility class that provides simple access to localization settings.
 */
public class LocalizationManager {

	/**
	 * Shown instead of GENERIC_NO_ITEMS when an empty list is displayed while the websocket is not
	 * connected.
	 */
	public static final String GENERIC_NO_ITEMS_NOT_CONNECTED = "error.not_yet_synced";
	
	public static final String ADVANCED = "generic.advanced";
	
	/* Menu related strings of localization */
	public static final String MENU_WELCOME = "menu.welcome";
	public static final String MENU_CONNECTING = "menu.connecting";
	public static final String MENU_CONNECTED = "menu.connected";
	public static final String MENU_NOT_CONNECTED = "menu.not.connected";
	public static final String MENU_SETTINGS = "menu.settings";
	public static final String MENU_LOGOUT = "menu.logout";

	/* Generic strings of localization */
	public static final String GENERIC_NO_ITEMS = "generic.no_items";
	public static final String GENERIC_ERROR = "generic.error";
	public static final String GENERIC_DETAILS = "generic.details";
	public static final String GENERIC_NO_DETAILS = "generic.no_details";
	public static final String GENERIC_NO_SELECTION = "generic.no_selection";
	public static final String GENERIC_CANCEL = "generic.cancel";
	public static final String GENERIC_OK = "generic.ok";
	public static final String GENERIC_SEARCH = "generic.search";
	public static final String GENERIC_NAME = "generic.name";
	public static final String GENERIC_ID = "generic.id";
	public static final String GENERIC_REFRESH = "generic.refresh";
	public static final String GENERIC_DESCRIPTION = "generic.description";
	public static final String GENERIC_TRUE = "generic.true";
	public static final String GENERIC_NO = "generic.no";
	public static final String GENERIC_SENDING_REQUEST = "generic.sending_request";
	public static final String GENERIC_SUBNODES = "generic.subnodes";
	public static final String GENERIC_MESSAGES = "generic.messages";
	public static final String GENERIC = "generic.generic";
	public static final String GENERIC_VIDEO = "generic.video";
	public static final String GENERIC_INFO = "generic.info";
	public static final String GENERIC_IDENTIFIER = "generic.identifier";
	public static final String GENERIC_TYPE = "generic.type";
	public static final String GENERIC_DASHBOARD = "generic.dashboard";
	public static final String GENERIC_DONE = "generic.done";
	public static final String GENERIC_CLOSE = "generic.close";
	
	/* Journal strings of localization */
	public static final String JOURNAL_MEDIA_TYPE = "journal.mediatype.";
	public static final String JOURNAL_MSLOG_ISTICKETS = null;
	
	/* Date format strings of localization */
	public static final String DATE_FORMAT = "date.format";
	/**
	 * Fallback for DATE_FORMAT: the date and time are on two lines. In the pattern, hh is the
	 * 12-hour clock and a is the AM/PM marker.
	 */
	public static final String DATE_FORMAT_DEFAULT = "dd.MM.yyyy\n hh:mm a";
	public static final String DATE_FORMAT_INLINE = "date.format.inline";
	/**
	 * Single-line fallback for DATE_FORMAT_INLINE, with the same fields as DATE_FORMAT_DEFAULT.
	 */
	public static final String DATE_FORMAT_INLINE_DEFAULT = "dd.MM.yyyy hh:mm a";
	
	/* Map strings of localization */
	public static final String MAP_NOT_AVAILABLE = "map.not.available";

	/* Settings strings of localization */
	public static final String SETTINGS_ACCOUNT = "settings.account";
	public static final String SETTINGS_ACCOUNT_EMAIL = "settings.account.email";
	public static final String SETTINGS_ACCOUNT_FIRST_NAME = "settings.account.first_name";
	public static final String SETTINGS_ACCOUNT_LAST_NAME = "settings.account.last_name";
	public static final String SETTINGS_ACCOUNT_LANGUAGE = "settings.account.language";
	public static final String SETTINGS_ACCOUNT_PERSONAL_INFO = "settings.account.personal_info";
	public static final String SETTINGS_ACCOUNT_SELECT_LANGUAGE = "settings.account.select_language";
	public static final String SETTINGS_INFO = "settings.info";
	public static final String SETTINGS_INFO_VERSION = "settings.info.version";
	public static final String SETTINGS_INFO_VERSIONCODE = "settings.info.versioncode";

	/* Dashboard strings of localization */
	public static final String NOTIFICATION_MARK_ALL_AS_READ = "notification.mark_all_as_read";
	public static final String GENERIC_OPERATIONS = "journal.operations";
	public static final String DASHBOARD_PARKING = "dashboard.parking";
	public static final String DASHBOARD_CONGRESS_TICKET = "dashboard.congress_ticket";
	public static final String DASHBOARD_ALARM_TICKET = "dashboard.alarm_ticket";
	public static final String DASHBOARD_CREATE_REPORT = "dashboard.create_report";
	public static final String DASHBOARD_REPOSITORY = "dashboard.repository";
	public static final String DASHBOARD_NO_MENU_ITEMS_AVAILABLE = "dashboard.left_menu_empty";
	public static final String DASHBOARD_NOTIFICATION = "dashboard.notifications";
	public static final String DASHBOARD_DASHBOARD_GATE = "dashboard.dashboard_gate";
	public static final String DASHBOARD_DATA_ANALYSIS = "dashboard.data_analysis";
	public static final String DASHBOARD_INTERCOMS = "dashboard.intercoms";
	public static final String DASHBOARD_OCCUPANCY = "dashboard.occupancy";
	public static final String DASHBOARD_GEO = "dashboard.geo";
	public static final String DASHBOARD_LPR = "dashboard.lpr";
	public static final String DASHBOARD_VIDEO_STREAM = "dashboard.video_stream";
	public static final String DASHBOARD_MONITORING = "dashboard.monitoring";
	
	// reports
	public static final String REPOSITORY_REPORTS_FILTERS = "repository.report.filters";
	
	// alarms
	public static final String ALARM_REASON = "alarm.reason";
	public static final String ALARM_CLEAR_ALL = "alarm.clear_all_alarms";
	public static final String ALARM_DATE_LAST = "alarm.datelast";
	public static final String ALARM_TICKET_FILTER = "alarmTicket.filter";
	public static final String ALARM_TICKET_ACTIVE = "alarmTicket.filter.active";
	public static final String ALARM_TICKET_EXIT_DATE = "alarmTicket.filter.exitDate";
	public static final String ALARM_TICKET_ENTRY_DATE = "alarmTicket.filter.entryDate";
	public static final String ALARM_TICKET_CARD_ID = "alarmTicket.filter.cardID";
	
	// congress
	public static final String CONGRESS_TICKET_STATUS = "congress_ticket.filter.status";
	public static final String CONGRESS_TICKET_ADDITIONAL_INFORMATION = "congress_ticket.filter.additionalInformation";
	public static final String CONGRESS_TICKET_PRODUCT_PROFILE = "congress_ticket.filter.productProfile";
	public static final String CONGRESS_TICKET_FILTER = "congress_ticket.filter";
	
	//lpr 
	public static final String LPR_PLATES_FILTER = "lpr.filter";
	public static final String LPR_PLATE = "lpr.filter.plate";
	public static final String LPR_PLATES_FILTERS = "lpr.filter.filters";
	public static final String LPR_DATE_AND_TIME_FROM = "lpr.filter.from_date";
	public static final String LPR_DATE_AND_TIME_TO = "lpr.filter.to_date";
	public static final String LPR_FILTER_CARD_STATUS = "lpr.filter.cardStatus";
	public static final String LPR_FILTER_PARKING_NODE = "lpr.filter.parkingNode";
	public static final String LPR_FILTER_PASS_TYPE = "lpr.filter.passType";
	public static final String LPR_FILTER_RELIABILITY = "lpr.filter.reliability";
	public static final String LPR_FILTER_PASS_TYPE_SEASONAL = "lpr.filter.passType.seasonal";
	public static final String LPR_FILTER_PASS_TYPE_TICKET = "lpr.filter.passType.ticket";
	public static final String LPR_FILTER_CARD_STATUS_INSIDE = "lpr.filter.cardStatus.inside";
	public static final String LPR_FILTER_CARD_STATUS_OUTSIDE = "lpr.filter.cardStatus.outside";
	public static final String LPR_FILTER_RELIABILITY_HIGH = "lpr.filter.reliability.high";
	public static final String LPR_FILTER_RELIABILITY_LOW = "lpr.filter.reliability.low";

	public static final String CARD_STATUS = "card_status.";
	
	// reporting
	public static final String REPORTING_CREATE_REPORT_BUTTON = "reporting.create_the_report";
	public static final String REPORTING_FIELD_MANDATORY = "reporting.is_mandatory";
	public static final String REPORTING_FIELD_NOT_MANDATORY = "reporting.not_mandatory";
	public static final String REPORTING_POPUP_COMPLETE_ALL_FIELDS = "reporting.popup_complete_all_fields";
	public static final String REPORTING_ERROR_CREATING_REPORT = "reporting.error_creating_report";
	public static final String REPORTING_CREATE_REPORT = "reporting.create_report";
	public static final String REPORTING_ERROR_SHARING_REPORT = "reporting.error_sharing_report";
	public static final String REPORTING_CREATION_CHOICE = "reporting.creation_choice";
	
	// SIP configuration
	public static final String SIP = "sip";
	public static final String SIP_IS_ENABLE = "sip.isEnable";
	public static final String SIP_CLIENT = "sip.client";
	public static final String SIP_NODE_SITE = "sip.site";
	public static final String SIP_VP_NODE = "sip.virtual_parking";
	public static final String SIP_CALLING = "sip.calling";
	public static final String SIP_USERNAME= "sip.username";
	public static final String SIP_PASSWORD= "sip.password";
	public static final String SIP_SERVER= "sip.server";
	public static final String SIP_PORT= "sip.port";
	public static final String SIP_DOMAIN= "sip.domain";
	
	public static final String PERFORMING_ACTION_FORCE_COMPLETED = "performing_action.force_completed";
	public static final String PERFORMING_ACTION_FORCE_COMPLETED_SUCCESS = "performing_action.force_completed_success";
	public static final String PERFORMING_ACTION_FORCE_COMPLETED_ERROR = "performing_action.force_completed_error";
	public static final String GENERIC_MESSAGE_FUNCTION_NOT_AVAILABLE = "generic.message.function_not_available";
	public static final String GENERIC_MESSAGE_ERROR_CONNECTION = "generic.message.error_connection";
	public static final String GENERIC_MESSAGE_SESSION_EXPIRED = "generic.message.session_expired";
	
	public static final String SECURITY_EXCEPTION_ERROR = "settings.security.error";
	
	/**
	 * Intents to cache a pair of key/value.
	 *
	 * @param key   Configuration setting key.
	 * @param value Configuration setting value.
	 */
	public static void cacheLocalizedString(Context context, String key, String value) {
		((ApplicationContext) context.getApplicationContext()).cacheLocalizedString(key, value);
	}

	/**
	 * Utility method that returns a localized custom string, or an empty string when there is no context.
	 *
	 * @param context
	 * @param key The localization key to access.
	 * @param subKey The name of the property map value to access.
	 * @return Localized custom string.
	 */
	public static String getLocalizedValueLocalKey(Context context, String key, String subKey) {
		// A null context yields an empty string rather than an exception, so callers can display
		// the result directly.
		if (context == null)
			return "";
		// Assumes the application object is an ApplicationContext; any other type fails here with
		// ClassCastException.
		return ((ApplicationContext) context.getApplicationContext()).getLocalizedString(key, subKey);

	}

	/**
	 * Utility method that returns a localized custom string, or an empty string when there is no context.
	 *
	 * @param context
	 * @param key The localization key to access.
	 * @return Localized custom string.
	 */
	public static String getLocalizedValue(Context context, String key) {
		if (context == null)
			return "";
		return ((ApplicationContext) context.getApplicationContext()).getLocalizedString(key);
	}

	/**
	 * Utility method that returns a localized custom string. For the date format keys the format is
	 * built from the user culture, falling back to the default value when it cannot be read.
	 *
	 * @param context
	 * @param key The localization key to access.
	 * @param defValue The default value for the date formats.
	 * @return Localized custom string or a default value.
	 */
	public static String getLocalizedValue(Context context, String key, String defValue) {
		String value;
		// Only the two date-format keys are built from the user culture; every other key goes to
		// the localization table and ignores defValue. The key must not be null, and unlike the
		// other overloads this one does not check the context for null.
		if (key.equals(DATE_FORMAT) || key.equals(DATE_FORMAT_INLINE)) {
			ApplicationContext ctx = (ApplicationContext) context
					.getApplicationContext();
			try {
				// If no user culture has been set up yet, the caller's default pattern is used
				// unchanged.
				if(ctx.getUserCulture() == null)
					return defValue;
				value = ctx.getUserCulture().longDateFormat ;
			} catch (Exception e) {
				// default for when there's no setup
				Timber.e(e);
				// Any failure while reading the culture also falls back to defValue, so the caller
				// always gets a usable pattern.
				return defValue;
			}
			// For DATE_FORMAT the time part goes on a new line on smartphones or in portrait, and
			// after a space otherwise. DATE_FORMAT_INLINE always gets a space. For the inline key or
			// on a smartphone the Activity cast is never evaluated. Elsewhere a non-Activity context
			// throws inside this try, leaving only the date part.
			try {
				// on failure only the date part is returned
				value = value + (!key.equals(DATE_FORMAT_INLINE) && (Utils.isSmartphone() || Utils.isPortait((Activity) context)) ? "\n" : " ")
						+ ctx.getUserCulture().shortTimeFormat ;
			} catch (Exception e) {
				// The failure is only logged, and value keeps the long date format on its own.
				Timber.e(e);
			}
		}
		else
			value = ((ApplicationContext) context
					.getApplicationContext()).getLocalizedString(key);
		return value;
	}

	/**
	 * Looks up a string resource by its full resource name, in the form
	 * "<package>:string/<entry>", which serves as the localization key. An id with no resource
	 * makes getResourceName throw Resources.NotFoundException.
	 */
	public static String getLocalizedValue(Context context, int defaultString) {
		if (context == null)
			return "";
		String key = context.getResources().getResourceName(defaultString);
		String  resource = ((ApplicationContext) context.getApplicationContext()).getLocalizedString(key);
		return resource;
	}
}
