/*
 * Stand-in for the app's preference fragment, written for this app from its callers: it hands
 * on to Android's own PreferenceFragment.
 */
package com.github.a.a;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class a_2 extends PreferenceFragment {
	/** Adds the preferences of an XML resource. */
	public void a(int preferencesResId) {
		addPreferencesFromResource(preferencesResId);
	}

	public Preference a(CharSequence key) {
		return findPreference(key);
	}

	/** Called when a preference is clicked. */
	public boolean a(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return a(preferenceScreen, preference);
	}
}
