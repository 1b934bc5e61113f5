/*
 * Thin wrappers over android.util.Log: logDebug tags each message with the text after the last dot
 * of the context's class string, and logError uses the tag given.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {

	public static void logDebug(Context mContext, String message) {

		Log.d(mContext.getClass().toString()
				.substring(mContext.getClass().toString().lastIndexOf(".") + 1, mContext.getClass().toString().length()), message);
	}

	public static void logError(String cls, String message) {
		Log.e(cls, message);
	}

}
