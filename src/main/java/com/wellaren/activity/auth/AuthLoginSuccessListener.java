/*
 * Callback a sign-in fragment uses to tell its host to finish.
 */
package com.wellaren.activity.auth;

/** Told when a login or signup has stored the new session. */
public interface AuthLoginSuccessListener {
	void onLoginSuccess();
}
