package com.talvolia.scanner.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every message goes to logcat under the single tag LOG_MAIN_TAG; the caller's tag is embedded in
 * the message text, which is formatted once so logcat and writeLog get the same string.
 */
public class LogUtil {

	/**
	 * logcat 调试信息
	 * 
	 * @param tag
	 * @param msg
	 * @return void
	 */
	public static void d(String tag, String msg) {
		msg = getLogString(tag, msg);
		Log.d(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}

	/**
	 * logcat info
	 * 
	 * @param tag
	 * @param msg
	 * @return void
	 */
	public static void i(String tag, String msg) {
		msg = getLogString(tag, msg);
		Log.i(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}

	/**
	 * logcat warn
	 * 
	 * @param tag
	 * @param msg
	 * @return void
	 */
	public static void w(String tag, String msg) {
		msg = getLogString(tag, msg);
		Log.w(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}

	/**
	 * logcat error
	 * 
	 * @param tag
	 * @param msg
	 * @return void
	 */
	public static void e(String tag, String msg) {
		msg = getLogString(tag, msg);
		Log.e(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}
	
	/**
	 * logcat 调试信息
	 * 
	 * @param tag
	 * @param msg
	 * @param msg2
	 * @return void
	 */
	public static void d(String tag, String msg, String msg2) {
		msg = getLogString(tag, msg,msg2);
		Log.d(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}

	/**
	 * logcat info
	 * 
	 * @param tag
	 * @param msg
	 * @param msg2
	 * @return void
	 */
	public static void i(String tag, String msg, String msg2) {
		msg = getLogString(tag, msg, msg2);
		Log.i(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}

	/**
	 * logcat warn
	 * 
	 * @param tag
	 * @param msg
	 * @param msg2
	 * @return void
	 */
	public static void w(String tag, String msg, String msg2) {
		msg = getLogString(tag, msg, msg2);
		Log.w(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}

	/**
	 * logcat error
	 * 
	 * @param tag
	 * @param msg
	 * @param msg2
	 * @return void
	 */
	public static void e(String tag, String msg, String msg2) {
		msg = getLogString(tag, msg, msg2);
		Log.e(Constants.LOG_MAIN_TAG, msg);
		writeLog(msg);
	}

	/**
	 * logcat 异常捕获
	 * @param ex
	 * @return void
	 */
	public static void e(Exception ex) {
		// A null exception is ignored. Only this exception's own frames are listed between the
		// marker lines, not those of its causes.
		if (ex == null)
			return;
		StackTraceElement[] steArray = ex.getStackTrace();
		String errorStr = "";
		errorStr += "\nXXXXX--XXXXX--XXXXX--XXXXX--XXXXX\n";
		errorStr += "e.toString() = " + ex.toString() + "\n";
		errorStr += "element[" + steArray.length + "] = " + "\n";
		for (int i = 0; i < steArray.length; i++) {
			StackTraceElement ste = steArray[i];
			errorStr += ste.toString() + "\n";
		}
		errorStr += "XXXXX--XXXXX--XXXXX--XXXXX--XXXXX" + "\n";
		Log.e(Constants.LOG_MAIN_TAG, errorStr);
		writeLog(errorStr);
	}

	/**
	 * 获取日志
	 * @param context
	 * @param tag
	 * @return String
	 */
	public static String readLog(Context context, String tag) {
		// Stored logs are keyed by tag; an empty tag selects the current ten-minute key from
		// getTagString, and a null tag throws on equals.
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOG_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		String logTag = getTagString();
		if (tag.equals("")) {
			return sp.getString(logTag, "");
		}
		return sp.getString(tag, "");
	}

	/**
	 * 清除log
	 * 
	 * @param context
	 * @param tag
	 * @return void
	 */
	public static void clearLog(Context context, String tag) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOG_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String logTag = getTagString();
		// As in readLog, an empty tag means the current ten-minute key, and only that key is
		// blanked.
		if (tag.equals("")) {
			editor.putString(logTag, "");
		} else {
			editor.putString(tag, "");
		}
		// commit writes synchronously; its success flag is ignored.
		editor.commit();
	}

	/**
	 * 删除所有log
	 * 
	 * @param context
	 * @return void
	 */
	public static void clearAllLog(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				Constants.LOG_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 格式化日志
	 * 
	 * @param tag
	 * @param msg
	 * @param msg2
	 * @return String
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getLogString(String tag, String msg,String msg2) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		// Layout: "[yyyy-MM-dd HH:mm:ss.SSS] [threadId] [tag] msg--msg2".
		String logStr = "[" + sDateFormat.format(new Date()) + "]" + " ["
				+ Thread.currentThread().getId() + "]" + " [" + tag + "]" + " "
				+ msg + "--" + msg2;
		return logStr;
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getLogString(String tag, String msg) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		// The one-message form puts "--" before msg, giving "[time] [threadId] [tag] --msg".
		String logStr = "[" + sDateFormat.format(new Date()) + "]" + " ["
				+ Thread.currentThread().getId() + "]" + " [" + tag + "]" + " "
				+ "--" + msg;
		return logStr;
	}

	/**
	 * 生成tag
	 * 
	 * @return String
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getTagString() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		String tag = sDateFormat.format(new Date());
		// Cutting the last minute digit groups keys by ten minutes; minutes 30 to 39 all end in 3
		// and share one key.
		tag = tag.substring(0, tag.length() - 1);
		return tag;
	}

	// Writing log output to storage is disabled; this is a no-op.
	private static void writeLog(String text) {
	}

}
