/*
 * Filled by AuthManager from the server's JSON; session stays null when the answer has none.
 */
package com.wellaren.data.auth;

/** The account server's answer: status "SUCCESS" with a new session, or the reason it refused. */
public final class LoginResult {
	public String status;
	public String session;
}
