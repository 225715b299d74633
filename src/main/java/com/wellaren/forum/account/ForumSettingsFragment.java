/*
 * Shows the forum preferences from R.xml.forum_settings, with the signature preference moved to a
 * key for each forum module. onCreate reads the module id from the arguments before building the
 * preferences and closes the activity when a bundle is present without the id. SettingsUtils.apply
 * runs on every resume and on every configuration change.
 */
package com.wellaren.forum.account;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.SettingsUtils;
import com.wellaren.util.ErrorLogger;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.health.and.fitness.FOOD_Weightloss.R;

public final class ForumSettingsFragment extends PreferenceFragment {

    protected long moduleId;
    private ApplicationContext appContext;
    
    private EditTextPreference signaturePref;

    public ForumSettingsFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SettingsUtils.apply(getActivity());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // With no arguments bundle, moduleId stays 0 and the signature key ends in "_0". After
        // finish(), onCreate still goes on and builds the preferences.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("ARG_MODULE_ID")) {
                    moduleId = bundle.getLong("ARG_MODULE_ID");
                } else {
                    getActivity().finish();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        super.onCreate(savedInstanceState);
        // load settings from xml
        addPreferencesFromResource(R.xml.forum_settings);
        signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
        // The key is made per module so each forum keeps its own signature: module 42 stores under
        // "FORUM_SETTINGS_SIGNATURE_42". The text was loaded under the XML key, so it is read
        // again under the module's key.
        signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
        // The null default leaves the field empty when nothing is stored yet for this module.
        signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
    }

    @Override
    public void onResume() {
        // Settings are applied before super.onResume.
        SettingsUtils.apply(getActivity());
        super.onResume();
    }

}
