/*
 * Gathers the sign-in screens' options from a bundle keyed by the string constants. fromBundle
 * reads every key once into the fields, and the screens then read the fields. The two setters can
 * turn the social logins on or off afterwards.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/** The sign-in screens' options, read from a bundle under the keys below. */
public final class AuthConfig {
	/**
	 * Each key is the class name plus the option name; the same strings must be used when the
	 * intent extras are filled.
	 */
	public static final String APP_LOGO = "AuthConfig.APP_LOGO";
	public static final String USERNAME_LOGIN_ENABLED = "AuthConfig.USERNAME_LOGIN_ENABLED";
	public static final String FACEBOOK_LOGIN_ENABLED = "AuthConfig.FACEBOOK_LOGIN_ENABLED";
	public static final String TWITTER_LOGIN_ENABLED = "AuthConfig.TWITTER_LOGIN_ENABLED";
	public static final String GOOGLE_LOGIN_ENABLED = "AuthConfig.GOOGLE_LOGIN_ENABLED";
	public static final String USING_EMAIL_AS_USERNAME = "AuthConfig.USING_EMAIL_AS_USERNAME";
	public static final String LOGIN_BUTTON_TEXT = "AuthConfig.LOGIN_BUTTON_TEXT";
	public static final String SIGNUP_BUTTON_TEXT = "AuthConfig.SIGNUP_BUTTON_TEXT";
	public static final String LOGIN_HELP_TEXT = "AuthConfig.LOGIN_HELP_TEXT";
	public static final String FACEBOOK_LOGIN_BUTTON_TEXT = "AuthConfig.FACEBOOK_LOGIN_BUTTON_TEXT";
	public static final String TWITTER_LOGIN_BUTTON_TEXT = "AuthConfig.TWITTER_LOGIN_BUTTON_TEXT";
	public static final String GOOGLE_LOGIN_BUTTON_TEXT = "AuthConfig.GOOGLE_LOGIN_BUTTON_TEXT";
	public static final String SIGNUP_SUBMIT_BUTTON_TEXT = "AuthConfig.SIGNUP_SUBMIT_BUTTON_TEXT";
	public static final String MIN_PASSWORD_LENGTH = "AuthConfig.MIN_PASSWORD_LENGTH";

	/**
	 * Boxed types let null mean the option was not given, unlike the primitive
	 * usingEmailAsUsername.
	 */
	public Integer appLogo;
	public Boolean usernameLoginEnabled;
	public Boolean facebookLoginEnabled;
	public Boolean twitterLoginEnabled;
	public Boolean googleLoginEnabled;
	private boolean usingEmailAsUsername;
	public CharSequence loginButtonText;
	public CharSequence signupButtonText;
	public CharSequence loginHelpText;
	public CharSequence facebookLoginButtonText;
	public CharSequence twitterLoginButtonText;
	public CharSequence googleLoginButtonText;
	public CharSequence signupSubmitButtonText;
	public Integer minPasswordLength;

	/** An absent key leaves its option null (false for usingEmailAsUsername). */
	public static AuthConfig fromBundle(Bundle bundle, Context context) {
		AuthConfig config = new AuthConfig();
		// Bundle.get returns the stored object, so a value saved under this key as another type
		// fails this cast with ClassCastException.
		config.appLogo = (Integer) bundle.get(APP_LOGO);
		config.usernameLoginEnabled = (Boolean) bundle.get(USERNAME_LOGIN_ENABLED);
		config.facebookLoginEnabled = (Boolean) bundle.get(FACEBOOK_LOGIN_ENABLED);
		config.twitterLoginEnabled = (Boolean) bundle.get(TWITTER_LOGIN_ENABLED);
		config.googleLoginEnabled = (Boolean) bundle.get(GOOGLE_LOGIN_ENABLED);
		// getBoolean gives false when the key is absent, so this option cannot tell missing from
		// off.
		config.usingEmailAsUsername = bundle.getBoolean(USING_EMAIL_AS_USERNAME);
		// getCharSequence keeps styled text as given, and gives null when the key is missing.
		config.loginButtonText = bundle.getCharSequence(LOGIN_BUTTON_TEXT);
		config.signupButtonText = bundle.getCharSequence(SIGNUP_BUTTON_TEXT);
		config.loginHelpText = bundle.getCharSequence(LOGIN_HELP_TEXT);
		config.facebookLoginButtonText = bundle.getCharSequence(FACEBOOK_LOGIN_BUTTON_TEXT);
		config.twitterLoginButtonText = bundle.getCharSequence(TWITTER_LOGIN_BUTTON_TEXT);
		config.googleLoginButtonText = bundle.getCharSequence(GOOGLE_LOGIN_BUTTON_TEXT);
		config.signupSubmitButtonText = bundle.getCharSequence(SIGNUP_SUBMIT_BUTTON_TEXT);
		// Same cast rule as appLogo: an absent key gives null, and a non-Integer value throws.
		config.minPasswordLength = (Integer) bundle.get(MIN_PASSWORD_LENGTH);
		return config;
	}

	public boolean isUsingEmailAsUsername() {
		return usingEmailAsUsername;
	}

	/**
	 * The value is autoboxed into the Boolean field, so after this call the option is never null.
	 */
	public void setFacebookLoginEnabled(boolean enabled) {
		facebookLoginEnabled = enabled;
	}

	public void setTwitterLoginEnabled(boolean enabled) {
		twitterLoginEnabled = enabled;
	}
}
