/* Stand-in for Google sign-in (not a rebuild): told the result of an API call. */
package com.google.android.gms.common.api;

public interface ResultCallback {
	void onResult(Result result);
}
