/*
 * Sends exceptions to the Android error log under one tag.
 */
package com.wellaren.util;

import android.util.Log;

/**
 * Writes caught exceptions to the log, so a failed step is recorded while the screen goes on.
 */
public final class ErrorLogger {
	private static final String TAG = "ErrorLogger";

	private ErrorLogger() {
	}

	public static void log(Throwable ex) {
		// String.valueOf turns a null message into text, so an exception without a message still
		// logs.
		Log.e(TAG, String.valueOf(ex.getMessage()), ex);
	}
}
