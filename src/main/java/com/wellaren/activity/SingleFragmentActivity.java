/*
 * Base for screens that host one fragment filling the content area: onCreate applies the
 * configured styling, then asks the subclass for its fragment.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.manager.SettingsUtils;

/** A screen that shows one fragment, with the configured action bar colour. */
public abstract class SingleFragmentActivity extends AppCompatActivity {
	protected abstract Fragment newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsUtils.apply(this);
		// After a recreation the fragment manager restores the old fragment itself, so a new one
		// is added only on a first start.
		if (savedInstanceState == null) {
			show(newFragment());
		}
	}

	protected final void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/** The fragment, with this screen's intent extras as its arguments. */
	protected final Fragment withExtras(Fragment fragment) {
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
