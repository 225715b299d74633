/*
 * Lets sign-in fragments show and hide their host's progress indicator around server calls.
 */
package com.wellaren.activity.auth;

/** Told when a sign-in screen starts and finishes waiting for the account server. */
public interface AuthLoadingListener {
	void onLoadingStart();

	void onLoadingFinish();
}
