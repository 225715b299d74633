/*
 * Application object built once per process. onCreate reads the settings first because the forum
 * client and the auth manager are built from them. The screens reach all of these through
 * getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.manager.AuthManager;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumStore;
import com.wellaren.manager.Preferences;

/** The app object: creates and holds the settings, the forum client, saved sign-ins and auth. */
public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ForumStore forumStore;
	public Preferences preferences;
	public AuthManager auth;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			configManager = new ConfigManager(this);
		} catch (Exception ex) {
			// Without settings nothing else here can be built, so start-up fails with the cause
			// attached.
			throw new IllegalStateException("The app's settings file cannot be read", ex);
		}
		forumStore = new ForumStore(configManager);
		preferences = new Preferences(this);
		auth = new AuthManager(configManager.config.authUrl);
	}

	/** The screens start activities through the app object, which has no task of its own. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
