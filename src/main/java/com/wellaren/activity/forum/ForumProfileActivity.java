/*
 * Hosts the profile pager fragment inside SingleFragmentActivity's frame, handing it this screen's
 * intent extras as arguments.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.activity.SingleFragmentActivity;
import com.wellaren.forum.account.ForumProfilePagerFragment;

public class ForumProfileActivity extends SingleFragmentActivity {
	@Override
	protected Fragment newFragment() {
		return withExtras(new ForumProfilePagerFragment());
	}
}
