/*
 * Launcher that shows the account fragment for the first configured forum module, and shows a
 * fresh one on sign-out.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the first forum module in the app's settings. */
public class MainActivity extends SingleFragmentActivity {
	@Override
	protected Fragment newFragment() {
		ApplicationContext app = (ApplicationContext) getApplicationContext();
		Bundle args = new Bundle();
		// forumUrls is a LinkedHashMap, so this is the first forum in the settings file; with no
		// forums, next() throws NoSuchElementException.
		args.putLong("ARG_MODULE_ID", app.configManager.config.forumUrls.keySet().iterator().next());
		Fragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/** Shows the account screen anew, now signed out. */
	public void onSignOut() {
		show(newFragment());
	}
}
