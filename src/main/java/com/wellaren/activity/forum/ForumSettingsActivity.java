/*
 * Shows the forum settings fragment with the intent extras as its arguments; unlike the
 * SingleFragmentActivity screens, it applies no configured styling.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.forum.account.ForumSettingsFragment;

public class ForumSettingsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped after recreation, when the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			ForumSettingsFragment fragment = new ForumSettingsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
