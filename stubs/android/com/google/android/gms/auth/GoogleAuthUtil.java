/*
 * Stand-in for Google sign-in (not a rebuild): a Google account's token is the one the device's
 * AccountManager holds for that account and scope.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, Account account, String scope)
			throws IOException, GoogleAuthException {
		String token = AccountManager.get(context).peekAuthToken(account, scope);
		if (token == null) {
			throw new GoogleAuthException("No token for " + account.name);
		}
		return token;
	}
}
