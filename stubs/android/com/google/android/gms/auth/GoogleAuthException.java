/* Stand-in for Google sign-in (not a rebuild): the error getToken gives when it has no token. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
