/*
 * Formats a date for display with the device's locale-specific date and time patterns.
 */
package com.wellaren.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
	private DateUtils() {
	}

	/** The date and time in the device's date and time formats, in the given time zone. */
	public static String formatDateTime(Context context, Date date, TimeZone timeZone) {
		DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		// Both formats need the zone set. Otherwise each falls back to the device's default zone.
		dateFormat.setTimeZone(timeZone);
		timeFormat.setTimeZone(timeZone);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}
}
