/*
 * Fields of one account-server request; login sends all of them, while signup sends only username,
 * password, email and displayName.
 */
package com.wellaren.data.auth;

import java.util.UUID;

/** A login or signup sent to the account server; provider "GOOGLE" logs in with idToken. */
public final class LoginRequest {
	public UUID appGuid;
	public String provider;
	public String idToken;
	public String displayName;
	public String email;
	public String clientId;
	public String username;
	public String password;
}
