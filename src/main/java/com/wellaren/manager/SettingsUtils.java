/*
 * Colours a compat activity's action bar from the app's configuration. Plain activities, and those
 * without a support action bar, are left unchanged.
 */
package com.wellaren.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

public final class SettingsUtils {
	private SettingsUtils() {
	}

	/** Gives the activity's action bar the configured ActionBarBgColor. */
	public static void apply(Activity activity) {
		if (!(activity instanceof AppCompatActivity)) {
			return;
		}
		ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		if (actionBar != null) {
			ApplicationContext app = (ApplicationContext) activity.getApplicationContext();
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException on anything else.
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(app.configManager.config.ActionBarBgColor)));
		}
	}
}
