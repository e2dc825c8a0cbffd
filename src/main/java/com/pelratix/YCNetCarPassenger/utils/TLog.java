/*
 * Wraps android.util.Log under the fixed tag "TAG", or a caller's tag in logWithTag, and logs
 * nothing while DEBUG is false.
 */
package com.pelratix.YCNetCarPassenger.utils;

import android.util.Log;

/*
 * 封装的传统Log方法以及自定义TAG
 */
public class  TLog{
    public static final String LOG_TAG = "TAG";
    /**
     * Public and mutable, so setting it to false from anywhere silences every method here.
     */
    public static boolean DEBUG = true;

	
	public static final void d(String log) {
		if (DEBUG) {
			Log.d(LOG_TAG,log);
		}
	}

	public static final void e(String log) {
		if (DEBUG) {
			// Appending "" means a null message is logged as the text "null".
			Log.e(LOG_TAG, log+"");
		}
	}

	public static final void i(String log) {
		if (DEBUG) {
			Log.i(LOG_TAG, log);
		}
	}
	public static final void logWithTag(String tag,String log) {
		if (DEBUG) {
			Log.d(tag,log);
		}
	}

	public static final void v(String log) {
		if (DEBUG) {
			Log.v(LOG_TAG, log);
		}
	}

	public static final void w(String log) {
		if (DEBUG) {
			Log.w(LOG_TAG, log);
		}
	}
}
