package com.altavex.dTourist.util;

/**
 * Log
 * 自定义log
 */
public class Log {
	/**
	 * Gates i, d, e, v and w. ERR_DEBUG and IMG_IO_ERR_DEBUG each gate their own single method.
	 */
	public static boolean DEBUG = true;

	public static boolean ERR_DEBUG = true;

	public static boolean IMG_IO_ERR_DEBUG = false;

	/**
	 * Every tag is logged as "Tourist--" plus the caller's tag.
	 */
	private static String TAG = "Tourist";	

	/**
	 * level: Info
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.i(TAG + "--" + tag, msg);
		}
	}
	
	/**
	 * level: debug
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.d(TAG + "--" + tag, msg);
		}
	}

	/**
	 * level: error
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(TAG + "--" + tag, msg);
		}
	}
	
	/**
	 * level: verbose
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.v(TAG+"--"+tag, msg);
		}
	}
	
	/**
	 * level: warn
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.w(TAG+"--"+tag, msg);
		}
	}
	
	/**
	 * level: printStackTrace
	 * 
	 * @param e
	 */
	public static void printStackTrace(Exception e) {
		if (ERR_DEBUG) {
			e.printStackTrace();
		}
	}
	
	/**
	 * level: ERROR
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr) {
		// Unlike the two-argument e, this one is controlled by IMG_IO_ERR_DEBUG and is therefore
		// off by default.
		if (IMG_IO_ERR_DEBUG) {
			android.util.Log.e(TAG + "--" + tag, msg, tr);
		}
	}
	
}
