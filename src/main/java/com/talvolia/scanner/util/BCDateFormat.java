/*
 * Formats times for display. Dates and millisecond values go through SimpleDateFormat patterns
 * that use Chinese year, month and day markers. Twelve-character strings are cut by position into
 * the same layouts. Durations come out either as unit text or as a zero-padded
 * hours:minutes:seconds clock. The long overloads wrap the value in a Date and pass it to the Date
 * overloads, and the string-duration overloads parse two times and hand their absolute difference
 * to one of the two duration formatters.
 */
package com.talvolia.scanner.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BCDateFormat {
	private static final long ONE_SECONDS = 1000L;
	private static final long ONE_MINUTES = 60000L;
	private static final long ONE_HOURS = 3600000L;
	private static final long ONE_DAY = 86400000L;

	public static String getTimeFormat(long time) {
		Date date = new Date(time);
		return getTimeFormat(date);
	}

	public static String getTimeFormat(Context context, long time,
			String formatStr) {
		Date date = new Date(time);
		return getTimeFormat(context, date, formatStr);
	}

	/**
	 * A null date returns null; formatStr is used as the SimpleDateFormat pattern as given.
	 */
	public static String getTimeFormat(Context context, Date date,
			String formatStr) {
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			return sdf.format(date);
		}
		return null;
	}

	/**
	 * Unlike the WithoutYear, Date and Clock variants, which fall back to the current time, a null
	 * date here returns null.
	 */
	public static String getTimeFormat(Date date) {
		if (date != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			return sdf.format(date);
		}
		return null;
	}

	/**
	 * The first two characters become the year after "20", so "240315083045" gives "2024年03月15日
	 * 08:30"; characters 10 and 11 are ignored. A null input, or one of any other length, is
	 * returned unchanged.
	 */
	public static String getTimeFormatByBCD6(String dateStr) {
		if (dateStr == null || dateStr.length() != 12)
			return dateStr;
		return "20" + dateStr.substring(0, 2) + "年" + dateStr.substring(2, 4)
				+ "月" + dateStr.substring(4, 6) + "日 "
				+ dateStr.substring(6, 8) + ":" + dateStr.substring(8, 10);
	}

	public static String getTimeFormatWithoutYear(long time) {
		Date date = new Date(time);
		return getTimeFormatWithoutYear(date);
	}

	public static String getTimeFormatWithoutYear(Date date) {
		if (date == null)
			date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		return sdf.format(date);
	}

	/**
	 * Drops the year pair, so "240315083045" gives "03月15日 08:30".
	 */
	public static String getTimeFormatWithoutYearByBCD6(String dateStr) {
		if (dateStr == null || dateStr.length() != 12)
			return dateStr;
		return dateStr.substring(2, 4) + "月" + dateStr.substring(4, 6) + "日 "
				+ dateStr.substring(6, 8) + ":" + dateStr.substring(8, 10);
	}

	public static String getDateFormat(long time) {
		Date date = new Date(time);
		return getDateFormat(date);
	}

	public static String getDateFormat(Date date) {
		if (date == null)
			date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(date);
	}

	/**
	 * Keeps only the date part, so "240315083045" gives "2024年03月15日".
	 */
	public static String getDateFormatByBCD6(String dateStr) {
		if (dateStr == null || dateStr.length() != 12)
			return dateStr;
		return "20" + dateStr.substring(0, 2) + "年" + dateStr.substring(2, 4)
				+ "月" + dateStr.substring(4, 6) + "日";
	}

	public static String getDateFormatWithoutYear(long time) {
		Date date = new Date(time);
		return getDateFormatWithoutYear(date);
	}

	public static String getDateFormatWithoutYear(Date date) {
		if (date == null)
			date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		return sdf.format(date);
	}

	public static String getDateFormatWithoutYearByBCD6(String dateStr) {
		if (dateStr == null || dateStr.length() != 12)
			return dateStr;
		return dateStr.substring(2, 4) + "月" + dateStr.substring(4, 6) + "日";
	}

	public static String getClockFormat(long time) {
		Date date = new Date(time);
		return getClockFormat(date);
	}

	public static String getClockFormat(Date date) {
		if (date == null)
			date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	/**
	 * Only characters 6 to 10 are used, so "240315083045" gives "08:30".
	 */
	public static String getClockFormatByBCD6(String dateStr) {
		if (dateStr == null || dateStr.length() != 12)
			return dateStr;
		return dateStr.substring(6, 8) + ":" + dateStr.substring(8, 10);
	}

	/**
	 * Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, in the default time zone.
	 */
	public static int getWeekFormat(Date date) {
		if (date == null)
			date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	public static String getDurationTimeFormat(String beginTime, String endTime) {
		return getDurationTimeFormat(beginTime, endTime, 0);
	}

	public static String getDurationTimeFormat(String beginTime,
			String endTime, int durationTimeFormat) {
		// The default pattern expects 14-digit times such as "20240315083045".
		return getDurationTimeFormat(beginTime, endTime, "yyyyMMddHHmmss",
				durationTimeFormat);
	}

	public static String getDurationTimeFormat(String beginTime,
			String endTime, String formatStr) {
		return getDurationTimeFormat(beginTime, endTime, formatStr, 0);
	}

	/**
	 * A durationTimeRange of 0 picks the clock form of getDurationTimeFormat2; any other value
	 * picks the unit text form.
	 */
	public static String getDurationTimeFormat(String beginTime,
			String endTime, String formatStr, int durationTimeRange) {
		long durationTime = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		// If either string fails to parse, the empty catch leaves durationTime at 0, which gives
		// that formatter's zero result; Math.abs makes the order of the two times irrelevant.
		try {
			long beginTimeLong = sdf.parse(beginTime).getTime();
			long endTimeLong = sdf.parse(endTime).getTime();
			durationTime = Math.abs(endTimeLong - beginTimeLong);
		} catch (ParseException e) {
		}
		if (durationTimeRange == 0) {
			return getDurationTimeFormat2(durationTime);
		}
		return getDurationTimeFormat(durationTime);
	}

	/**
	 * Units with a zero count are left out, and seconds appear only when the span is under a
	 * minute. So 90061000 ms gives "1天1小时1分钟", 45000 ms gives "45秒", and anything under 1000 ms
	 * but above 0 gives "0秒".
	 */
	public static String getDurationTimeFormat(long durationTime) {
		if (durationTime <= 0)
			return "0秒";
		String durationTimeStr = "";

		int day = (int) (durationTime / ONE_DAY);
		if (day > 0) {
			durationTime = durationTime - day * ONE_DAY;
			durationTimeStr += durationTimeStr + day + "天";
		}

		int hours = (int) (durationTime / ONE_HOURS);
		if (hours > 0) {
			durationTime = durationTime - hours * ONE_HOURS;
			durationTimeStr = durationTimeStr + hours + "小时";
		}

		int minutes = (int) (durationTime / ONE_MINUTES);
		if (minutes > 0) {
			durationTime = durationTime - minutes * ONE_MINUTES;
			durationTimeStr = durationTimeStr + minutes + "分钟";
		}

		// Any larger unit ends the output here, dropping the leftover seconds.
		if (day > 0 || hours > 0 || minutes > 0) {
			return durationTimeStr;
		}

		int seconds = (int) (durationTime / ONE_SECONDS);
		durationTimeStr = durationTimeStr + seconds + "秒";
		return durationTimeStr;
	}

	/**
	 * Hours don't wrap at 24 and take as many digits as needed. 3723000 ms gives "01:02:03" and
	 * 90061000 ms gives "25:01:01"; leftover milliseconds are dropped.
	 */
	public static String getDurationTimeFormat2(long durationTime) {
		if (durationTime <= 0)
			return "00:00:00";
		String durationTimeStr = "";

		int hours = (int) (durationTime / ONE_HOURS);
		if (hours > 0) {
			durationTime = durationTime - hours * ONE_HOURS;
			if (hours >= 10) {
				durationTimeStr = durationTimeStr + hours + ":";
			} else {
				durationTimeStr = durationTimeStr + '0' + hours + ":";
			}
		} else {
			durationTimeStr = durationTimeStr + "00:";
		}

		int minutes = (int) (durationTime / ONE_MINUTES);
		if (minutes > 0) {
			durationTime = durationTime - minutes * ONE_MINUTES;
			if (minutes >= 10) {
				durationTimeStr = durationTimeStr + minutes + ":";
			} else {
				durationTimeStr = durationTimeStr + '0' + minutes + ":";
			}
		} else {
			durationTimeStr = durationTimeStr + "00:";
		}

		int seconds = (int) (durationTime / ONE_SECONDS);
		if (seconds >= 10) {
			durationTimeStr = durationTimeStr + seconds;
		} else {
			durationTimeStr = durationTimeStr + '0' + seconds;
		}
		return durationTimeStr;
	}

	/**
	 * Reads positions by fixed index, so "240315083045" gives "08:30:45". Input shorter than 10
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public static String getDurationTimeFormat(String durationTime) {
		String hours = durationTime.substring(6, 8);
		String minutes = durationTime.substring(8, 10);
		String seconds = durationTime.substring(10);
		return hours + ":" + minutes + ":" + seconds;
	}
}
