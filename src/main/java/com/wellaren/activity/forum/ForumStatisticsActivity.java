/*
 * Hosts the forum statistics fragment, passing this screen's intent extras through as its
 * arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.activity.SingleFragmentActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

public class ForumStatisticsActivity extends SingleFragmentActivity {
	@Override
	protected Fragment newFragment() {
		return withExtras(new ForumStatisticsFragment());
	}
}
