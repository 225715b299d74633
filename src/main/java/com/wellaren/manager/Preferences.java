/*
 * Keeps each forum module's sign-in token and token secret in the app's default shared
 * preferences. The keys end in the module id, so each module has its own pair.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellaren.model.forum.ForumAccess;

/** The saved forum sign-in of each module. */
public final class Preferences {
	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getForumToken(ForumAccess forum) {
		// Returns null when nothing has been saved for this module.
		return prefs.getString("FORUM_TOKEN_" + forum.moduleId, null);
	}

	public String getForumTokenSecret(ForumAccess forum) {
		return prefs.getString("FORUM_TOKEN_SECRET_" + forum.moduleId, null);
	}

	public void setForumToken(ForumAccess forum, String token) {
		// apply() writes to disk asynchronously, but the in-memory value is visible to the getters
		// at once.
		prefs.edit().putString("FORUM_TOKEN_" + forum.moduleId, token).apply();
	}

	public void setForumTokenSecret(ForumAccess forum, String secret) {
		prefs.edit().putString("FORUM_TOKEN_SECRET_" + forum.moduleId, secret).apply();
	}
}
