/*
 * Wraps android.util.Log so every message goes out under one fixed tag. The caller's tag is put at
 * the start of the message text, followed by a newline and an arrow.
 */
package com.lanlaria.core;

import android.util.Log;

public class Logger {

	private static final String LOG_TAG = "sdk_down";
	
	 public static void debug(String tag, String msg) {
	        Log.d(LOG_TAG, new StringBuilder().append(tag).append("\n - > ").append(msg).toString());
	    }

	    public static void error(String tag, String msg) {
	        Log.e(LOG_TAG, new StringBuilder().append(tag).append("\n - > ").append(msg).toString());
	    }

	    /**
	     * The throwable is passed to Log as well, so its stack trace is printed after its message.
	     */
	    public static void logThrowable(String tag, Throwable e) {
	        Log.e(LOG_TAG, new StringBuilder().append(tag).append("\n -> ").append(e.getMessage()).toString(), e);
	    }

	    public static void info(String tag, String msg) {
	        Log.i(LOG_TAG, new StringBuilder().append(tag).append("\n - > ").append(msg).toString());
	    }

	    public static void verbose(String tag, String msg) {
	        Log.v(LOG_TAG, new StringBuilder().append(tag).append("\n - > ").append(msg).toString());
	    }

	    public static void warn(String tag, String msg) {
	        Log.w(LOG_TAG, new StringBuilder().append(tag).append("\n - > ").append(msg).toString());
	    }
	    
	}
