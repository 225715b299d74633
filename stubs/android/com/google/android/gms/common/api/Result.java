/* Stand-in for Google sign-in (not a rebuild): the result of an API call. */
package com.google.android.gms.common.api;

public interface Result {
}
